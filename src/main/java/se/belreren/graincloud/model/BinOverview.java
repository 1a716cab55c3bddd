/*
 * Holds one storage bin's contents and labels them for display. fillBinOverview parses a JSON
 * array response and hands each object to fillSingleBinOverview, which copies the JSON keys into
 * the setters. It then attaches the caller's Context, which getAmountLabel needs for its
 * translated empty text. Numeric keys read with opt calls fall back to -1 when absent, and the
 * label methods treat -1 as no value. Crop and species pass through HelperClass.removeStrNulls
 * when read; every other getter returns the stored value as it was set.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.TranslationManager;

public class BinOverview {
	private Context ctx;
	private String Queueslotid;

	private String processId,paramId;
	private String typeCode,subTypeCode,type,subtype;
	private String Owner;
	/**
	 * Parsing sets this only when the JSON carries a Selected key; otherwise it stays false.
	 */
	private boolean isSelected;

	public boolean isSelected() { 
		return isSelected;
	}
	public String getQueueslotid() {
		return Queueslotid;
	}

	public void setQueueslotid(String queueslotid) {
		Queueslotid = queueslotid;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	private String accessType;
	/**
	 * Filled from the BinVolume key, or -1 when that key is absent.
	 */
	private int BinVolume;
	public int getBinVolume() {
		return BinVolume;
	}

	public void setBinVolume(int binVolume) {
		BinVolume = binVolume;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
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

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Neither parse method fills this, so it stays 0 unless it is set directly.
	 */
	private int PercentageOfTotal;
	public int getPercentageOfTotal() {
		return PercentageOfTotal;
	}

	public void setPercentageOfTotal(int percentageOfTotal) {
		PercentageOfTotal = percentageOfTotal;
	}

	/**
	 * Filled from the JSON key PlantRef, not from a key of this name.
	 */
	private String FacilityRef; 
	public String getFacilityRef() {
		return FacilityRef;
	}

	public void setFacilityRef(String facilityRef) {
		FacilityRef = facilityRef;
	}
	private String WaterContentDatetime,ProteinContentDatetime; 
	public String getWaterContentDatetime() {
		return WaterContentDatetime;
	}

	public void setWaterContentDatetime(String waterContentDatetime) {
		WaterContentDatetime = waterContentDatetime;
	}

	public String getProteinContentDatetime() {
		return ProteinContentDatetime;
	}

	public void setProteinContentDatetime(String proteinContentDatetime) {
		ProteinContentDatetime = proteinContentDatetime;
	}

	private String BinName, ContainerRef,FarmRef,Crop,Species,Variety,Quality,Season,StorageDate,WeightUnit;
	/**
	 * AmountPercent comes from Amount_Percent, or -1 when that key is absent; getAmountLabel
	 * treats -1 and 0 alike as no amount.
	 */
	private int AmountPercent, VolumeWeight;
	public String getBinName() {
		return BinName;
	}

	public void setBinName(String binName) {
		BinName = binName;
	}

	public String getContainerRef() {
		return ContainerRef;
	}

	public void setContainerRef(String containerRef) {
		ContainerRef = containerRef;
	}

	public String getFarmRef() {
		return FarmRef;
	}

	public void setFarmRef(String farmRef) {
		FarmRef = farmRef;
	}

	public double getWeight() {
		return Weight;
	}

	public void setWeight(double weight) {
		Weight = weight;
	}

	public String getWeightUnit() {
		return WeightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		WeightUnit = weightUnit;
	}

	public int getAmountPercent() {
		return AmountPercent;
	}

	public void setAmountPercent(int amountPercent) {
		AmountPercent = amountPercent;
	}

	public String getStorageDate() {
		return StorageDate;
	}

	public void setStorageDate(String storageDate) {
		StorageDate = storageDate;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		Owner = owner;
	}

	public String getCrop() {
		return HelperClass.removeStrNulls(Crop);
	}

	public void setCrop(String crop) {
		Crop = crop;
	}

	public String getSpecies() {
		return HelperClass.removeStrNulls(Species);
	}

	public void setSpecies(String species) {
		Species = species;
	}

	public String getVariety() {
		return Variety;
	}

	public void setVariety(String variety) {
		Variety = variety;
	}

	public String getQuality() {
		return Quality;
	}

	public void setQuality(String quality) {
		Quality = quality;
	}

	public String getSeason() {
		return Season;
	}

	public void setSeason(String season) {
		Season = season;
	}

	public Double getVolume() {
		return Volume;
	}

	public void setVolume(Double volume) {
		Volume = volume;
	}

	public int getVolumeWeight() {
		return VolumeWeight;
	}

	public void setVolumeWeight(int volumeWeight) {
		VolumeWeight = volumeWeight;
	}

	public Double getWaterContentPercent() {
		return WaterContentPercent;
	}

	public void setWaterContentPercent(Double waterContentPercent) {
		WaterContentPercent = waterContentPercent;
	}

	public Double getProteinContentPercent() {
		return ProteinContentPercent;
	}

	public void setProteinContentPercent(Double proteinContentPercent) {
		ProteinContentPercent = proteinContentPercent;
	}

	/**
	 * Weight holds -1 when the Weight key is absent. The three boxed values get -1.0 in that case,
	 * because the parser always passes a number. They are null only when parsing never reached
	 * their setter.
	 */
	private double Weight; 
	private Double Volume, WaterContentPercent, ProteinContentPercent;

	/**
	 * A non-empty crop gets a trailing space, a non-empty species is wrapped in parentheses, and
	 * an empty species becomes "- ". Crop "Wheat" with species "Winter" gives "Wheat (Winter)".
	 * Crop "Wheat" with an empty species gives "Wheat - ", and both empty give "- ".
	 */
	public String getContentLabel(){
		String crop = getCrop();
		if (!crop.isEmpty()){
			crop = crop +" ";
		}
		String species = getSpecies();
		species = species.isEmpty()?species + "- " : "(" +species + ")" ;
		return crop + species ;
	}

	/**
	 * Picks one of three texts from the -1 sentinels. No weight with a percent of -1 or 0 gives
	 * the lowercased translation of update_empty, which needs ctx to be set first. No weight with
	 * a positive percent, say 40, gives an empty string. Every other case formats the weight with
	 * HelperClass.getWeightOneDecimal.
	 */
	public String getAmountLabel(){

		if (getWeight() == -1 && (getAmountPercent() == -1 || getAmountPercent() ==0)){
			return TranslationManager.getTranslation(ctx, "update_empty").toLowerCase();
		}else if (getWeight() == -1 && getAmountPercent() > 0){
			return "";
		}else{
			return HelperClass.getWeightOneDecimal(getWeight());
		}
	}
	
	/**
	 * getString throws on a missing key, and the catch then returns the object filled only up to
	 * that key. Later fields stay null, 0 or false rather than -1. Context is not set here, so a
	 * direct caller must call setCtx before using getAmountLabel.
	 */
	public static BinOverview fillSingleBinOverview(JSONObject chk ){
		BinOverview binOverview = new BinOverview();
		try {

			binOverview.setBinName(chk.getString("BinName"));
			binOverview.setQueueslotid(chk.getString("Queueslotid"));
			binOverview.setType(chk.getString("type"));
			binOverview.setSubtype(chk.getString("subType"));
			binOverview.setTypeCode(chk.getString("typeCode"));
			binOverview.setSubTypeCode(chk.getString("subTypeCode"));
			binOverview.setContainerRef(chk.getString("ContainerRef"));
			binOverview.setFacilityRef(chk.getString("PlantRef"));
			binOverview.setWeight(chk.optDouble("Weight", -1));
			binOverview.setWeightUnit(chk.getString("WeightUnit"));
			binOverview.setAmountPercent(chk.optInt("Amount_Percent", -1));
			binOverview.setStorageDate(chk.getString("StorageDate"));
			binOverview.setOwner(chk.getString("Owner"));
			binOverview.setCrop(chk.getString("Crop"));
			binOverview.setSpecies(chk.getString("Species"));
			binOverview.setVariety(chk.getString("Variety"));
			binOverview.setQuality(chk.getString("Quality"));
			binOverview.setSeason(chk.getString("Season"));
			binOverview.setVolume(chk.optDouble("Volume", -1));
			binOverview.setVolumeWeight (chk.optInt("VolumeWeight", -1));
			binOverview.setWaterContentPercent(chk.optDouble("WaterContent_Percent", -1));
			binOverview.setProteinContentPercent(chk.optDouble("ProteinContent_Percent", -1));
			binOverview.setProteinContentDatetime(chk.getString("ProteinContentDatetime"));
			binOverview.setWaterContentDatetime(chk.getString("WaterContentDatetime"));
			binOverview.setStorageDate(chk.getString("StorageDate"));
            binOverview.setBinVolume(chk.optInt("BinVolume", -1));
            binOverview.setAccessType(chk.getString("accessType"));

            // Selected is read only when present, and false is the fallback for a value that is
            // not a boolean.
            if(chk.has("Selected")){
				binOverview.setSelected(chk.optBoolean("Selected",false));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return binOverview;
	}
	/**
	 * Returns an empty list when response is not a JSON array. When an element is not an object,
	 * the list keeps the bins parsed before it and drops the rest.
	 */
	public static ArrayList<BinOverview> fillBinOverview(String response,Context ctx){
		JSONArray storage = null;
		ArrayList<BinOverview> binList = new ArrayList<BinOverview>();
		BinOverview binOverview = null;
		try {
			storage = new JSONArray(response);
			

			for (int i = 0; i<storage.length(); i++) {
				JSONObject chk = storage.getJSONObject(i);
				binOverview = BinOverview.fillSingleBinOverview(chk);
				// Each bin gets the shared ctx here because fillSingleBinOverview leaves it unset.
				binOverview.setCtx(ctx);
				binList.add(binOverview);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return binList;
	}
}
