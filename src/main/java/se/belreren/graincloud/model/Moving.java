/*
 * Holds one moving job, with its crop data, timing, a source bin, a target bin and the equipment
 * used, and turns it into pairs of styled label/value panels. fillMoving builds an instance from a
 * JSON object: flat keys fill the job fields, the nested FROM and TO objects fill the two bin
 * groups, and the EQUIPMENT array becomes a list of MovingEquipment. Each panel method tests a raw
 * field, adds a translated upper-cased label and the getter's value at matching indices, and
 * passes both lists to SpannableManager.addAndStyleText. Every panel needs the Context that
 * fillMoving stores, so an instance made another way must have setCtx called first.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class Moving {


    private String id;
    private String crop;
    private String species;
    private String field;
    private String weight;
    private String volume;
    private String status;
    /**
     * Compared with "DONE" to pick the time-since label. It also gates the status row, which shows
     * statusLabel rather than this value.
     */
    private String statusType;
    private String statusLabel;
    private String processType;
    /**
     * Shown as stored text. Unlike start and stop, the panel does not pass it through
     * DateManager.getTimeIso.
     */
    private String timeSince;
    private String start;
    private String stop;


    /**
     * Source-bin fields, filled from the nested FROM object. Capacity feeds panelMovingFromLeft
     * and the two slide fields feed panelMovingFromRight.
     */
    private String binTypeFrom;
    private String binNameFrom;
    private String binCapacityFrom;
    private String binUpperSlideStatusFrom;
    private String binLowerSlideStatusFrom;

    /**
     * Target-bin fields, mirroring the FROM group. They are filled from the TO object and shown by
     * panelMovingToLeft and panelMovingToRight.
     */
    private String binTypeTo;
    private String binNameTo;
    private String binCapacityTo;
    private String binUpperSlideStatusTo;
    private String binLowerSlideStatusTo;

    /**
     * Null until fillMoving has read the whole EQUIPMENT array. While it is null, both equipment
     * panels return an empty SpannableString.
     */
    private ArrayList<MovingEquipment> equipments;

    /**
     * Used by every panel for TranslationManager label lookups.
     */
    private Context ctx;


    /**
     * One equipment entry: its facility name is shown by panelMovingEquipmentLeft and its status
     * at the same index by panelMovingEquipmentRight.
     */
    public static class MovingEquipment {
        private String facilityName;
        private String status;


        public String getFacilityName() {
            return facilityName;
        }

        public void setFacilityName(String facilityName) {
            this.facilityName = facilityName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


    }

    /**
     * Getters pass stored values through HelperClass.checkEmptyString, while panel methods test
     * the raw fields for null. A row therefore appears based on the raw value but displays the
     * checked one.
     */
    public String getStatusLabel() {
        return HelperClass.checkEmptyString(statusLabel);
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getStart() {
        return HelperClass.checkEmptyString(start);
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return HelperClass.checkEmptyString(stop);
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    /**
     * Must be called before any panel method, since each of them translates labels through ctx.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getTimeSince() {
        return HelperClass.checkEmptyString(timeSince);
    }

    public void setTimeSince(String timeSince) {
        this.timeSince = timeSince;
    }

    public String getStatusType() {
        return HelperClass.checkEmptyString(statusType);
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getProcessType() {
        return HelperClass.checkEmptyString(processType);
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /**
     * Returned raw, unlike the other string getters.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrop() {
        return HelperClass.checkEmptyString(crop);
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public String getSpecies() {
        return HelperClass.checkEmptyString(species);
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getField() {
        return HelperClass.checkEmptyString(field);
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getWeight() {
        return HelperClass.checkEmptyString(weight);
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return HelperClass.checkEmptyString(volume);
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getStatus() {
        return HelperClass.checkEmptyString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBinTypeFrom() {
        return HelperClass.checkEmptyString(binTypeFrom);
    }

    public void setBinTypeFrom(String binTypeFrom) {
        this.binTypeFrom = binTypeFrom;
    }

    public String getBinNameFrom() {
        return HelperClass.checkEmptyString(binNameFrom);
    }

    public void setBinNameFrom(String binNameFrom) {
        this.binNameFrom = binNameFrom;
    }

    public String getBinCapacityFrom() {
        return HelperClass.checkEmptyString(binCapacityFrom);
    }

    public void setBinCapacityFrom(String binCapacityFrom) {
        this.binCapacityFrom = binCapacityFrom;
    }

    public String getBinUpperSlideStatusFrom() {
        return HelperClass.checkEmptyString(binUpperSlideStatusFrom);
    }

    public void setBinUpperSlideStatusFrom(String binUpperSlideStatusFrom) {
        this.binUpperSlideStatusFrom = binUpperSlideStatusFrom;
    }

    public String getBinLowerSlideStatusFrom() {
        return HelperClass.checkEmptyString(binLowerSlideStatusFrom);
    }

    public void setBinLowerSlideStatusFrom(String binLowerSlideStatusFrom) {
        this.binLowerSlideStatusFrom = binLowerSlideStatusFrom;
    }

    public String getBinTypeTo() {
        return HelperClass.checkEmptyString(binTypeTo);


    }

    public void setBinTypeTo(String binTypeTo) {
        this.binTypeTo = binTypeTo;
    }

    public String getBinNameTo() {
        return HelperClass.checkEmptyString(binNameTo);
    }

    public void setBinNameTo(String binNameTo) {
        this.binNameTo = binNameTo;
    }

    public String getBinCapacityTo() {
        return HelperClass.checkEmptyString(binCapacityTo);
    }

    public void setBinCapacityTo(String binCapacityTo) {
        this.binCapacityTo = binCapacityTo;
    }

    public String getBinUpperSlideStatusTo() {
        return HelperClass.checkEmptyString(binUpperSlideStatusTo);
    }

    public void setBinUpperSlideStatusTo(String binUpperSlideStatusTo) {
        this.binUpperSlideStatusTo = binUpperSlideStatusTo;
    }

    public String getBinLowerSlideStatusTo() {
        return HelperClass.checkEmptyString(binLowerSlideStatusTo);
    }

    public void setBinLowerSlideStatusTo(String binLowerSlideStatusTo) {
        this.binLowerSlideStatusTo = binLowerSlideStatusTo;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's
     * equipment.
     */
    public ArrayList<MovingEquipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<MovingEquipment> equipments) {
        this.equipments = equipments;
    }


    /**
     * The status row appears whenever statusType is non-null but shows statusLabel. A job with a
     * type and no label still gets a row, holding whatever checkEmptyString returns for null. The
     * start row formats start through DateManager.getTimeIso.
     */
    public Spannable panelMovingGeneralLeft() {
        // Status / Start

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();
        if (statusType != null) {

            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_status").toUpperCase());
            valueText.add(getStatusLabel());
        }
        if (start != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_start").toUpperCase());
            valueText.add(DateManager.getTimeIso(getStart()));
        }
        return SpannableManager.addAndStyleText(labelText, valueText);

    }


    /**
     * The time-since label depends on the status type: "DONE" gives the time-since-end label and
     * any other value gives time-since-start. Example: with statusType "DONE" and timeSince set,
     * the row uses detailheader_time_since_end. With "RUNNING" it uses
     * detailheader_time_since_start, and the value is the same getTimeSince() text in both cases.
     */
    public Spannable panelMovingGeneralRight() {
        // Time since / Stop


        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (timeSince != null) {
            if ("DONE".equals(getStatusType())) {
                labelText.add(TranslationManager.getTranslation(ctx, "detailheader_time_since_end").toUpperCase());
            } else {
                labelText.add(TranslationManager.getTranslation(ctx, "detailheader_time_since_start").toUpperCase());
            }
            valueText.add(getTimeSince());

        }
        if (stop != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_stop").toUpperCase());
            valueText.add(DateManager.getTimeIso(getStop()));
        }
        return SpannableManager.addAndStyleText(labelText, valueText);

    }


    /**
     * Crop and field rows need a non-empty raw value, which is stricter than the null-only checks
     * in the general and bin panels. An empty string from JSON therefore hides the row.
     */
    public Spannable panelMovingCropLeft() {
        // Crop / Field


        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (crop != null && !crop.isEmpty()) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_crop").toUpperCase());
            valueText.add(getCrop());
        }
        if (field != null && !field.isEmpty()) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_field").toUpperCase());
            valueText.add(getField());
        }
        return SpannableManager.addAndStyleText(labelText, valueText);
    }

    /**
     * Species, weight and volume follow the same non-empty rule. Weight and volume are shown as
     * stored text, with no unit or number formatting added here.
     */
    public Spannable panelMovingCropRight() {
        // Species / Weight / Volume

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();


        if (species != null && !species.isEmpty()) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_species").toUpperCase());
            valueText.add(getSpecies());
        }
        if (weight != null && !weight.isEmpty()) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_weight").toUpperCase());
            valueText.add(getWeight());
        }
        if (volume != null && !volume.isEmpty()) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_volume").toUpperCase());
            valueText.add(getVolume());
        }

        return SpannableManager.addAndStyleText(labelText, valueText);

    }


    /**
     * A single row for source capacity. When binCapacityFrom is null, both lists stay empty and
     * addAndStyleText receives empty lists.
     */
    public Spannable panelMovingFromLeft() {

        // Bin capacity of the source bin

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (binCapacityFrom != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_volume").toUpperCase());
            valueText.add(getBinCapacityFrom());
        }
        return SpannableManager.addAndStyleText(labelText, valueText);
    }


    /**
     * The two slide rows are independent, so either, both or neither may appear.
     */
    public Spannable panelMovingFromRight() {

        // Upper slide status / Lower slide status

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (binUpperSlideStatusFrom != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_upper_slide").toUpperCase());
            valueText.add(getBinUpperSlideStatusFrom());
        }
        if (binLowerSlideStatusFrom != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_lower_slide").toUpperCase());
            valueText.add(getBinLowerSlideStatusFrom());
        }

        return SpannableManager.addAndStyleText(labelText, valueText);
    }

    /**
     * Same as panelMovingFromLeft but for the target bin, with the same capacity label.
     */
    public Spannable panelMovingToLeft() {

        // Bin capacity of the target bin

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (binCapacityTo != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_volume").toUpperCase());
            valueText.add(getBinCapacityTo());
        }
        return SpannableManager.addAndStyleText(labelText, valueText);
    }


    /**
     * Mirror of panelMovingFromRight for the target bin.
     */
    public Spannable panelMovingToRight() {

        // Upper slide status / Lower slide status

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();

        if (binUpperSlideStatusTo != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_upper_slide").toUpperCase());
            valueText.add(getBinUpperSlideStatusTo());
        }
        if (binLowerSlideStatusTo != null) {
            labelText.add(TranslationManager.getTranslation(ctx, "detailheader_lower_slide").toUpperCase());
            valueText.add(getBinLowerSlideStatusTo());
        }

        return SpannableManager.addAndStyleText(labelText, valueText);
    }

    /**
     * Adds one row per equipment entry in list order, each with the same equipment label. An empty
     * list still calls addAndStyleText with empty lists; only a null list returns the empty
     * SpannableString directly.
     */
    public Spannable panelMovingEquipmentLeft() {


        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();
        Spannable spannable = new SpannableString("");


        if (getEquipments() != null) {

            for (int i = 0; i < getEquipments().size(); i++) {

                Moving.MovingEquipment movingEquipment = getEquipments().get(i);
                labelText.add(TranslationManager.getTranslation(ctx, "detailheader_equipment").toUpperCase());
                valueText.add(movingEquipment.getFacilityName());

            }
            spannable = SpannableManager.addAndStyleText(labelText, valueText);
        }
        return spannable;

    }


    /**
     * Adds status rows in the same order as panelMovingEquipmentLeft, so row i here belongs to the
     * equipment named in row i there. Example: equipments [A with status running, B with status
     * idle] gives names A, B on the left and running, idle on the right.
     */
    public Spannable panelMovingEquipmentRight() {

        ArrayList<String> labelText = new ArrayList<>();
        ArrayList<String> valueText = new ArrayList<>();
        Spannable spannable = new SpannableString("");

        if (getEquipments() != null) {

            for (int i = 0; i < getEquipments().size(); i++) {

                Moving.MovingEquipment movingEquipment = getEquipments().get(i);

                labelText.add(TranslationManager.getTranslation(ctx, "detailheader_status").toUpperCase());
                valueText.add(movingEquipment.getStatus());

            }
            spannable = SpannableManager.addAndStyleText(labelText, valueText);
        }

        return spannable;

    }


    /**
     * Builds a Moving from a parsed JSON object. Flat keys are read first, and the six status and
     * time keys are set only when present, so absent ones leave fields null and hide their panel
     * rows. FROM, TO and EQUIPMENT are required: getJSONObject and getJSONArray throw
     * JSONException when a key is missing or has the wrong type. That exception is caught and
     * printed, and every later field stays null. Example: with no TO object, the FROM fields are
     * filled but the target fields and equipments stay null.
     */
    public static Moving fillMoving(JSONObject obj, Context ctx) {

        Moving moving = new Moving();

        try {
            // These seven keys are set without a has() check, so HelperClass.setNullableString
            // decides what a missing key gives.
            moving.setId(HelperClass.setNullableString(obj, "id"));
            moving.setCrop(HelperClass.setNullableString(obj, "crop"));
            moving.setSpecies(HelperClass.setNullableString(obj, "species"));
            moving.setField(HelperClass.setNullableString(obj, "field"));
            moving.setWeight(HelperClass.setNullableString(obj, "weight"));
            moving.setVolume(HelperClass.setNullableString(obj, "volume"));
            moving.setStatus(HelperClass.setNullableString(obj, "status"));

            if (obj.has("status_type")) {
                moving.setStatusType(HelperClass.setNullableString(obj, "status_type"));
            }
            if (obj.has("status_label")) {
                moving.setStatusLabel(HelperClass.setNullableString(obj, "status_label"));
            }
            if (obj.has("process_type")) {
                moving.setProcessType(HelperClass.setNullableString(obj, "process_type"));
            }
            if (obj.has("time_since")) {
                moving.setTimeSince(HelperClass.setNullableString(obj, "time_since"));
            }
            if (obj.has("start")) {
                moving.setStart(HelperClass.setNullableString(obj, "start"));
            }
            if (obj.has("stop")) {
                moving.setStop(HelperClass.setNullableString(obj, "stop"));
            }

            //Bin Info FROM
            JSONObject binFrom = obj.getJSONObject("FROM");
            moving.setBinTypeFrom(HelperClass.setNullableString(binFrom, "binType"));
            moving.setBinNameFrom(HelperClass.setNullableString(binFrom, "binName"));
            moving.setBinCapacityFrom(HelperClass.setNullableString(binFrom, "binCapacity"));
            moving.setBinUpperSlideStatusFrom(HelperClass.setNullableString(binFrom, "upperSlideStatus"));
            // The JSON names the lower slide "underSlideStatus".
            moving.setBinLowerSlideStatusFrom(HelperClass.setNullableString(binFrom, "underSlideStatus"));


            //Bin Info TO
            JSONObject binTo = obj.getJSONObject("TO");
            moving.setBinTypeTo(HelperClass.setNullableString(binTo, "binType"));
            moving.setBinNameTo(HelperClass.setNullableString(binTo, "binName"));
            moving.setBinCapacityTo(HelperClass.setNullableString(binTo, "binCapacity"));
            moving.setBinUpperSlideStatusTo(HelperClass.setNullableString(binTo, "upperSlideStatus"));
            moving.setBinLowerSlideStatusTo(HelperClass.setNullableString(binTo, "underSlideStatus"));

            //Equipment
            JSONArray equipments = obj.getJSONArray("EQUIPMENT");
            ArrayList<MovingEquipment> equippmentList = new ArrayList<>();
            for (int i = 0; i < equipments.length(); i++) {
                // Each element is cast to JSONObject. A non-object element raises
                // ClassCastException, which the JSONException handler does not catch, so it
                // reaches the caller.
                JSONObject equip = (JSONObject) equipments.get(i);
                MovingEquipment movingEquipment = new MovingEquipment();
                movingEquipment.setStatus(HelperClass.setNullableString(equip, "status"));
                movingEquipment.setFacilityName(HelperClass.setNullableString(equip, "facilityName"));
                equippmentList.add(movingEquipment);
            }

            // The list is attached only after every element has been read, so an interrupted loop
            // leaves equipments null rather than partly filled.
            moving.setEquipments(equippmentList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try block so the returned object can still render panels after a parse
        // error.
        moving.setCtx(ctx);
        return moving;
    }
}
