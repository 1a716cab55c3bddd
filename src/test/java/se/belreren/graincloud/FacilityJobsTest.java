/*
 * Runs the facility and equipment jobs end to end under Robolectric against the backend from
 * BackendStandIn, each test starting from AppDriver.login. Before every test standIn resets the
 * backend and registers Picasso's provider; after every test settle lets late replies land. Tests
 * move by taps, menu clicks and AppDriver.follow and back, wait with BackendStandIn.waitFor, read
 * laid-out rows through texts, collect, holder and tapRow, and check saved data by reading
 * backend.data() through stored. Pickers are activities a form opens: pick taps a row in one,
 * pickerRows only reads it.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/**
 * Choose a facility, its equipment list and details, add/edit/delete bins and
 * elevators, edit the facility information; each from where a user starts, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacilityJobsTest {

    /**
     * Runs after each test, even a failed one, so pending replies reach this test's views and not
     * the next test's.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    /**
     * Set in standIn before each test; stored and the checks of saved data read its JSON.
     */
    private Backend backend;

    @Before
    public void standIn() throws Exception {
        backend = BackendStandIn.start();
        // Registers Picasso's content provider, which Picasso needs for its context before the
        // image rows can load.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void choosingAFacilityOnTheFarmListStoresItAndShowsItsEquipment() throws Exception {
        MainActivity main = AppDriver.login();
        RecyclerView farms = AppDriver.rows(content(main).getView(), R.id.list, 2);
        // The second row, at position 1, is the facility F2 checked below.
        farms.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing a facility replaces the content with FacilityFragment and stores its id in the
        // selected_facility preference.
        BackendStandIn.waitFor(() -> content(main) instanceof FacilityFragment);
        assertEquals("F2", new SessionManager().getPreferences(main, "selected_facility"));
        assertTrue(texts(AppDriver.rows(content(main).getView(), R.id.list, 3)).contains("Bin A"));
    }

    @Test
    public void equipmentListShowsTheFacilitysEquipmentInSections() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        List<String> rows = texts(AppDriver.rows(content(main).getView(), R.id.list, 17));
        // section order: driers, conveyors and elevators, fans, heaters, bins, others
        List<String> order = Arrays.asList("Dryers", "Batch dryer", "Conveyors", "Elevator 1", "Chain conveyor", "Fans",
                "Heaters", "Bins", "Silo 1", "Wet hopper", "Other equipment", "Pre-cleaner");
        // Each text must appear later than the one before; indexOf gives -1 for a missing text,
        // which fails too, as last starts at -1.
        int last = -1;
        for (String s : order) {
            assertTrue(s + " after " + last + " in " + rows, rows.indexOf(s) > last);
            last = rows.indexOf(s);
        }
        // Counters and volumes are shown with their units, e.g. "180 m3".
        assertTrue(rows.containsAll(Arrays.asList("687 h", "1210 Starts", "180 m3")));
    }

    @Test
    public void equipmentDetailsShowTheSheetAndOpenTheProductDocument() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        // Tapping an equipment row opens FacilityDetailActivity.
        tapRow(AppDriver.rows(content(main).getView(), R.id.list, 17), "Elevator 1");
        Activity detail = AppDriver.follow(main);
        assertTrue(detail instanceof FacilityDetailActivity);
        RecyclerView sheet = AppDriver.rows(detail.findViewById(R.id.fragment_container), R.id.list, 3);
        assertTrue(texts(sheet).containsAll(Arrays.asList("ELEVATOR 1", "Operating manual")));
        // The image row's holder is kept so its ImageView can be watched while the image loads.
        FacilityDetailRecyclerViewAdapter.ViewHolderImg image = holder(sheet, FacilityDetailRecyclerViewAdapter.ViewHolderImg.class);
        // Picasso hands finished images over in batches after a 200 ms delay on its own clock
        BackendStandIn.waitFor(() -> {
            // Each check moves the looper clock 250 ms, past the 200 ms batch delay, so a loaded
            // image is handed over within one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.mImg.getDrawable() != null;
        });
        sheet = AppDriver.rows(detail.findViewById(R.id.fragment_container), R.id.list, 3);
        // Tapping the document row opens PdfViewActivity.
        holder(sheet, FacilityDetailRecyclerViewAdapter.ViewHolderTwoColumns.class, "Operating manual").cardView.performClick();
        PdfViewActivity pdf = (PdfViewActivity) AppDriver.follow(detail);
        // The PDF is shown once its progress bar is GONE; the document has one page.
        BackendStandIn.waitFor(() -> pdf.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, ((PDFView) pdf.findViewById(R.id.pdfViewer)).getPageCount());
    }

    @Test
    public void addingABinShowsItInTheEquipmentList() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        AppDriver.rows(content(main).getView(), R.id.list, 17);
        // clickMenuItem is true only when the activity handled the item, so this also checks the
        // menu offers it.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_bin));
        BinFormActivity form = start(main, BinFormActivity.class);
        // The type row opens a picker; pick chooses Silo there and returns to the form.
        form.findViewById(R.id.binTypeLinearLayout).performClick();
        pick(form, "Silo");
        assertEquals("Silo", ((TextView) form.findViewById(R.id.binTypeTv)).getText().toString());
        ((TextView) form.findViewById(R.id.binNameTv)).setText("Silo 3");
        ((TextView) form.findViewById(R.id.binVolumeTv)).setText("250");
        assertTrue(shadowOf(form).clickMenuItem(R.id.storage_action_save));
        // The form finishes only after the backend answered the save, so this is the wait before
        // the list is read.
        BackendStandIn.waitFor(form::isFinishing);
        // The reloaded list shows the new name and the volume with its unit: 250 becomes "250 m3".
        assertTrue(texts(backToList(main)).containsAll(Arrays.asList("Silo 3", "250 m3")));
    }

    @Test
    public void editingABinRenamesItAndDeletingItTakesItOffTheList() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        tapRow(AppDriver.rows(content(main).getView(), R.id.list, 17), "Silo 1");
        FacilityDetailActivity detail = start(main, FacilityDetailActivity.class);
        // edit waits for the loaded name before it is changed.
        BinFormActivity form = edit(detail, BinFormActivity.class, R.id.binNameTv);
        ((TextView) form.findViewById(R.id.binNameTv)).setText("Silo 1B");
        assertTrue(shadowOf(form).clickMenuItem(R.id.storage_action_save));
        BackendStandIn.waitFor(form::isFinishing);
        assertTrue(texts(backToList(main)).contains("Silo 1B"));

        // The detail screen is still open, so the same edit path reaches the renamed bin for the
        // delete.
        form = edit(detail, BinFormActivity.class, R.id.binNameTv);
        form.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(form::isFinishing);
        // Back on the detail screen after the delete, the screen finishes itself.
        AppDriver.back(detail);
        assertTrue(detail.isFinishing());
        assertFalse(texts(backToList(main)).contains("Silo 1B"));
    }

    @Test
    public void aBinSavedAfterAnOfflineDeleteAndAnEmptyTypeListKeepsItsTypeAndFractionalHeight() throws Exception {
        // Gives Silo 1 a fractional height in the backend data before the app reads it.
        stored("Silo 1").getAsJsonObject("Details").addProperty("Height", 12.5);
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        tapRow(AppDriver.rows(content(main).getView(), R.id.list, 17), "Silo 1");
        FacilityDetailActivity detail = start(main, FacilityDetailActivity.class);
        BinFormActivity form = edit(detail, BinFormActivity.class, R.id.binNameTv);
        // The form shows 12.5 as stored, with its decimal.
        assertEquals("12.5", ((TextView) form.findViewById(R.id.binHeightTv)).getText().toString());
        // Keeps the current network so it can be restored after the delete; a null active network
        // means no connection.
        ConnectivityManager net = form.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        form.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the delete's handling on the main looper while still offline.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(net).setActiveNetworkInfo(online);
        // Opens the type picker and closes it without choosing a row before saving.
        pickerRows(form, R.id.binTypeLinearLayout, 1);
        assertTrue(shadowOf(form).clickMenuItem(R.id.storage_action_save));
        BackendStandIn.waitFor(form::isFinishing);
        // After this sequence the stored bin still has type Silo and height 12.5.
        assertEquals("Silo", stored("Silo 1").get("SubtypeCode").getAsString());
        assertEquals(12.5, stored("Silo 1").getAsJsonObject("Details").get("Height").getAsDouble(), 0);
    }

    @Test
    public void addingAnElevatorThroughItsPickersShowsItInTheEquipmentList() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        AppDriver.rows(content(main).getView(), R.id.list, 17);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_elevator));
        // A new elevator's form; the pickers below choose model, capacity, height, rated power and
        // then the kind of elevator, in that order.
        ElevatorFormActivity f = start(main, ElevatorFormActivity.class);
        ((TextView) f.findViewById(R.id.elevatorNameTv)).setText("Elevator 3");
        f.findViewById(R.id.elevatorModelLinearLayout).performClick();
        pick(f, "EL 60");
        f.findViewById(R.id.elevatorCapacityLinearLayout).performClick();
        pick(f, "60");
        f.findViewById(R.id.elevatorHeightLinearLayout).performClick();
        pick(f, "18");
        f.findViewById(R.id.elevatorRatedPowerLinearLayout).performClick();
        pick(f, "7.5");
        f.findViewById(R.id.elevatorRotationLabel).performClick();
        pick(f, "Unloading elevator");
        assertTrue(shadowOf(f).clickMenuItem(R.id.storage_action_save));
        BackendStandIn.waitFor(f::isFinishing);
        assertTrue(texts(backToList(main)).contains("Elevator 3"));
        // The picked texts are stored as numbers, 18 for Height and 7.5 for RatedPower, and the
        // Unloading elevator choice as UnloadingElevator true.
        JsonObject saved = stored("Elevator 3").getAsJsonObject("Details");
        assertEquals(7.5, saved.get("RatedPower").getAsDouble(), 0);
        assertEquals(18, saved.get("Height").getAsDouble(), 0);
        assertTrue(saved.get("UnloadingElevator").getAsBoolean());
    }

    @Test
    public void editingAnElevatorRenamesItAndDeletingItTakesItOffTheList() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility);
        RecyclerView equipment = AppDriver.rows(content(main).getView(), R.id.list, 17);
        // a model picked in a new elevator's form that is left unsaved
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_elevator));
        ElevatorFormActivity left = start(main, ElevatorFormActivity.class);
        left.findViewById(R.id.elevatorModelLinearLayout).performClick();
        pick(left, "EL 60");
        // Closed without saving; the next form then shows its loaded model EL 40, not the EL 60
        // picked here.
        left.finish();
        AppDriver.back(main);
        tapRow(equipment, "Elevator 2");
        FacilityDetailActivity detail = start(main, FacilityDetailActivity.class);
        ElevatorFormActivity form = edit(detail, ElevatorFormActivity.class, R.id.elevatorNameTv);
        assertEquals("EL 40", ((TextView) form.findViewById(R.id.elevatorModelTv)).getText().toString());
        // the height and rated-power pickers list what fits the loaded model, capacity and height
        assertEquals(Arrays.asList("12", "15"), pickerRows(form, R.id.elevatorHeightLinearLayout, 2));
        assertEquals(Arrays.asList("4"), pickerRows(form, R.id.elevatorRatedPowerLinearLayout, 1));
        ((TextView) form.findViewById(R.id.elevatorNameTv)).setText("Unloading elevator 2");
        assertTrue(shadowOf(form).clickMenuItem(R.id.storage_action_save));
        BackendStandIn.waitFor(form::isFinishing);
        assertTrue(texts(backToList(main)).contains("Unloading elevator 2"));
        // The save keeps a height of 15 for the renamed elevator.
        assertEquals(15, stored("Unloading elevator 2").getAsJsonObject("Details").get("Height").getAsDouble(), 0);

        form = edit(detail, ElevatorFormActivity.class, R.id.elevatorNameTv);
        form.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(form::isFinishing);
        AppDriver.back(detail);
        assertTrue(detail.isFinishing());
        assertFalse(texts(backToList(main)).contains("Unloading elevator 2"));
    }

    @Test
    public void facilityInformationSavedShowsInTheNextRead() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_facility_info);
        FacilityFormActivity f = start(main, FacilityFormActivity.class);
        TextView name = f.findViewById(R.id.facilityNameTv);
        // Waits for the loaded name before the fields are changed.
        BackendStandIn.waitFor(() -> name.getText().length() > 0);
        name.setText("Norrgården Norr");
        ((TextView) f.findViewById(R.id.cityTv)).setText("Tromsø");
        f.findViewById(R.id.countryLayout).performClick();
        pick(f, "no Norway"); // the row shows the flag code before the name
        f.findViewById(R.id.currencyTv).performClick();
        pick(f, "Norwegian krone");
        assertTrue(shadowOf(f).clickMenuItem(R.id.storage_action_save));
        BackendStandIn.waitFor(f::isFinishing);
        // Saving also stores the chosen currency's code in the app preferences: Norwegian krone
        // becomes NOK.
        assertEquals("NOK", new SessionManager().getPreferences(main, "currency"));

        // A second open reads everything back from the backend.
        AppDriver.drawer(main, R.id.nav_facility_info);
        FacilityFormActivity again = start(main, FacilityFormActivity.class);
        TextView city = again.findViewById(R.id.cityTv);
        BackendStandIn.waitFor(() -> city.getText().length() > 0);
        assertEquals("Tromsø", city.getText().toString());
        assertEquals("Norrgården Norr", ((TextView) again.findViewById(R.id.facilityNameTv)).getText().toString());
        assertEquals("Norway", ((TextView) again.findViewById(R.id.countryTv)).getText().toString());
        assertEquals("Norwegian krone", ((TextView) again.findViewById(R.id.currencyTv)).getText().toString());
    }

    @Test
    public void equipmentCanBeAddedAndEditedExceptOnAPlcFacilityWithoutAnElevatorScale() throws Exception {
        // Capability sets tried in turn: none, PLC alone, PLC with ELEVSCALE, and ELEVSCALE alone.
        String[][] cases = {{}, {"PLC"}, {"PLC", "ELEVSCALE"}, {"ELEVSCALE"}};
        for (String[] caps : cases) {
            // Each case resets the backend data and clears the GRAINCLOUD preferences, so login
            // starts over.
            BackendStandIn.start();
            AppDriver.context().getSharedPreferences("GRAINCLOUD", 0).edit().clear().commit(); // logged out
            AppDriver.grant(backend, "F1", caps);
            AppDriver.grant(backend, "F2", caps);
            // List equality is exact and ordered, so only the case with PLC alone gives false: add
            // and edit are hidden there.
            boolean shown = !Arrays.asList(caps).equals(Arrays.asList("PLC"));
            MainActivity main = AppDriver.login();
            AppDriver.drawer(main, R.id.nav_facility);
            // The case, e.g. "[PLC]", is the assertion message, so a failure names the capability
            // set.
            assertEquals(Arrays.toString(caps), shown, visible(main, R.id.action_add_bin) && visible(main, R.id.action_add_elevator));
            tapRow(AppDriver.rows(content(main).getView(), R.id.list, 17), "Silo 1");
            assertEquals(Arrays.toString(caps), shown, visible(AppDriver.follow(main), R.id.facility_action_edit));
        }
    }

    @Test
    public void formsRefuseAnEmptyRequiredFieldAndSendNothing() throws Exception {
        MainActivity main = AppDriver.login();
        // The equipment count before the attempts, compared at the end to show no bin or elevator
        // was created.
        int equipment = backend.data().getAsJsonArray("equipment").size();
        AppDriver.drawer(main, R.id.nav_facility);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_bin));
        assertRefused(start(main, BinFormActivity.class), R.id.binNameTv);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_elevator));
        assertRefused(start(main, ElevatorFormActivity.class), R.id.elevatorNameTv);
        AppDriver.drawer(main, R.id.nav_facility_info);
        FacilityFormActivity facility = start(main, FacilityFormActivity.class);
        TextView street = facility.findViewById(R.id.streetTv);
        BackendStandIn.waitFor(() -> street.getText().length() > 0);
        // The street is emptied after it loads, so only that required field is missing.
        street.setText("");
        assertRefused(facility, R.id.streetTv);
        assertEquals(equipment, backend.data().getAsJsonArray("equipment").size());
        // The stored street still has its original value, so the refused form sent no change.
        assertEquals("Gårdsvägen 1", backend.data().getAsJsonArray("facilities").get(0).getAsJsonObject().getAsJsonObject("address").get("street").getAsString());
    }

    private static void assertRefused(Activity form, int emptyField) throws Exception {
        assertTrue(shadowOf(form).clickMenuItem(R.id.storage_action_save));
        // A condition that is already true makes waitFor idle the main looper once, so the save's
        // handling has run before the checks.
        BackendStandIn.waitFor(() -> true);
        // The empty field carries an error, and the form stays open.
        assertNotNull(((TextView) form.findViewById(emptyField)).getError());
        assertFalse(form.isFinishing());
    }

    /** Whether the screen's toolbar menu shows the item. */
    private static boolean visible(Activity screen, int item) {
        // Idles first so menu changes posted to the main looper are applied before the toolbar
        // menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem found = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item);
        // A missing item counts as not visible.
        return found != null && found.isVisible();
    }

    private static Fragment content(MainActivity main) {
        // MainActivity shows its current screen as a fragment in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The texts of every TextView in the laid-out rows. */
    private static List<String> texts(RecyclerView list) {
        // Only rows that are laid out as children are read.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A TextView counts when its own visibility is VISIBLE; ViewGroups are walked depth first
        // in child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Comes back to the main screen as when a form it opened closes; the equipment list once its reload has arrived. */
    private static RecyclerView backToList(MainActivity main) throws Exception {
        AppDriver.back(main);
        // The refresh indicator stays on while the reload runs; once it stops the new rows are in.
        SwipeRefreshLayout swipe = content(main).getView().findViewById(R.id.swiperefresh);
        BackendStandIn.waitFor(() -> !swipe.isRefreshing());
        return AppDriver.rows(content(main).getView(), R.id.list, 1);
    }

    /** The stand-in's record of the equipment with the given name. */
    private JsonObject stored(String name) {
        // Reads the backend's current equipment array, so saves made during the test are seen; the
        // first name match wins.
        for (JsonElement e : backend.data().getAsJsonArray("equipment")) {
            if (name.equals(e.getAsJsonObject().get("Name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("not stored: " + name);
    }

    /** Takes the detail screen's edit item and returns the form it opens once the equipment has loaded into it. */
    private static <T extends Activity> T edit(FacilityDetailActivity detail, Class<T> type, int nameId) throws Exception {
        // The edit item is on the detail screen's menu; the assert fails when it is not handled.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.facility_action_edit));
        T form = start(detail, type);
        TextView name = form.findViewById(nameId);
        // An empty name means the equipment has not yet loaded into the form.
        BackendStandIn.waitFor(() -> name.getText().length() > 0);
        return form;
    }

    /** Follows the activity the given one started last, which must be of the given type. */
    private static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        // cast throws ClassCastException when a different activity was started, failing the test
        // right there.
        return type.cast(AppDriver.follow(from));
    }

    /** Opens a picker from the form, reads its rows and closes it without a pick. */
    private static List<String> pickerRows(Activity form, int field, int rows) throws Exception {
        form.findViewById(field).performClick();
        Activity picker = AppDriver.follow(form);
        List<String> shown = texts(AppDriver.rows(picker.findViewById(R.id.fragment_container), R.id.list, rows));
        // Empty texts are dropped so only the shown values remain.
        shown.removeIf(String::isEmpty);
        // Finishes the picker without a row, then goes back to the form.
        picker.finish();
        AppDriver.back(form);
        return shown;
    }

    /** Takes the named row in the picker the form opened, and returns to the form. */
    private static void pick(Activity form, String name) throws Exception {
        Activity picker = AppDriver.follow(form);
        tapRow(AppDriver.rows(picker.findViewById(R.id.fragment_container), R.id.list, 1), name);
        // A tapped row closes the picker; if it stays open the pick did not take.
        assertTrue(picker.isFinishing());
        AppDriver.back(form);
    }

    /** The first laid-out row holder of the given type (that shows the given text). */
    private static <T> T holder(RecyclerView list, Class<T> type, String... text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            List<String> t = new ArrayList<>();
            collect(h.itemView, t);
            // With no texts given, containsAll of an empty list is true, so the first row of the
            // type matches.
            if (type.isInstance(h) && t.containsAll(Arrays.asList(text))) {
                return type.cast(h);
            }
        }
        throw new AssertionError("no row " + type.getSimpleName() + " " + Arrays.toString(text));
    }

    private static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(list.getChildAt(i), t);
            // A row matches when one of its visible TextViews equals the text exactly; only the
            // first such row is clicked.
            if (t.contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
