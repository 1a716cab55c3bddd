/*
 * Report holds summary figures for drying runs. The count is stored as an int, while the weight,
 * time and water-content totals are kept as strings and are never parsed or computed here.
 */
package se.belreren.graincloud.model;

public class Report {

	/**
	 * Stays 0 until setNofDryings is called; the three String fields stay null until their setters
	 * are called.
	 */
	private int nofDryings;
	private String totWeight;
	private String totDryingTime;
	private String avgWaterContent;

	public int getNofDryings() {
		return nofDryings;
	}

	public void setNofDryings(int nofDryings) {
		this.nofDryings = nofDryings;
	}

	public String getTotWeight() {
		return totWeight;
	}

	public void setTotWeight(String totWeight) {
		this.totWeight = totWeight;
	}

	public String getTotDryingTime() {
		return totDryingTime;
	}

	public void setTotDryingTime(String totDryingTime) {
		this.totDryingTime = totDryingTime;
	}

	public String getAvgWaterContent() {
		return avgWaterContent;
	}

	public void setAvgWaterContent(String avgWaterContent) {
		this.avgWaterContent = avgWaterContent;
	}

}
