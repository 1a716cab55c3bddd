/*
 * Holds the data behind one detail screen (an alarm, a TempDetail, and moving, drying and
 * equipment objects) together with an Android Context, and turns the alarm and TempDetail parts
 * into styled Spannable panels. Each panel method reads one held object and looks up its labels
 * through TranslationManager with the stored Context. It joins each label with its value as label,
 * newline, value, two newlines, then marks the label ranges smaller and gray. The setters, setCtx
 * above all, must run before the panel methods, since most of them read ctx for translations or
 * colours.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.DisplayStyle;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.R;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class OverviewDetail {
    private Alarm mAlarm;
    private Moving moving;
    private Drying drying;
    private EquipmentDetail equipment;
    private TempDetail tempDetail;
    private String type;
    /**
     * Read by the panel methods for translation lookups and, in panelTempDetailRight, for the
     * green colour resource; it stays null until setCtx is called.
     */
    private Context ctx;


    public EquipmentDetail getEquipment() {
        return equipment;
    }

    public void setEquipment(EquipmentDetail equipment) {
        this.equipment = equipment;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public Context getCtx() {
        return ctx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Alarm getAlarm() {
        return mAlarm;
    }

    public void setAlarm(Alarm mAlarm) {
        this.mAlarm = mAlarm;
    }

    public Drying getDrying() {
        return drying;
    }

    public void setDrying(Drying drying) {
        this.drying = drying;
    }

    public Moving getMoving() {
        return moving;
    }

    public void setMoving(Moving moving) {
        this.moving = moving;
    }

    public TempDetail getTempDetail() {
        return tempDetail;
    }

    public void setTempDetail(TempDetail tempDetail) {
        this.tempDetail = tempDetail;
    }

    /**
     * Builds two parallel lists, where header i labels subLabel i, and hands them to
     * SpannableManager.addAndStyleText for layout and styling; here they hold priority, then
     * equipment. The alarm is read directly, so setAlarm must have been called first.
     */
    public Spannable panelAlarmGeneralLeft() {
        Alarm a = getAlarm();
        ArrayList<String> header = new ArrayList<String>();
        ArrayList<String> subLabel = new ArrayList<String>();

        String prio = TranslationManager.getTranslation(ctx, "detailheader_prio");
        header.add(prio);
        // The alarm's priority value is itself used as a translation key, looked up the same way
        // as the fixed labels.
        String prioVal = TranslationManager.getTranslation(ctx, a.getPrio());
        subLabel.add(prioVal);

        String eqp = TranslationManager.getTranslation(ctx, "detailheader_equipment");
        header.add(eqp);
        String eqpVal = a.getEquipment();
        subLabel.add(eqpVal);
        return SpannableManager.addAndStyleText(header, subLabel);
    }

    /**
     * Same two-list layout as panelAlarmGeneralLeft, with the alarm timestamp formatted by
     * DateManager.getTimeIso and the process name taken as is.
     */
    public Spannable panelAlarmGeneralRight() {
        Alarm a = getAlarm();
        ArrayList<String> header = new ArrayList<String>();
        ArrayList<String> subLabel = new ArrayList<String>();

        String time = TranslationManager.getTranslation(ctx, "detailheader_time");
        header.add(time);
        String timeVal = DateManager.getTimeIso(a.getTimestamp());
        subLabel.add(timeVal);

        String process = TranslationManager.getTranslation(ctx, "detailheader_process");
        header.add(process);
        String processVal = a.getProcess();
        subLabel.add(processVal);
        return SpannableManager.addAndStyleText(header, subLabel);
    }

    /**
     * Produces the translated process label, a newline, the alarm's process and two newlines. Only
     * the label range, 0 to its length, is shrunk to DisplayStyle.smaller and grayed, so for a
     * label of length 7 the spans cover 0 to 7 and the value keeps the default style. Without an
     * alarm the result is an empty Spannable.
     */
    public Spannable panelAlarmProcessLeft() {
        String process = TranslationManager.getTranslation(ctx, "detailheader_process");
        Alarm a = getAlarm();
        Spannable processSpannable = new SpannableString("");

        if (a != null) {
            String processVal = process + "\n" + HelperClass.checkEmptyString(a.getProcess()) + "\n\n";
            processSpannable = new SpannableString(processVal);
            int firstLen = process.length();
            processSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), 0, firstLen, 0); // set size
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, firstLen, 0);// set color
        }
        return processSpannable;
    }

    /**
     * Same layout and styling as panelAlarmProcessLeft, but with the translated equipment label
     * and the alarm's equipment name.
     */
    public Spannable panelAlarmProcessRight() {
        String equipment = TranslationManager.getTranslation(ctx, "detailheader_equipment");
        Alarm a = getAlarm();
        Spannable expectedDryingTimeSpannable = new SpannableString("");

        if (a != null) {
            String equipmentVal = equipment + "\n" + HelperClass.checkEmptyString(a.getEquipment()) + "\n\n";
            expectedDryingTimeSpannable = new SpannableString(equipmentVal);
            int firstLen = equipment.length();
            expectedDryingTimeSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), 0, firstLen, 0); // set size
            expectedDryingTimeSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, firstLen, 0);// set color
        }
        return expectedDryingTimeSpannable;
    }

    /**
     * Only the translated heading, upper-cased; no spans are set.
     */
    public Spannable panelAlarmSolutionHeader() {
        String shortName = TranslationManager.getTranslation(ctx, "detailheader_solution_suggestion").toUpperCase();
        Spannable spannable = new SpannableString(shortName);
        return spannable;
    }

    /**
     * Joins the solution suggestion and the alarm description on separate lines and grays
     * everything after the solution. Without an alarm the result is an empty Spannable.
     */
    public Spannable panelAlarmSolution() {
        Alarm a = getAlarm();
        Spannable processSpannable = new SpannableString("");

        if (a != null) {
            String solutionVal = HelperClass.checkEmptyString(a.getSolutionSuggestion());
            String problemVal = HelperClass.checkEmptyString(a.getDescription());

            String processVal = solutionVal + "\n" + problemVal + "\n\n";
            processSpannable = new SpannableString(processVal);
            int firstLen = solutionVal.length();
            int secondLen = problemVal.length();
            // thirdLen equals the full text length. A solution of length 3 and a description of
            // length 3 give a 9-character text (3 + 1 + 3 + 2). The span 3 to 9 then covers the
            // newline, the description and both trailing newlines, while the solution keeps the
            // default colour.
            int thirdLen = firstLen + secondLen + 3;
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), firstLen, thirdLen, 0);// set color
        }
        return processSpannable;
    }

    /**
     * Like panelAlarmSolutionHeader, a plain upper-cased translated heading.
     */
    public Spannable panelAlarmHistoryHeader() {
        String shortName = TranslationManager.getTranslation(ctx, "detailheader_alarm_history").toUpperCase();
        Spannable spannable = new SpannableString(shortName);
        return spannable;
    }

    /**
     * Turns each AlarmHistory entry into one time, one type and one reason string in three lists
     * of equal length, so index i in every list describes the same entry.
     * SpannableManager.addAlarmHistoryStyleText then lays them out. An empty history still reaches
     * the styler as three empty lists; a missing alarm gives an empty Spannable.
     */
    public Spannable panelAlarmHistory() {
        Alarm a = getAlarm();
        ArrayList<String> times = new ArrayList<String>();
        ArrayList<String> types = new ArrayList<String>();
        ArrayList<String> reasons = new ArrayList<String>();
        Spannable processSpannable = new SpannableString("");

        if (a != null) {
            ArrayList<AlarmHistory> alarmHistories = a.getAlarmHistories();
            for (int i = 0; i < alarmHistories.size(); i++) {
                String time = DateManager.getTimeIso(alarmHistories.get(i).getTimestamp());
                String type = HelperClass.checkEmptyString(alarmHistories.get(i).getAlarmType());
                String reason = HelperClass.checkEmptyString(alarmHistories.get(i).getAlarmReason());
                times.add(time);
                // Null results are stored as "" so the styler finds a string at every index.
                types.add(type != null ? type : "");
                reasons.add(reason != null ? reason : "");
            }
            processSpannable = SpannableManager.addAlarmHistoryStyleText(times, types, reasons);
        }
        return processSpannable;
    }

    /**
     * Builds a device type block and a device name block, each as label, newline, value, two
     * newlines, and shrinks and grays both labels. Known upper-case type codes are replaced by
     * their translation; any other code is shown unchanged.
     */
    public Spannable panelTempDetailLeft() {
        String deviceType = TranslationManager.getTranslation(ctx, "detailheader_type");
        String deviceName = TranslationManager.getTranslation(ctx, "detailheader_name");
        Spannable processSpannable;
        TempDetail td = getTempDetail();
        processSpannable = new SpannableString("");

        if (td != null) {
            String deviceTypeVal = HelperClass.checkEmptyString(td.getType());
            if (deviceTypeVal.equals("CONVEYOR")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_conveyor");
            } else if (deviceTypeVal.equals("ELEVATOR")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "Elevator");
            } else if (deviceTypeVal.equals("DRYER")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_dryer");
            } else if (deviceTypeVal.equals("BIN")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_bin");
            } else if (deviceTypeVal.equals("UNLOADING")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_unloading");
            } else if (deviceTypeVal.equals("LOADING")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_loading");
            } else if (deviceTypeVal.equals("MOVING")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_moving");
            } else if (deviceTypeVal.equals("CLEANING")) {
                deviceTypeVal = TranslationManager.getTranslation(ctx, "detail_cleaning");
            }
            String deviceNameVal = HelperClass.checkEmptyString(td.getName());

            String processVal = deviceType+"\n" + deviceTypeVal + "\n\n" +deviceName+ "\n" + deviceNameVal + "\n\n";
            processSpannable = new SpannableString(processVal);
            int firstLen = deviceType.length();
            // Measured after the type code has been replaced by its translation, so the offsets
            // below follow the text actually shown.
            int secondLen = deviceTypeVal.length();
            int thirdLen = deviceName.length();
            // fourthLen is where the second label starts: first label, one newline, value, two
            // newlines. With "Type" (4) and a value of length 3 it is 4 + 3 + 3 = 10, and for a
            // second label of length 4 fifthLen is 14, covering indices 10 to 13.
            int fourthLen = firstLen + secondLen + 3;
            int fifthLen = fourthLen + thirdLen;

            processSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), 0, firstLen, 0); // set size
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, firstLen, 0);// set color

            processSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), fourthLen, fifthLen, 0); // set size
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), fourthLen, fifthLen, 0);// set color
        }
        return processSpannable;
    }

    /**
     * Builds status and status-time blocks in the same layout and styling as panelTempDetailLeft,
     * translating known status codes. RUNNING and ONGOING both map to the running label and also
     * turn the status value green.
     */
    public Spannable panelTempDetailRight() {
        boolean isGreen = false;
        // The colour is looked up before the TempDetail null check, so ctx is needed even when no
        // TempDetail is set.
        int greenColor = ContextCompat.getColor(ctx, R.color.colorGreen);
        String status = TranslationManager.getTranslation(ctx, "detailheader_status");
        String statusTime = TranslationManager.getTranslation(ctx, "detailheader_status_time");
        TempDetail td = getTempDetail();
        Spannable processSpannable = new SpannableString("");

        if (td != null) {
            String statusVal = HelperClass.checkEmptyString(td.getStatus());
            if (statusVal.equals("RUNNING") || statusVal.equals("ONGOING")) {
                statusVal = TranslationManager.getTranslation(ctx, "detail_running");
                isGreen = true;
            } else if (statusVal.equals("SERVICE")) {
                statusVal = TranslationManager.getTranslation(ctx, "detail_service");
            } else if (statusVal.equals("NOT_RUNNING")) {
                statusVal = TranslationManager.getTranslation(ctx, "detail_not_running");
            } else if (statusVal.equals("DONE")) {
                statusVal = TranslationManager.getTranslation(ctx, "detail_done");
            }
            String statusTimeVal = HelperClass.checkEmptyString(td.getStatusTime());

            String processVal = status+"\n" + statusVal + "\n\n" +statusTime+ "\n" + statusTimeVal + "\n\n";
            processSpannable = new SpannableString(processVal);
            int firstLen = status.length();
            int secondLen = statusVal.length();
            int thirdLen = statusTime.length();
            int fourthLen = firstLen + secondLen + 3;
            int fifthLen = fourthLen + thirdLen;

            processSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), 0, firstLen, 0); // set size
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, firstLen, 0);// set color

            processSpannable.setSpan(new RelativeSizeSpan(DisplayStyle.smaller), fourthLen, fifthLen, 0); // set size
            processSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), fourthLen, fifthLen, 0);// set color

            if (isGreen == true) {
                // firstDigitEnd equals firstLen and secondDigitEnd equals fourthLen. The green
                // span therefore covers the newline, the translated status and the two newlines up
                // to where the status-time label begins, and does not overlap the gray label
                // spans.
                int firstDigitEnd = status.length();
                int secondDigitEnd = firstDigitEnd + secondLen+3;
                processSpannable.setSpan(new ForegroundColorSpan(greenColor), firstDigitEnd, secondDigitEnd, 0);// color green
            }
        }
        return processSpannable;
    }

    /**
     * Plain holder for the device shown by the two TempDetail panels; type and status are matched
     * against upper-case codes such as BIN or RUNNING, which the panels translate.
     */
    public static class TempDetail {
        private String type;
        private String status;
        private String name;
        private String statusTime;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatusTime() {
            return statusTime;
        }

        public void setStatusTime(String statusTime) {
            this.statusTime = statusTime;
        }
    }


}
