/*
 * Carries the result of a harvest-year request: current year, field and crop counts, created year,
 * success flag and message. fillHarvestYear builds it from one JSON object and always returns an
 * object, even when parsing fails.
 */
package se.belreren.graincloud.model;

import android.util.Log;

import org.json.JSONObject;

public class HarvestYear
{
    private static String TAG = HarvestYear.class.getSimpleName();
    private int currentYear;
    private int numberOfFields;
    private int numberOfCrops;
    private int createdHarvestYear;
    private boolean success;
    private String message;

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public int getNumberOfFields() {
        return numberOfFields;
    }

    public void setNumberOfFields(int numberOfFields) {
        this.numberOfFields = numberOfFields;
    }

    public int getNumberOfCrops() {
        return numberOfCrops;
    }

    public void setNumberOfCrops(int numberOfCrops) {
        this.numberOfCrops = numberOfCrops;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCreatedHarvestYear() {
        return createdHarvestYear;
    }

    public void setCreatedHarvestYear(int createdHarvestYear) {
        this.createdHarvestYear = createdHarvestYear;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * CurrentYear, Success, CreatedHarvestYear and Message are set only when their key exists;
     * otherwise they keep 0, false, 0 and null. NumberOfFields and NumberOfCrops are always set,
     * and become -1 when missing. Any exception, including from null or malformed json, is logged,
     * and the object filled so far is returned.
     */
    public static HarvestYear fillHarvestYear (String json)
    {
        HarvestYear mHarvestYear = new HarvestYear();
        try
        {
            JSONObject rec = new JSONObject(json);
            if (rec.has("CurrentYear"))
                mHarvestYear.setCurrentYear(rec.optInt("CurrentYear", -1));
            mHarvestYear.setNumberOfFields(rec.optInt("NumberOfFields", -1));
            mHarvestYear.setNumberOfCrops(rec.optInt("NumberOfCrops", -1));

            if (rec.has("Success"))
                mHarvestYear.setSuccess(rec.optBoolean("Success",false));
            if (rec.has("CreatedHarvestYear"))
                mHarvestYear.setCreatedHarvestYear(rec.optInt("CreatedHarvestYear", -1));
            if (rec.has("Message"))
                mHarvestYear.setMessage(rec.optString("Message", ""));

        } catch (Exception e){
            Log.e(TAG,"E:" + e.getMessage());
        }
        return mHarvestYear;
    }
}
