/*
 * Checks the storage screen's tabs for bins, crops and balance, and the bin form and crop detail
 * screens they open, by reading the texts shown in RecyclerView rows. storageTab reaches the
 * storage page through the drawer when needed and selects a tab by the type of its fragment.
 * rowView, row, rowOrNull and texts lay the list out at a fixed large size and gather the visible
 * texts of each row, joined by " | ", so a row can be found by any text it shows. Rows fill in
 * after replies arrive, so lookups wait through BackendStandIn.waitFor. Each test starts its own
 * backend and logs in, and settle is called after every test.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The storage screen (bins, crops, balance) and what a bin tap leads to. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    @After
    public void letTheLastRepliesArrive() throws Exception {
        // Called after every test in this class, which has no @Before.
        BackendStandIn.settle();
    }

    @Test
    public void binsTabListsTheFacilitysBinsWithTheirContentsAndTotals() throws Exception {
        // Each test starts its backend itself, before logging in.
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Fragment bins = storageTab(main, StorageBinFragment.class);

        // the white tab titles lie on the bar's colour: the tab row paints nothing over it
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab row's background fill is checked to be transparent, so the bar's colour shows
        // through behind the titles.
        assertEquals(Color.TRANSPARENT, ((MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor());
        // before any sort choice the bins come in the default order, by name
        BackendStandIn.waitFor(() -> Arrays.asList("Flat store", "Silo 1", "Silo 2", "Wet hopper").equals(texts(bins, R.id.cropName)));
        // Rows are matched by any text they show, so the Silo 1 row is found by its name and its
        // crop and weight are checked within its joined texts. The totals row is found the same
        // way, by its "233 m3 (800 m3)" text: 232.5 m3 shows as 233, and 232.5 / 800 ≈ 29.06%
        // shows as 29%.
        assertTrue(row(bins, "Silo 1").contains("Wheat (Winter wheat)"));
        assertTrue(row(bins, "Silo 1").contains("94.0 t"));
        // an empty bin: no crop, "empty" for its amount
        assertTrue(row(bins, "Flat store").contains("empty | - "));
        // 120.5 + 90 + 22 m3 stored in 180 + 180 + 400 + 40 m3
        assertTrue(row(bins, "233 m3 (800 m3)").contains("29%"));
    }

    @Test
    public void aBinUpdateAndAnEmptyingShowInTheBinsAndCropsListsOnTheNextRead() throws Exception {
        Backend backend = BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Fragment bins = storageTab(main, StorageBinFragment.class);
        // Both tab fragments are kept, and after the form closes both are read again, each by its
        // own fragment.
        Fragment crops = storageTab(main, StorageCropFragment.class);

        // the empty flat store gets 50 t of oats, the crop picked from the crop list
        UpdateStorageBinActivity update = openBin(main, bins, "Flat store");
        // The crop button opens a picker activity, and tapping the OATS row there finishes it.
        // Back on the form, the crop block must have a selected crop and no longer be editing
        // before the weight is typed.
        update.findViewById(R.id.changeCropButton).performClick();
        Activity picker = AppDriver.follow(update);
        rowView(((FragmentActivity) picker).getSupportFragmentManager().findFragmentById(R.id.fragment_container), "OATS").performClick();
        assertTrue(picker.isFinishing());
        AppDriver.back(update);
        // getSelectedCrop and isEditing are static on CropSimpleInputFragment, so the wait reads
        // them without holding the fragment.
        BackendStandIn.waitFor(() -> CropSimpleInputFragment.getSelectedCrop() != null && !CropSimpleInputFragment.isEditing);
        ((EditText) update.findViewById(R.id.updateBinWeightAutoCompleteTextView)).setText("50");
        shadowOf(update).clickMenuItem(R.id.storage_action_save);
        // Saving finishes the form once the backend has answered. Only then does the test return
        // to the main screen, whose lists load again.
        BackendStandIn.waitFor(update::isFinishing);
        AppDriver.back(main);
        // String.valueOf turns a row not yet present into "null". The contains check then fails
        // and the wait keeps going instead of throwing while the list reloads.
        BackendStandIn.waitFor(() -> String.valueOf(rowOrNull(bins, "Flat store")).contains("Oats - "));
        // The row's joined text is the assertion message, so a failure shows what the row held.
        assertTrue(row(bins, "Flat store"), row(bins, "Flat store").contains("50.0 t"));
        assertTrue(row(crops, "Oats"), row(crops, "Oats").contains("50.0 t"));

        // Silo 2 (Eriksson's barley) is emptied
        update = openBin(main, bins, "Silo 2");
        // Emptying asks for confirmation. The positive button sends it, and a toast reports the
        // empty bin.
        update.findViewById(R.id.emptyButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(() -> "The bin is empty".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.back(main);
        BackendStandIn.waitFor(() -> String.valueOf(rowOrNull(bins, "Silo 2")).contains("empty | - "));
        // Once the bin is emptied, that owner's group and its crop leave the crops list entirely,
        // so the header and the crop row must both be gone.
        BackendStandIn.waitFor(() -> rowOrNull(crops, "Eriksson") == null && rowOrNull(crops, "Barley") == null);
    }

    @Test
    public void cropsTabGroupsTheCropsInStorageByOwner() throws Exception {
        BackendStandIn.start();
        Fragment crops = storageTab(AppDriver.login(), StorageCropFragment.class);

        assertTrue(row(crops, "Barley").contains("61.0 t"));
        // Header and crop name views are read row by row in list order, so each owner header comes
        // before its crops, with the own stock first. texts keeps only visible views, so a header
        // counts only on the rows that show it.
        assertEquals(Arrays.asList("Own", "Malting barley", "Wheat", "Eriksson", "Barley"), texts(crops, R.id.header, R.id.cropName));
    }

    @Test
    public void aCropRowOpensItsTotalsAndTheBinsHoldingIt() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Fragment crops = storageTab(main, StorageCropFragment.class);
        // The default order groups by owner, as the previous test shows. Choosing crop order
        // brings the species rows, such as Winter wheat, into the list for the tap.
        shadowOf(main).clickMenuItem(R.id.action_crops);

        rowView(crops, "Winter wheat").performClick();
        Activity detail = AppDriver.follow(main);
        // The detail screen is titled with the crop, not with the species that was tapped. Its
        // list holds a totals card and one row per bin holding the crop.
        assertEquals("Wheat", detail.getTitle().toString());
        Fragment list = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(row(list, "CROP").contains("94.0 t"));
        assertEquals(Arrays.asList("Wheat", "Silo 1"), texts(list, R.id.tvIconText));
    }

    @Test
    public void balanceTabOfAnElevatorScaleFacilityShowsItsCards() throws Exception {
        Backend backend = BackendStandIn.start();
        AppDriver.grant(backend, "F1", "ELEVSCALE");
        Fragment balance = storageTab(AppDriver.login(), BalanceFragment.class);

        assertTrue(row(balance, "BALANCE").contains("Total: 21.8 t"));
        assertTrue(row(balance, "NOT DRIED").contains("Total: 15.0 t"));
        // the bar chart of the stored crops is added without a size and still shows
        BarChart bars = (BarChart) ((ViewGroup) rowView(balance, "BALANCE").findViewById(R.id.graphContainer)).getChildAt(0);
        // The chart is the first child the card adds to graphContainer. Its height depends on
        // rows() having laid the list out at 1080 by 20000.
        assertTrue(bars.getHeight() > 0);
        // the dried choice reloads the stored grain for dried grain only (Silo 1 and 2), and back
        rowView(balance, "Dried | Not dried").findViewById(R.id.rbDried).performClick();
        // The dried choice gives 155.0 t over the two silos, and the not-dried choice brings back
        // the 15.0 t shown at first.
        assertNotNull(row(balance, "DRIED | Total: 155.0 t"));
        rowView(balance, "Dried | Not dried").findViewById(R.id.rbNotDried).performClick();
        assertNotNull(row(balance, "NOT DRIED | Total: 15.0 t"));
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------------

    @Test
    public void eachSortChoiceIsSavedAndOrdersTheNextRequest() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Fragment bins = storageTab(main, StorageBinFragment.class);
        // Each entry holds the menu item, the value stored under storage_selected_listorder, and
        // the bin names expected in that order. The last entry goes back to name order, the order
        // seen before any choice.
        Object[][] choices = {
                {R.id.action_latest, "latest", Arrays.asList("Wet hopper", "Silo 2", "Silo 1", "Flat store")},
                {R.id.action_type, "type", Arrays.asList("Flat store", "Wet hopper", "Silo 1", "Silo 2")},
                {R.id.action_amount, "weight", Arrays.asList("Silo 1", "Silo 2", "Wet hopper", "Flat store")},
                {R.id.action_alpha, "name", Arrays.asList("Flat store", "Silo 1", "Silo 2", "Wet hopper")}};
        for (Object[] c : choices) {
            shadowOf(main).clickMenuItem((Integer) c[0]);
            // The choice is stored at once, before the reloaded list is checked against the
            // expected order.
            assertEquals(c[1], new SessionManager().getPreferences(main, "storage_selected_listorder"));
            BackendStandIn.waitFor(() -> c[2].equals(texts(bins, R.id.cropName)));
        }

        Fragment crops = storageTab(main, StorageCropFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_crops);
        // Crop order is stored as "crop,species" and owner order as "owner,crop". The headers in
        // each list follow the first field of the order.
        assertEquals("crop,species", new SessionManager().getPreferences(main, "storage_selected_croporder"));
        BackendStandIn.waitFor(() -> texts(crops, R.id.header, R.id.cropName).equals(
                Arrays.asList("Barley", "Spring barley", "Malting barley", "Planet", "Wheat", "Winter wheat")));
        shadowOf(main).clickMenuItem(R.id.action_crops_owner);
        assertEquals("owner,crop", new SessionManager().getPreferences(main, "storage_selected_croporder"));
        BackendStandIn.waitFor(() -> texts(crops, R.id.header).equals(Arrays.asList("Own", "Eriksson")));
    }

    @Test
    public void cropDetailAsksForTheOwnStockOrTheOwnersInOwnerOrder() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Fragment crops = storageTab(main, StorageCropFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_crops_owner);

        // the own label is sent as "own", another owner by name
        String[][] picks = {{"Malting barley", "Wet hopper"}, {"Barley", "Silo 2"}};
        // Each pair is a row to tap in owner order and a bin that must appear in the detail it
        // opens. The first pair is the own stock's malting barley, and the second is the other
        // owner's barley.
        for (String[] pick : picks) {
            rowView(crops, pick[0]).performClick();
            Activity detail = AppDriver.follow(main);
            Fragment list = ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertNotNull(row(list, pick[1]));
        }
    }

    @Test
    public void binFormRefusesAWeightAboveTheBinsCapacityAndSendsNothing() throws Exception {
        Backend backend = BackendStandIn.start();
        MainActivity main = AppDriver.login();
        UpdateStorageBinActivity update = openBin(main, storageTab(main, StorageBinFragment.class), "Silo 1");
        // A snapshot of the whole backend data. It is compared as text at the end to show that
        // nothing was written.
        String before = backend.data().toString();

        EditText weight = update.findViewById(R.id.updateBinWeightAutoCompleteTextView);
        weight.setText("999");
        shadowOf(update).clickMenuItem(R.id.storage_action_save);
        // The condition is always true, so this waitFor adds no check of its own before the form's
        // state is read.
        BackendStandIn.waitFor(() -> true);

        // 180 m3 at 900 kg/m3
        assertEquals("Weight must be at most 162.0", String.valueOf(weight.getError()));
        // 180 m3 × 900 kg/m3 = 162000 kg, the 162.0 in the field error, and 999 is above it. The
        // form shows a toast, stays open and leaves the backend data as it was.
        assertEquals("Required", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        assertEquals(before, backend.data().toString());
    }

    @Test
    public void withoutNetworkTheBinsTabSaysSoAndShowsNoRows() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after login, so it is the storage page itself that finds no
        // connection when it loads.
        shadowOf(net).setActiveNetworkInfo(null);
        Fragment bins = storageTab(main, StorageBinFragment.class);

        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        // The list gets no adapter at all, which rows() reads as a list without rows.
        assertNull(bins.getView().<RecyclerView>findViewById(R.id.list).getAdapter());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Takes the drawer's storage item and returns the tab fragment of the given type. */
    static <T extends Fragment> T storageTab(MainActivity main, Class<T> type) throws Exception {
        Fragment storage = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The drawer is used only when storage is not already the shown page, so repeated calls
        // keep the same StorageFragment and its tabs.
        if (!(storage instanceof StorageFragment)) {
            AppDriver.drawer(main, R.id.nav_storage);
            storage = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        // the user takes the tab, which also gives the sort menu to that tab's list
        TabLayout tabs = storage.getView().findViewById(R.id.tabs);
        // The index of the matching child fragment is used as its tab index. This relies on the
        // child fragments and the tabs being in the same order.
        List<Fragment> pages = storage.getChildFragmentManager().getFragments();
        for (int i = 0; i < pages.size(); i++) {
            if (type.isInstance(pages.get(i))) {
                tabs.getTabAt(i).select();
                // Runs the tasks queued on the main looper so the tab change, and the sort menu
                // that comes with it, take effect before the fragment is returned.
                shadowOf(main.getMainLooper()).idle();
                return type.cast(pages.get(i));
            }
        }
        // A type with no tab fails the test here rather than returning null.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Taps a bin card in the bins tab and returns the bin form it opens, once the bin is loaded. */
    private static UpdateStorageBinActivity openBin(MainActivity main, Fragment bins, String name) throws Exception {
        rowView(bins, name).performClick();
        // The tap on a bin card starts the form from the main screen, so follow reads it from
        // there.
        UpdateStorageBinActivity update = (UpdateStorageBinActivity) AppDriver.follow(main);
        // the save item shows once the bin is loaded, then the crop block loads the crops
        MenuItem save = update.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.storage_action_save);
        // All three must hold together: the save item is visible, the crop button exists and the
        // crop block is not editing.
        BackendStandIn.waitFor(() -> save.isVisible()
                && update.findViewById(R.id.changeCropButton) != null && !CropSimpleInputFragment.isEditing);
        return update;
    }

    /** Waits until a row of the fragment's list shows the text (alone or within its texts joined by " | "). */
    static View rowView(Fragment f, String text) throws Exception {
        // A one-element array lets the lambda pass the found row out, since captured locals must
        // be effectively final.
        View[] found = new View[1];
        BackendStandIn.waitFor(() -> (found[0] = find(f, text)) != null);
        return found[0];
    }

    /** Waits for the row that shows the text and returns all its texts joined by " | ". */
    static String row(Fragment f, String text) throws Exception {
        return joined(rowView(f, text));
    }

    /** The texts of the first row that shows the text, or null. */
    static String rowOrNull(Fragment f, String text) {
        // Unlike rowView, this does not wait, so callers can poll for a row to disappear or use it
        // inside their own wait.
        View r = find(f, text);
        return r == null ? null : joined(r);
    }

    private static View find(Fragment f, String text) {
        for (View r : rows(f)) {
            // Returns the first row whose joined texts contain the text anywhere. A short text can
            // therefore match part of a longer one, as "Barley" also matches "Malting barley".
            if (joined(r).contains(text)) {
                return r;
            }
        }
        return null;
    }

    private static String joined(View row) {
        List<String> all = new ArrayList<>();
        collect(row, all);
        // Texts are joined in depth-first view order, the order that checks such as "empty | - "
        // depend on.
        return String.join(" | ", all);
    }

    /** The texts of the given views, row by row, in list order. */
    static List<String> texts(Fragment f, int... ids) {
        List<String> out = new ArrayList<>();
        for (View r : rows(f)) {
            for (int id : ids) {
                TextView t = r.findViewById(id);
                // Views that are missing from a row or not visible are skipped, so one list can
                // mix rows with and without a header.
                if (t != null && t.getVisibility() == View.VISIBLE) {
                    out.add(t.getText().toString());
                }
            }
        }
        return out;
    }

    private static List<View> rows(Fragment f) {
        List<View> out = new ArrayList<>();
        // Before the fragment's view exists, or while the list has no adapter, there are no rows.
        // Finders then return null and waits keep polling.
        if (f.getView() == null) {
            return out;
        }
        RecyclerView list = f.getView().findViewById(R.id.list);
        if (list == null || list.getAdapter() == null) {
            return out;
        }
        // Measures and lays the list out at 1080 by 20000 pixels so RecyclerView binds a child for
        // every item that fits in that height. Items beyond it would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so they add no empty parts between the " | " separators.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
