/*
 * Runs the loadings screens of a farm granted ELEVSCALE end to end under Robolectric. It checks
 * both what the lists and forms show and what they write into the Backend's JSON data. Before each
 * test a new Backend is started and plant F1 is granted ELEVSCALE, so logging in and picking F1
 * opens LoadingsFragment with its three transaction tabs. Helpers open that page, swipe to a tab,
 * and lay out a list to find a row by its visible text. Other helpers pick a field through
 * FieldSettingsActivity, confirm dialogs, and read loadings back by Id. Forms opened from a card
 * are followed while holding the backend's monitor.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The elevator-scale loadings of an ELEVSCALE facility, from login to the stand-in's next read. */
@RunWith(RobolectricTestRunner.class)
public class LoadingsJobsTest {

    /**
     * Runs after each test, failed ones included, and waits in BackendStandIn.settle for replies
     * still under way.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    private Backend backend;

    @Before
    public void elevatorScaleFacility() throws Exception {
        backend = BackendStandIn.start();
        // Runs after start so that the grant goes into this test's backend, before any login reads
        // the plant.
        AppDriver.grant(backend, "F1", "ELEVSCALE");
    }

    /** Logs in, picks F1 on the farm list and lands on its loadings (the ELV-only start page). */
    private static MainActivity open() throws Exception {
        MainActivity main = AppDriver.login();
        Fragment farm = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Clicking the first farm row switches content_frame to LoadingsFragment, which is awaited
        // before returning.
        AppDriver.rows(farm.getView(), R.id.list, 2).getChildAt(0).performClick();
        BackendStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LoadingsFragment);
        return main;
    }

    /** Swipes to a tab: 0 IN, 1 OUT, 2 UNDEFINED. */
    private static Fragment tab(MainActivity main, int position) throws Exception {
        Fragment loadings = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) loadings.getView().findViewById(R.id.container)).setCurrentItem(position);
        BackendStandIn.waitFor(() -> true);
        // The tag has the form a FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>". The wait lets the swiped-to page attach before it is looked up.
        return loadings.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private static Menu menu(Activity activity) {
        // Idling the main looper first lets pending menu setup run, so the toolbar's menu has its
        // items when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(View view) {
        // Each TextView adds its text plus a space, and groups recurse. A row's text is therefore
        // all its labels joined in child order, for example "7 500 kg" and "16.5%" together.
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    /** The row of the laid-out list that shows the text, or null. */
    private static View row(View root, String what) {
        RecyclerView list = root.findViewById(R.id.list);
        // A 1080 by 20000 px layout gives child views to rows far down the list, so the scan can
        // reach them without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Returns the first child whose joined text contains the string.
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i)).contains(what)) return list.getChildAt(i);
        return null;
    }

    private static View row(Fragment tab, String what) throws Exception {
        // Lists fill asynchronously, so the test waits until a matching row exists and then looks
        // it up once more to return it.
        BackendStandIn.waitFor(() -> row(tab.getView(), what) != null);
        return row(tab.getView(), what);
    }

    /** Taps the field block of a crop form, picks the field on FieldSettingsActivity and comes back. */
    private static void pickField(Activity host, View form, String field) throws Exception {
        form.findViewById(R.id.fieldLayout).performClick();
        Activity fields = AppDriver.follow(host);
        // Waits for the field list to load before searching it by name.
        AppDriver.rows(fields.getWindow().getDecorView(), R.id.list, 1);
        BackendStandIn.waitFor(() -> row(fields.getWindow().getDecorView(), field) != null);
        row(fields.getWindow().getDecorView(), field).performClick();
        // Clicking a field closes FieldSettingsActivity at once; AppDriver.back then returns to
        // the host.
        assertTrue(fields.isFinishing());
        AppDriver.back(host);
        // The pick ends up in CropInfoInputFragment's static selected field. Matching by name
        // confirms that this pick, and not an earlier one, was taken.
        BackendStandIn.waitFor(() -> CropInfoInputFragment.getSelectedField() != null && field.equals(CropInfoInputFragment.getSelectedField().getName()));
    }

    /**
     * Follows a card to its form while the stand-in holds the record back, so the form has its menu
     * before the record arrives, as on a phone (here the reply could come before the first frame).
     */
    private Activity followCard(MainActivity main) throws Exception {
        synchronized (backend) {
            Activity form = AppDriver.follow(main);
            menu(form);
            // Returning leaves the synchronized block and releases the backend, so the held reply
            // can then arrive.
            return form;
        }
    }

    private static void yes() {
        // Presses the positive button of the most recent AlertDialog. Idling the looper afterwards
        // lets its listener finish before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject loading(String id) {
        // Scans the loadings array for a matching Id and returns null when none has it.
        for (JsonElement l : backend.data().getAsJsonArray("loadings")) if (l.getAsJsonObject().get("Id").getAsString().equals(id)) return l.getAsJsonObject();
        return null;
    }

    private static String s(JsonObject o, String key) {
        // A missing key and a JSON null both read as Java null, so callers compare against null
        // with no JsonNull check.
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    @Test
    public void eachTabShowsItsLoadingsAndPagesOnAtTheEnd() throws Exception {
        JsonArray loadings = backend.data().getAsJsonArray("loadings");
        // Adds nine copies of the first loading per transaction type, three per day over three
        // days. i / 3 steps the day digit down by one every three copies, and the hour is "1"
        // followed by i, so i = 4 gives day 7 at hour 14.
        for (int i = 0; i < 9; i++) {
            for (String type : new String[]{"IN", "OUT", "UNDEFINED"}) {
                JsonObject l = loadings.get(0).getAsJsonObject().deepCopy();
                l.addProperty("Id", "P" + type + i);
                l.addProperty("TransactionType", type);
                l.addProperty("TimeStart", "2025-09-0" + (8 - i / 3) + "T1" + i + ":00:00Z");
                loadings.add(l);
            }
        }
        MainActivity main = open();
        // the selected tab's title is white on the bar's green
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(Color.WHITE, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // a day's weight in tonnes (11 800 + 12 340 kg), in its header and in the chart of the last days
        row(tab(main, 0), "24.14 t");
        RecyclerView in = tab(main, 0).getView().findViewById(R.id.list);
        // Adapter position 1 is the graph row. The first child of its container is the chart, and
        // that chart's first data set is the weight per day.
        IDataSet<?> perDay = ((Chart<?>) ((ViewGroup) in.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.graphContainer)).getChildAt(0)).getData().getDataSets().get(0);
        assertEquals("Loaded weight per day", perDay.getLabel());
        // The last entry is the latest day, in tonnes: 11 800 + 12 340 kg = 24.14 t.
        assertEquals(24.14f, perDay.getEntries().get(perDay.getEntries().size() - 1).getY(), 0.001f);
        // loadings per tab: 4/2/2 from the data and 9 more each, 10 a page; days with loadings
        int[] all = {13, 11, 11}, days = {6, 5, 5};
        for (int t = 0; t < 3; t++) {
            RecyclerView list = AppDriver.rows(tab(main, t).getView(), R.id.list, 3);
            // Only the first page of 10 loadings is loaded before scrolling.
            assertEquals(10, count(list, 1));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 800);
            // Scrolling far past the end asks for the next page, so the count grows to all
            // loadings of the tab, e.g. 4 + 9 = 13 on IN.
            list.scrollBy(0, 100000);
            // Copies t into an effectively final local so the lambda can index all with it.
            int page = t;
            BackendStandIn.waitFor(() -> count(list, 1) == all[page]);
            // status, graph, the two elevators' action cards once, and each day's header once
            assertEquals(1, count(list, 3));
            assertEquals(2, count(list, 4));
            assertEquals(days[t], count(list, 0));
        }
    }

    /** Rows of a view type: 0 header, 1 loading, 2 graph, 3 status, 4 action. */
    private static int count(RecyclerView list, int type) {
        int n = 0;
        // Counts over the whole adapter, not only laid-out children, so rows scrolled out of view
        // still count.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == type) n++;
        return n;
    }

    @Test
    public void createAManualIntakeLoading() throws Exception {
        MainActivity main = open();
        Fragment in = tab(main, 0);
        // Waits for a known row, so the tab has loaded before the new-loading menu item is used.
        row(in, "8 000 kg");
        menu(main).performIdentifierAction(R.id.action_loading_new, 0);
        NewLoadingFormActivity form = (NewLoadingFormActivity) AppDriver.follow(main);
        assertTrue(menu(form).findItem(R.id.storage_action_save).isVisible());
        ((EditText) form.findViewById(R.id.weightEdit)).setText("7500");
        ((EditText) form.findViewById(R.id.waterContentValue)).setText("16.5");
        // Picking Backen sets both the field and that field's crop, which is why crop C2 is saved
        // though no crop was chosen.
        pickField(form, form.findViewById(R.id.fragmentCropContainer), "Backen");
        menu(form).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(form::isFinishing);

        JsonArray loadings = backend.data().getAsJsonArray("loadings");
        JsonObject saved = loadings.get(loadings.size() - 1).getAsJsonObject();
        // A form opened from the IN tab's menu saves a MANUAL loading of type IN.
        assertEquals("MANUAL", s(saved, "LoadingType"));
        assertEquals("IN", s(saved, "TransactionType"));
        assertEquals("FL2", s(saved, "Field"));
        assertEquals("C2", s(saved, "Crop"));
        assertEquals(16.5, saved.get("WaterContent").getAsDouble(), 0);
        AppDriver.back(main);
        // The list shows the weight with a space between thousands, and the row also carries the
        // water content.
        assertTrue(text(row(in, "7 500 kg")).contains("16.5%"));
    }

    @Test
    public void editThenDeleteAManualUnloading() throws Exception {
        MainActivity main = open();
        Fragment out = tab(main, 1);
        row(out, "6 000 kg").performClick();
        NewLoadingFormActivity form = (NewLoadingFormActivity) followCard(main);
        // Waits for both the save item and the crop taken from the record, so the record has been
        // applied before the form is edited.
        BackendStandIn.waitFor(() -> menu(form).findItem(R.id.storage_action_save).isVisible() && CropSimpleInputFragment.getSelectedCrop() != null);
        assertEquals("6 000", ((EditText) form.findViewById(R.id.weightEdit)).getText().toString());
        // the crop list hands the picked crop back to the form's crop block
        form.findViewById(R.id.cropLayout).performClick();
        Activity crops = AppDriver.follow(form);
        AppDriver.rows(crops.getWindow().getDecorView(), R.id.list, 1);
        // The crop list shows names in upper case, so the row is matched by that label.
        row(crops.getWindow().getDecorView(), "SPRING BARLEY").performClick();
        AppDriver.back(form);
        // The crop block has left editing mode and holds the crop just picked, C2.
        BackendStandIn.waitFor(() -> !CropSimpleInputFragment.isEditing && "C2".equals(CropSimpleInputFragment.getSelectedCrop().getId()));
        ((EditText) form.findViewById(R.id.weightEdit)).setText("6 500");
        menu(form).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(form::isFinishing);
        assertEquals("C2", s(loading("L6"), "Crop"));
        assertEquals(6500, loading("L6").get("ReferenceWeight_kg").getAsInt());
        AppDriver.back(main);

        row(out, "6 500 kg").performClick();
        NewLoadingFormActivity again = (NewLoadingFormActivity) followCard(main);
        BackendStandIn.waitFor(() -> menu(again).findItem(R.id.storage_action_save).isVisible());
        again.findViewById(R.id.deleteButton).performClick();
        yes();
        BackendStandIn.waitFor(again::isFinishing);
        // Deleting marks the entry with Deleted rather than removing it from the array.
        assertTrue(loading("L6").get("Deleted").getAsBoolean());
        AppDriver.back(main);
        // A Barley row still shows while the 6 500 kg row is gone, so the tab reloaded rather than
        // just emptying.
        BackendStandIn.waitFor(() -> row(out.getView(), "Barley") != null && row(out.getView(), "6 500 kg") == null);
    }

    @Test
    public void aLoadingWhoseCropIsNotItsFieldsUsualCropKeepsItsCropWhenSaved() throws Exception {
        for (JsonElement f : backend.data().getAsJsonArray("fields")) {
            // Sets FL3's cropRef to C1 so that it differs from C10, the crop that L1 must still
            // have after the save.
            if ("FL3".equals(s(f.getAsJsonObject(), "Id"))) f.getAsJsonObject().addProperty("cropRef", "C1");
        }
        MainActivity main = open();
        row(tab(main, 0), "11 800 kg").performClick();
        LoadingsDetailsActivity details = (LoadingsDetailsActivity) followCard(main);
        // The save item, a finished crop block and a selected field together mean the record is
        // fully in the form.
        BackendStandIn.waitFor(() -> menu(details).findItem(R.id.storage_action_save).isVisible() && !CropInfoInputFragment.isEditing && CropInfoInputFragment.getSelectedField() != null);
        menu(details).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(details::isFinishing);
        assertEquals("C10", s(loading("L1"), "Crop"));
    }

    @Test
    public void editAnAutomaticLoading() throws Exception {
        MainActivity main = open();
        Fragment in = tab(main, 0);
        row(in, "11 800 kg").performClick();
        LoadingsDetailsActivity details = (LoadingsDetailsActivity) followCard(main);
        BackendStandIn.waitFor(() -> menu(details).findItem(R.id.storage_action_save).isVisible() && !CropInfoInputFragment.isEditing && CropInfoInputFragment.getSelectedField() != null);
        // calibrating against the measured weight takes it as the reference weight
        ((Switch) details.findViewById(R.id.calibrateCropSwitch)).setChecked(true);
        // Turning the switch on asks for confirmation; accepting copies the measured weight into
        // the weight field as the reference weight.
        yes();
        assertEquals("11 800", ((EditText) details.findViewById(R.id.weightEdit)).getText().toString());
        ((TextView) details.findViewById(R.id.commentEdit)).setText("Wet \"corner\" of the field");
        // The second transaction button switches the loading to OUT.
        details.findViewById(R.id.transactionTypeButton2).performClick();
        // Storåkern is field FL1, whose crop C1 replaces the loading's crop on save.
        pickField(details, details.findViewById(R.id.fragmentCropContainer), "Storåkern");
        menu(details).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(details::isFinishing);

        JsonObject l1 = loading("L1");
        assertEquals("OUT", s(l1, "TransactionType"));
        assertEquals(11800, l1.get("ReferenceWeight_kg").getAsInt());
        assertTrue(l1.get("IsCalibrationRun").getAsBoolean());
        assertEquals("Wet \"corner\" of the field", s(l1, "Comment"));
        assertEquals("FL1", s(l1, "Field"));
        assertEquals("C1", s(l1, "Crop"));
        assertEquals(19.5, l1.get("WaterContent").getAsDouble(), 0);
        AppDriver.back(main);
        // it moved from the intake tab to the unloading tab
        BackendStandIn.waitFor(() -> row(in.getView(), "12 340 kg") != null && row(in.getView(), "11 800 kg") == null);
        assertTrue(text(row(tab(main, 1), "11 800 kg")).contains("Wheat"));
    }

    @Test
    public void multiEditSetsTheFieldOfTheSelectedIntakes() throws Exception {
        // the scale had no water reading for L3: its card says -1%, which goes back as null (a negative one is refused)
        loading("L3").addProperty("WaterContent", -1);
        MainActivity main = open();
        Fragment in = tab(main, 0);
        row(in, "9 850 kg");
        // Multi-edit mode gives each row a checkbox.
        menu(main).performIdentifierAction(R.id.action_multi_edit, 0);
        row(in, "9 850 kg").findViewById(R.id.checkBox).performClick();
        row(in, "12 340 kg").findViewById(R.id.checkBox).performClick();
        // The border title ends with the number of checked rows in brackets.
        assertTrue(((TextView) in.getView().findViewById(R.id.borderTitle)).getText().toString().endsWith("(2)"));
        // Opens the bulk form inside the tab, which holds the crop block used for the field pick.
        in.getView().findViewById(R.id.borderLayout).performClick();
        BackendStandIn.waitFor(() -> in.getView().findViewById(R.id.fieldLayout) != null);
        pickField(main, in.getView().findViewById(R.id.fragmentCropContainer), "Ängen");
        in.getView().findViewById(R.id.bt_save_button).performClick();
        // The save is asynchronous; L3 getting FL3 marks it as done.
        BackendStandIn.waitFor(() -> "FL3".equals(s(loading("L3"), "Field")));

        // Both checked loadings take FL3 and its crop C10. L2 keeps its own water content, and the
        // unchecked L4 keeps FL2.
        for (String id : new String[]{"L2", "L3"}) {
            assertEquals("FL3", s(loading(id), "Field"));
            assertEquals("C10", s(loading(id), "Crop"));
        }
        assertEquals(17.2, loading("L2").get("WaterContent").getAsDouble(), 0);
        assertEquals("FL2", s(loading("L4"), "Field"));
        // the tab reloads after the save: wait for the row to show its new crop
        BackendStandIn.waitFor(() -> row(in.getView(), "12 340 kg") != null && text(row(in.getView(), "12 340 kg")).contains("Malting barley"));
        // Multi-select is switched off once the bulk save is done.
        assertFalse(LoadingsTab1Fragment.getMultiSelect());
    }

    @Test
    public void changeTheDefaultsOfTheIntakeScale() throws Exception {
        MainActivity main = open();
        Fragment in = tab(main, 0);
        RecyclerView list = AppDriver.rows(in.getView(), R.id.list, 3);
        View action = null;
        // Takes the first action card, view type 4, whose edit button opens the scale settings.
        for (int i = 0; i < list.getChildCount() && action == null; i++) if (list.getAdapter().getItemViewType(i) == 4) action = list.getChildAt(i);
        action.findViewById(R.id.editButton).performClick();
        ELVSettingsActivity settings = (ELVSettingsActivity) AppDriver.follow(main);
        BackendStandIn.waitFor(() -> settings.findViewById(R.id.fieldLayout) != null);
        pickField(settings, settings.findViewById(R.id.fragmentCropContainer), "Ängen");
        ((Switch) settings.findViewById(R.id.autoDetectSwitch)).setChecked(false);
        ((EditText) settings.findViewById(R.id.waterContentValue)).setText("18");
        menu(settings).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(settings::isFinishing);

        // The saved defaults land in storedSettings, with lower-case keys such as watercontent.
        JsonObject stored = backend.data().getAsJsonArray("storedSettings").get(0).getAsJsonObject();
        assertEquals("F1", s(stored, "plantRef"));
        assertEquals("IN", s(stored, "transactionType"));
        assertEquals("IN", s(stored, "defaultTransactionType"));
        assertEquals("FL3", s(stored, "field"));
        assertEquals("C10", s(stored, "crop"));
        assertEquals(18, stored.get("watercontent").getAsDouble(), 0);
        AppDriver.back(main);
        // Back on the tab, the action card shows the new field and crop.
        row(in, "Ängen · Malting barley (Planet)");
    }

    @Test
    public void cardsOpenTheScreenOfTheirKind() throws Exception {
        MainActivity main = open();
        Fragment in = tab(main, 0);
        RecyclerView list = AppDriver.rows(in.getView(), R.id.list, 3);
        // The first child is the status card, which opens StatusListActivity.
        list.getChildAt(0).performClick();
        assertEquals(StatusListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(2).findViewById(R.id.actionMainLayout).performClick();
        // The action card opens the settings with no selected_id.
        assertStarted(main, ELVSettingsActivity.class, null);
        row(in, "8 000 kg").performClick();
        // The 8 000 kg row (L4) opens NewLoadingFormActivity, while the 11 800 kg row (L1) opens
        // LoadingsDetailsActivity, each with its Id.
        assertStarted(main, NewLoadingFormActivity.class, "L4");
        row(in, "11 800 kg").performClick();
        assertStarted(main, LoadingsDetailsActivity.class, "L1");
    }

    private static void assertStarted(Activity from, Class<?> type, String id) {
        // getNextStartedActivity takes the recorded intent off the queue, so each call checks the
        // next screen that was started, in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("selected_id"));
        // The transaction type passed on is the IN of the tab the card sits on.
        assertEquals("IN", next.getStringExtra("transaction_type"));
    }

    @Test
    public void resettingAnUnloadingNeedsACrop() throws Exception {
        MainActivity main = open();
        tab(main, 1);
        // settings_new on the OUT tab opens a new loading form.
        menu(main).performIdentifierAction(R.id.settings_new, 0);
        NewLoadingFormActivity form = (NewLoadingFormActivity) AppDriver.follow(main);
        BackendStandIn.waitFor(() -> !CropSimpleInputFragment.isEditing);
        Switch reset = form.findViewById(R.id.resetCropSwitch);
        reset.setChecked(true);
        // With no crop chosen, the switch is turned back off and an alert asks for a crop. The
        // weight field stays editable.
        assertFalse(reset.isChecked());
        assertEquals(TranslationManager.getTranslation(form, "no_crop_selected"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(form.findViewById(R.id.weightEdit).isEnabled());
    }

    @Test
    public void offlineANewLoadingStaysOnThePhone() throws Exception {
        MainActivity main = open();
        tab(main, 0);
        menu(main).performIdentifierAction(R.id.action_loading_new, 0);
        NewLoadingFormActivity form = (NewLoadingFormActivity) AppDriver.follow(main);
        ((EditText) form.findViewById(R.id.weightEdit)).setText("5000");
        // Clearing the active network makes the save see no connection.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(form).performIdentifierAction(R.id.storage_action_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TranslationManager.getTranslation(form, "no_internet"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // 8 is the starting count, 4 IN plus 2 OUT plus 2 UNDEFINED, so nothing was posted.
        assertEquals(8, backend.data().getAsJsonArray("loadings").size());
    }
}
