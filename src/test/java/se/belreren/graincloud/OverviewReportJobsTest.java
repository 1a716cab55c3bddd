package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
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

/** Jobs 17–22 (overview, alarms, status) and 29–33 (drying reports) from the app's start, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class OverviewReportJobsTest {

    private Backend backend;

    @Before
    public void plcFacility() throws Exception {
        backend = BackendStandIn.start();
        AppDriver.grant(backend, "F1", "PLC");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in and takes the PLC facility F1 from the farm list, which opens its overview. */
    private static MainActivity overview() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.rows(content(main).getView(), R.id.list, 2).getChildAt(0).performClick();
        BackendStandIn.waitFor(() -> content(main) instanceof OverviewFragment);
        AppDriver.rows(content(main).getView(), R.id.list, 3);
        return main;
    }

    /** The list of a screen, laid out (twice, so that nested lists lay out their rows too). */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.list);
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
        }
        return list;
    }

    private static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /** Every text a view shows, one per line. */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Waits until the screen's list shows the text, and gives its row. */
    private static View row(View root, String text) throws Exception {
        BackendStandIn.waitFor(() -> root.findViewById(R.id.list) != null && texts(list(root)).contains(text));
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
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
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Overview → drawer "Reports" → the drying row showing the text → its detail. */
    private static Activity report(String text) throws Exception {
        MainActivity main = overview();
        AppDriver.drawer(main, R.id.nav_reporting);
        BackendStandIn.waitFor(() -> content(main) instanceof ReportFragment);
        row(content(main).getView(), text).performClick();
        Activity report = AppDriver.follow(main);
        assertEquals(ReportDetailsActivity.class, report.getClass());
        return report;
    }

    private static List<String> labels(View graphContainer) {
        List<String> labels = new ArrayList<>();
        for (ILineDataSet set : ((LineChart) ((ViewGroup) graphContainer).getChildAt(0)).getData().getDataSets()) labels.add(set.getLabel());
        return labels;
    }

    /** The chart container of the report card with the header, once its chart is drawn. */
    private static View chart(Activity report, String header) throws Exception {
        row(report, header);
        RecyclerView list = list(report);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup graph = list.getChildAt(i).findViewById(R.id.graphContainer);
            TextView title = list.getChildAt(i).findViewById(R.id.tvHeader);
            if (graph != null && graph.getChildCount() > 0 && title.getText().toString().equals(header)) return graph;
        }
        fail("no chart under " + header);
        return null;
    }

    // ---- one test per job ---------------------------------------------------------------------

    @Test
    public void job17_overviewShowsStatusSectionsAndTheMultiRowOfFurtherAlarms() throws Exception {
        JsonArray alarms = backend.data().getAsJsonArray("alarms");
        JsonObject third = alarms.get(1).getAsJsonObject().deepCopy();
        third.addProperty("id", "A4");
        third.addProperty("alarm_reason", "Hopper slide jammed");
        alarms.add(third);
        MainActivity main = overview();

        RecyclerView list = list(content(main).getView());
        assertTrue(texts(list.getChildAt(0)).startsWith("Control system\n"));
        assertTrue(texts(list.getChildAt(1)).contains("Alarm\n"));
        assertTrue(texts(list.getChildAt(2)).contains("Aeration fan 1\nMotor protection tripped\nALARM\n"));
        // the further alarms share one horizontal row, and a card there opens its alarm
        RecyclerView multi = (RecyclerView) list.getChildAt(3);
        assertEquals(2, multi.getAdapter().getItemCount());
        assertTrue(texts(multi).contains("High level in the wet hopper"));
        assertTrue(texts(multi).contains("Hopper slide jammed"));
        String sections = texts(list);
        assertTrue(sections.indexOf("Ongoing") < sections.indexOf("Done") && sections.indexOf("Done") < sections.indexOf("Inactive"));
        assertTrue(sections.contains("Elevator 1\nEL 60\nRUNNING\n687 h 10 m, 1210 Starts"));
        multi.getChildAt(1).performClick();
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(OverviewDetailActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("A4", alarm.getStringExtra("selected_process_id"));
    }

    @Test
    public void job18_acknowledgingAllAlarmsEmptiesTheAlarmSection() throws Exception {
        MainActivity main = overview();
        overviewRow(main, "Resolve all").findViewById(R.id.section_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View root = content(main).getView();
        BackendStandIn.waitFor(() -> !texts(list(root)).contains("Resolve all"));
        assertFalse(texts(list(root)).contains("Motor protection tripped"));
        assertTrue(texts(list(root)).contains("Ongoing"));
    }

    @Test
    public void job19_eachOverviewItemOpensItsScreenFilled() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = overview();
        Object[][] items = {
                {"Motor protection tripped", OverviewDetailActivity.class, "Reset the motor protection in the control cabinet"},
                {"Silo 2 → Flat store", OverviewDetailActivity.class, "UPPER SLIDE\nCLOSED"},
                {"Malting barley (Planet)", ReportDetailsActivity.class, "BATCH DRYER\n2025-14"},
                {"EL 60", FacilityDetailActivity.class, "Agroline"},
                {"Control system", StatusListActivity.class, "Control system"},
        };
        for (Object[] item : items) {
            overviewRow(main, (String) item[0]).performClick();
            Activity screen = AppDriver.follow(main);
            assertEquals(item[1], screen.getClass());
            row(screen, (String) item[2]);
        }
    }

    @Test
    public void job20_aResolvedAlarmLeavesTheOverviewOnItsNextRead() throws Exception {
        MainActivity main = overview();
        overviewRow(main, "Motor protection tripped").performClick();
        Activity alarm = AppDriver.follow(main);
        row(alarm, "ALARM HISTORY");

        menu(alarm).performIdentifierAction(R.id.action_alarm_done, 0);
        BackendStandIn.waitFor(alarm::isFinishing);
        assertEquals("The alarm is resolved", ShadowToast.getTextOfLatestToast());

        AppDriver.back(main);
        View root = content(main).getView();
        BackendStandIn.waitFor(() -> !texts(list(root)).contains("Motor protection tripped"));
        assertTrue(texts(list(root)).contains("High level in the wet hopper"));
    }

    @Test
    public void job21_movingFromListsTheBinsHoldingGrain() throws Exception {
        MainActivity main = overview();
        overviewRow(main, "Silo 2 → Flat store").performClick();
        Activity moving = AppDriver.follow(main);
        row(moving, "FROM");

        menu(moving).performIdentifierAction(R.id.action_moving_overview, 0);
        Activity from = AppDriver.follow(moving);
        assertEquals(OverviewMovingFromActivity.class, from.getClass());
        assertTrue(texts(row(from, "Silo 2")).contains("Barley (Spring barley)\nEriksson\n50 % full"));
        assertTrue(texts(list(from)).contains("Wet hopper"));
        assertFalse(texts(list(from)).contains("Flat store"));
    }

    @Test
    public void job22_statusCardOpensTheControlSystemAndScaleStatus() throws Exception {
        AppDriver.grant(backend, "F1", "PLC", "ELEVSCALE");
        MainActivity main = overview();
        overviewRow(main, "Control system").performClick();
        Activity status = AppDriver.follow(main);

        assertTrue(texts(row(status, "Control system")).contains("2025-09-14 06:30"));
        row(status, "Scale");
        assertEquals(2, list(status).getAdapter().getItemCount());
    }

    @Test
    public void job29_reportsListShowsTotalsAndEachDrying() throws Exception {
        MainActivity main = overview();
        AppDriver.drawer(main, R.id.nav_reporting);
        BackendStandIn.waitFor(() -> content(main) instanceof ReportFragment);

        View root = content(main).getView();
        assertTrue(texts(row(root, "TOTAL (2 DRYINGS)")).contains("10 h\n30 850 kg\n15.2 % (average)"));
        assertTrue(texts(row(root, "Batch dryer · 2025-13")).contains("Wheat (Winter wheat)\n15 650 kg\n2025-09-12 05:00\n14.2 %"));
        row(root, "Batch dryer · 2025-14");
    }

    @Test
    public void job30_reportDetailShowsItsCardsAndCharts() throws Exception {
        Activity report = report("Batch dryer · 2025-13");

        assertTrue(texts(row(report, "BATCH DRYER")).contains("2025-13"));
        assertTrue(texts(row(report, "Change crop")).contains("CROP\nWheat"));
        assertTrue(texts(row(report, "New water content")).contains("MEASURED WATER CONTENT\n14.3 %"));
        assertEquals(List.of("Wet air temperature"), labels(chart(report, "TEMPERATURE")));
        LineChart water = (LineChart) ((ViewGroup) chart(report, "WATER CONTENT")).getChildAt(0);
        assertEquals(List.of("Water content", "Measured water content"), labels(chart(report, "WATER CONTENT")));
        // the set point is a limit line, not a series
        assertEquals(14f, water.getAxisLeft().getLimitLines().get(0).getLimit(), 0f);
        assertEquals(List.of("Discharge time"), labels(chart(report, "DISCHARGING")));
    }

    @Test
    public void job31_aChartOpensFullScreenWithItsSeries() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        chart(report, "TEMPERATURE").performClick();
        Activity full = AppDriver.follow(report);

        assertEquals(ChartDetailsActivity.class, full.getClass());
        assertEquals("Temperature", full.getTitle().toString());
        View graph = full.findViewById(R.id.graphContainer);
        BackendStandIn.waitFor(() -> ((ViewGroup) graph).getChildCount() > 0);
        assertEquals(List.of("Wet air temperature", "Hot air temperature"), labels(graph));
        assertEquals(4, ((LineChart) ((ViewGroup) graph).getChildAt(0)).getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void job32_aWaterMeasurementShowsOnTheReport() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        row(report, "New water content").findViewById(R.id.section_button).performClick();
        Activity water = AppDriver.follow(report);
        assertEquals(NewWaterContentMeasurement.class, water.getClass());

        ((EditText) water.findViewById(R.id.waterContentEditText)).setText("15.5");
        menu(water).performIdentifierAction(R.id.storage_action_save, 0);
        assertTrue(water.isFinishing());

        AppDriver.back(report);
        BackendStandIn.waitFor(() -> texts(list(report)).contains("MEASURED WATER CONTENT\n15.5 %"));
    }

    @Test
    public void job33_aChangedCropShowsOnTheReport() throws Exception {
        Activity report = report("Batch dryer · 2025-14");
        row(report, "Change crop").findViewById(R.id.section_button).performClick();
        Activity crop = AppDriver.follow(report);
        assertEquals(UpdateCropActivity.class, crop.getClass());
        EditText cropName = crop.findViewById(R.id.updateCropAutoCompleteTextView);
        BackendStandIn.waitFor(() -> cropName.getText().toString().equals("Malting barley"));
        assertEquals("Eriksson", ((TextView) crop.findViewById(R.id.updateOwnerAutoCompleteTextView)).getText().toString());

        cropName.setText("Oats");
        ((EditText) crop.findViewById(R.id.updateSortAutoCompleteTextView)).setText("Belinda");
        menu(crop).performIdentifierAction(R.id.storage_action_save, 0);
        assertTrue(crop.isFinishing());

        AppDriver.back(report);
        BackendStandIn.waitFor(() -> texts(list(report)).contains("CROP\nOats"));
        assertTrue(texts(row(report, "Change crop")).contains("VARIETY\nBelinda\n\nOWNER\nEriksson"));
    }
}
