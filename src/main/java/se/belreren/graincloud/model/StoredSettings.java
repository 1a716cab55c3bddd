/*
 * Holds a set of stored intake settings parsed from JSON by fillStoredSettings. The input text
 * "null" yields an object with every field at its default. Otherwise Id and both transaction types
 * are required. plantRef, crop, field and time go through HelperClass.setNullableString, and
 * watercontent defaults to 0. The plain getters return fields as stored.
 */
package se.belreren.graincloud.model;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;

public class StoredSettings {
    private String Id;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getPlantRef() {
        return plantRef;
    }

    public void setPlantRef(String plantRef) {
        this.plantRef = plantRef;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public double getWatercontent() {
        return watercontent;
    }

    public void setWatercontent(double watercontent) {
        this.watercontent = watercontent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getDefaultTransactionType() {
        return defaultTransactionType;
    }

    public void setDefaultTransactionType(String defaultTransactionType) {
        this.defaultTransactionType = defaultTransactionType;
    }

    private  String plantRef;
    private String crop;
    private String field;
    private double watercontent;
    private String time;
    private String transactionType;
    private String defaultTransactionType;

    /**
     * Never returns null. A JSONException is printed and the partly filled object is returned,
     * with fields set before the failing key kept.
     */
    public static StoredSettings fillStoredSettings(String jsonData){
        StoredSettings settings = new StoredSettings();
        try {

            // Compared to the literal text "null", which callers pass when no settings are stored.
            // That text would fail if handed to the JSONObject constructor.
            if(!jsonData.equals("null")) {
                JSONObject json = new JSONObject(jsonData);
                settings.setId(json.getString("Id"));

                settings.setPlantRef(HelperClass.setNullableString(json, "plantRef"));
                settings.setCrop(HelperClass.setNullableString(json,"crop"));
                settings.setField(HelperClass.setNullableString(json,"field"));
                settings.setWatercontent(json.optDouble("watercontent", 0));
                settings.setTime(HelperClass.setNullableString(json,"time"));
                // getString throws when these keys are absent, unlike the nullable fields above. A
                // missing transactionType therefore also leaves defaultTransactionType unset.
                settings.setTransactionType(json.getString("transactionType"));
                settings.setDefaultTransactionType(json.getString("defaultTransactionType"));
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return settings;
    }

}
