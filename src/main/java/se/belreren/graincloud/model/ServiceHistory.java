/*
 * Records one service history entry: a timestamp string, a title, a description, and two integer
 * counters for operating time and starts.
 */
package se.belreren.graincloud.model;

public class ServiceHistory {

    private String timestamp;
    private String title;
    private String description;
    /**
     * An int that is 0 until set; its unit is not given here.
     */
    private int operatingTime;
    /**
     * Also 0 when the entry never had it set.
     */
    private int starts;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOperatingTime() {
        return operatingTime;
    }

    public void setOperatingTime(int operatingTime) {
        this.operatingTime = operatingTime;
    }

    public int getStarts() {
        return starts;
    }

    public void setStarts(int starts) {
        this.starts = starts;
    }
}
