/*
 * Groups IntakeDetail records under one plant reference; the list is stored and returned as given,
 * without copying.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

public class MultiLoadings {

    private String PlantRef;
    private ArrayList<IntakeDetail> ETRs;

    public String getPlantRef() { return PlantRef; }
    public void setPlantRef(String plantRef) { PlantRef = plantRef; }

    public ArrayList<IntakeDetail> getETRs() { return ETRs; }
    public void setETRs(ArrayList<IntakeDetail> ETRs) {this.ETRs = ETRs;}
}
