/*
 * Opens activities and fragments with the network cleared, so no request starts, and checks that
 * their views, menu items and row holders are found. open builds an intent from string extras
 * given in pairs and runs the activity's setup. show swaps a fragment into MainActivity's
 * content_frame and idles the main looper. found asserts that each id is present in a view. menu
 * drains pending main-looper work, then reads the toolbar's menu. rows creates one holder for each
 * requested view type.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** What no job test reaches: screens open, and their code finds its views and menu items. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDetailScreensTest {

    /**
     * JUnit runs this before every test, so every screen opens offline.
     */
    @Before
    public void offline() {
        // no requests: every screen shows its empty state
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read as key, value pairs: ("selected_id", "5", "selected_type", "%") gives
        // two extras. An odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through creation to a resumed, visible state before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View show(MainActivity main, Fragment fragment) {
        // commitNow applies the replacement synchronously, so getView() below is not null.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        // Runs work posted to the main looper while the fragment was created.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static void found(View root, int... ids) {
        // The assertion message is the id's resource entry name, so a failure names the view that
        // is missing.
        for (int id : ids) assertNotNull(root.getResources().getResourceEntryName(id), root.findViewById(id));
    }

    private static Menu menu(Activity activity) {
        // Drains pending main-looper work first, so a menu built after setup is in place when it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Creates a holder of each view type: each holder finds its views with the types it casts to. */
    private static void rows(Context activity, RecyclerView.Adapter<?> adapter, int... types) {
        // Holders are inflated against a real parent that has a layout manager, as they would be
        // inside a list.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        for (int type : types) assertNotNull(adapter.onCreateViewHolder(parent, type));
    }

    @Test
    public void overviewDetailScreensShowOnlyTheirOwnControls() {
        OverviewMovingFromActivity moving = open(OverviewMovingFromActivity.class);
        // Clicking the close button must finish the activity.
        moving.findViewById(R.id.action_overview_moving_close_button).performClick();
        assertTrue(moving.isFinishing());
        // the crop detail shares the overview detail's menu but has no moving-from bins
        assertNull(menu(open(StorageCropDetailActivity.class)).findItem(R.id.action_moving_overview));
    }

    @Test
    public void chartScreenHidesItsButtonsAndItsMarkerAndTheReportsBinCardFindTheirViews() {
        // With these extras the chart screen hides buttonsLayout, as the next line checks.
        ChartDetailsActivity chart = open(ChartDetailsActivity.class, "selected_id", "5", "selected_type", "%");
        assertEquals(View.GONE, chart.findViewById(R.id.buttonsLayout).getVisibility());
        // The marker is built directly on the chart's context, and its own view must contain
        // tvContent and tvLabel.
        found(new ChartMarker(chart, R.layout.chart_marker_view, "%", null), R.id.tvContent, R.id.tvLabel);
        // Only view type 2 is created, and the adapter is given an empty list.
        rows(chart, new ReportDetailRecyclerViewAdapter(new ArrayList<>(), null), 2);
    }

    @Test
    public void aNewLoadingHasNoDeleteButton() {
        // A form opened with transaction_type OUT counts as new, so its delete button must be
        // gone.
        NewLoadingFormActivity unloading = open(NewLoadingFormActivity.class, "transaction_type", "OUT");
        assertEquals(View.GONE, unloading.findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void remoteEquipmentScreenTitlesItsTypeAndGoesBack() {
        RemoteEquipmentActivity equipment = open(RemoteEquipmentActivity.class, "selected_type", "ON/OFF");
        // The title must contain the "/" of the ON/OFF type it was opened with.
        assertTrue(((TextView) equipment.findViewById(R.id.action_title)).getText().toString().contains("/"));
        equipment.findViewById(R.id.action_back).performClick();
        assertTrue(equipment.isFinishing());
    }

    @Test
    public void notificationSwitchScreenFindsItsViews() {
        // The settings fragment is shown inside MainActivity, and its switch and label must both
        // be found.
        found(show(open(MainActivity.class), new SettingsFragment()), R.id.notificationsLabel, R.id.notificationsSwitch);
    }
}
