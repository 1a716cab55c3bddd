/*
 * Shows one drying process's detail chart for a single measurement kind. onCreate reads the
 * process id and a unit string from the launching Intent, and setConfByUnit turns the unit into a
 * screen title and a data type. refresh then runs a background request built from that data type,
 * sending an auth header made from the stored username and password. On the UI thread the JSON
 * reply becomes a ReportDetail, and setupChart adds a line or scatter chart to the graph
 * container. setConfByUnit must run before refresh, because dataType is part of the request path.
 */
package se.belreren.graincloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.components.LimitLine;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.Content;
import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.model.Section;
import se.belreren.graincloud.model.Series;
import se.belreren.graincloud.service.RequestTask;

public class ChartDetailsActivity extends AppCompatActivity {

    /**
     * Keys under which the launching Intent passes its extras.
     */
    private static final String ARG_SELECTED_TYPE = "selected_type";
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_LABEL = "selected_label";


    private Context mContext;
    private String TAG = ChartDetailsActivity.class.getSimpleName();
    private ProgressBar progressBar;

    private String type;
    private String processId;
    private String label;
    /**
     * Path segment for the request, set by setConfByUnit, for example "temperature" for a "°C"
     * unit.
     */
    private String dataType;

    private String username;
    private String password;
    private SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        manager = new SessionManager();
        // Both values are kept so refresh can build the Basic auth header for each request.
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        progressBar = findViewById(R.id.chart_progress);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            processId = extras.getString(ARG_SELECTED_ID);
            type = extras.getString(ARG_SELECTED_TYPE);
        }

        // Sets label and dataType; the title and the request path below both depend on it.
        setConfByUnit(type);
        setTitle(label);

        LinearLayout buttonsLayout = findViewById(R.id.buttonsLayout);
        buttonsLayout.setVisibility(View.GONE);

        refresh();


    }

    private void setConfByUnit(String type) {


        // A "°C", "%" or "s" unit picks the translation key and data type; any other unit leaves
        // label and dataType unset.
        switch (type) {
            case "\u00b0C":
                label = TranslationManager.getTranslation(mContext, "detailheader_temperature");
                dataType = "temperature";
                break;
            case "%":
                label = TranslationManager.getTranslation(mContext, "detailheader_watercontent");
                dataType = "watercontent";
                break;
            case "s":
                dataType = "discharge";
                label = TranslationManager.getTranslation(mContext, "detail_discharging");
                break;
        }


    }

    /**
     * The anonymous task below holds a reference to this activity, which is the warning being
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void refresh() {

        progressBar.setVisibility(View.VISIBLE);

        if (HelperClass.isNetworkAvailable(mContext)) {

            RequestTask reportDetail = new RequestTask() {

                @Override
                protected void onPostExecute(String result) {
                    // AsyncTask runs onPostExecute on the UI thread, so the spinner and views can
                    // be changed here directly.
                    try {
                        progressBar.setVisibility(View.GONE);
                        Log.e(TAG, "CHART RES: " + result);

                        JSONObject data = new JSONObject(result);
                        ReportDetail detail = ReportDetail.fillReportDetailsSheetNew(data);
                        setupChart(detail);
                        Log.e(TAG, detail.getID());
                    } catch (Exception ex) {
                        progressBar.setVisibility(View.GONE);
                        ex.printStackTrace();
                    }
                }
            };
            reportDetail.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // With processId "42" and dataType "temperature" the path is
            // "getdryingprocessdetailsinglegraphsheet/42/temperature/10000/0"; the thread pool
            // lets this request run alongside other tasks.
            reportDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getdryingprocessdetailsinglegraphsheet/" + processId + "/" + dataType + "/10000/0");
        } else {
            HelperClass.showNoInternetToast(mContext);
            progressBar.setVisibility(View.GONE);
        }

    }

    private void setupChart(ReportDetail detail) {
        FrameLayout graphLayout = findViewById(R.id.graphContainer);
        graphLayout.setVisibility(View.VISIBLE);

        // Only the first content of the first card of the first section is charted; its unit
        // labels the axis and the set-point lines.
        String cmUnit = detail.getSections().get(0).getCards().get(0).getContent().get(0).getUnit();

        ArrayList<Series> lineSers = GraphData.getChartReadySeries(detail.getSections().get(0).getCards().get(0).getContent().get(0).getSeries());
        ArrayList<Series> entries = new ArrayList<>();
        ArrayList<LimitLine> limitLines = new ArrayList<>();

        boolean scatterChart = false;

        // Each series goes one of two ways: ordinary series with measurements are plotted, and
        // set-point series become horizontal limit lines.
        for (int y = 0; y < lineSers.size(); y++) {
            Series slot = lineSers.get(y);
            String nm = TranslationManager.getTranslation(mContext, slot.getName());

            // The set-point check ignores case, but the scatter check below is case-sensitive.
            if (!slot.getType().toUpperCase().equals("SETPOINT")) {
                if (slot.getMeasurements().size() > 0) {
                    entries.add(slot);
                }

                // A series marks the chart as scatter even when it has no measurements and is not
                // plotted.
                scatterChart = scatterChart || slot.getType().equals("scatter");

            } else {
                if (slot.getType().toUpperCase().equals("SETPOINT")) {

                    if (slot.getMeasurements().size() > 0) {
                        scatterChart = scatterChart || slot.getType().equals("scatter");

                        if (slot.getMeasurements().size() > 0) {

                            // Only the first measurement counts, truncated to int: 55.7 becomes a
                            // line at 55 labelled "name: 55 °C"; values of 0 or less add no line.
                            int val = (int) slot.getMeasurements().get(0).getValue();

                            if (val > 0) {
                                LimitLine setPoint = new LimitLine(val, nm + ": " + val + " " + cmUnit);
                                setPoint.setLineColor(HelperClass.decodeColor(slot.getColor()));
                                limitLines.add(setPoint);

                            }
                        }
                    }
                }
            }
        }

        // Scatter wins if any series asked for it; with no plotted entries the container is
        // visible but stays empty.
        if (scatterChart && entries.size() > 0) {
            graphLayout.addView(GraphData.getScatterChart(mContext, entries, limitLines, cmUnit, true,10));

        } else if (entries.size() > 0 ) {
            graphLayout.addView(GraphData.getLineChart(mContext, entries, limitLines, cmUnit, true, 10, null));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
