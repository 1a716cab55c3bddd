package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import se.belreren.graincloud.model.OverviewDetail;

/** The screens of resources part 2 open, and their code finds its views and menu items. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesPartTwoTest {

    @Before
    public void offline() {
        // no requests: every screen shows its empty state
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View show(MainActivity main, Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void found(View root, int... ids) {
        for (int id : ids) assertNotNull(root.getResources().getResourceEntryName(id), root.findViewById(id));
    }

    private static void found(Activity activity, int... ids) {
        found(activity.getWindow().getDecorView(), ids);
    }

    private static Menu menu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static RecyclerView list(Context activity) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        return list;
    }

    /** Creates a holder of each view type: each holder finds its views with the types it casts to. */
    private static void rows(Context activity, RecyclerView.Adapter<?> adapter, int... types) {
        RecyclerView parent = list(activity);
        for (int type : types) assertNotNull(adapter.onCreateViewHolder(parent, type));
    }

    @Test
    public void overviewScreens() {
        MainActivity main = open(MainActivity.class);
        found(show(main, new OverviewFragment()), R.id.list, R.id.progress_bar_overview, R.id.swiperefresh);
        rows(main, new OverviewRecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2, 3);
        found(new OverviewRecyclerViewAdapter(new ArrayList<>(), null).onCreateViewHolder(list(main), 3).itemView,
                R.id.statusIcon, R.id.statusDate, R.id.statusLeftLayout, R.id.statusRightLayout);

        // a moving item's detail offers the moving-from bins
        OverviewDetailActivity detail = open(OverviewDetailActivity.class,
                "selected_process_type", "MOVING", "selected_status_type", "RUNNING", "selected_label", "Moving", "selected_process_id", "7");
        found(detail, R.id.list, R.id.progress_bar);
        assertTrue(menu(detail).findItem(R.id.action_moving_overview).isVisible());
        menu(detail).performIdentifierAction(R.id.action_moving_overview, 0);
        assertEquals(OverviewMovingFromActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        OverviewMovingFromActivity moving = open(OverviewMovingFromActivity.class);
        found(moving, R.id.list, R.id.progress_bar_moving, R.id.action_overview_moving_title);
        moving.findViewById(R.id.action_overview_moving_close_button).performClick();
        assertTrue(moving.isFinishing());
        rows(moving, new OverviewMovingRecyclerViewAdapter(new ArrayList<>(), null), 0);

        OverviewDetailActivity alarm = open(OverviewDetailActivity.class,
                "selected_process_type", "ALARM", "selected_status_type", "ALARM", "selected_label", "Alarm", "selected_process_id", "8");
        assertNotNull(menu(alarm).findItem(R.id.action_alarm_done));
        assertNull(menu(alarm).findItem(R.id.action_moving_overview));
        OverviewDetail alarmItem = new OverviewDetail();
        alarmItem.setType("ALARM");
        rows(alarm, new OverviewDetailRecyclerViewAdapter(alarmItem, null), 0, 1, 2, 3);
        // the crop detail shares the menu but has no moving-from bins
        assertNull(menu(open(StorageCropDetailActivity.class)).findItem(R.id.action_moving_overview));

        StatusListActivity status = open(StatusListActivity.class);
        found(status, R.id.list, R.id.progress_bar, R.id.swiperefresh);
        rows(status, new StatusListRecyclerViewAdapter(new ArrayList<>()), 0);
    }

    @Test
    public void reportScreens() {
        MainActivity main = open(MainActivity.class);
        found(show(main, new ReportFragment()), R.id.list, R.id.progress_bar, R.id.swiperefresh);
        rows(main, new ReportRecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2);

        ReportDetailsActivity details = open(ReportDetailsActivity.class, "selected_id", "5", "selected_status_type", "DRYING");
        found(details, R.id.list, R.id.progress_bar, R.id.swiperefresh);
        rows(details, new ReportDetailRecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2);

        ChartDetailsActivity chart = open(ChartDetailsActivity.class, "selected_id", "5", "selected_type", "%");
        found(chart, R.id.chart_progress, R.id.graphContainer);
        assertEquals(View.GONE, chart.findViewById(R.id.buttonsLayout).getVisibility());
        found(new ChartMarker(chart, R.layout.chart_marker_view, "%", null), R.id.tvContent, R.id.tvLabel);

        NewWaterContentMeasurement water = open(NewWaterContentMeasurement.class, "drying_processref", "5");
        found(water, R.id.loggedInUser, R.id.waterContentLabel, R.id.waterContentEditText, R.id.dateLabel);
        assertTrue(((TextView) water.findViewById(R.id.date_value)).getText().length() > 0);
        assertNotNull(menu(water).findItem(R.id.storage_action_save));
    }

    @Test
    public void loadingsScreens() {
        MainActivity main = open(MainActivity.class);
        View tab1 = show(main, new LoadingsTab1Fragment());
        found(tab1, R.id.list, R.id.progress_bar, R.id.swiperefresh, R.id.fragmentCropContainer, R.id.bt_save_button, R.id.bt_cancel_button);
        View sheet = tab1.findViewById(R.id.bottom_sheet);
        assertNotNull(BottomSheetBehavior.from(sheet));
        // multi-select shows the bottom sheet
        assertNotNull(menu(main).findItem(R.id.action_loading_new));
        menu(main).performIdentifierAction(R.id.action_multi_edit, 0);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        rows(main, new LoadingsTab1RecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2, 3, 4);

        found(show(main, new LoadingsTab2Fragment()), R.id.list, R.id.progress_bar, R.id.swiperefresh);
        assertNotNull(menu(main).findItem(R.id.settings_new));
        rows(main, new LoadingsTab2RecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2, 3, 4);
        found(show(main, new LoadingsTab3Fragment()), R.id.list, R.id.progress_bar, R.id.swiperefresh);
        rows(main, new LoadingsTab3RecyclerViewAdapter(new ArrayList<>(), null), 0, 1, 2, 3, 4);

        found(open(LoadingsDetailsActivity.class, "transaction_type", "IN", "selected_id", "3"),
                R.id.cardViewLayout, R.id.tvPanelLeft, R.id.weightEdit, R.id.calibrateCropSwitch, R.id.commentEdit, R.id.estimatedLabel);
        NewLoadingFormActivity unloading = open(NewLoadingFormActivity.class, "transaction_type", "OUT");
        assertEquals(View.VISIBLE, unloading.findViewById(R.id.resetCropLayout).getVisibility());
        assertEquals(View.VISIBLE, unloading.findViewById(R.id.loadingScrollView).getVisibility());
        assertEquals(View.GONE, unloading.findViewById(R.id.deleteButton).getVisibility());
        found(open(ELVSettingsActivity.class, "transaction_type", "IN"), R.id.toolbar, R.id.fragment_container);
    }

    @Test
    public void remoteScreens() {
        MainActivity main = open(MainActivity.class);
        found(show(main, new RemoteFragment()), R.id.list, R.id.progress_bar_remote, R.id.message, R.id.swiperefresh);
        rows(main, new RemoteRecyclerViewAdapter(new ArrayList<>(), null), 0);

        RemoteEquipmentActivity equipment = open(RemoteEquipmentActivity.class, "selected_type", "ON/OFF");
        found(equipment, R.id.list, R.id.progress_bar_remote, R.id.swiperefresh);
        assertTrue(((TextView) equipment.findViewById(R.id.action_title)).getText().toString().contains("/"));
        equipment.findViewById(R.id.action_back).performClick();
        assertTrue(equipment.isFinishing());
        rows(equipment, new RemoteEquipmentRecyclerViewAdapter(new ArrayList<>(), null), 0);

        RemoteDetailsActivity details = open(RemoteDetailsActivity.class, "selected_remote_equipment", "9", "selected_type", "FAN");
        found(details, R.id.list, R.id.progress_bar);
        rows(details, new remoteDetailsRecyclerViewAdapter(new ArrayList<>(), null), 0);
    }

    @Test
    public void settingsScreens() {
        MainActivity main = open(MainActivity.class);
        View notifications = show(main, new NotificationSettingsFragment());
        found(notifications, R.id.list, R.id.progress_bar_notification_settings, R.id.allNotificationsLabel, R.id.allNotificationsSwitch);
        assertTrue(((TextView) notifications.findViewById(R.id.header)).getText().length() > 0);
        rows(main, new NotificationSettingsRecyclerViewAdapter(new ArrayList<>(), null), 0);
        found(show(main, new SettingsFragment()), R.id.notificationsLabel, R.id.notificationsSwitch);
        rows(main, new BalanceRecyclerViewAdapter(new ArrayList<>()), 0, 1);
    }
}
