/*
 * Keeps one alarm history entry as four strings: time, type, reason and acknowledgement. The
 * acknowledgement can be set but not read through this class.
 */
package se.belreren.graincloud.model;

public class AlarmHistory {

    /**
     * Kept as the text it arrived as; it is not parsed into a date here.
     */
    private String timestamp;
    private String alarmType;
    private String alarmReason;
    private String acknowledged;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmReason() {
        return alarmReason;
    }

    public void setAlarmReason(String alarmReason) {
        this.alarmReason = alarmReason;
    }

    public void setAcknowledged(String acknowledged) {
        this.acknowledged = acknowledged;
    }
}
