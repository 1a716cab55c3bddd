/*
 * Drives the app under Robolectric against a Backend that BackendStandIn starts before each test,
 * and checks the overview, alarm, moving, status and drying-report screens it leads to. Tests edit
 * backend.data() to add or change JSON records before or while the screens read them, then assert
 * on the texts the screens show. The navigation helpers chain: overview() logs in and opens F1,
 * report() goes on to a drying's detail, and row(), list() and texts() lay out a screen's list,
 * flatten its texts and wait until a given text appears. Later tests call the routing, menu, chart
 * and parsing rules directly, without the full walk.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import se.belreren.graincloud.model.Content;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.model.Series;
import se.belreren.graincloud.model.Status;

/** The overview, alarms, status and drying reports from the app's start, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class OverviewReportJobsTest {

    /**
     * Calls BackendStandIn.settle after every test so that requests still in flight get their
     * replies before the next test begins.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    /**
     * The current test's backend; tests edit backend.data() in place, so an added alarm or a
     * changed flag is what the app reads next.
     */
    private Backend backend;

    @Before
    public void plcFacility() throws Exception {
        // Runs before every test, so backend is set before any test body or helper reads it.
        backend = BackendStandIn.start();
        // Grants facility F1 PLC alone; statusCardOpensTheControlSystemAndScaleStatus grants again
        // with ELEVSCALE added when it needs the scale.
        AppDriver.grant(backend, "F1", "PLC");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static Fragment content(MainActivity main) {
        // Screens picked from the drawer or the farm list replace the fragment in content_frame,
        // which is why tests poll this with instanceof to see a switch happen.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in and takes the PLC facility F1 from the farm list, which opens its overview. */
    private static MainActivity overview() throws Exception {
        MainActivity main = AppDriver.login();
        // Asks AppDriver.rows for the farm list with two rows and clicks the first, which the test
        // data makes facility F1.
        AppDriver.rows(content(main).getView(), R.id.list, 2).getChildAt(0).performClick();
        // The click opens the overview asynchronously, so waitFor polls until content_frame holds
        // an OverviewFragment.
        BackendStandIn.waitFor(() -> content(main) instanceof OverviewFragment);
        // Waits for three overview rows before returning, so callers start from a loaded list
        // rather than an empty one.
        AppDriver.rows(content(main).getView(), R.id.list, 3);
        return main;
    }

    /** The list of a screen, laid out (twice, so that nested lists lay out their rows too). */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.list);
        // Two passes because the first lays out only the outer rows; horizontal RecyclerViews
        // placed in those rows get their own children on the second pass.
        for (int i = 0; i < 2; i++) {
            // An exact 1080 by 20000 pixel size keeps every row of a long list inside the bounds,
            // so RecyclerView binds all of them and texts() and row() see rows that a window-sized
            // layout would leave out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
        }
        return list;
    }

    private static RecyclerView list(Activity activity) {
        // Searches from the decor view so lists inside whole activities, not only fragments, are
        // found by R.id.list.
        return list(activity.getWindow().getDecorView());
    }

    /** Every text a view shows, one per line. */
    private static String texts(View v) {
        // Buttons, switches and edit fields are TextViews too, so labels such as "Resolve all" and
        // typed values appear in the result.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Recurses depth first in child order, so texts come out top to bottom; asserts such
            // as "Aeration fan 1\nMotor protection tripped\nALARM\n" depend on that order and on
            // each text ending with a newline.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Waits until the screen's list shows the text, and gives its row. */
    private static View row(View root, String text) throws Exception {
        // Polls because rows arrive after backend replies; each poll lays the list out again
        // through list(), and the null check covers a screen whose list is not inflated yet.
        BackendStandIn.waitFor(() -> root.findViewById(R.id.list) != null && texts(list(root)).contains(text));
        RecyclerView list = list(root);
        // Only direct children are scanned, so a text inside a horizontal row returns that whole
        // RecyclerView, which the Batch 6 and Batch 7 asserts rely on.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // fail throws an AssertionError, so the return after it only satisfies the compiler.
        fail("no row shows " + text);
        return null;
    }

    private static View row(Activity activity, String text) throws Exception {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View overviewRow(MainActivity main, String text) throws Exception {
        return row(content(main).getView(), text);
    }

    private static Menu menu(Activity activity) {
        // Tests run menu actions through the toolbar's Menu with performIdentifierAction instead
        // of tapping an item view.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Overview → drawer "Reports" → the drying row showing the text → its detail. */
    private static Activity report(String text) throws Exception {
        MainActivity main = overview();
        // Opens the Reports entry of the navigation drawer while the overview is showing.
        AppDriver.drawer(main, R.id.nav_reporting);
        BackendStandIn.waitFor(() -> content(main) instanceof ReportFragment);
        // The drying row is clicked on the reports list, and AppDriver.follow takes the activity
        // that click starts.
        row(content(main).getView(), text).performClick();
        Activity report = AppDriver.follow(main);
        assertEquals(ReportDetailsActivity.class, report.getClass());
        return report;
    }

    private static List<String> labels(View graphContainer) {
        List<String> labels = new ArrayList<>();
        // Takes the container's first child as the chart; labels come back in data-set order, so
        // asserts compare whole ordered lists.
        for (IDataSet<?> set : ((BarLineChartBase<?>) ((ViewGroup) graphContainer).getChildAt(0)).getData().getDataSets()) labels.add(set.getLabel());
        return labels;
    }

    /** The chart container of the report card with the header, once its chart is drawn. */
    private static View chart(Activity report, String header) throws Exception {
        // Waits for the header to show, then scans the laid-out rows once.
        row(report, header);
        RecyclerView list = list(report);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup graph = list.getChildAt(i).findViewById(R.id.graphContainer);
            TextView title = list.getChildAt(i).findViewById(R.id.tvHeader);
            // The header must match exactly and the container must already hold a chart view; rows
            // without a graphContainer are skipped by the null check.
            if (graph != null && graph.getChildCount() > 0 && title.getText().toString().equals(header)) return graph;
        }
        fail("no chart under " + header);
        return null;
    }

    // ---- one test per job ---------------------------------------------------------------------

    @Test
    public void overviewShowsStatusSectionsAndTheMultiRowOfFurtherAlarms() throws Exception {
        JsonArray alarms = backend.data().getAsJsonArray("alarms");
        // deepCopy keeps the second alarm's other fields while id and reason change without
        // touching the original record; the data then holds three alarms, A4 being the new one.
        JsonObject third = alarms.get(1).getAsJsonObject().deepCopy();
        third.addProperty("id", "A4");
        third.addProperty("alarm_reason", "Hopper slide jammed");
        alarms.add(third);
        // six finished dryings: five in the list, the sixth in a horizontal row
        JsonArray dryings = backend.data().getAsJsonArray("dryings");
        // Copies of the second drying get IDs D3 to D7 and show as "Rye (Batch 3)" through "Rye
        // (Batch 7)", the texts row() searches for below.
        for (int i = 3; i <= 7; i++) {
            JsonObject done = dryings.get(1).getAsJsonObject().deepCopy();
            done.addProperty("ID", "D" + i);
            done.addProperty("Crop", "Rye");
            done.addProperty("Species", "Batch " + i);
            dryings.add(done);
        }
        MainActivity main = overview();

        RecyclerView list = list(content(main).getView());
        // The overview's first row is the status card, then the alarm section header, then the
        // first alarm as a row of its own.
        assertTrue(texts(list.getChildAt(0)).startsWith("Control system\n"));
        assertTrue(texts(list.getChildAt(1)).contains("Alarm\n"));
        assertTrue(texts(list.getChildAt(2)).contains("Aeration fan 1\nMotor protection tripped\nALARM\n"));
        // the further alarms share one horizontal row, and a card there opens its alarm
        RecyclerView multi = (RecyclerView) list.getChildAt(3);
        assertEquals(2, multi.getAdapter().getItemCount());
        assertTrue(texts(multi).contains("High level in the wet hopper"));
        assertTrue(texts(multi).contains("Hopper slide jammed"));
        String sections = texts(list);
        // indexOf on the flattened text checks section order: Ongoing before Done before Inactive.
        assertTrue(sections.indexOf("Ongoing") < sections.indexOf("Done") && sections.indexOf("Done") < sections.indexOf("Inactive"));
        assertTrue(sections.contains("Elevator 1\nEL 60\nRUNNING\n687 h 10 m, 1210 Starts"));
        // row() returns the direct child, so Batch 6 yields a plain row while Batch 7 yields the
        // horizontal RecyclerView that holds it.
        assertFalse(row(content(main).getView(), "Rye (Batch 6)") instanceof RecyclerView);
        assertTrue(row(content(main).getView(), "Rye (Batch 7)") instanceof RecyclerView);
        // Clicking the second card, A4, starts OverviewDetailActivity; getNextStartedActivity
        // takes that intent off Robolectric's queue without launching it.
        multi.getChildAt(1).performClick();
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(OverviewDetailActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("A4", alarm.getStringExtra("selected_process_id"));
    }

    @Test
    public void acknowledgingAllAlarmsEmptiesTheAlarmSection() throws Exception {
        MainActivity main = overview();
        // The alarm section header carries the "Resolve all" button, which asks for confirmation
        // in an AlertDialog before sending.
        overviewRow(main, "Resolve all").findViewById(R.id.section_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View root = content(main).getView();
        // Waits until the section button is gone from the rebuilt list; Ongoing staying shows only
        // the alarm section was emptied.
        BackendStandIn.waitFor(() -> !texts(list(root)).contains("Resolve all"));
        assertFalse(texts(list(root)).contains("Motor protection tripped"));
        assertTrue(texts(list(root)).contains("Ongoing"));
    }

    @Test
    public void eachOverviewItemOpensItsScreenFilled() throws Exception {
        // Registers Picasso's content provider, from which Picasso takes its context, for the
        // screens opened below.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = overview();
        // Each entry is the overview text to tap, the activity class it must open, and a text that
        // screen's list must show once filled.
        Object[][] items = {
                {"Motor protection tripped", OverviewDetailActivity.class, "Reset the motor protection in the control cabinet"},
                {"Silo 2 → Flat store", OverviewDetailActivity.class, "UPPER SLIDE\nCLOSED"},
                {"Malting barley (Planet)", ReportDetailsActivity.class, "BATCH DRYER\n2025-14"},
                {"EL 60", FacilityDetailActivity.class, "Agroline"},
                {"Control system", StatusListActivity.class, "Control system"},
        };
        for (Object[] item : items) {
            // main stays underneath every started screen, so the loop can tap the next overview
            // row straight away.
            overviewRow(main, (String) item[0]).performClick();
            Activity screen = AppDriver.follow(main);
            assertEquals(item[1], screen.getClass());
            row(screen, (String) item[2]);
        }
    }

    @Test
    public void aResolvedAlarmLeavesTheOverviewOnItsNextRead() throws Exception {
        MainActivity main = overview();
        overviewRow(main, "Motor protection tripped").performClick();
        Activity alarm = AppDriver.follow(main);
        // Waiting for "ALARM HISTORY" ensures the detail has loaded before its menu action runs.
        row(alarm, "ALARM HISTORY");

        // Resolving goes through the menu; the test expects the screen to finish and a toast to
        // confirm.
        menu(alarm).performIdentifierAction(R.id.action_alarm_done, 0);
        BackendStandIn.waitFor(alarm::isFinishing);
        assertEquals("The alarm is resolved", ShadowToast.getTextOfLatestToast());

        // Coming back to main makes the overview read again; the resolved alarm disappears while
        // the other alarm stays.
        AppDriver.back(main);
        View root = content(main).getView();
        BackendStandIn.waitFor(() -> !texts(list(root)).contains("Motor protection tripped"));
        assertTrue(texts(list(root)).contains("High level in the wet hopper"));
    }

    @Test
    public void movingFromListsTheBinsHoldingGrain() throws Exception {
        MainActivity main = overview();
        overviewRow(main, "Silo 2 → Flat store").performClick();
        Activity moving = AppDriver.follow(main);
        // "FROM" shows once the moving's detail is filled.
        row(moving, "FROM");

        // Only non-alarm details carry action_moving_overview, as onlyAlarmDetailsOfferToResolve
        // checks; here it opens the list of source bins.
        menu(moving).performIdentifierAction(R.id.action_moving_overview, 0);
        Activity from = AppDriver.follow(moving);
        assertEquals(OverviewMovingFromActivity.class, from.getClass());
        // A bin row shows crop with variety, owner and fill level; Flat store, the moving's
        // destination, must be absent from the list.
        assertTrue(texts(row(from, "Silo 2")).contains("Barley (Spring barley)\nEriksson\n50 % full"));
        assertTrue(texts(list(from)).contains("Wet hopper"));
        assertFalse(texts(list(from)).contains("Flat store"));
    }

    @Test
    public void statusCardOpensTheControlSystemAndScaleStatus() throws Exception {
        // Grants F1 again with ELEVSCALE added, so the status list gets a second entry, the scale.
        AppDriver.grant(backend, "F1", "PLC", "ELEVSCALE");
        MainActivity main = overview();
        overviewRow(main, "Control system").performClick();
        Activity status = AppDriver.follow(main);

        // The expected time is built with DateManager.getTimeIso from the backend's UTC timestamp
        // rather than written out, so it matches however that method formats it.
        assertTrue(texts(row(status, "Control system")).contains(DateManager.getTimeIso("2025-09-14T06:30:00Z")));
        row(status, "Scale");
        // The adapter count pins the list to exactly the control system and the scale.
        assertEquals(2, list(status).getAdapter().getItemCount());
    }

    @Test
    public void reportsListShowsTotalsAndEachDrying() throws Exception {
        MainActivity main = overview();
        AppDriver.drawer(main, R.id.nav_reporting);
        BackendStandIn.waitFor(() -> content(main) instanceof ReportFragment);

        View root = content(main).getView();
        // The totals row names the number of dryings, gives time and weight, and gives water
        // content as an average.
        assertTrue(texts(row(root, "TOTAL (2 DRYINGS)")).contains("10 h\n30 850 kg\n15.2 % (average)"));
        // Each drying row is titled "Batch dryer · " plus its batch number, followed by crop with
        // variety, weight, a formatted time and water content.
        assertTrue(texts(row(root, "Batch dryer · 2025-13")).contains("Wheat (Winter wheat)\n15 650 kg\n" + DateManager.getTimeIso("2025-09-12T05:00:00Z") + "\n14.2 %"));
        row(root, "Batch dryer · 2025-14");
    }

    @Test
    public void reportDetailShowsItsCardsAndCharts() throws Exception {
        // report() walks login, overview, drawer and reports list to this drying's detail screen.
        Activity report = report("Batch dryer · 2025-13");

        assertTrue(texts(row(report, "BATCH DRYER")).contains("2025-13"));
        assertTrue(texts(row(report, "Change crop")).contains("CROP\nWheat"));
        assertTrue(texts(row(report, "New water content")).contains("MEASURED WATER CONTENT\n14.3 %"));
        // chart() picks a card by its exact header, so "TEMPERATURE" and "WATER CONTENT" each find
        // their own card.
        assertEquals(List.of("Wet air temperature"), labels(chart(report, "TEMPERATURE")));
        // the measured values show as points
        ScatterChart water = (ScatterChart) ((ViewGroup) chart(report, "WATER CONTENT")).getChildAt(0);
        assertEquals(List.of("Water content", "Measured water content"), labels(chart(report, "WATER CONTENT")));
        // the set point is a limit line, not a series
        assertEquals(14f, water.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        // The discharging card holds a single series.
        assertEquals(List.of("Discharge time"), labels(chart(report, "DISCHARGING")));
    }

    @Test
    public void aChartOpensFullScreenWithItsSeries() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        // Tapping a card's chart container starts the full-screen chart for that card.
        chart(report, "TEMPERATURE").performClick();
        Activity full = AppDriver.follow(report);

        assertEquals(ChartDetailsActivity.class, full.getClass());
        // The title is in regular case while the card header is upper case.
        assertEquals("Temperature", full.getTitle().toString());
        View graph = full.findViewById(R.id.graphContainer);
        // The full-screen chart is drawn after its own load, so the test waits for the container
        // to get a child.
        BackendStandIn.waitFor(() -> ((ViewGroup) graph).getChildCount() > 0);
        assertEquals(List.of("Wet air temperature", "Hot air temperature"), labels(graph));
        assertEquals(4, ((LineChart) ((ViewGroup) graph).getChildAt(0)).getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void aWaterMeasurementShowsOnTheReport() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        // The "New water content" card's section_button opens the measurement screen.
        row(report, "New water content").findViewById(R.id.section_button).performClick();
        Activity water = AppDriver.follow(report);
        assertEquals(NewWaterContentMeasurement.class, water.getClass());

        ((EditText) water.findViewById(R.id.waterContentEditText)).setText(".");
        ((EditText) water.findViewById(R.id.waterContentEditText)).setText("15.5");
        // Saving posts the value; the screen is expected to finish once the backend accepts it.
        menu(water).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(water::isFinishing);

        AppDriver.back(report);
        // Back on the report, the new value can appear only after the report reads the drying
        // again.
        BackendStandIn.waitFor(() -> texts(list(report)).contains("MEASURED WATER CONTENT\n15.5 %"));
    }

    @Test
    public void aChangedCropShowsOnTheReport() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        row(report, "Change crop").findViewById(R.id.section_button).performClick();
        Activity crop = AppDriver.follow(report);
        assertEquals(UpdateCropActivity.class, crop.getClass());
        EditText cropName = crop.findViewById(R.id.updateCropAutoCompleteTextView);
        // The crop field is filled after a load, so the test waits for "Malting barley" before
        // typing over it.
        BackendStandIn.waitFor(() -> cropName.getText().toString().equals("Malting barley"));
        assertEquals("Eriksson", ((TextView) crop.findViewById(R.id.updateOwnerAutoCompleteTextView)).getText().toString());

        // Only crop and variety change; the owner is left as loaded and must come back unchanged.
        cropName.setText("Oats");
        ((EditText) crop.findViewById(R.id.updateSortAutoCompleteTextView)).setText("Belinda");
        menu(crop).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(crop::isFinishing);

        AppDriver.back(report);
        BackendStandIn.waitFor(() -> texts(list(report)).contains("CROP\nOats"));
        // The card lists variety and owner after the crop with an empty line between, and the
        // owner Eriksson survives the save.
        assertTrue(texts(row(report, "Change crop")).contains("VARIETY\nBelinda\n\nOWNER\nEriksson"));
    }

    // ---- the rules the jobs rest on -------------------------------------------------------------

    private static Status item(String id, String processType, String statusType, String type) {
        // Only the four fields the routing reads are set; everything else keeps Status's defaults.
        Status s = new Status();
        s.setId(id);
        s.setProcess_type(processType);
        s.setStatus_type(statusType);
        s.setType(type);
        return s;
    }

    @Test
    public void overviewItemsRouteByDryingThenEquipmentStateThenStatusType() throws Exception {
        // Only a login is needed: routing is driven by calling onListFragmentInteraction directly
        // on main.
        MainActivity main = AppDriver.login();
        Object[][] cases = {
                // a drying opens its report even while running
                {item("D1", "DRYING", "RUNNING", "Dryer"), ReportDetailsActivity.class, "selected_id", "D1"},
                {item("E2", "", "NOT_RUNNING", "Elevator"), FacilityDetailActivity.class, "selected_equipment", "E2"},
                {item("E1", "", "RUNNING", "Elevator"), FacilityDetailActivity.class, "selected_equipment", "E1"},
                // the equipment page needs a process type, even an empty one
                {item(null, null, "RUNNING", "STATUS"), StatusListActivity.class, null, null},
                {item("A1", "ALARM", "ALARM", "Fan"), OverviewDetailActivity.class, "selected_process_type", "ALARM"},
                {item("M1", "MOVING", "ONGOING", "Storage"), OverviewDetailActivity.class, "selected_process_id", "M1"},
                {item("E5", "", "SERVICE", "Storage"), OverviewDetailActivity.class, "selected_status_type", "SERVICE"},
                {item("E6", "", null, "Storage"), OverviewDetailActivity.class, "selected_process_id", "E6"},
        };
        for (Object[] c : cases) {
            // Each call starts an activity; getNextStartedActivity pops it so the next case reads
            // its own intent.
            main.onListFragmentInteraction((Status) c[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            // Cases without an extra key, the status card, check the target class alone.
            if (c[2] != null) assertEquals(c[3], next.getStringExtra((String) c[2]));
        }
    }

    @Test
    public void onlyAlarmDetailsOfferToResolve() {
        // The network is reported absent before each screen is built, so the asserts concern the
        // menu made from the intent extras.
        ConnectivityManager cm = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (String processType : new String[]{"ALARM", "MOVING", "DRYING", ""}) {
            Intent intent = new Intent(AppDriver.context(), OverviewDetailActivity.class)
                    .putExtra("selected_process_type", processType).putExtra("selected_status_type", "ONGOING")
                    .putExtra("selected_label", "x").putExtra("selected_process_id", "1");
            Menu menu = menu(Robolectric.buildActivity(OverviewDetailActivity.class, intent).setup().get());
            // processType is the assert message, so a failure names its case; only ALARM has
            // action_alarm_done, and every other type, the empty one included, has
            // action_moving_overview instead.
            assertEquals(processType, processType.equals("ALARM"), menu.findItem(R.id.action_alarm_done) != null);
            assertEquals(processType, !processType.equals("ALARM"), menu.findItem(R.id.action_moving_overview) != null);
        }
    }

    @Test
    public void aChartsUnitChoosesWhichSeriesTheFullScreenAsksFor() throws Exception {
        // Logs in before the chart screens are built directly from intents.
        AppDriver.login();
        Object[][] units = {
                {"%", "Water content", List.of("Water content", "Measured water content")},
                {"s", "Discharging", List.of("Discharge time")},
                // any other unit asks for no series: no chart
                {"kg", null, List.of()},
        };
        for (Object[] u : units) {
            // selected_type carries the card's unit, not a chart name; selected_id names drying
            // D2.
            Intent intent = new Intent(AppDriver.context(), ChartDetailsActivity.class)
                    .putExtra("selected_id", "D2").putExtra("selected_type", (String) u[0]);
            ChartDetailsActivity full = Robolectric.buildActivity(ChartDetailsActivity.class, intent).setup().get();
            View progress = full.findViewById(R.id.chart_progress);
            // The progress view going GONE marks the end of the load, whether or not a chart was
            // drawn.
            BackendStandIn.waitFor(() -> progress.getVisibility() == View.GONE);
            ViewGroup graph = full.findViewById(R.id.graphContainer);
            if (u[1] != null) assertEquals(u[1], full.getTitle().toString());
            // An empty container stands for no chart and is compared as an empty label list.
            assertEquals(u[2], graph.getChildCount() == 0 ? List.of() : labels(graph));
            // the measured water contents show as points in full screen too
            if (u[0].equals("%")) assertTrue(graph.getChildAt(0) instanceof ScatterChart);
        }
    }

    @Test
    public void aSheetWithJsonNullsReadsAsAbsentValues() throws Exception {
        // A point whose date is JSON null, used both in the set point series and as the first
        // point of the line series.
        String point = "{\"theDate\": null, \"measurement\": 14}";
        String sheet = "{\"Id\": \"D9\", \"Title\": null, \"Subtitle\": null, \"Icon\": null, \"Image\": null, \"Sections\": ["
                + "{\"Header\": null, \"Action\": null, \"Cards\": [{\"Header\": null, \"Icon\": null, \"Type\": \"CARD\", \"Contents\": ["
                + "  {\"Header\": \"detailheader_stop\", \"Type\": \"datetime\", \"Content\": null},"
                + "  {\"Header\": \"c\", \"Type\": \"CHART\", \"Content\": {\"UNIT\": \"%\", \"series\": ["
                + "    {\"name\": \"sp\", \"type\": \"setpoint\", \"color\": null, \"xaxisdatatype\": null, \"measurements\": [" + point + "]},"
                + "    {\"name\": \"w\", \"type\": \"line\", \"color\": null, \"xaxisdatatype\": \"datetime\", \"measurements\": ["
                + point + ", {\"theDate\": \"2025-09-12T05:00:00Z\", \"measurement\": null}]}]}}]}]},"
                + "{\"Header\": \"detail_bin\", \"Action\": null, \"Cards\": [{\"Header\": null, \"Icon\": null, \"Type\": \"BIN\", \"ExtraInfo\": null}]}]}";

        // org.json represents JSON null as JSONObject.NULL, so each null in the sheet checks how
        // the parser turns it into a Java null or a dropped item.
        ReportDetail detail = ReportDetail.fillReportDetailsSheetNew(new JSONObject(sheet));

        assertEquals("D9", detail.getID());
        assertNull(detail.getTitle());
        assertNull(detail.getImage());
        assertNull(detail.getSections().get(0).getHeader());
        assertNull(detail.getSections().get(0).getActions());
        List<Content> contents = detail.getSections().get(0).getCards().get(0).getContent();
        // The datetime content with a null Content reads as null.
        assertNull(contents.get(0).getContent());
        List<Series> series = contents.get(1).getSeries();
        // a set point needs no date; a dated point without a value reads as -1; a point without a date is left out
        assertEquals(14f, series.get(0).getMeasurements().get(0).getValue(), 0f);
        assertEquals(1, series.get(1).getMeasurements().size());
        assertEquals(-1f, series.get(1).getMeasurements().get(0).getValue(), 0f);
        // a bin card without its bin is dropped
        assertEquals(0, detail.getSections().get(1).getCards().size());
        // without an image there is no image row: the header row comes first
        assertEquals("HEADER", ReportDetailFragment.setupDetailsBySection(detail, AppDriver.context()).get(0).getSectionType());
    }

    @Test
    public void failuresAreToldAndChangeNothing() throws Exception {
        MainActivity main = overview();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back after the offline refresh.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((OverviewFragment) content(main)).onRefresh();
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(list(content(main).getView())).contains("Motor protection tripped"));
        // Restores the network for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(online);

        // an alarm resolved meanwhile elsewhere cannot be resolved again
        overviewRow(main, "Motor protection tripped").performClick();
        Activity alarm = AppDriver.follow(main);
        row(alarm, "ALARM HISTORY");
        // The alarm is marked acknowledged in the backend after its detail loaded, so the screen
        // still offers to resolve it.
        backend.data().getAsJsonArray("alarms").get(0).getAsJsonObject().addProperty("acknowledged", true);
        menu(alarm).performIdentifierAction(R.id.action_alarm_done, 0);
        BackendStandIn.waitFor(() -> "The alarm could not be resolved".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the alarm screen stays open.
        assertFalse(alarm.isFinishing());

        // a water measurement without a value is refused
        AppDriver.drawer(main, R.id.nav_reporting);
        BackendStandIn.waitFor(() -> content(main) instanceof ReportFragment);
        row(content(main).getView(), "Batch dryer · 2025-14").performClick();
        Activity report = AppDriver.follow(main);
        row(report, "New water content").findViewById(R.id.section_button).performClick();
        Activity water = AppDriver.follow(report);
        // Saves with the water content field left empty.
        menu(water).performIdentifierAction(R.id.storage_action_save, 0);
        BackendStandIn.waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's first drying still has an empty WaterMeasurements array, so nothing
        // reached it.
        assertEquals(0, backend.data().getAsJsonArray("dryings").get(0).getAsJsonObject().getAsJsonArray("WaterMeasurements").size());
    }
}
