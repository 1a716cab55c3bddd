/*
 * Models one storage bin and its contents: fillStorageDetails builds an instance from a JSON
 * string, and the panel methods turn its fields into display text. Each panel method fills two
 * parallel lists, one of translated titles and one of values. SpannableManager.addAndStyleText
 * then turns the lists into styled text. Missing numbers (zero or less) are shown as "-", and date
 * strings equal to the text "null" are shown as "-". Every panel and intake method reads ctx for
 * translations, so setCtx must be called after parsing and before any of them. fillStorageDetails
 * does not set it.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class StorageDetail {

    /**
     * Log tag used by fillStorageDetails when a bin has no contents or parsing fails.
     */
    private static String TAG = StorageDetail.class.getSimpleName();
    private String binSubtype;
    private String id;
    private String name;
    private String type;
    private double weight;
    private String weightUnit;
    /**
     * Filled from the JSON key "Amount_Percent", so it holds a percentage. getAmount widens it to
     * double.
     */
    private int amount;
    private String storageDate;
    private String owner;
    private String crop;
    private String species;
    private String quality;
    private double volume;
    /**
     * Comes from "Details.Volume", the bin's capacity. The volume field above comes from
     * "Contains.Volume", the amount actually stored.
     */
    private int volumeCapacity;
    /**
     * Shown in panelProductLeft in kg/m3. A value of 0 prints "-".
     */
    private int volumeweight;
    /**
     * A percentage. fillStorageDetails defaults it to 0 when missing, and the panels then print
     * "-".
     */
    private double waterContent;
    private double proteinContet;
    private String proteinContentDate;
    private String waterContentDate;
    private boolean dried;
    private String TransportationProcessRef;
    private String ApportionRef;

    /**
     * Neither estimate is set by fillStorageDetails. They keep 0.0 unless a setter is called.
     */
    private double WeightEstimated;
    private double VolumeEstimated;

    public String getTransportationProcessRef() {
        return TransportationProcessRef;
    }

    public void setTransportationProcessRef(String transportationProcessRef) {
        TransportationProcessRef = transportationProcessRef;
    }

    public String getApportionRef() {
        return ApportionRef;
    }

    public void setApportionRef(String apportionRef) {
        ApportionRef = apportionRef;
    }

    public double getWeightEstimated() {
        return WeightEstimated;
    }

    public void setWeightEstimated(double weightEstimated) {
        WeightEstimated = weightEstimated;
    }

    public double getVolumeEstimated() {
        return VolumeEstimated;
    }

    public void setVolumeEstimated(double volumeEstimated) {
        VolumeEstimated = volumeEstimated;
    }

    public int getVolumeCapacity() {
        return volumeCapacity;
    }

    public void setVolumeCapacity(int volumeCapacity) {
        this.volumeCapacity = volumeCapacity;
    }

    public String getField() {
        return HelperClass.removeStrNulls(field);
    }

    public void setField(String field) {
        this.field = field;
    }

    private String field;

    public String getSignature() {
        return HelperClass.removeStrNulls(Signature);
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    private String Signature;
    private String plantRef;

    public String getPlantRef() {
        return plantRef;
    }

    public void setPlantRef(String plantRef) {
        this.plantRef = plantRef;
    }

    private String subtypeCode;
    private String typeCode;
    /**
     * Needed by every translation call in this class. It stays null until setCtx is called.
     */
    private Context ctx;

    public void setCtx(Context ctx){
        this.ctx=ctx;
    }

    public Context getCtx(){
        return ctx;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getSubtypeCode() {
        return subtypeCode;
    }

    public void setSubtypeCode(String subtypeCode) {
        this.subtypeCode = subtypeCode;
    }

    public String getBinSubtype() {
        return binSubtype;
    }

    public void setBinSubtype(String binSubtype) {
        this.binSubtype = binSubtype;
    }

    public String getId() {
        // Unlike name and owner, id goes through HelperClass.checkEmptyString rather than
        // removeStrNulls.
        return HelperClass.checkEmptyString(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return HelperClass.removeStrNulls(name);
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

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getWeightUnit() {
        return HelperClass.checkEmptyString(weightUnit);
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The panels compare this result against "null" and "-", so those checks depend on what
     * checkEmptyString returns.
     */
    public String getStorageDate() {
        return HelperClass.checkEmptyString(storageDate);
    }

    public void setStorageDate(String storageDate) {
        this.storageDate = storageDate;
    }

    public String getOwner() {
        return HelperClass.removeStrNulls(owner);
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCrop() {
        return HelperClass.removeStrNulls(crop);
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getSpecies() {
        return HelperClass.removeStrNulls(species);
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getQuality() {
        return HelperClass.removeStrNulls(quality);
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getVolumeweight() {
        return volumeweight;
    }

    public void setVolumeweight(int volumeweight) {
        this.volumeweight = volumeweight;
    }

    public double getWaterContent() {
        return waterContent;
    }

    public void setWaterContent(double waterContent) {
        this.waterContent = waterContent;
    }

    public double getProteinContet() {
        return proteinContet;
    }

    public void setProteinContet(double proteinContet) {
        this.proteinContet = proteinContet;
    }

    public String getProteinContentDate() {
        return HelperClass.checkEmptyString(proteinContentDate);
    }

    public void setProteinContentDate(String proteinContentDate) {
        this.proteinContentDate = proteinContentDate;
    }

    public String getWaterContentDate() {
        return HelperClass.checkEmptyString(waterContentDate);
    }

    public void setWaterContentDate(String waterContentDate) {
        this.waterContentDate = waterContentDate;
    }

    public boolean isDried() {
        return dried;
    }

    public void setDried(boolean dried) {
        this.dried = dried;
    }

    /**
     * Builds seven title/value rows, covering field, crop, storage time, weight, volume weight,
     * water content and protein content. Index i of title pairs with index i of values, so adding
     * a row needs one add to each list in the same place.
     */
    public Spannable panelProductLeft() {
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        title.add(TranslationManager.getTranslation(ctx,"detailheader_field"));
        values.add(getField());


        title.add(TranslationManager.getTranslation(ctx,"detailheader_crop"));
        values.add(getCrop());

        String storageTime;
        // A result of 0 or less (including a date that gives no positive count) prints "-". For
        // example, 12 days gives "12 " plus the "time_days" translation.
        int days = DateManager.getDays(getStorageDate());
        if (days > 0) {
            storageTime = days + " " + TranslationManager.getTranslation(ctx,"time_days");
        } else {
            storageTime = "-";
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_storagetime"));
        values.add(storageTime);

        // The weight is passed through the helper unconditionally, so a weight of 0 is formatted
        // rather than replaced by "-".
        String weight = HelperClass.getWeightOneDecimal(getWeight());

        title.add(TranslationManager.getTranslation(ctx,"detailheader_weight"));
        values.add(weight);

        String volumeWeight;
        // For example, 750 gives "750 kg/m3".
        if (getVolumeweight() > 0) {
            volumeWeight = getVolumeweight() + " " + "kg/m3";
        } else {
            volumeWeight = "-";
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_volumeweight"));
        values.add(volumeWeight);

        String waterContent;
        if (getWaterContent() > 0) {
            // The double is concatenated directly, so 14.5 gives "14.5 %" and 14 gives "14.0 %".
            waterContent = getWaterContent() + " %";
        } else {
            waterContent = "-";
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_watercontent"));
        values.add(waterContent);

        String proteinContent;
        if (getProteinContet() > 0) {
            proteinContent = getProteinContet() + " %";
        } else {
            proteinContent = "-";
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_proteincontent"));
        values.add(proteinContent);

        return SpannableManager.addAndStyleText(title, values);
    }

    /**
     * Builds the second column of seven rows: owner, species, storage date, volume, quality,
     * water-content date and protein-content date.
     */
    public Spannable panelProductRight() {
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        title.add(TranslationManager.getTranslation(ctx,"detailheader_owner"));


        // The owner is passed through HelperClass.getOwner with ctx unless the storage date string
        // is exactly "-". In that case the raw owner is shown.
        if(getStorageDate().equals("-"))
            values.add(getOwner());
        else
            values.add(HelperClass.getOwner(getOwner(), ctx));

        title.add(TranslationManager.getTranslation(ctx,"detailheader_species"));
        values.add(getSpecies());

        String storedDate;
        // org.json getString returns the text "null" for a JSON null, which is why the string
        // literal is compared here.
        if (getStorageDate().equals("null")) {
            storedDate = "-";
        } else {
            storedDate = DateManager.getDateIso(getStorageDate());
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_storagedate"));
        values.add(storedDate);

        String volume;
        if (getVolume() > 0) {
            // For example, 120.5 gives "120.5 m3".
            volume = getVolume() + " " + "m3";
        } else {
            volume = "-";
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_volume"));
        values.add(volume);

        title.add(TranslationManager.getTranslation(ctx,"detailheader_quality"));
        values.add(getQuality());

        String waterContentDate;
        // Same "null" text rule as the storage date. Only real date strings reach
        // DateManager.getDateIso.
        if (getWaterContentDate().equals("null")) {
            waterContentDate = "-";
        } else {
            waterContentDate = DateManager.getDateIso(getWaterContentDate());
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_watercontent_date"));
        values.add(waterContentDate);

        String proteinContentDate;
        if (getProteinContentDate().equals("null")) {
            proteinContentDate = "-";
        } else {
            proteinContentDate = DateManager.getDateIso(getProteinContentDate());
        }
        title.add(TranslationManager.getTranslation(ctx,"detailheader_proteincontent_date"));
        values.add(proteinContentDate);
        return SpannableManager.addAndStyleText(title, values);
    }

    /**
     * Four rows for an intake: crop, species, weight and who signed it.
     */
    public Spannable intakePanelLeft(){
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        title.add(TranslationManager.getTranslation(ctx,"detailheader_crop"));
        values.add(getCrop());

        title.add(TranslationManager.getTranslation(ctx,"detailheader_species"));
        values.add(getSpecies());

        title.add(TranslationManager.getTranslation(ctx,"detailheader_weight"));
        values.add(HelperClass.getWeightOneDecimal(getWeight()));

        // Unlike the other titles, this one is uppercased with the default locale.
        title.add(TranslationManager.getTranslation(ctx,"intake_by").toUpperCase());
        values.add(getSignature());

        Spannable leftSpannable;
        leftSpannable = SpannableManager.addAndStyleText(title,values);

        return leftSpannable;
    }

    /**
     * Four rows: field, owner, water content and the storage date rendered as a time by
     * DateManager.getTimeIso.
     */
    public Spannable intakePanelRight() {
        ArrayList<String> title = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();

        title.add(TranslationManager.getTranslation(ctx,"detailheader_field"));
        values.add(getField());

        title.add(TranslationManager.getTranslation(ctx,"detailheader_owner"));
        values.add(getOwner());

        String waterValue =getWaterContent()>0?getWaterContent()+" %":"-";
        title.add(TranslationManager.getTranslation(ctx,"detailheader_watercontent"));
        values.add(waterValue);

        title.add(TranslationManager.getTranslation(ctx,"detailheader_time"));
        values.add(DateManager.getTimeIso(getStorageDate()));

        return SpannableManager.addAndStyleText(title,values);
    }

    /**
     * For example, crop "Wheat" and species "Winter" give "Wheat (Winter)". The " ()" test matches
     * only when both getters return empty strings.
     */
    public String previousIntakeTitle(){
        String title=getCrop()+" ("+getSpecies()+")";
        // No crop and no species: show the automatic intake label instead
        if(title.equals(" ()")){
            title=TranslationManager.getTranslation(getCtx(),"intake_auto");
        }
        return title;
    }

    /**
     * Returns null when no context is set. Otherwise it gives "<intake_by> <signature> <intake_at
     * lowercased> <time>". The time is only the hour when the storage date is today and the full
     * time otherwise.
     */
    public String previousIntakeSubtitle(){
        String time = null;
        if (getCtx() != null) {
            if (DateManager.isToday(getStorageDate())) {
                time = DateManager.getHourIso(getStorageDate());
            } else {
                time = DateManager.getTimeIso(getStorageDate());
            }
            String title =TranslationManager.getTranslation(getCtx(),"intake_by")
                    + " " + getSignature()+ " " +
                    TranslationManager.getTranslation(getCtx(),"intake_at").toLowerCase()+ " " + time;
            // With no signature the "by" part is dropped, leaving only "<intake_at> <time>".
            if (getSignature().isEmpty()) {
                title = TranslationManager.getTranslation(getCtx(), "intake_at").toLowerCase() + " " + time;
            }

            return title;
        }
        return null;
    }
    /**
     * Parsing stops at the first failing call. Any exception is logged and the partly filled
     * object is still returned, never null. If TypeCode is missing, for example, every field keeps
     * its default.
     */
    public static StorageDetail fillStorageDetails(String jsonData){
        StorageDetail detail = new StorageDetail();
        try {
            JSONObject json = new JSONObject(jsonData);
            detail.setTypeCode(json.getString("TypeCode"));
            detail.setSubtypeCode(json.getString("SubtypeCode"));
            detail.setPlantRef(json.getString("PlantRef"));
            // Details and Contains are each optional, and a JSON null there skips their block.
            // With no Contains, the strings stay null and the numbers stay 0.
            if(!json.isNull("Details")){
                JSONObject details=json.getJSONObject("Details");
                detail.setVolumeCapacity(details.optInt("Volume",0));
            }
            if(!json.isNull("Contains")) {
                JSONObject contains = json.getJSONObject("Contains");
                detail.setOwner(contains.getString("Owner"));
                detail.setCrop(contains.getString("Crop"));
                detail.setQuality(contains.getString("Quality"));
                detail.setDried(contains.optBoolean("Dried",false));
                // The optX defaults of 0 leave missing numbers at 0, which the panels then show as
                // "-".
                detail.setAmount(contains.optInt("Amount_Percent",0));
                detail.setVolume(contains.optDouble("Volume",0));
                detail.setWeight(contains.optDouble("Weight",0));
                detail.setVolumeweight(contains.optInt("VolumeWeight",0));
                detail.setWaterContent(contains.optDouble("WaterContent_Percent",0));
                detail.setProteinContet(contains.optDouble("ProteinContent_Percent",0));
                // These three use getString, which throws if the key is absent. A missing
                // WaterContentDatetime therefore also leaves the protein date and storage date
                // unset.
                detail.setWaterContentDate(contains.getString("WaterContentDatetime"));
                detail.setProteinContentDate(contains.getString("ProteinContentDatetime"));
                detail.setStorageDate(contains.getString("StorageDate"));
            }else{
                Log.e(TAG,"This bin is empty");
            }
        }catch(Exception e){
            Log.e(TAG,"E:"+e.getMessage());
        }
        return detail;
    }
}
