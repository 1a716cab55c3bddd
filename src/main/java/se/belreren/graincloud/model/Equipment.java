/*
 * Holds one piece of equipment's descriptive and runtime data and derives three display strings
 * from it. Each string depends on a category name passed in by the caller. For "Storage", the
 * strings are a translated type label, the volume and an empty subtext. For other categories, the
 * strings are a label, runtime hours and a start count, with "OtherEquipment" sharing the
 * translated type label. The runtime counters start at -1, meaning no value, and the display
 * methods render them as "-". Call setCtx before getSubtitleLabel or getBlueSubtext, because they
 * translate through TranslationManager with that context.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.TranslationManager;

public class Equipment extends Object
{
    private String id;
    private String name;
    private int volume;
    private String brand;
    private String model;
    private String ctrlsysname;
    private String submodel;
    private String type;
    private String subtype;
    private String motorModel;
    private String typeCode;
    private String subtypeCode;
    private String reseller;
    private String modelyear;
    private String orderdate;
    private String ordernumber;
    private String inopersincedate;
    /**
     * These counters start at -1 and keep it unless a setter runs. getBlueText and getBlueSubtext
     * show "-" for any negative value.
     */
    private int runtimeTotalMinutes   = -1;
    private int runtimeTotalHours     = -1;
    private int startStopTotal    = -1;


    private String plantRef;
    private String description;
    private double ratedPower;
    private double ratedCurrent;
    private int height;
    private int length;

    /**
     * Context for the translation lookups in the display methods; null until setCtx is called.
     */
    private Context ctx;

    public void setCtx(Context context)
    {
        this.ctx = context;
    }

    public Context getCtx()
    {
        return ctx;
    }

    public int getVolume()
    {
        return volume;
    }

    public void setVolume(int volume)
    {
        this.volume = volume;
    }
    public String getMotorModel() {
        return motorModel;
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    public String getReseller() {
        return reseller;
    }

    public void setReseller(String reseller) {
        this.reseller = reseller;
    }

    public String getModelyear() {
        return modelyear;
    }

    public void setModelyear(String modelyear) {
        this.modelyear = modelyear;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }

    public String getInopersincedate() {
        return inopersincedate;
    }

    public void setInopersincedate(String inopersincedate) {
        this.inopersincedate = inopersincedate;
    }

    public int getRuntimeTotalMinutes() {
        return runtimeTotalMinutes;
    }

    public void setRuntimeTotalMinutes(int runtimeTotalMinutes) {
        this.runtimeTotalMinutes = runtimeTotalMinutes;
    }

    public int getRuntimeTotalHours() {
        return runtimeTotalHours;
    }

    public void setRuntimeTotalHours(int runtimeTotalHours) {
        this.runtimeTotalHours = runtimeTotalHours;
    }

    public int getStartStopTotal() {
        return startStopTotal;
    }

    public void setStartStopTotal(int startStopTotal) {
        this.startStopTotal = startStopTotal;
    }

    /**
     * These string getters go through HelperClass.checkEmptyString. typeCode, subtypeCode and the
     * others above return the raw field.
     */
    public String getCtrlsysname()
    {
        return HelperClass.checkEmptyString(ctrlsysname);
    }

    public void setCtrlsysname(String ctrlsysname)
    {
        this.ctrlsysname = ctrlsysname;
    }

    public String getSubmodel()
    {
        return HelperClass.checkEmptyString(submodel);
    }

    public void setSubmodel(String submodel)
    {
        this.submodel = submodel;
    }

    public String getType()
    {
        return HelperClass.checkEmptyString(type);
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getSubtype()
    {
        return HelperClass.checkEmptyString(subtype);
    }

    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }

    public String getBrand()
    {
        return HelperClass.checkEmptyString(brand);
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public String getModel()
    {
        return HelperClass.checkEmptyString(model);
    }

    public void setModel(String model)
    {
        this.model = model;
    }


    public String getPlantRef()
    {
        return HelperClass.checkEmptyString(plantRef);
    }

    public void setPlantRef(String plantRef)
    {
        this.plantRef = plantRef;
    }

    public String getId()
    {
        return HelperClass.checkEmptyString(id);
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return HelperClass.checkEmptyString(name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * category must not be null, since equals is called on it. "Storage" and "OtherEquipment" get
     * a translated type or subtype label. Any other category gets the model, followed by " - " and
     * the submodel.
     */
    public String getSubtitleLabel(String category)
    {
        if (category.equals("Storage") || category.equals("OtherEquipment")) {
            String texts;
            // Falls back to typeCode when subtypeCode is empty or is the literal text "null".
            // getSubtypeCode returns the raw field, so subtypeCode must be non-null here.
            if (getSubtypeCode().equals("null") || getSubtypeCode().isEmpty())
                texts = TranslationManager.getTranslation(getCtx(), this.getTypeCode());
            else
                texts = TranslationManager.getTranslation(getCtx(), this.getSubtypeCode());

            return texts;
        }
        else {
            // For a model "X" and submodel "Y", the result is "X - Y". The separator is added only
            // when the submodel is non-null.
            String name = getModel() != null ? getModel() : "";
            String model = getSubmodel() != null ? " - " + getSubmodel() : "";
            return name + model;
        }
    }

    /**
     * For storage, a volume of 120 gives "120 m3"; volume is not checked for negatives. For other
     * categories, 350 runtime hours gives "350 h", and the initial -1 gives "-".
     */
    public String getBlueText(String category)
    {
        // Show volume for storage, runtime for other equipment
        if (category.equals("Storage"))
        {
            return getVolume() + " m3";
        } else {
            // Make sure we dont show negative numbers
            if (getRuntimeTotalHours() < 0)
                return "-";
            else
                return getRuntimeTotalHours() + " h";
        }
    }

    /**
     * For other categories, a count of 42 gives "42" followed by a space and the translated
     * "equipment_starts" label.
     */
    public String getBlueSubtext(String category)
    {
        // Nothing for storage, start count for other equipment
        if (category.equals("Storage"))
        {
            return "";
        } else {
            // Make sure we dont show negative numbers
            if (getStartStopTotal() < 0)
                return "-";
            else
                return getStartStopTotal() + " " + TranslationManager.getTranslation(getCtx(),"equipment_starts");
        }
    }

}
