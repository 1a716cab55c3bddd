/*
 * Holds one alarm and builds it from a JSON object in fillAlarm. Top-level keys fill the identity,
 * type and priority fields. Nested PROCESS and SOLUTION objects supply the process, equipment,
 * solution and description. Each entry of the LARM_HISTORY array becomes an AlarmHistory in a
 * list. Most getters pass their field through HelperClass.checkEmptyString before returning it.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;



public class Alarm {



    private String machine;
    private String alarmReason;
    private String timestamp;
    private String type;
    private String prio;
    private String label;
    private String process;
    private String equipment;
    private String description;
    private String id;
    private String alarmType;
    private String solutionSuggestion;
    private String lastAlarm;


    private ArrayList<AlarmHistory> alarmHistories;


    /**
     * Here and in most getters the stored value goes through HelperClass.checkEmptyString.
     * getTimestamp, getId, getSolutionSuggestion and getAlarmHistories return their field as it
     * is.
     */
    public String getMachine() {
        return HelperClass.checkEmptyString(machine);
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getAlarmReason() {
        return HelperClass.checkEmptyString(alarmReason);
    }

    public void setAlarmReason(String alarmReason) {
        this.alarmReason = alarmReason;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return HelperClass.checkEmptyString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return HelperClass.checkEmptyString(label);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrio() {
        return HelperClass.checkEmptyString(prio);
    }

    public void setPrio(String prio) {
        this.prio = prio;
    }

    public String getEquipment() {
        return HelperClass.checkEmptyString(equipment);
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getProcess() {
        return HelperClass.checkEmptyString(process);
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getDescription() {
        return HelperClass.checkEmptyString(description);
    }

    public void setDescription(String Description) {
        this.description = Description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlarmType() {
        return HelperClass.checkEmptyString(alarmType);
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getSolutionSuggestion() {
        return solutionSuggestion;
    }

    public void setSolutionSuggestion(String solutionSuggestions) {
        this.solutionSuggestion = solutionSuggestions;
    }

    public ArrayList<AlarmHistory> getAlarmHistories() {
        return alarmHistories;
    }

    public void setAlarmHistories(ArrayList<AlarmHistory> alarmHistories) {
        this.alarmHistories = alarmHistories;
    }





    /**
     * Fields are filled in order, and the first JSONException ends parsing and returns the alarm
     * built so far. getJSONObject and getJSONArray throw when "PROCESS", "SOLUTION" or
     * "LARM_HISTORY" is missing, so a payload without PROCESS yields an alarm with only id through
     * prio set.
     */
    public static Alarm fillAlarm(JSONObject item) {

        Alarm alarm = new Alarm();

        try {

            alarm.setId(HelperClass.setNullableString(item, "id"));
            alarm.setAlarmType(HelperClass.setNullableString(item, "alarm_type"));
            alarm.setMachine(HelperClass.setNullableString(item, "machine"));
            alarm.setAlarmReason(HelperClass.setNullableString(item, "alarm_reason"));
            alarm.setTimestamp(HelperClass.setNullableString(item, "timestamp"));
            alarm.setType(HelperClass.setNullableString(item, "type"));
            alarm.setPrio(HelperClass.setNullableString(item, "prio"));


            // process and equipment are read from the nested PROCESS object, not from the top
            // level.
            JSONObject process = item.getJSONObject("PROCESS");
            alarm.setProcess(HelperClass.setNullableString(process, "process"));
            alarm.setEquipment(HelperClass.setNullableString(process, "equipment"));


            // The solution text and the description both come from the nested SOLUTION object.
            JSONObject solution = item.getJSONObject("SOLUTION");
            alarm.setSolutionSuggestion(HelperClass.setNullableString(solution, "solution_suggestion"));
            alarm.setDescription(HelperClass.setNullableString(solution, "description"));


            // The list is attached only after the loop, so one malformed entry leaves
            // alarmHistories null, while an empty array gives an empty list.
            ArrayList<AlarmHistory> alarmHistories = new ArrayList<>();

            JSONArray alarmHistoryArray = item.getJSONArray("LARM_HISTORY");
            for (int i = 0; i < alarmHistoryArray.length(); i++) {

                JSONObject alarmHist = alarmHistoryArray.getJSONObject(i);


                // Each history entry copies only its alarm type, reason, timestamp and
                // acknowledged value.
                AlarmHistory alarmHistory = new AlarmHistory();
                alarmHistory.setAlarmType(HelperClass.setNullableString(alarmHist, "alarm_type"));
                alarmHistory.setAlarmReason(HelperClass.setNullableString(alarmHist, "alarm_reason"));
                alarmHistory.setTimestamp(HelperClass.setNullableString(alarmHist, "timestamp"));
                alarmHistory.setAcknowledged(HelperClass.setNullableString(alarmHist, "acknowledged"));


                alarmHistories.add(alarmHistory);
            }

            alarm.setAlarmHistories(alarmHistories);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alarm;
    }


}
