/*
 * Holds the content of one display element as strings: type, header, body text, icon, action, unit
 * and one label per corner. It may also hold a list of graph series. Every field has a getter and
 * a setter. Nothing is checked or converted, and every field is null until it is set.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

public class Content {

    private String type;
    private String header;
    private String content;
    private String icon;
    /**
     * The four label fields are independent, one per corner: top left, top right, bottom left and
     * bottom right.
     */
    private String labelTopLeft;
    private String labelTopRight;
    private String labelBotLeft;
    private String labelBotRight;
    private String action;
    /**
     * Kept as a separate string; it is not joined to the content text here.
     */
    private String unit;
    /**
     * Null unless setSeries was called.
     */
    private ArrayList<Series> series;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabelTopLeft() {
        return labelTopLeft;
    }

    public void setLabelTopLeft(String labelTopLeft) {
        this.labelTopLeft = labelTopLeft;
    }

    public String getLabelTopRight() {
        return labelTopRight;
    }

    public void setLabelTopRight(String labelTopRight) {
        this.labelTopRight = labelTopRight;
    }

    public String getLabelBotLeft() {
        return labelBotLeft;
    }

    public void setLabelBotLeft(String labelBotLeft) {
        this.labelBotLeft = labelBotLeft;
    }

    public String getLabelBotRight() {
        return labelBotRight;
    }

    public void setLabelBotRight(String labelBotRight) {
        this.labelBotRight = labelBotRight;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ArrayList<Series> getSeries() {
        // Returns the stored list itself, so changes to it change this object.
        return series;
    }

    public void setSeries(ArrayList<Series> series) {
        // Stores the caller's list without copying it; the caller's later changes show through.
        this.series = series;
    }
}
