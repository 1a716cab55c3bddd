/*
 * Holds the detail record of one piece of equipment and turns it into styled text panels for a
 * detail screen. The static fillDetails parses a JSON string in a fixed order: top-level strings,
 * the optional ProductData and Details objects, the required RuntimeMinutes object (from which it
 * builds a seven-day graph through replaceGraphdata), the required StartStop object, the alarm
 * list and the status keys, and finally it stores the Context. Each panel method builds two
 * parallel lists, upper-cased translated labels and matching values, and hands them to
 * SpannableManager; every row adds one entry to both lists. panelProductLeft and panelProductRight
 * choose a per-kind builder from the upper-cased kind string. Methods that translate, format or
 * load resources read ctx, so they work only once fillDetails or setCtx has supplied it.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.ImageManager;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

public class EquipmentDetail {
    /**
     * Scale factor given to RelativeSizeSpan in the service texts, so the date and frequency
     * lines, and the checklist description, render at 80% of the surrounding text size.
     */
    private final float smaller = 0.80f;
    /**
     * Color applied with ForegroundColorSpan to the date and description parts of the service
     * history and to the frequency and description parts of the checklist.
     */
    private final int gray = Color.GRAY;
    /**
     * Shared by every getter and panel that translates, formats or looks up resources. fillDetails
     * assigns it only after parsing ends, so an instance built another way needs setCtx before any
     * of those methods runs.
     */
    public Context ctx;
    private String id;
    private String name;
    private String description;
    private String type;
    private String brand;
    private String model;
    /**
     * Read from Details.Capacity by fillDetails; optDouble stores -1 when the key is present but
     * its value cannot be read as a number, and 0 stays when the key is absent.
     */
    private double capacity;
    private boolean controlModeWeight;           //Styrning vikt
    private boolean controlModeTemp;             //Styrning temperatur
    private boolean controlModeTime;             //Styrning tid
    private boolean controlModeMC;               //Styrning fukthalt
    /**
     * Period runtimes in minutes, read from the RuntimeMinutes object. fillDetails stores -1 for a
     * missing key, and the runtime panels show a period only when its count is above zero, so both
     * -1 and 0 hide the row.
     */
    private int runtimeToday;               //Drifttid idag
    private int runtimeWeek;               //Drifttid vecka
    private int runtimeMonth;               //Drifttid månad
    private int runtimeYear;               //Drifttid år
    private int runtimeTotal;               //Drifttid total
    /**
     * Whole-hour figures read from the keys ending in HoursRounded inside RuntimeMinutes; the
     * runtime panels pass each one together with the minute count of the same period.
     */
    private int runtimeHoursMonth;
    private int runtimeHoursYear;
    private int runtimeHoursWeek;
    private int runtimeHoursToday;
    private int runtimeHoursTotal;
    /**
     * Seven entries, oldest day first and today last, built by fillDetails; each value is the
     * runtime of one calendar day in hours, 0 when the JSON has no figure for that day.
     */
    private ArrayList<GraphData> runtimeGraph;
    private String ordernumber;
    private String subType;
    /**
     * Counts read from the StartStop object, with -1 for a missing key; the start/stop panels list
     * a period only when its count is above zero.
     */
    private int startStopToday;               //Start/Stopps idag
    private int startStopWeek;               //Start/Stopps vecka
    private int startStopMonth;              //Start/Stopps månad
    private int startStopYear;              //Start/Stopps år
    private int startStopTotal;              //Start/Stopps totalt
    /**
     * Stays null when Details has no ConnectedEquipments key; both connected-equipment panels
     * check for null before looping.
     */
    private ArrayList<ConnectedEquipment> connectedEquipments;
    private String reseller;
    private String typeCode;
    private String subtypeCode;
    private String modelYear;
    private String inOperationStr;
    private String orderDateStr;
    /**
     * Null unless the JSON carries a non-null LARM_HISTORY array; panelAlarmHistory returns an
     * empty text in that case.
     */
    private ArrayList<AlarmHistory> alarmHistories;
    private String status;
    private String statusLabel;
    private String statusTime;
    private String statusType;
    /**
     * Capacities read from ProductData, -1 when the value cannot be read as a number; the panels
     * list each one only when it is above zero.
     */
    private double capacityWeight;
    private double capacityVolume;
    private double capacityH20kg;

    private String Ctrlsysname;
    private String manufactorerOrderNumber;
    private String chainBeltType;
    private String fuelType;
    private String motorModel;
    private String imageName;

    /**
     * Read from Details with a -1 fallback; the panels print these with a unit only when above
     * zero, so the fallback and the default 0 both leave the row out.
     */
    private double ratedPower;
    private double ratedCurrent;
    private double height;
    private double length;
    /**
     * The only Details number read with a 0 fallback instead of -1; the dryer and storage panels
     * round it to whole cubic metres.
     */
    private double volume;

    /**
     * Set from Details.EGWChannel; optInt stores -1 when the value cannot be read as an integer.
     */
    private int EGWChannel;
    private String StartMethod;
    private String Drive;
    private boolean IntakeElevator;
    private boolean UnloadingElevator;
    private boolean InternalElevator;
    /**
     * Filled only from a present, non-null Details.AvailableChannels array, in array order; stays
     * null otherwise.
     */
    private ArrayList<Integer> AvailableChannels;

    public String getStartMethod() {
        return StartMethod;
    }

    public void setStartMethod(String startMethod) {
        StartMethod = startMethod;
    }

    public String getDrive() {
        return Drive;
    }

    public void setDrive(String drive) {
        Drive = drive;
    }

    public boolean isIntakeElevator() {
        return IntakeElevator;
    }

    public void setIntakeElevator(boolean intakeElevator) {
        IntakeElevator = intakeElevator;
    }

    public boolean isUnloadingElevator() {
        return UnloadingElevator;
    }

    public void setUnloadingElevator(boolean unloadingElevator) {
        UnloadingElevator = unloadingElevator;
    }

    public boolean isInternalElevator() {
        return InternalElevator;
    }

    public void setInternalElevator(boolean internalElevator) {
        InternalElevator = internalElevator;
    }

    public int getEGWChannel() {
        return EGWChannel;
    }

    public void setEGWChannel(int EGWChannel) {
        this.EGWChannel = EGWChannel;
    }

    public ArrayList<Integer> getAvailableChannels() {
        return AvailableChannels;
    }

    public void setAvailableChannels(ArrayList<Integer> availableChannels) {
        AvailableChannels = availableChannels;
    }

    public String getCtrlsysname() {
        return Ctrlsysname;
    }

    public void setCtrlsysname(String ctrlsysname) {
        Ctrlsysname = ctrlsysname;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getStatus() {
        // The text comes from translating statusType with ctx through TranslationManager, so both
        // must be set; getRunningRight shows this value under the status label.
        return TranslationManager.getStatus(ctx, getStatusType());
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public ArrayList<AlarmHistory> getAlarmHistories() {
        return alarmHistories;
    }

    public void setAlarmHistories(ArrayList<AlarmHistory> alarmHistories) {
        this.alarmHistories = alarmHistories;
    }

    public double getCapacityWeight() {
        return capacityWeight;
    }

    public void setCapacityWeight(double capacityWeight) {
        this.capacityWeight = capacityWeight;
    }

    public double getCapacityVolume() {
        return capacityVolume;
    }

    public void setCapacityVolume(double capacityVolume) {
        this.capacityVolume = capacityVolume;
    }

    public double getCapacityH20kg() {
        return capacityH20kg;
    }

    public void setCapacityH20kg(double capacityH20kg) {
        this.capacityH20kg = capacityH20kg;
    }

    public String getChainBeltType() {
        // As with the other string getters that wrap HelperClass.checkEmptyString, the panel
        // builders call this getter and add the row only when its result is non-null.
        return HelperClass.checkEmptyString(chainBeltType);
    }

    public void setChainBeltType(String chainBeltType) {
        this.chainBeltType = chainBeltType;
    }

    public String getFuelType() {
        return HelperClass.checkEmptyString(fuelType);
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public ArrayList<ConnectedEquipment> getConnectedEquipments() {
        return connectedEquipments;
    }

    public void setConnectedEquipments(ArrayList<ConnectedEquipment> connectedEquipments) {
        this.connectedEquipments = connectedEquipments;
    }

    public ArrayList<GraphData> getRuntimeGraph() {
        return runtimeGraph;
    }

    public void setRuntimeGraph(ArrayList<GraphData> runtimeGraph) {
        this.runtimeGraph = runtimeGraph;
    }

    public String getOrdernumber() {
        return HelperClass.checkEmptyString(ordernumber);
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getSubType() {
        return HelperClass.checkEmptyString(subType);
    }

    public void setSubType(String subType) {
        this.subType = subType;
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

    public String getModelYear() {
        return HelperClass.checkEmptyString(modelYear);
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public String getInOperationStr() {
        return HelperClass.checkEmptyString(inOperationStr);
    }

    public void setInOperationStr(String inOperationStr) {
        this.inOperationStr = inOperationStr;
    }

    public String getOrderDateStr() {
        return HelperClass.checkEmptyString(orderDateStr);
    }

    public void setOrderDateStr(String orderDateStr) {
        this.orderDateStr = orderDateStr;
    }

    public double getCapacity() {
        return capacity;
    }

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

    public int getRuntimeToday() {
        return runtimeToday;
    }

    public String getRuntimeTodayString() {
        // runtimeToday is a minute count from RuntimeMinutes; turning it into text is left to
        // DateManager together with ctx, and the other period string getters below work the same
        // way.
        return DateManager.parseIntoMinuteHourDays(ctx, runtimeToday);
    }

    public void setRuntimeToday(int runtimeToday) {
        this.runtimeToday = runtimeToday;
    }

    public int getRuntimeWeek() {
        return runtimeWeek;
    }

    public String getRuntimeWeekString() {
        return DateManager.parseIntoMinuteHourDays(ctx, runtimeWeek);
    }

    public void setRuntimeWeek(int runtimeWeek) {
        this.runtimeWeek = runtimeWeek;
    }

    public int getRuntimeMonth() {
        return runtimeMonth;
    }

    public String getRuntimeMonthString() {
        return DateManager.parseIntoMinuteHourDays(ctx, runtimeMonth);
    }

    public void setRuntimeMonth(int runtimeMonth) {
        this.runtimeMonth = runtimeMonth;
    }

    public int getRuntimeYear() {
        return runtimeYear;
    }

    public String getRuntimeYearString() {
        return DateManager.parseIntoMinuteHourDays(ctx, runtimeYear);
    }

    public void setRuntimeYear(int runtimeYear) {
        this.runtimeYear = runtimeYear;
    }

    public int getRuntimeTotal() {
        return runtimeTotal;
    }

    public String getRuntimeTotalString() {
        return DateManager.parseIntoMinuteHourDays(ctx, runtimeTotal);
    }

    public void setRuntimeTotal(int runtimeTotal) {
        this.runtimeTotal = runtimeTotal;
    }

    public int getRuntimeHoursToday() {
        return runtimeHoursToday;
    }

    public void setRuntimeHoursToday(int runtimeHoursToday) {
        this.runtimeHoursToday = runtimeHoursToday;
    }

    public int getRuntimeHoursWeek() {
        return runtimeHoursWeek;
    }

    public void setRuntimeHoursWeek(int runtimeHoursWeek) {
        this.runtimeHoursWeek = runtimeHoursWeek;
    }

    public int getRuntimeHoursMonth() {
        return runtimeHoursMonth;
    }

    public void setRuntimeHoursMonth(int runtimeHoursMonth) {
        this.runtimeHoursMonth = runtimeHoursMonth;
    }

    public int getRuntimeHoursYear() {
        return runtimeHoursYear;
    }

    public void setRuntimeHoursYear(int runtimeHoursYear) {
        this.runtimeHoursYear = runtimeHoursYear;
    }

    public int getRuntimeHoursTotal() {
        return runtimeHoursTotal;
    }

    public void setRuntimeHoursTotal(int runtimeHoursTotal) {
        this.runtimeHoursTotal = runtimeHoursTotal;
    }

    public int getStartStopToday() {
        return startStopToday;
    }

    public void setStartStopToday(int startStopToday) {
        this.startStopToday = startStopToday;
    }

    public int getStartStopWeek() {
        return startStopWeek;
    }

    public void setStartStopWeek(int startStopWeek) {
        this.startStopWeek = startStopWeek;
    }

    public int getStartStopMonth() {
        return startStopMonth;
    }

    public void setStartStopMonth(int startStopMonth) {
        this.startStopMonth = startStopMonth;
    }

    public int getStartStopYear() {
        return startStopYear;
    }

    public void setStartStopYear(int startStopYear) {
        this.startStopYear = startStopYear;
    }

    public int getStartStopTotal() {
        return startStopTotal;
    }

    public void setStartStopTotal(int startStopTotal) {
        this.startStopTotal = startStopTotal;
    }

    public String getStartStopTodayString() {
        // Joins the raw count, a space and the translation of the key "equipment_starts"; with 12
        // starts the result is "12 " followed by the translated word. A stored -1 would print as
        // "-1", which the start/stop panels avoid by checking for a count above zero.
        String timesString = TranslationManager.getTranslation(ctx, "equipment_starts");
        return startStopToday + " " + timesString;
    }

    public String getStartStopWeekString() {
        String timesString = TranslationManager.getTranslation(ctx, "equipment_starts");
        return startStopWeek + " " + timesString;
    }

    public String getStartStopMonthString() {
        String timesString = TranslationManager.getTranslation(ctx, "equipment_starts");
        return startStopMonth + " " + timesString;
    }

    public String getStartStopYearString() {
        String timesString = TranslationManager.getTranslation(ctx, "equipment_starts");
        return startStopYear + " " + timesString;
    }

    public String getStartStopTotalString() {
        String timesString = TranslationManager.getTranslation(ctx, "equipment_starts");
        return startStopTotal + " " + timesString;
    }

    public String getReseller() {
        return HelperClass.checkEmptyString(reseller);
    }

    public void setReseller(String reseller) {
        this.reseller = reseller;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return HelperClass.checkEmptyString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return HelperClass.checkEmptyString(imageName);
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDescription() {
        return HelperClass.checkEmptyString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return HelperClass.checkEmptyString(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return HelperClass.checkEmptyString(model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return HelperClass.checkEmptyString(brand);
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufactorerOrderNumber() {
        return HelperClass.checkEmptyString(manufactorerOrderNumber);
    }

    public void setManufactorerOrderNumber(String manufactorerOrderNumber) {
        this.manufactorerOrderNumber = manufactorerOrderNumber;
    }

    public String getMotorModel() {
        return HelperClass.checkEmptyString(motorModel);
    }

    public void setMotorModel(String motorModel) {
        this.motorModel = motorModel;
    }

    public double getRatedPower() {
        return ratedPower;
    }

    public void setRatedPower(double ratedPower) {
        this.ratedPower = ratedPower;
    }

    public double getRatedCurrent() {
        return ratedCurrent;
    }

    public void setRatedCurrent(double ratedCurrent) {
        this.ratedCurrent = ratedCurrent;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isControlModeWeight() {
        return controlModeWeight;
    }

    public void setControlModeWeight(boolean controlModeWeight) {
        this.controlModeWeight = controlModeWeight;
    }

    public boolean isControlModeTemp() {
        return controlModeTemp;
    }

    public void setControlModeTemp(boolean controlModeTemp) {
        this.controlModeTemp = controlModeTemp;
    }

    public boolean isControlModeTime() {
        return controlModeTime;
    }

    public void setControlModeTime(boolean controlModeTime) {
        this.controlModeTime = controlModeTime;
    }

    public boolean isControlModeMC() {
        return controlModeMC;
    }

    public void setControlModeMC(boolean controlModeTime) {
        this.controlModeMC = controlModeTime;
    }

    public int getEquipmentImage() {
        int image;
        // Without an image name from ProductData the drawable comes from ImageManager's default
        // for the brand.
        if (getImageName() == null) {
            image = ImageManager.getEquipmentImageDefault(getBrand());
        } else {
            // Strips ".jpg" to get a drawable name, so "dryer_a.jpg" is looked up as "dryer_a" in
            // the app package; Android's getIdentifier returns 0 when no such drawable exists, and
            // this branch needs ctx to be set.
            image = ctx.getResources().getIdentifier(getImageName().replace(".jpg", ""), "drawable", "se.belreren.graincloud");
        }
        return image;
    }

    /**
     * Returns the stored image file name as it is, extension included, or the brand logo string
     * from ImageManager when no name was parsed; unlike getEquipmentImage it never touches ctx.
     */
    public String getEquipmentImageSrc() {
        String image;
        if (getImageName() == null) {
            image = ImageManager.getEquipmentLogo(getBrand());
        } else {
            image = getImageName();
        }
        return image;
    }

    /**
     * Builds the left column for a dryer: name, model, manufacturer and in-operation date appear
     * only when their getters return non-null, volume only when above zero, while the temperature
     * and moisture control rows are always added with a translated yes or no.
     */
    private Spannable getDryerLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }
        if (getVolume() > 0.0) {
            // Rounds to the nearest whole number before printing, so a volume of 12.6 becomes 13.0
            // and is shown as "13 m3".
            Double volumeTemp = Math.round(getVolume()) + 0.0;
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_volume").toUpperCase());
            strings.add(getVolume() > 0.0 ? volumeTemp.intValue() + " m3" : "-");
        }
        texts.add(TranslationManager.getTranslation(ctx, "detailheader_temp_control").toUpperCase());
        strings.add(isControlModeTemp() ? TranslationManager.getTranslation(ctx, "answer_yes") : TranslationManager.getTranslation(ctx, "answer_no"));

        texts.add(TranslationManager.getTranslation(ctx, "detailheader_moist_control").toUpperCase());
        strings.add(isControlModeMC() ? TranslationManager.getTranslation(ctx, "answer_yes") : TranslationManager.getTranslation(ctx, "answer_no"));

        // Labels and values go in as parallel lists in insertion order, so the row order on screen
        // is the order of the blocks above.
        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Builds the right column for a dryer: dealer and order data, dates and kind strings when
     * non-null, each capacity when above zero, then the weight and time control rows, which are
     * always present.
     */
    private Spannable getDryerRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getOrderDateStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_order_date").toUpperCase());
            strings.add(getOrderDateStr());
        }
        if (getType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_type").toUpperCase());
            strings.add(getType());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        if (getCapacityWeight() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_weight").toUpperCase());
            // Concatenating a double uses Java's default form, so 5.0 prints as "5.0 ton/h" and
            // 12.25 as "12.25 ton/h", without rounding.
            strings.add(getCapacityWeight() > 0.0 ? getCapacityWeight() + " ton/h" : "-");
        }
        if (getCapacityH20kg() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_H20kg").toUpperCase());
            strings.add(getCapacityH20kg() > 0.0 ? getCapacityH20kg() + " ton/h" : "-");
        }
        if (getCapacityVolume() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_volume").toUpperCase());
            strings.add(getCapacityVolume() > 0.0 ? getCapacityVolume() + " m3/h" : "-");
        }

        texts.add(TranslationManager.getTranslation(ctx, "detailheader_weight_control").toUpperCase());
        strings.add(isControlModeWeight() ? TranslationManager.getTranslation(ctx, "answer_yes") : TranslationManager.getTranslation(ctx, "answer_no"));

        texts.add(TranslationManager.getTranslation(ctx, "detailheader_time_control").toUpperCase());
        strings.add(isControlModeTime() ? TranslationManager.getTranslation(ctx, "answer_yes") : TranslationManager.getTranslation(ctx, "answer_no"));

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Builds the left column for an elevator from identity strings, motor model and chain/belt
     * type when non-null, plus height and rated current when above zero.
     */
    private Spannable getElevatorLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }
        if (getMotorModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_motor_model").toUpperCase());
            strings.add(getMotorModel());
        }
        if (getChainBeltType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_chain_belt_type").toUpperCase());
            strings.add(getChainBeltType());
        }
        if (getHeight() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_height").toUpperCase());
            // Height is printed unrounded here, so 12.5 shows as "12.5 m", whereas getStorageLeft
            // rounds it to "13 m".
            strings.add(getHeight() > 0.0 ? getHeight() + " m" : "-");
        }
        if (getRatedCurrent() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_current").toUpperCase());
            strings.add(getRatedCurrent() > 0.0 ? getRatedCurrent() + " A" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Builds the right column for an elevator: dealer and manufacturer order numbers, manufacturer
     * and in-operation date when non-null, then weight and volume capacity and rated power when
     * above zero.
     */
    private Spannable getElevatorRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }

        if (getCapacityWeight() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_weight").toUpperCase());
            strings.add(getCapacityWeight() > 0.0 ? getCapacityWeight() + " ton/h" : "-");
        }
        if (getCapacityVolume() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_volume").toUpperCase());
            strings.add(getCapacityVolume() > 0.0 ? getCapacityVolume() + " m3/h" : "-");
        }

        if (getRatedPower() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_power").toUpperCase());
            strings.add(getRatedPower() > 0.0 ? getRatedPower() + " kW" : "-");
        }


        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Same rows as getElevatorLeft except that conveyor length replaces height.
     */
    private Spannable getConveyorLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        if (getMotorModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_motor_model").toUpperCase());
            strings.add(getMotorModel());
        }
        if (getChainBeltType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_chain_belt_type").toUpperCase());
            strings.add(getChainBeltType());
        }

        if (getLength() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_length").toUpperCase());
            strings.add(getLength() > 0.0 ? getLength() + " m" : "-");
        }
        if (getRatedCurrent() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_current").toUpperCase());
            // The enclosing check already guarantees a positive current, so the value is printed
            // directly with an ampere suffix, for example "16.0 A".
            strings.add(getRatedCurrent() + " A");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Produces the same rows, in the same order, as getElevatorRight.
     */
    private Spannable getConveyorRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }

        if (getCapacityWeight() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_weight").toUpperCase());
            strings.add(getCapacityWeight() > 0.0 ? getCapacityWeight() + " ton/h" : "-");
        }
        if (getCapacityVolume() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_capacity_volume").toUpperCase());
            strings.add(getCapacityVolume() > 0.0 ? getCapacityVolume() + " m3/h" : "-");
        }
        if (getRatedPower() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_power").toUpperCase());
            strings.add(getRatedPower() > 0.0 ? getRatedPower() + " kW" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Left column for equipment without a dedicated layout: identity strings including type and
     * subtype when non-null, and rated current when above zero.
     */
    private Spannable getOtherEquipmentLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_type").toUpperCase());
            strings.add(getType());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        if (getRatedCurrent() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_current").toUpperCase());
            strings.add(getRatedCurrent() > 0.0 ? getRatedCurrent() + " A" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Right column for equipment without a dedicated layout; compared with the elevator layout it
     * adds order date and motor model and drops the capacity rows.
     */
    private Spannable getOtherEquipmentRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }
        if (getOrderDateStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_order_date").toUpperCase());
            strings.add(getOrderDateStr());
        }
        if (getMotorModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_motor_model").toUpperCase());
            strings.add(getMotorModel());
        }
        if (getRatedPower() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_power").toUpperCase());
            strings.add(getRatedPower() > 0.0 ? getRatedPower() + " kW" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Uses the same rows in the same order as getOtherEquipmentLeft.
     */
    private Spannable getFanLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_type").toUpperCase());
            strings.add(getType());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        if (getRatedCurrent() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_current").toUpperCase());
            strings.add(getRatedCurrent() > 0.0 ? getRatedCurrent() + " A" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Like getOtherEquipmentRight but without the motor model row.
     */
    private Spannable getFanRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }
        if (getOrderDateStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_order_date").toUpperCase());
            strings.add(getOrderDateStr());
        }
        if (getRatedPower() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_power").toUpperCase());
            strings.add(getRatedPower() > 0.0 ? getRatedPower() + " kW" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Left column for a heater; fuel type takes the place that type has in the other-equipment
     * layout.
     */
    private Spannable getHeaterLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getFuelType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_fuel_type").toUpperCase());
            strings.add(getFuelType());
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        if (getRatedCurrent() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_current").toUpperCase());
            strings.add(getRatedCurrent() > 0.0 ? getRatedCurrent() + " A" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Produces the same rows as getFanRight: dealer and order data, manufacturer, dates and rated
     * power.
     */
    private Spannable getHeaterRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }
        if (getOrderDateStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_order_date").toUpperCase());
            strings.add(getOrderDateStr());
        }
        if (getRatedPower() > 0.0) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_rated_power").toUpperCase());
            strings.add(getRatedPower() > 0.0 ? getRatedPower() + " kW" : "-");
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Left column for storage; volume and height are both rounded to whole numbers before
     * printing.
     */
    private Spannable getStorageLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getModel() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model").toUpperCase());
            strings.add(getModel());
        }
        if (getModelYear() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_model_year").toUpperCase());
            strings.add(getModelYear());
        }
        if (getVolume() > 0.0) {
            Double volumeTemp = Math.round(getVolume()) + 0.0;
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_volume").toUpperCase());
            strings.add(volumeTemp.intValue() + " m3");
        }
        if (getHeight() > 0.0) {
            // Math.round rounds halves up, so a height of 12.5 gives 13 and prints "13 m", while
            // 12.4 prints "12 m".
            Double heightTemp = Math.round(getHeight()) + 0.0;
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_height").toUpperCase());
            strings.add(heightTemp.intValue() + " m");
        }
        if (getSubType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_subtype").toUpperCase());
            strings.add(getSubType());
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Right column for storage: only dealer, order number, manufacturer and date rows, with no
     * numeric data.
     */
    private Spannable getStorageRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getReseller() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_reseller").toUpperCase());
            strings.add(getReseller());
        }
        if (getOrdernumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_DLR_order_number").toUpperCase());
            strings.add(getOrdernumber());
        }
        if (getManufactorerOrderNumber() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_Mfr_order_number").toUpperCase());
            strings.add(getManufactorerOrderNumber());
        }
        if (getBrand() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_manufacturer").toUpperCase());
            strings.add(getBrand());
        }
        if (getInOperationStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_in_operation").toUpperCase());
            strings.add(getInOperationStr());
        }
        if (getOrderDateStr() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_order_date").toUpperCase());
            strings.add(getOrderDateStr());
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Compact left column used for the running and not-running kinds: only name and type.
     */
    private Spannable getRunningLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        if (getName() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
            strings.add(getName());
        }
        if (getType() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_type").toUpperCase());
            strings.add(getType());
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Compact right column: the translated status and, when a start time was parsed, that time
     * formatted by DateManager.getTimeIso.
     */
    private Spannable getRunningRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        // getStatus translates statusType, so this row depends on status_type having been parsed
        // and ctx being set.
        if (getStatus() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_status").toUpperCase());
            strings.add(getStatus());
        }
        if (getStatusTime() != null) {
            texts.add(TranslationManager.getTranslation(ctx, "detailheader_status_time").toUpperCase());
            strings.add(DateManager.getTimeIso(getStatusTime()));
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * A null kind yields an empty SpannableString, and so does any kind not listed below. The kind
     * is upper-cased before matching, so "dryer", "Dryer" and "DRYER" all select the dryer layout.
     */
    public Spannable panelProductLeft(String type) {
        Spannable product = new SpannableString("");

        if (type != null) {
            switch (type.toUpperCase()) {
                case "DRYER":
                    product = getDryerLeft();
                    break;
                case "ELEVATOR":
                    product = getElevatorLeft();
                    break;
                case "CONVEYOR":
                    product = getConveyorLeft();
                    break;
                case "FAN":
                    product = getFanLeft();
                    break;
                case "HEATING":
                    product = getHeaterLeft();
                    break;
                case "STORAGE":
                    product = getStorageLeft();
                    break;
                case "RUNNING":
                    product = getRunningLeft();
                    break;
                // Both NOT_RUNNING and RUNNING map to the same compact layout.
                case "NOT_RUNNING":
                    product = getRunningLeft();
                    break;
                case "OTHEREQUIPMENT":
                    product = getOtherEquipmentLeft();
                    break;
            }
        }
        return product;
    }

    /**
     * Uses the same kind-to-layout mapping as panelProductLeft, but calls toUpperCase on the
     * argument directly, so callers must pass a non-null kind here.
     */
    public Spannable panelProductRight(String type) {
        Spannable product = new SpannableString("");

        switch (type.toUpperCase()) {
            case "DRYER":
                product = getDryerRight();
                break;
            case "ELEVATOR":
                product = getElevatorRight();
                break;
            case "CONVEYOR":
                product = getConveyorRight();
                break;
            case "FAN":
                product = getFanRight();
                break;
            case "HEATING":
                product = getHeaterRight();
                break;
            case "STORAGE":
                product = getStorageRight();
                break;
            case "RUNNING":
                product = getRunningRight();
                break;
            case "NOT_RUNNING":
                product = getRunningRight();
                break;
            case "OTHEREQUIPMENT":
                product = getOtherEquipmentRight();
                break;
        }
        return product;
    }

    /**
     * Left runtime column with today and week; a period is listed only when its minute count is
     * above zero, so the -1 that fillDetails stores for a missing key hides it.
     */
    public Spannable panelRuntimeLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        if (getRuntimeToday() > 0) {
            // Passes the rounded hour figure and the minute count of the same period to
            // DateManager, which builds the displayed text from the pair.
            String todayMinutes = DateManager.parseIntoHoursAndMinutes(getRuntimeHoursToday(), getRuntimeToday());
            texts.add(TranslationManager.getTranslation(ctx, "time_TODAY").toUpperCase());
            strings.add(todayMinutes);
        }
        if (getRuntimeWeek() > 0) {
            String weekMinutes = DateManager.parseIntoHoursAndMinutes(getRuntimeHoursWeek(), getRuntimeWeek());
            texts.add(TranslationManager.getTranslation(ctx, "time_WEEK").toUpperCase());
            strings.add(weekMinutes);
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Right runtime column with month and year, using the same above-zero rule; the total runtime
     * is not part of either column.
     */
    public Spannable panelRuntimeRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        if (getRuntimeMonth() > 0) {
            String monthMinutes = DateManager.parseIntoHoursAndMinutes(getRuntimeHoursMonth(), getRuntimeMonth());
            texts.add(TranslationManager.getTranslation(ctx, "time_MONTH").toUpperCase());
            strings.add(monthMinutes);
        }
        if (getRuntimeYear() > 0) {
            String yearMinutes = DateManager.parseIntoHoursAndMinutes(getRuntimeHoursYear(), getRuntimeYear());
            texts.add(TranslationManager.getTranslation(ctx, "time_YEAR").toUpperCase());
            strings.add(yearMinutes);
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Left start/stop column with today and week, each shown only when its count is above zero and
     * formatted by the matching string getter.
     */
    public Spannable panelStartStopLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        if (getStartStopToday() > 0) {
            texts.add(TranslationManager.getTranslation(ctx, "time_TODAY").toUpperCase());
            strings.add(getStartStopTodayString());
        }
        if (getStartStopWeek() > 0) {
            texts.add(TranslationManager.getTranslation(ctx, "time_WEEK").toUpperCase());
            strings.add(getStartStopWeekString());
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Right start/stop column with month and year, under the same above-zero rule.
     */
    public Spannable panelStartStopRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        if (getStartStopMonth() > 0) {
            texts.add(TranslationManager.getTranslation(ctx, "time_MONTH").toUpperCase());
            strings.add(getStartStopMonthString());
        }
        if (getStartStopYear() > 0) {
            texts.add(TranslationManager.getTranslation(ctx, "time_YEAR").toUpperCase());
            strings.add(getStartStopYearString());
        }

        return SpannableManager.addAndStyleText(texts, strings);
    }

    /**
     * Lists one name row per connected entry whose name is non-null, in list order; a null list
     * returns an empty text without calling SpannableManager.
     */
    public Spannable panelConnectedEquipmentLeft() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        Spannable connectedEquipment = new SpannableString("");
        if (getConnectedEquipments() != null) {
            for (int i = 0; i < getConnectedEquipments().size(); i++) {
                ConnectedEquipment ce = getConnectedEquipments().get(i);

                if (ce.getName() != null) {
                    texts.add(TranslationManager.getTranslation(ctx, "detailheader_name").toUpperCase());
                    strings.add(ce.getName());
                }
            }
            connectedEquipment = SpannableManager.addAndStyleText(texts, strings);
        }
        return connectedEquipment;
    }

    /**
     * Lists one type row per connected entry whose type is non-null. Row i here matches row i of
     * the left panel only when every entry has both a name and a type.
     */
    public Spannable panelConnectedEquipmentRight() {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();

        Spannable connectedEquipment = new SpannableString("");
        if (getConnectedEquipments() != null) {
            for (int i = 0; i < getConnectedEquipments().size(); i++) {
                ConnectedEquipment ce = getConnectedEquipments().get(i);

                if (ce.getType() != null) {
                    texts.add(TranslationManager.getTranslation(ctx, "detailheader_type").toUpperCase());
                    strings.add(ce.getType());
                }
            }
            connectedEquipment = SpannableManager.addAndStyleText(texts, strings);
        }
        return connectedEquipment;
    }

    /**
     * Builds three parallel lists, one element per alarm in stored order, and hands them to
     * SpannableManager's alarm layout; a null list returns an empty text.
     */
    public Spannable panelAlarmHistory() {
        ArrayList<String> timestamps = new ArrayList<>();
        ArrayList<String> alarmTypes = new ArrayList<>();
        ArrayList<String> alarmReasons = new ArrayList<>();

        Spannable alarmHistory = new SpannableString("");
        if (alarmHistories != null) {

            for (int i = 0; i < alarmHistories.size(); i++) {
                // The timestamp string goes to DateManager.getTimeIso without a null check, unlike
                // the type and reason below.
                String t = DateManager.getTimeIso(alarmHistories.get(i).getTimestamp());
                String at = HelperClass.checkEmptyString(alarmHistories.get(i).getAlarmType());
                String ar = HelperClass.checkEmptyString(alarmHistories.get(i).getAlarmReason());

                timestamps.add(t);
                // A null type or reason becomes an empty string, so the three lists keep equal
                // length and hold no null elements.
                alarmTypes.add(at != null ? at : "");
                alarmReasons.add(ar != null ? ar : "");
            }
            alarmHistory = SpannableManager.addAlarmHistoryStyleText(timestamps, alarmTypes, alarmReasons);
        }
        return alarmHistory;
    }

    /**
     * Builds the service history text from records created in code on every call, two in one list
     * and two in another, rather than from parsed data; the kind argument only chooses the list
     * and must be non-null.
     */
    public Spannable serviceHistoryText(String type) {
        ArrayList<ServiceHistory> elevatorHistories = new ArrayList<>();
        ArrayList<ServiceHistory> conveyorHistories = new ArrayList<>();
        Spannable text = new SpannableString("");

        //ELEVATOR
        ServiceHistory se = new ServiceHistory();
        se.setTimestamp("2017-06-05T12:47:28.2032314");
        se.setTitle("Tightened the belt");
        se.setDescription("");
        se.setOperatingTime(570);
        se.setStarts(918);
        elevatorHistories.add(se);

        ServiceHistory se2 = new ServiceHistory();
        se2.setTimestamp("2017-06-05T12:47:28.2032314");
        se2.setTitle("Oil change");
        se2.setDescription("4,3 l mineral oil");
        se2.setOperatingTime(570);
        se2.setStarts(918);
        elevatorHistories.add(se2);

        //CONVEYOR
        ServiceHistory se3 = new ServiceHistory();
        se3.setTimestamp("2017-07-12T12:47:28.2032314");
        se3.setTitle("General inspection");
        se3.setDescription("Replaced 3 worn return rollers");
        se3.setOperatingTime(314);
        se3.setStarts(529);
        conveyorHistories.add(se3);

        ServiceHistory se4 = new ServiceHistory();
        se4.setTimestamp("2017-07-12T12:47:28.2032314");
        se4.setTitle("Chain tension");
        se4.setDescription("Tightened the chain and aligned the sprocket.");
        se4.setOperatingTime(314);
        se4.setStarts(529);
        conveyorHistories.add(se4);

        ArrayList<ServiceHistory> history = elevatorHistories;
        // A kind that contains CONVEYOR in any case, such as "belt conveyor", selects the second
        // list; every other kind, including an empty one, keeps the first.
        if (type.toUpperCase().indexOf("CONVEYOR") >= 0) {
            history = conveyorHistories;
        }

        for (int i = 0; i < history.size(); i++) {
            String date = DateManager.getDateIso(history.get(i).getTimestamp());
            // The title carries the operating hours and start count in brackets, so the second
            // record reads "Oil change (570 h, 918 times)".
            String title = HelperClass.checkEmptyString(history.get(i).getTitle()) + " (" + history.get(i).getOperatingTime() + " h, " + history.get(i).getStarts() + " times)";
            String desc = history.get(i).getDescription();

            // Each record becomes: date, a line break, title, a blank line, description, a blank
            // line, a dash and a blank line, which separates it from the next record.
            String history_text = date + "\n" + title + "\n\n" + desc + "\n\n-\n\n";

            Spannable hText = new SpannableString(history_text);
            hText.setSpan(new RelativeSizeSpan(smaller), 0, date.length(), 0); // set size
            hText.setSpan(new ForegroundColorSpan(gray), 0, date.length(), 0);// set color
            // The description starts after the date, one line break, the title and two line
            // breaks, hence the offset of 3; with a 10-character date and a 20-character title it
            // spans from 33 to 33 plus its length, and an empty description gives a zero-length
            // span.
            hText.setSpan(new ForegroundColorSpan(gray), date.length() + title.length() + 3, date.length() + title.length() + 3 + desc.length(), 0);// set color

            // TextUtils.concat keeps the spans of each Spanned part, so each pass appends the next
            // styled record after the text built so far; the empty middle part adds nothing.
            text = new SpannableString(TextUtils.concat(text, "", hText));
        }

        return text;
    }

    /**
     * Builds a single checklist entry in code: the frequency line small and gray, the service name
     * unstyled, and the description small and gray.
     */
    public Spannable serviceChecklistText() {
        ServiceChecklist sc = new ServiceChecklist();
        sc.setService("General inspection");
        sc.setFrequence("Annually");
        sc.setDescription("");

        String text = sc.getFrequence() + "\n" + sc.getService() + "\n\n" + sc.getDescription();
        Spannable hText = new SpannableString(text);
        hText.setSpan(new RelativeSizeSpan(smaller), 0, sc.getFrequence().length(), 0); // set size
        hText.setSpan(new ForegroundColorSpan(gray), 0, sc.getFrequence().length(), 0);// set color
        // The description offset is the frequency length plus the service length plus 3 for one
        // line break and two line breaks; with "Annually" (8) and "General inspection" (18) it
        // starts at 29, and the empty description makes both spans zero-length at the end.
        hText.setSpan(new RelativeSizeSpan(smaller), sc.getFrequence().length() + sc.getService().length() + 3, sc.getFrequence().length() + sc.getService().length() + 3 + sc.getDescription().length(), 0); // set size
        hText.setSpan(new ForegroundColorSpan(gray), sc.getFrequence().length() + sc.getService().length() + 3, sc.getFrequence().length() + sc.getService().length() + 3 + sc.getDescription().length(), 0);// set color
        return hText;
    }

    /**
     * Parses one equipment record from JSON into a new instance. Any exception stops parsing at
     * that point and is only logged, so the caller always gets an object whose fields are filled
     * up to the failing step, with ctx set.
     */
    public static EquipmentDetail fillDetails(String json, Context ctx) {
        EquipmentDetail equipmentDetails = new EquipmentDetail();
        try {
            JSONObject detailJson = new JSONObject(json);

            // Each flat key is read only when present; a missing key leaves the field null, which
            // the panels treat as a row to skip.
            if (detailJson.has("Id")) equipmentDetails.setId(HelperClass.setNullableString(detailJson, "Id"));
            if (detailJson.has("Name")) equipmentDetails.setName(HelperClass.setNullableString(detailJson, "Name"));
            if (detailJson.has("Type")) equipmentDetails.setType(HelperClass.setNullableString(detailJson, "Type"));
            if (detailJson.has("TypeCode")) equipmentDetails.setTypeCode(HelperClass.setNullableString(detailJson, "TypeCode"));
            if (detailJson.has("SubtypeCode")) equipmentDetails.setSubtypeCode(HelperClass.setNullableString(detailJson, "SubtypeCode"));
            if (detailJson.has("Manufacturer")) equipmentDetails.setBrand(HelperClass.setNullableString(detailJson, "Manufacturer"));
            if (detailJson.has("Model")) equipmentDetails.setModel(HelperClass.setNullableString(detailJson, "Model"));
            if (detailJson.has("Reseller")) equipmentDetails.setReseller(HelperClass.setNullableString(detailJson, "Reseller"));
            if (detailJson.has("ModelYear")) equipmentDetails.setModelYear(HelperClass.setNullableString(detailJson, "ModelYear"));
            if (detailJson.has("Ctrlsysname"))
                equipmentDetails.setCtrlsysname(HelperClass.setNullableString(detailJson, "Ctrlsysname"));
            if (detailJson.has("Subtype"))
                equipmentDetails.setSubType(HelperClass.setNullableString(detailJson, "Subtype"));
            if (detailJson.has("OrderNumber"))
                equipmentDetails.setOrdernumber(HelperClass.setNullableString(detailJson, "OrderNumber"));
            if (detailJson.has("ManufacturerOrderNumber"))
                equipmentDetails.setManufactorerOrderNumber(HelperClass.setNullableString(detailJson, "ManufacturerOrderNumber"));
            if (detailJson.has("InOperSinceDate"))
                equipmentDetails.setInOperationStr(HelperClass.setNullableString(detailJson, "InOperSinceDate"));
            // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
            // this condition admits only a present, non-null orderdate; the has test after it adds
            // nothing further.
            if (!detailJson.isNull("orderdate") && detailJson.has("orderdate"))
                equipmentDetails.setOrderDateStr(HelperClass.setNullableString(detailJson, "orderdate"));


            // ProductData is optional; when it is absent or null, the image name and capacities
            // keep their defaults and the image getters fall back to the brand.
            if (detailJson.has("ProductData") && !detailJson.isNull("ProductData")) {
                JSONObject dataJson = detailJson.getJSONObject("ProductData");
                if (dataJson.has("Image")) equipmentDetails.setImageName(HelperClass.setNullableString(dataJson, "Image"));
                if (dataJson.has("CapacityWeightH"))
                    equipmentDetails.setCapacityWeight(dataJson.optDouble("CapacityWeightH", -1));
                if (dataJson.has("CapacityVolumeH"))
                    equipmentDetails.setCapacityVolume(dataJson.optDouble("CapacityVolumeH", -1));
                if (dataJson.has("CapacityH20kgH"))
                    equipmentDetails.setCapacityH20kg(dataJson.optDouble("CapacityH20kgH", -1));
                if (dataJson.has("ChainBeltType"))
                    equipmentDetails.setChainBeltType(HelperClass.setNullableString(dataJson, "ChainBeltType"));
            }

            // Details is optional; without it, fuel type, motor model, ratings, dimensions,
            // control modes, channels and connected equipment all keep their defaults.
            if (!detailJson.isNull("Details") && detailJson.has("Details")) {
                JSONObject detailDetailsjson = detailJson.getJSONObject("Details");
                if (detailDetailsjson.has("FuelType"))
                    equipmentDetails.setFuelType(HelperClass.setNullableString(detailDetailsjson, "FuelType"));
                if (detailDetailsjson.has("MotorModel"))
                    equipmentDetails.setMotorModel(HelperClass.setNullableString(detailDetailsjson, "MotorModel"));
                if (detailDetailsjson.has("RatedPower"))
                    equipmentDetails.setRatedPower(detailDetailsjson.optDouble("RatedPower", -1));
                if (detailDetailsjson.has("Capacity"))
                    equipmentDetails.setCapacity(detailDetailsjson.optDouble("Capacity", -1));

                if (detailDetailsjson.has("StartMethod"))
                    equipmentDetails.setStartMethod(HelperClass.setNullableString(detailDetailsjson, "StartMethod"));
                if (detailDetailsjson.has("Drive"))
                    equipmentDetails.setDrive(HelperClass.setNullableString(detailDetailsjson, "Drive"));
                if (detailDetailsjson.has("IntakeElevator"))
                    equipmentDetails.setIntakeElevator(detailDetailsjson.optBoolean("IntakeElevator", false));
                if (detailDetailsjson.has("UnloadingElevator"))
                    equipmentDetails.setUnloadingElevator(detailDetailsjson.optBoolean("UnloadingElevator", false));
                if (detailDetailsjson.has("InternalElevator"))
                    equipmentDetails.setInternalElevator(detailDetailsjson.optBoolean("InternalElevator", false));

                if (detailDetailsjson.has("RatedCurrent"))
                    equipmentDetails.setRatedCurrent(detailDetailsjson.optDouble("RatedCurrent", -1));
                if (detailDetailsjson.has("Height"))
                    equipmentDetails.setHeight(detailDetailsjson.optDouble("Height", -1));
                if (detailDetailsjson.has("Length"))
                    equipmentDetails.setLength(detailDetailsjson.optDouble("Length", -1));
                // Volume falls back to 0 rather than -1; both values are hidden by the panels,
                // which require a value above zero.
                if (detailDetailsjson.has("Volume"))
                    equipmentDetails.setVolume(detailDetailsjson.optDouble("Volume", 0));
                if (detailDetailsjson.has("ControlModeWeight"))
                    equipmentDetails.setControlModeWeight(detailDetailsjson.getBoolean("ControlModeWeight"));
                if (detailDetailsjson.has("ControlModeTemp"))
                    equipmentDetails.setControlModeTemp(detailDetailsjson.getBoolean("ControlModeTemp"));
                if (detailDetailsjson.has("ControlModeTime"))
                    equipmentDetails.setControlModeTime(detailDetailsjson.getBoolean("ControlModeTime"));
                if (detailDetailsjson.has("ControlModeMC"))
                    equipmentDetails.setControlModeMC(detailDetailsjson.getBoolean("ControlModeMC"));

                if (detailDetailsjson.has("EGWChannel"))
                    equipmentDetails.setEGWChannel(detailDetailsjson.optInt("EGWChannel", -1));

                // Only a present, non-null array replaces the default null list.
                if (detailDetailsjson.has("AvailableChannels") && !detailDetailsjson.isNull("AvailableChannels")) {
                    JSONArray channelJson = detailDetailsjson.getJSONArray("AvailableChannels");
                    ArrayList<Integer> dataList = new ArrayList<>();

                    for (int i = 0; i < channelJson.length(); i++) {
                        // The cast needs every element to be an Integer object; any other element
                        // throws ClassCastException, which the outer catch absorbs, ending the
                        // parse.
                        Integer data = (Integer) channelJson.get(i);
                        dataList.add(data);
                    }
                    equipmentDetails.setAvailableChannels(dataList);
                }

                // Only the key's presence is checked here, so a JSON null value makes getJSONArray
                // throw and ends the parse through the outer catch.
                if (detailDetailsjson.has("ConnectedEquipments")) {
                    JSONArray ceJson = detailDetailsjson.getJSONArray("ConnectedEquipments");
                    ArrayList<ConnectedEquipment> connectedEquipments = new ArrayList<>();

                    for (int i = 0; i < ceJson.length(); i++) {
                        JSONObject ceData = ceJson.getJSONObject(i);

                        ConnectedEquipment ce = new ConnectedEquipment();
                        // Every connected-entry field is read with the same helper as the
                        // top-level strings, whether or not the key is present.
                        ce.setId(HelperClass.setNullableString(ceData, "ID"));
                        ce.setDetailRef(HelperClass.setNullableString(ceData, "DetailRef"));
                        ce.setEquipmentRef(HelperClass.setNullableString(ceData, "EquipmentRef"));
                        ce.setName(HelperClass.setNullableString(ceData, "Name"));
                        ce.setNameEN(HelperClass.setNullableString(ceData, "NameEN"));
                        ce.setTypeCode(HelperClass.setNullableString(ceData, "TypeCode"));
                        ce.setType(HelperClass.setNullableString(ceData, "Type"));

                        connectedEquipments.add(ce);
                    }
                    equipmentDetails.setConnectedEquipments(connectedEquipments);
                }
            }

            // RuntimeMinutes is required: getJSONObject throws when it is missing, and then the
            // graph, start/stop counts, alarms and status fields are all left unset.
            JSONObject runtimeMin = detailJson.getJSONObject("RuntimeMinutes");

            // Missing period keys become -1, which the runtime panels hide; a present value that
            // is not an integer also becomes -1.
            equipmentDetails.setRuntimeToday(runtimeMin.optInt("today", -1));
            equipmentDetails.setRuntimeWeek(runtimeMin.optInt("week", -1));
            equipmentDetails.setRuntimeMonth(runtimeMin.optInt("month", -1));
            equipmentDetails.setRuntimeYear(runtimeMin.optInt("year", -1));
            equipmentDetails.setRuntimeTotal(runtimeMin.optInt("total", -1));

            equipmentDetails.setRuntimeHoursToday(runtimeMin.optInt("todayHoursRounded", -1));
            equipmentDetails.setRuntimeHoursWeek(runtimeMin.optInt("weekHoursRounded", -1));
            equipmentDetails.setRuntimeHoursMonth(runtimeMin.optInt("monthHoursRounded", -1));
            equipmentDetails.setRuntimeHoursYear(runtimeMin.optInt("yearHoursRounded", -1));
            equipmentDetails.setRuntimeHoursTotal(runtimeMin.optInt("totalHoursRounded", -1));

            JSONArray weekdayJson = runtimeMin.getJSONArray("groupedWeekDay");
            ArrayList<GraphData> gData = new ArrayList<>();
            // One zero-valued entry per day for the last seven days, filled from the API data below
            DateTime dt = new DateTime();
            // Moves back six days and truncates to midnight in the device's default zone, so the
            // seven slots run from six days ago through today.
            dt = dt.plusDays(-6).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            // Each slot's date is written with a numeric zone offset, for example ending in
            // T00:00:00+0100, which replaceGraphdata parses back with DateTime.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            for (int i = 0; i < 7; i++) {
                String currentDate = dt.toString(formatter);
                GraphData data1 = new GraphData();
                data1.setDateString(currentDate);
                data1.setValue(0.0f);
                data1.setFormattedString(DateManager.getShortDay(currentDate));
                gData.add(data1);
                dt = dt.plusDays(1);
            }

            // Each API day is matched against the seven generated slots; days outside the window
            // find no slot and are dropped, and a later entry for the same day replaces an earlier
            // one.
            for (int i = 0; i < weekdayJson.length(); i++) {
                GraphData data = new GraphData();
                JSONObject weekday = weekdayJson.getJSONObject(i);
                // getString and getDouble throw when theDate or SumMinutes is missing, ending the
                // whole parse through the outer catch.
                data.setDateString(weekday.getString("theDate"));

                double theValue = weekday.getDouble("SumMinutes");
                // Converts minutes to hours for the graph, so 90 minutes becomes 1.5 and 45
                // becomes 0.75.
                data.setValue((float) theValue / 60f);

                // The day label comes from the API's own date string, so it matches the label of
                // the slot being replaced.
                data.setFormattedString(DateManager.getShortDay(data.getDateString()));

                replaceGraphdata(gData, data);
            }

            equipmentDetails.setRuntimeGraph(gData);

            // StartStop is required in the same way as RuntimeMinutes; without it the alarms and
            // status fields below stay unset.
            JSONObject ssJson = detailJson.getJSONObject("StartStop");

            // A missing key becomes -1, which the start/stop panels hide.
            equipmentDetails.setStartStopToday(ssJson.optInt("today", -1));
            equipmentDetails.setStartStopWeek(ssJson.optInt("week", -1));
            equipmentDetails.setStartStopMonth(ssJson.optInt("month", -1));
            equipmentDetails.setStartStopYear(ssJson.optInt("year", -1));
            equipmentDetails.setStartStopTotal(ssJson.optInt("total", -1));

            // The alarm list is optional; present but null or absent both leave alarmHistories
            // null.
            if (!detailJson.isNull("LARM_HISTORY") && detailJson.has("LARM_HISTORY")) {
                ArrayList<AlarmHistory> ahArray = new ArrayList<>();
                JSONArray ahJson = detailJson.getJSONArray("LARM_HISTORY");

                for (int i = 0; i < ahJson.length(); i++) {
                    JSONObject ahData = ahJson.getJSONObject(i);

                    AlarmHistory alarmHistory = new AlarmHistory();
                    alarmHistory.setAlarmType(HelperClass.setNullableString(ahData, "alarm_type"));
                    alarmHistory.setAlarmReason(HelperClass.setNullableString(ahData, "alarm_reason"));
                    alarmHistory.setTimestamp(HelperClass.setNullableString(ahData, "timestamp"));
                    alarmHistory.setAcknowledged(HelperClass.setNullableString(ahData, "acknowledged"));

                    ahArray.add(alarmHistory);
                }
                equipmentDetails.setAlarmHistories(ahArray);
            }

            // These keys are read last, so any earlier exception leaves every status field null
            // and getStatus receives a null statusType.
            if (detailJson.has("status"))
                equipmentDetails.setStatus(HelperClass.setNullableString(detailJson, "status"));
            if (detailJson.has("status_label"))
                equipmentDetails.setStatusLabel(HelperClass.setNullableString(detailJson, "status_label"));
            if (detailJson.has("status_starttime"))
                equipmentDetails.setStatusTime(HelperClass.setNullableString(detailJson, "status_starttime"));
            if (detailJson.has("status_type"))
                equipmentDetails.setStatusType(HelperClass.setNullableString(detailJson, "status_type"));

        } catch (Exception e) {
            // Only the message is logged; the partly filled object is still returned below.
            Log.e("EXCEPTION", "E:" + e.getMessage());
        }

        // Runs whether or not parsing failed, so the returned object can always translate and
        // format its panels.
        equipmentDetails.setCtx(ctx);
        return equipmentDetails;
    }

    /**
     * Puts an API day into the slot of the same calendar day, comparing both dates after
     * truncating them to midnight in the default zone. The loop does not stop at the first match,
     * so every matching slot is replaced, and a day with no slot leaves the list unchanged.
     */
    public static void replaceGraphdata(ArrayList<GraphData> graphList, GraphData data) {
        for (int i = 0; i < graphList.size(); i++) {
            // Skips any slot whose date is the literal text "null", which could not be parsed as a
            // date.
            if (!graphList.get(i).getDateString().equals("null")) {
                // Joda's DateTime parses the ISO text and throws IllegalArgumentException on a
                // malformed date; from fillDetails that exception reaches its catch and ends the
                // parse.
                DateTime apiData = new DateTime(graphList.get(i).getDateString()).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                DateTime generatedData = new DateTime(data.getDateString()).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                // isEqual compares instants, so a slot at 00:00 and an API entry at 14:30 on the
                // same local day both truncate to the same midnight and match.
                if (apiData.isEqual(generatedData)) {
                    Log.e("TAG", "Dates are equal, set value!");
                    graphList.set(i, data);
                }
            }

        }
    }
}
