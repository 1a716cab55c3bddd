/*
 * Describes one graph series by strings: name, type, colour, thickness and the data type and
 * format of each axis. It also holds the series' measurements as GraphData objects. The four axis
 * fields can be set but not read here, so only name, type, colour, thickness and measurements
 * reach a reader.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

public class Series {

    private String name;
    private String type;
    private String color;
    /**
     * Kept as text; a number has to be parsed from it by the reader.
     */
    private String thickness;
    /**
     * This and the next three axis fields are write-only in this class.
     */
    private String xaxisdatatype;
    private String xaxisformat;
    private String yaxisdatatype;
    private String yaxisformat;
    /**
     * Null until setMeasurements is called; the getter returns the stored list itself.
     */
    private ArrayList<GraphData> measurements;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getThickness() {
        return thickness;
    }

    public void setThickness(String thickness) {
        this.thickness = thickness;
    }

    public void setXaxisdatatype(String xaxisdatatype) {
        this.xaxisdatatype = xaxisdatatype;
    }

    public void setXaxisformat(String xaxisformat) {
        this.xaxisformat = xaxisformat;
    }

    public void setYaxisdatatype(String yaxisdatatype) {
        this.yaxisdatatype = yaxisdatatype;
    }

    public void setYaxisformat(String yaxisformat) {
        this.yaxisformat = yaxisformat;
    }

    public ArrayList<GraphData> getMeasurements() {
        return measurements;
    }

    public void setMeasurements(ArrayList<GraphData> measurements) {
        this.measurements = measurements;
    }
}
