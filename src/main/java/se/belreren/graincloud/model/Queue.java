/*
 * Describes one entry in a bin queue, with position, bin, crop, volume, percentage and status all
 * held as strings, and keeps a static sample list, testQueue, filled once when the class loads.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

import se.belreren.graincloud.HelperClass;

public class Queue {

    /**
     * The reference is final, but any caller can still change the list's contents.
     */
    public static final ArrayList<Queue> testQueue = new ArrayList<>();

    private String position;
    private String binName;
    private String crop;
    private String volume;
    private String amountPercent;
    private String status;


    static {
        Queue q;

        q = new Queue();
        q.setPosition("1");
        q.setBinName("Ficka 3");
        q.setCrop("Råg");
        q.setVolume("1000");
        q.setAmountPercent("100");
        q.setStatus("DONE");
        testQueue.add(q);

        q = new Queue();
        q.setPosition("2");
        q.setBinName("Ficka 5");
        q.setCrop("Vete");
        q.setVolume("500");
        q.setAmountPercent("50");
        q.setStatus("ONGOING");
        testQueue.add(q);

        q = new Queue();
        q.setPosition("3");
        q.setBinName("Ficka 6");
        q.setCrop("Havre");
        q.setVolume("500");
        q.setAmountPercent("50");
        q.setStatus("QUEUE");
        testQueue.add(q);

        q = new Queue();
        q.setPosition("4");
        q.setBinName("Ficka 8");
        q.setCrop("Åkerbönor");
        q.setVolume("500");
        // This entry sets no amount percentage, so the field stays null and reaches callers only
        // through getAmountPercent's checkEmptyString.
        q.setStatus("QUEUE");
        testQueue.add(q);

        q = new Queue();
        q.setPosition("5");
        q.setBinName("Ficka 12");
        // No crop is set here, and getCrop returns the raw field, so it returns null for this
        // entry.
        q.setVolume("500");
        q.setAmountPercent("50");
        q.setStatus("QUEUE");
        testQueue.add(q);

    }


    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        // Position is passed through checkEmptyString when set, while bin name, volume and
        // percentage go through it when read; crop and status are stored and returned untouched.
        this.position = HelperClass.checkEmptyString(position);
    }

    public String getBinName() {
        return HelperClass.checkEmptyString(binName);
    }

    public void setBinName(String binName) {
        this.binName = binName;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getVolume() {
        return HelperClass.checkEmptyString(volume);
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getAmountPercent() {
        return HelperClass.checkEmptyString(amountPercent);
    }

    public void setAmountPercent(String amountPercent) {
        this.amountPercent = amountPercent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
