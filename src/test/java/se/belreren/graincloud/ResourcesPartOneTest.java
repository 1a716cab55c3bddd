package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belreren.graincloud.model.StorageDetail;

/**
 * The screens of resources part 1 open with their layouts: every view field a screen, fragment or
 * row holder fills from its layout is found with the type it is cast to, and the menu items the
 * code finds by id exist. The device is offline here, so no request starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesPartOneTest {

    @Before
    public void offline() {
        // no request starts: the screens show what they have before any reply
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(null);
    }

    @Test
    public void mainScreenHasTheDrawerInItsPositionsAndTheOptionsMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        int[] positions = {R.id.nav_overview, R.id.nav_remote, R.id.nav_facility, R.id.nav_storage,
                R.id.nav_reporting, R.id.nav_loadings, R.id.nav_farm, R.id.nav_facility_info, R.id.nav_settings,
                R.id.nav_notifications, R.id.nav_feedback, R.id.nav_privacy_policy, R.id.nav_logout};
        assertEquals(14, nav.getMenu().size());
        for (int i = 0; i < positions.length; i++) {
            assertEquals("drawer item " + i, positions[i], nav.getMenu().getItem(i).getItemId());
        }
        main.selectMenu(1);
        assertEquals(R.id.nav_storage, nav.getCheckedItem().getItemId());
        main.setDrawerHeader("Norrgården", "Anna");
        assertEquals("Norrgården", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString());
        assertItems(main, R.id.action_edit_intake, R.id.action_history_intake, R.id.action_filter_overview);
    }

    @Test
    public void facilityScreensFindTheirViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertViews(show(main, new FarmFragment()), "view"); // a field onCreateView never fills
        assertViews(show(main, new FacilityFragment()));
        assertItems(main, R.id.action_add_bin, R.id.action_add_elevator);
        assertViews(fragmentIn(open(FacilityDetailActivity.class, "selected_equipment", "e1", "selected_equipment_type", "STORAGE"), R.id.fragment_container));
        assertItems(open(FacilityDetailActivity.class), R.id.facility_action_edit);
        assertItems(assertViews(open(FacilityFormActivity.class), "headerTv", "messageTv"), R.id.storage_action_save); // never looked up
        assertItems(assertViews(open(BinFormActivity.class), "binFormScroll"), R.id.storage_action_save); // never looked up
        assertItems(assertViews(open(ElevatorFormActivity.class)), R.id.storage_action_save);
        RecyclerView parent = new RecyclerView(main);
        assertHolders(new FarmRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
        assertHolders(new FacilityRecyclerViewAdapter(new ArrayList<>(), null), parent, 1);
        assertHolders(new FacilityDetailRecyclerViewAdapter(new ArrayList<>(), null), parent, 0, 1, 2);
    }

    @Test
    public void storageScreensFindTheirViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StorageFragment storage = show(main, new StorageFragment());
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = storage.getChildFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof StorageBinFragment);
        for (Fragment tab : tabs) {
            assertViews(tab);
        }
        assertItems(main, R.id.action_latest, R.id.action_type, R.id.action_alpha, R.id.action_amount);
        assertViews(fragmentIn(open(StorageBinDetailActivity.class), R.id.fragment_container));
        assertViews(fragmentIn(open(StorageCropDetailActivity.class), R.id.fragment_container));
        // date and time are looked up once the bin has loaded; the water and protein copies never
        UpdateStorageBinActivity bin = assertViews(open(UpdateStorageBinActivity.class), "dateTv", "hourTv", "proteinHidden", "watertHidden");
        assertTrue(bin.findViewById(R.id.date_value) instanceof TextView && bin.findViewById(R.id.time_value) instanceof TextView);
        assertItems(bin, R.id.storage_action_save);
        assertItems(assertViews(open(UpdateCropActivity.class)), R.id.storage_action_save);
        RecyclerView parent = new RecyclerView(main);
        assertHolders(new StorageBinRecyclerViewAdapter(new ArrayList<>(), null), parent, 1, 2);
        assertHolders(new StorageCropRecyclerViewAdapter(new ArrayList<>(), null), parent, 1);
        assertHolders(new StorageDetailRecyclerViewAdapter(null, null), parent, 0);
        assertHolders(new StorageCropDetailRecyclerViewAdapter(null, null), parent, 0);
    }

    @Test
    public void cropAndFieldScreensFindTheirViews() {
        assertViews(fragmentIn(open(CropsSettingsActivity.class), R.id.fragment_container));
        assertViews(fragmentIn(open(FieldSettingsActivity.class), R.id.fragment_container));
        assertItems(assertViews(open(CropSettingsFormActivity.class)), R.id.storage_action_save);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertViews(show(main, new CropInfoInputFragment()), "waterValueTv", "elvSettingsProgress"); // never looked up
        UpdateStorageBinActivity bin = open(UpdateStorageBinActivity.class);
        CropSimpleInputFragment simple = CropSimpleInputFragment.newInstance("Wheat", "IN", true);
        bin.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentCropContainer, simple).commitNow();
        assertViews(simple);
        RecyclerView parent = new RecyclerView(main);
        assertHolders(new CropSettingRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
        assertHolders(new FieldSettingRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
    }

    @Test
    public void selectionScreensFindTheirViews() {
        assertViews(fragmentIn(open(SelectItemActivity.class, "selection_type", "BIN_TYPE"), R.id.fragment_container));
        SelectBinActivity bins = open(SelectBinActivity.class, "selected_direction", "FROM");
        assertViews(fragmentIn(bins, R.id.fragment_container));
        assertTrue(bins.findViewById(R.id.toolbar).findViewById(R.id.action_overview_moving_close_button).performClick());
        RecyclerView parent = new RecyclerView(bins);
        assertHolders(new SelectItemRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
        assertHolders(new SelectBinRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
    }

    @Test
    public void intakeScreensFindTheirViews() throws Exception {
        assertItems(assertViews(open(IntakeEditActivity.class), "weightLayout", "weightHidden", "waterHidden"), R.id.action_history_intake); // never looked up
        assertViews(fragmentIn(open(IntakeHistoryActivity.class), R.id.fragment_container));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntakeFragment intake = show(main, new IntakeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(intake.getChildFragmentManager().getFragments().get(0));
        assertViews(show(main, new IntakeItemFragment()));
        StorageDetail detail = new StorageDetail();
        detail.setId("i1");
        detail.setCrop("Wheat");
        Field list = NewIntakeFragment.class.getDeclaredField("newIntakeList");
        list.setAccessible(true);
        ((List<StorageDetail>) list.get(null)).add(detail);
        assertItems(assertViews(open(IntakeDetailsActivity.class, "selected_id", "i1"), "toolbar", // a local shadows it
                "proteinHidden", "watertHidden", "volumeWeightHidden", "weightHidden", "volumeHidden"), R.id.storage_action_save); // never looked up
        RecyclerView parent = new RecyclerView(main);
        assertHolders(new IntakeHistoryRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
        assertHolders(new IntakeItemRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
        assertHolders(new NewIntakeRecyclerViewAdapter(new ArrayList<>(), null), parent, 1);
    }

    @Test
    public void pickersWriteIntoTheScreenThatOpenedThem() {
        BinFormActivity bin = open(BinFormActivity.class);
        DatePickerFragment date = showDialog(bin, new DatePickerFragment());
        date.onDateSet(null, 2026, 8, 15);
        assertEquals("2026-09-15", ((TextView) bin.findViewById(R.id.date_value)).getText().toString());

        IntakeEditActivity edit = open(IntakeEditActivity.class);
        TimePickerFragment time = showDialog(edit, new TimePickerFragment());
        time.onTimeSet(null, 7, 5);
        assertEquals("07:05", ((TextView) edit.findViewById(R.id.time_value)).getText().toString());

        // NewIntakeFragment hands the value views to DecimalInputFragment by these numbers
        assertEquals(2131230905, R.id.bt_weight_value);
        assertEquals(2131230901, R.id.bt_water_value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, new IntakeFragment());
        shadowOf(Looper.getMainLooper()).idle();
        DecimalInputFragment weight = showDialog(main, DecimalInputFragment.newInstance("Weight (t)", "t", "2131230905", "12.5 t"));
        ((AlertDialog) weight.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.5", ((TextView) main.findViewById(R.id.bt_weight_value)).getText().toString());

        assertNotNull(showDialog(main, DecimalPickerFragment.newInstance("Water", "%", "2131230901", "14.2 %", "40", "9")).getDialog().findViewById(R.id.picker_decimal));
        assertNotNull(showDialog(bin, DatePickerFragment2.newInstance("Date", String.valueOf(R.id.date_value), "")).getDialog().findViewById(R.id.picker_date));
    }

    @Test
    public void harvestYearAndPdfScreensFindTheirViews() {
        assertViews(open(HarvestYearActivity.class));
        assertViews(open(PdfViewActivity.class, "selected_url", "https://localhost:1/none.pdf", "selected_label", "Manual"));
    }

    /** Opens an activity with string extras given as key, value, ... */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Fragment> T show(MainActivity main, T fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment;
    }

    private static <T extends DialogFragment> T showDialog(FragmentActivity host, T dialog) {
        dialog.show(host.getSupportFragmentManager(), "picker");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertTrue(shown != null && shown.isShowing());
        return dialog;
    }

    private static Fragment fragmentIn(Activity host, int container) {
        return ((FragmentActivity) host).getSupportFragmentManager().findFragmentById(container);
    }

    /** The menu items the screen finds by id are in the menu its toolbar shows. */
    private static void assertItems(Activity screen, int... ids) {
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int id : ids) {
            assertNotNull(screen.getResources().getResourceEntryName(id), menu.findItem(id));
        }
    }

    /** Creates a row holder of each view type; its view fields (but the header's) are all found. */
    private static void assertHolders(RecyclerView.Adapter adapter, RecyclerView parent, int... types) {
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        for (int type : types) {
            assertViews(adapter.onCreateViewHolder(parent, type), "mHeader");
        }
    }

    /** Every View field the object declares holds a view, except the named ones. */
    private static <T> T assertViews(T screen, String... notFromTheLayout) {
        assertNotNull(screen);
        List<String> missing = new ArrayList<>();
        for (Class<?> c = screen.getClass(); c.getName().startsWith("se.belreren"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (View.class.isAssignableFrom(field.getType()) && !Arrays.asList(notFromTheLayout).contains(field.getName())) {
                    try {
                        field.setAccessible(true);
                        if (field.get(Modifier.isStatic(field.getModifiers()) ? null : screen) == null) {
                            missing.add(c.getSimpleName() + "." + field.getName());
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        assertTrue("not found: " + missing, missing.isEmpty());
        return screen;
    }
}
