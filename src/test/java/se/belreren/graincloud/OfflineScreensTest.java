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

/**
 * What no job test reaches: the drawer's item order, screens that no job opens,
 * the pickers' write-back and the bin picker's close button. Every view field a screen, fragment or
 * row holder fills from its layout is found with the type it is cast to, and the menu items the code
 * finds by id exist. The device is offline here, so no request starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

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
        assertItems(main, R.id.action_edit_intake, R.id.action_history_intake, R.id.action_filter_overview);
    }

    @Test
    public void screensNoJobOpensFindTheirViews() {
        // the older bin detail screen (nothing starts it) and the intake item list
        assertViews(fragmentIn(open(StorageBinDetailActivity.class), R.id.fragment_container));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertViews(show(main, new IntakeItemFragment()));
        RecyclerView parent = new RecyclerView(main);
        assertHolders(new StorageDetailRecyclerViewAdapter(null, null), parent, 0);
        assertHolders(new IntakeItemRecyclerViewAdapter(new ArrayList<>(), null), parent, 0);
    }

    @Test
    public void selectionScreensFindTheirViews() {
        assertViews(fragmentIn(open(SelectItemActivity.class, "selection_type", "BIN_TYPE"), R.id.fragment_container));
        SelectBinActivity bins = open(SelectBinActivity.class, "selected_direction", "FROM");
        assertTrue(bins.findViewById(R.id.toolbar).findViewById(R.id.action_overview_moving_close_button).performClick());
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
