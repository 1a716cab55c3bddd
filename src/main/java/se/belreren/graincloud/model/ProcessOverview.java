/*
 * Represents one row of a process overview list, and fillProcessOverview turns a JSON object into
 * the whole list. The list is flat and mixed, in fixed order: an optional statistics row holding
 * only a Report, then a header row holding only the translated drying heading, then one row per
 * drying record in JSON order. Rows differ only by which fields are set. Values are stored raw and
 * converted on every read: text getters clean them through HelperClass.removeStrNulls and the
 * start time is formatted through DateManager.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.TranslationManager;

/**
 * Holds the information of a general process for equipment
 */
public class ProcessOverview {

    private String ID;
    private String header;
    private String sublabelUpperLeft;
    private String sublabelUpperRight;
    private String sublabelLowerRight;
    private String starttime;
    private String status;
    private String dryingProcessType;
    private String dryingMode;
    private Report statistics;

    private Context context;

    public ProcessOverview() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns the header after HelperClass.removeStrNulls; the sublabel getters below do the same
     * with their fields.
     */
    public String getHeader() {
        return HelperClass.removeStrNulls(this.header);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSublabelUpperLeft() {
        return HelperClass.removeStrNulls(this.sublabelUpperLeft);
    }

    public void setSublabelUpperLeft(String sublabelUpperLeft) {
        this.sublabelUpperLeft = sublabelUpperLeft;
    }

    public String getSublabelUpperRight() {
        return HelperClass.removeStrNulls(this.sublabelUpperRight);
    }

    public void setSublabelUpperRight(String sublabelUpperRight) {
        this.sublabelUpperRight = sublabelUpperRight;
    }

    public String getSublabelLowerRight() {
        return HelperClass.removeStrNulls(this.sublabelLowerRight);
    }

    public void setSublabelLowerRight(String sublabelLowerRight) {
        this.sublabelLowerRight = sublabelLowerRight;
    }

    /**
     * Returns the stored raw start time formatted by DateManager.getTimeIso, not the value that
     * was given to setStarttime.
     */
    public String getStarttime() {
        return DateManager.getTimeIso(this.starttime);
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDryingProcessType() {
        return dryingProcessType;
    }

    public void setDryingProcessType(String dryingProcessType) {
        this.dryingProcessType = dryingProcessType;
    }

    public String getDryingMode() {
        return dryingMode;
    }

    public void setDryingMode(String dryingMode) {
        this.dryingMode = dryingMode;
    }

    public Report getStatistics() {
        return statistics;
    }

    public void setStatistics(Report statistics) {
        this.statistics = statistics;
    }

    public static ArrayList<ProcessOverview> fillProcessOverview(JSONObject jsonObject, Context c) {
        ArrayList<ProcessOverview> arrayList = new ArrayList<ProcessOverview>();

        try {
            if (jsonObject != null) {
                // The Report is attached to a row only when statistics is present and not null.
                Report report = new Report();
                if (!jsonObject.isNull("statistics")) {
                    JSONObject repObj = jsonObject.getJSONObject("statistics");
                    if (repObj != null) {
                        ProcessOverview processOverview = new ProcessOverview();
                        // optInt falls back to -1 when nofDryings is missing or cannot be read as
                        // a number.
                        report.setNofDryings(repObj.optInt("nofDryings", -1));
                        report.setTotWeight(HelperClass.setNullableString(repObj, "totWeight"));
                        report.setTotDryingTime(HelperClass.setNullableString(repObj, "totDryingTime"));
                        report.setAvgWaterContent(HelperClass.setNullableString(repObj, "avgWaterContent"));
                        processOverview.setStatistics(report);
                        processOverview.setContext(c);

                        arrayList.add(processOverview);
                    }
                }

                if (!jsonObject.isNull("DryingProcessOverviewRecList")) {
                    JSONArray DryingProcessOverviewRecList = jsonObject.getJSONArray("DryingProcessOverviewRecList");
                    if (DryingProcessOverviewRecList != null) {
                        ProcessOverview processOverview = new ProcessOverview();
                        // This row carries only the upper-cased translated heading and gets no
                        // context. It is added whenever the record list is present, even when that
                        // list is empty.
                        String header = TranslationManager.getTranslation(c, "detail_drying").toUpperCase();
                        processOverview.setHeader(header);
                        arrayList.add(processOverview);

                        for (int i = 0; i < DryingProcessOverviewRecList.length(); i++) {
                            JSONObject orderObj = DryingProcessOverviewRecList.getJSONObject(i);
                            ProcessOverview po = new ProcessOverview();
                            // getString throws JSONException when ID is missing, which stops the
                            // loop; rows built before it stay in the returned list.
                            po.setID(orderObj.getString("ID"));
                            po.setHeader(HelperClass.setNullableString(orderObj, "header"));
                            po.setSublabelUpperLeft(HelperClass.setNullableString(orderObj, "sublabelUpperLeft"));
                            po.setSublabelUpperRight(HelperClass.setNullableString(orderObj, "sublabelUpperRight"));
                            po.setSublabelLowerRight(HelperClass.setNullableString(orderObj, "sublabelLowerRight"));
                            po.setStarttime(HelperClass.setNullableString(orderObj, "starttime"));
                            po.setStatus(HelperClass.setNullableString(orderObj, "status"));
                            po.setDryingProcessType(HelperClass.setNullableString(orderObj, "dryingProcessType"));
                            po.setDryingMode(HelperClass.setNullableString(orderObj, "dryingMode"));
                            po.setContext(c);

                            arrayList.add(po);
                        }
                    }
                }
            }
        } catch (
                JSONException e)

        {
            // Errors are only printed, and the caller gets whatever rows were added before the
            // failure, possibly none. A null jsonObject also gives an empty list.
            e.printStackTrace();
        }

        return arrayList;
    }
}
