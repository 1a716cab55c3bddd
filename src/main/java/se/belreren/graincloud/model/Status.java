/*
 * Holds one overview row as filled from server data. It keeps an Android Context so it can turn
 * its status group into colours and its run-time counters into text. getStatusColor and
 * getStatusLabelColor share a private mapping from status_type to a colour resource; the label
 * variant then turns blue and light grey into text grey. getStatusTimeLabel joins the run time and
 * the start count, leaving out each part whose counter is still -1. The setters, including setCtx,
 * must run before any of these three methods, since all of them read ctx and the counters.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.R;
import se.belreren.graincloud.TranslationManager;

/**
 * One row of the overview: a section header (currentStatus), the PLC/ELV status card (type
 * STATUS), a process or equipment item, or a horizontal list of items (type MULTI, sublist).
 */
public class Status {

    /**
     * Must be set before getStatusColor, getStatusLabelColor or getStatusTimeLabel; each of them
     * passes it on to resolve colours or translations.
     */
    private Context ctx;
    private String id;
    private String name;
    private String type;
    /**
     * Write-only here; nothing in this class reads it.
     */
    private String typeCode;
    private String subtype;
    private String subTypeCode;
    private String label;
    private String sublabel;
    private String currentStatus;
    /**
     * Write-only; the colours are chosen from status_type, not from this field.
     */
    private String status;
    /**
     * Selects the colour group; matched after trimming and upper-casing.
     */
    private String status_type;
    private String status_sub;
    private String status_label;
    private String process_type;
    /**
     * Write-only in this class.
     */
    private String prio;
    private String statusTimestamp;
    private String statusIcon;
    private String ELVPingTimestamp;
    private String ELVLastRun;
    private String ELVColor;
    /**
     * -1 means the server sent no value; getStatusTimeLabel tests only this counter before
     * formatting hours and minutes.
     */
    private int runtimeTotalMinutes = -1;
    private int runtimeTotalHours = -1;
    /**
     * -1 leaves the start count out of the time label.
     */
    private int startStopTotal = -1;
    /**
     * Filled for MULTI rows; null until set.
     */
    private List<Status> sublist;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubTypeCode() {
        return subTypeCode;
    }

    public void setSubTypeCode(String subTypeCode) {
        this.subTypeCode = subTypeCode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSublabel() {
        return sublabel;
    }

    public void setSublabel(String sublabel) {
        this.sublabel = sublabel;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_type() {
        return status_type;
    }

    public void setStatus_type(String status_type) {
        this.status_type = status_type;
    }

    public String getStatus_sub() {
        return status_sub;
    }

    public void setStatus_sub(String status_sub) {
        this.status_sub = status_sub;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public String getProcess_type() {
        return process_type;
    }

    public void setProcess_type(String process_type) {
        this.process_type = process_type;
    }

    public void setPrio(String prio) {
        this.prio = prio;
    }

    public String getStatusTimestamp() {
        return statusTimestamp;
    }

    public void setStatusTimestamp(String statusTimestamp) {
        this.statusTimestamp = statusTimestamp;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getELVPingTimestamp() {
        return ELVPingTimestamp;
    }

    public void setELVPingTimestamp(String ELVPingTimestamp) {
        this.ELVPingTimestamp = ELVPingTimestamp;
    }

    public String getELVLastRun() {
        return ELVLastRun;
    }

    public void setELVLastRun(String ELVLastRun) {
        this.ELVLastRun = ELVLastRun;
    }

    public String getELVColor() {
        return ELVColor;
    }

    public void setELVColor(String ELVColor) {
        this.ELVColor = ELVColor;
    }

    public void setRuntimeTotalMinutes(int runtimeTotalMinutes) {
        this.runtimeTotalMinutes = runtimeTotalMinutes;
    }

    public void setRuntimeTotalHours(int runtimeTotalHours) {
        this.runtimeTotalHours = runtimeTotalHours;
    }

    public void setStartStopTotal(int startStopTotal) {
        this.startStopTotal = startStopTotal;
    }

    public List<Status> getSublist() {
        return sublist;
    }

    public void setSublist(List<Status> sublist) {
        this.sublist = sublist;
    }

    /**
     * Colour of the item's status bar, by its status group: alarm red, running green, queue and
     * service yellow, done blue, anything else grey.
     */
    public int getStatusColor() {
        // Resolves the resource chosen by getStatusColorRes against ctx.
        return ContextCompat.getColor(ctx, getStatusColorRes());
    }

    /**
     * Colour of the status label: as the status bar, except that done and inactive items read grey.
     */
    public int getStatusLabelColor() {
        // Example: "DONE" maps to colorBlue, which becomes colorTextGrey; a null status_type maps
        // to colorLightGrey and also becomes colorTextGrey; "ALARM" keeps colorAccent.
        int colorRes = getStatusColorRes();
        if (colorRes == R.color.colorBlue || colorRes == R.color.colorLightGrey) {
            colorRes = R.color.colorTextGrey;
        }
        return ContextCompat.getColor(ctx, colorRes);
    }

    private int getStatusColorRes() {
        // Trimming and upper-casing let " running " match RUNNING; null becomes the empty string,
        // which falls to the grey default.
        String group = status_type == null ? "" : status_type.trim().toUpperCase();
        switch (group) {
            case "ALARM":
                return R.color.colorAccent;
            // RUNNING and ONGOING share green.
            case "RUNNING":
            case "ONGOING":
                return R.color.colorGreen;
            case "QUEUE":
            case "SERVICE":
                return R.color.colorYellow;
            case "DONE":
                return R.color.colorBlue;
            default:
                // Any group not listed, including an empty one, is shown light grey.
                return R.color.colorLightGrey;
        }
    }

    /**
     * Run time and starts of an equipment item, e.g. "12 h 5 m, 40 starts"; "" when the server sent
     * no run time details.
     */
    public String getStatusTimeLabel() {
        String timeLabel = "";
        // Only the minutes counter is checked; runtimeTotalHours is passed on as it stands.
        if (runtimeTotalMinutes >= 0) {
            timeLabel = DateManager.parseIntoHoursAndMinutes(runtimeTotalHours, runtimeTotalMinutes);
        }
        // Example: minutes -1 and starts 40 give "40 " followed by the translated word, with no
        // leading comma; with both counters at -1 the result stays "".
        if (startStopTotal >= 0) {
            // The comma is added only when a run time is already in the text.
            timeLabel += (timeLabel.isEmpty() ? "" : ", ") + startStopTotal + " " + TranslationManager.getTranslation(ctx, "equipment_starts");
        }
        return timeLabel;
    }
}
