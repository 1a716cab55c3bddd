/*
 * Represents one field record with its owner, crop and plant references, area and yield.
 * fillFieldValue builds a list of these from a JSON array, creating one object per element. It
 * copies each key with a fallback, attaches the given context, and marks the record whose Id
 * equals selectedField as selected.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.HelperClass;

public class FieldValues {
    private String Id;
    private String name;
    private String owner;
    private String cropRef;
    private String plantRef;
    private boolean active;
    private Context context;
    private boolean isSelected;
    /**
     * area_ha and yield hold -1 when the JSON value is missing or not numeric.
     */
    private double area_ha;
    private double yield;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCropRef() {
        return cropRef;
    }

    public void setCropRef(String cropRef) {
        this.cropRef = cropRef;
    }

    public String getPlantRef() {
        return plantRef;
    }

    public void setPlantRef(String plantRef) {
        this.plantRef = plantRef;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public double getArea_ha() {
        return area_ha;
    }

    public void setArea_ha(double area_ha) {
        this.area_ha = area_ha;
    }

    public double getYield() {
        return yield;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    /**
     * A null json gives an empty list. Only "Id" is read with getString, so an element without it
     * raises JSONException. That stops parsing and returns just the records already added. For
     * example, if the second element lacks Id, the list holds one record.
     */
    public static ArrayList<FieldValues> fillFieldValue(String json, Context context, String selectedField)
    {
        ArrayList<FieldValues> mFieldList = new ArrayList<FieldValues>();
        if (json != null)
        {
            try {

                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    FieldValues fieldValues = new FieldValues();
                    JSONObject rec = jsonArray.getJSONObject(i);
                    fieldValues.setId(rec.getString("Id"));
                    fieldValues.setName(HelperClass.setNullableString(rec, "name"));
                    fieldValues.setOwner(HelperClass.setNullableString(rec, "owner"));
                    fieldValues.setActive(rec.optBoolean("active",false));
                    // cropRef and plantRef become null when their key is absent, unlike name and
                    // owner, which go through HelperClass.setNullableString.
                    fieldValues.setCropRef(rec.optString("cropRef", null));
                    fieldValues.setPlantRef(rec.optString("plantRef", null));
                    fieldValues.setArea_ha(rec.optDouble("area_ha",-1));
                    fieldValues.setYield(rec.optDouble("yield",-1));
                    fieldValues.setContext(context);
                    // Selection matches on Id, so at most the records whose Id equals
                    // selectedField are flagged, and all others keep false.
                    if (selectedField != null && selectedField.equals(fieldValues.getId()))
                        fieldValues.setSelected(true);

                    mFieldList.add(fieldValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mFieldList;
    }
}
