/*
 * Holds one intake record parsed from a JSON string and turns parts of it into two styled
 * label/value panels. fillIntakeDetail is the only method that reads JSON. It copies top-level
 * keys into fields and takes a weight total from the first entry of a nested CalcList array. The
 * two panel methods read those fields back through getters, build label and value lists in
 * matching order, and pass them to SpannableManager.addAndStyleText. Parse errors are logged, not
 * thrown, so the caller gets an object back even when it is only partly filled.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class IntakeDetail {

    /**
     * Log tag for parse errors, taken from the class's simple name.
     */
    private static String TAG = IntakeDetail.class.getSimpleName();

    private String Crop;
    private String Field;
    private String Id;
    private String TimeStart;
    private String TimeEnd;
    private String ElevatorEquipmentId;
    private String ElevatorName;
    private String TransactionType;
    private String LoadDirection;
    /**
     * fillIntakeDetail sets this to -1 when the key is absent or not numeric. It stays 0 if
     * parsing stopped before reaching it.
     */
    private double WaterContent;
    /**
     * fillIntakeDetail reads the JSON keys "Crop" and "Field" into CropRef and FieldRef. The Crop
     * and Field fields are filled only through their own setters.
     */
    private String CropRef;
    private String FieldRef;
    /**
     * Set to -1 by fillIntakeDetail when the key is absent or not an integer.
     */
    private int ReferenceWeight_kg;
    private String Comment;
    private boolean Flag;
    private boolean Deleted;
    private String Status;
    /**
     * Zero unless the first CalcList row has WeightSumKg, and -1 if that value is not numeric. The
     * left panel shows it only when it is above zero.
     */
    private double WeightSumKg;
    private String PlantRef;
    private boolean IsReset;
    private boolean IsCalibrationRun;



    public String getCrop() { return Crop; }
    public void setCrop(String crop) { Crop = crop; }

    public String getField() { return Field; }
    public void setField(String field) { Field = field; }

    public String getId() { return Id; }
    public void setId(String id) { Id = id; }

    public String getTimeStart() { return TimeStart; }
    public void setTimeStart(String timeStart) { TimeStart = timeStart; }

    public String getTimeEnd() { return TimeEnd; }
    public void setTimeEnd(String timeEnd) { TimeEnd = timeEnd; }

    public String getElevatorEquipmentId() { return ElevatorEquipmentId; }
    public void setElevatorEquipmentId(String elevatorEquipmentId) { ElevatorEquipmentId = elevatorEquipmentId; }

    public String getElevatorName() { return ElevatorName; }
    public void setElevatorName(String elevatorName) { ElevatorName = elevatorName; }

    public String getTransactionType() { return TransactionType; }
    public void setTransactionType(String transactionType) { TransactionType = transactionType; }

    public String getLoadDirection() { return LoadDirection; }
    public void setLoadDirection(String loadDirection) { LoadDirection = loadDirection; }

    public double getWaterContent() { return WaterContent; }
    public void setWaterContent(double waterContent) { WaterContent = waterContent; }

    public String getCropRef() { return CropRef; }
    public void setCropRef(String cropRef) { CropRef = cropRef; }

    public String getFieldRef() { return FieldRef; }
    public void setFieldRef(String fieldRef) { FieldRef = fieldRef; }

    public int getReferenceWeight_kg() { return ReferenceWeight_kg; }
    public void setReferenceWeight_kg(int referenceWeight_kg) { ReferenceWeight_kg = referenceWeight_kg; }

    public String getComment() { return Comment; }
    public void setComment(String comment) { Comment = comment; }

    public boolean isFlag() { return Flag; }
    public void setFlag(boolean flag) { Flag = flag; }

    public boolean isDeleted() { return Deleted; }
    public void setDeleted(boolean deleted) { Deleted = deleted; }

    public String getStatus() { return Status; }
    public void setStatus(String status) { Status = status; }

    public double getWeightSumKg() { return WeightSumKg; }
    public void setWeightSumKg(double weightSumKg) { WeightSumKg = weightSumKg; }

    public String getPlantRef() { return PlantRef; }
    public void setPlantRef(String plantRef) { PlantRef = plantRef; }

    public boolean isReset() { return IsReset; }
    public void setReset(boolean reset) { IsReset = reset; }

    public boolean isCalibrationRun() {return IsCalibrationRun;}

    public void setCalibrationRun(boolean calibrationRun) {IsCalibrationRun = calibrationRun;}


    /**
     * Parses a JSON object string into a new IntakeDetail. Fields are filled in the order listed,
     * so an exception (malformed text or a missing "Id") stops the rest. Every later field keeps
     * its Java default (null, 0 or false) instead of the -1 markers. The exception is logged and
     * the partly filled object is returned.
     */
    public static IntakeDetail fillIntakeDetail(String object) {

        IntakeDetail intakeDetail = new IntakeDetail();
        try {
            JSONObject obj = new JSONObject(object);

            intakeDetail.setId(obj.getString("Id"));
            intakeDetail.setTimeStart(HelperClass.setNullableString(obj, "TimeStart"));
            intakeDetail.setTimeEnd(HelperClass.setNullableString(obj, "TimeEnd"));
            intakeDetail.setElevatorEquipmentId(HelperClass.setNullableString(obj, "ElevatorEquipmentId"));
            intakeDetail.setElevatorName(HelperClass.setNullableString(obj, "ElevatorName"));
            intakeDetail.setTransactionType(HelperClass.setNullableString(obj, "TransactionType"));
            intakeDetail.setLoadDirection(HelperClass.setNullableString(obj, "LoadDirection"));
            intakeDetail.setWaterContent(obj.optDouble("WaterContent", -1));
            intakeDetail.setCropRef(HelperClass.setNullableString(obj, "Crop"));
            intakeDetail.setFieldRef(HelperClass.setNullableString(obj, "Field"));
            intakeDetail.setReferenceWeight_kg(obj.optInt("ReferenceWeight_kg", -1));
            intakeDetail.setComment(HelperClass.setNullableString(obj, "Comment"));
            // optBoolean with no default gives false for an absent key, the same result as the
            // explicit false two lines below.
            intakeDetail.setFlag(obj.optBoolean("Flag"));
            intakeDetail.setDeleted(obj.optBoolean("Deleted"));
            intakeDetail.setStatus(HelperClass.setNullableString(obj, "Status"));
            intakeDetail.setReset(obj.optBoolean("IsReset"));
            intakeDetail.setCalibrationRun(obj.optBoolean("IsCalibrationRun", false));

            // Only the first CalcList row is read, and an absent or empty array leaves WeightSumKg
            // at 0. Example: CalcList [{WeightSumKg: 5200}, {WeightSumKg: 300}] gives 5200, not
            // 5500.
            if (obj.has("CalcList")) {
                JSONArray jsonArray = obj.getJSONArray("CalcList");
                if (jsonArray.length() > 0) {
                    JSONObject calcRow = jsonArray.getJSONObject(0);
                    if (calcRow.has("WeightSumKg"))
                        intakeDetail.setWeightSumKg(calcRow.optDouble("WeightSumKg", -1));
                }
            }

        } catch (Exception error) {
            Log.e(TAG, "E:" + error.getMessage());
        }

        return intakeDetail;
    }



    /**
     * Builds the left panel from the start time and the total weight, each added as a label/value
     * pair at matching indices. The weight label always has a trailing asterisk.
     */
    public Spannable panelIntakeDetailsLeft(Context ctx) {

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        labelText.add(TranslationManager.getTranslation(ctx, "detailheader_start"));
        valueText.add(DateManager.getTimeIso(getTimeStart()));

        labelText.add(TranslationManager.getTranslation(ctx, "detailheader_weight") + " *");
        // A weight of 0 (no CalcList data) or -1 (non-numeric) fails the test and shows an empty
        // value. The label row is still added, so both lists stay the same length.
        valueText.add(getWeightSumKg() > 0 ? HelperClass.getIntWithThousandSeparator(getWeightSumKg()) + " kg" : "");

        return SpannableManager.addAndStyleText(labelText, valueText);
    }

    /**
     * Builds the right panel from the end time and the status. The status is passed through
     * HelperClass.toTitleCase and shown under the "detailheader_type" label.
     */
    public Spannable panelIntakeDetailsRight(Context ctx) {

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        labelText.add(TranslationManager.getTranslation(ctx, "detailheader_stop"));
        valueText.add(DateManager.getTimeIso(getTimeEnd()));

        labelText.add(TranslationManager.getTranslation(ctx, "detailheader_type"));
        valueText.add(HelperClass.toTitleCase(getStatus()));

        return SpannableManager.addAndStyleText(labelText, valueText);
    }

}
