/*
 * Represents one crop entry from a value set and also keeps a shared static list of them. getCrops
 * sends an authenticated request for a plant through RequestTask on the thread pool. When the
 * response arrives, it replaces mCropsList with the records parsed by fillCropValue. getCropById
 * and getCropsList read that shared list, so they see an empty or stale list until the request has
 * completed. The static helpers getCropNames and getCropObject work on any list passed in. Both
 * use name, falling back to nameEN, as the display and lookup key.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.service.RequestTask;

public class CropValues {

    private String code;
    private String languageCode;
    private String name;
    private String nameEN;
    private String value;
    private String valueSet;
    private String variety;
    private String Id;
    /**
     * fillCropValue sets the numeric fields below to -1 when the JSON value is missing or not
     * numeric, so a negative value means no data.
     */
    private int volumeWeight;
    private double waterConsumptionDryPercent;
    private double pricePerKg;
    private String currencyCode;
    private boolean active;
    private String plantRef;
    private String iconCode;
    private double weight_t;

    private Context context;
    /**
     * Set to true by fillCropValue only for the record whose Id equals the selectedCrop argument.
     */
    private boolean isSelected;
    /**
     * Shared list that the getCrops callback clears and then replaces with a new list. A reference
     * taken earlier through getCropsList is emptied and never refilled.
     */
    public static ArrayList <CropValues> mCropsList = new ArrayList <CropValues> ();


    public double getWeight_t() {
        return weight_t;
    }

    public void setWeight_t(double weight_t) {
        this.weight_t = weight_t;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getValueSet() {
        return valueSet;
    }

    public void setValueSet(String valueSet) {
        this.valueSet = valueSet;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * Filled from the JSON key "species", and read back through HelperClass.removeStrNulls.
     */
    public String getVariety() {return HelperClass.removeStrNulls(variety);}

    public void setVariety(String variety) {this.variety = variety;}

    public int getVolumeWeight() {
        return volumeWeight;
    }

    public void setVolumeWeight(int volumeWeight) {
        this.volumeWeight = volumeWeight;
    }

    public double getWaterConsumptionDryPercent() {
        return waterConsumptionDryPercent;
    }

    public void setWaterConsumptionDryPercent(double waterConsumptionDryPercent) {
        this.waterConsumptionDryPercent = waterConsumptionDryPercent;
    }

    public double getPricePerKg() {
        return pricePerKg;
    }

    public void setPricePerKg(double pricePerKg) {
        this.pricePerKg = pricePerKg;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPlantRef() {
        return plantRef;
    }

    public void setPlantRef(String plantRef) {
        this.plantRef = plantRef;
    }

    public String getIconCode() { return iconCode; }

    public void setIconCode(String iconCode) { this.iconCode = iconCode; }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns one display name per crop, in list order. It uses name, or nameEN when name is null,
     * so an entry can still be null if both are missing.
     */
    public static ArrayList<String> getCropNames(ArrayList<CropValues> crops)
    {
        ArrayList<String> temp = new ArrayList<>();
        for (int x=0; x<crops.size();x++)
        {
            String name  = crops.get(x).getName() != null ? crops.get(x).getName() : crops.get(x).getNameEN();
            temp.add(name);
        }

        return temp;
    }

    /**
     * Case-insensitive match on the same display name, returning the first hit or null. For
     * example, "wheat" finds a crop named "Wheat". Each crop needs name or nameEN, because
     * toUpperCase is called on the result.
     */
    public static CropValues getCropObject(String property, ArrayList<CropValues> crops)
    {
        for (int x=0; x<crops.size();x++)
        {
            String name  = crops.get(x).getName()  != null ? crops.get(x).getName() : crops.get(x).getNameEN();
            if (name.toUpperCase().equals(property.toUpperCase())) {
                return crops.get(x);
            }
        }
        return null;
    }

    /**
     * A null json gives an empty list. A JSONException ends parsing but keeps the records already
     * added. For example, if the third element lacks "Id" or "plantRef", which are read with
     * getString, only the first two are returned. The given context and currencyCode are copied
     * into every record.
     */
    public static ArrayList<CropValues> fillCropValue(String json, Context context, String selectedCrop, String currencyCode)
    {
        ArrayList<CropValues> mCropList = new ArrayList<CropValues>();
        if (json != null)
        {
            try {

                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    CropValues cropValues = new CropValues();
                    JSONObject rec = jsonArray.getJSONObject(i);
                    cropValues.setId(rec.getString("Id"));
                    cropValues.setCode(HelperClass.setNullableString(rec, "code"));
                    cropValues.setIconCode(HelperClass.setNullableString(rec, "iconCode"));
                    cropValues.setName(HelperClass.setNullableString(rec, "name"));
                    cropValues.setVariety(HelperClass.setNullableString(rec, "species"));
                    cropValues.setVolumeWeight(rec.optInt("volumeWeight",-1));
                    cropValues.setWaterConsumptionDryPercent(rec.optDouble("waterConsumptionDryPercent",-1));
                    cropValues.setPricePerKg(rec.optDouble("pricePerKg",-1));
                    cropValues.setCurrencyCode(currencyCode);
                    cropValues.setActive(rec.optBoolean("active",false));
                    cropValues.setPlantRef(rec.getString("plantRef"));
                    cropValues.setWeight_t(rec.optDouble("weight_t",-1));
                    cropValues.setContext(context);
                    // Matches on Id, not on name, so the caller must pass an Id to preselect a
                    // crop.
                    if (selectedCrop != null && selectedCrop.equals(cropValues.getId()))
                        cropValues.setSelected(true);

                    mCropList.add(cropValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mCropList;
    }

    /**
     * Returns at once, and the list is filled later when the response arrives. With no network it
     * only shows a toast and leaves mCropsList unchanged. The request path is
     * "valuesetFacilityCropWeight/" plus plantRef, sent with an auth header built from username
     * and pwd.
     */
    public static void getCrops(final Context mContext, String username, String pwd, String plantRef, final String currency){

        if (HelperClass.isNetworkAvailable(mContext))
        {
            RequestTask restTask = new RequestTask(){
                @Override
                protected void onPostExecute(String output) {
                    // Runs on the main thread after the request, as AsyncTask delivers
                    // onPostExecute there. The old list is emptied before the new one replaces it.
                    mCropsList.clear();
                    mCropsList = fillCropValue(output, mContext, null, currency);
                }
            };

            restTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, pwd));
            restTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"valuesetFacilityCropWeight/" +plantRef});

        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Linear search of the shared list by Id. It returns null when nothing matches or when
     * getCrops has not yet delivered a result.
     */
    public static CropValues getCropById(String id)
    {
        for (int i=0; i<mCropsList.size(); i++)
        {
            if (mCropsList.get(i).getId().equals(id))
            {
                return mCropsList.get(i);
            }
        }

        return null;
    }

    public static ArrayList<CropValues> getCropsList()
    {
        return mCropsList;
    }
}
