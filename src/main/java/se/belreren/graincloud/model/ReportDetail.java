/*
 * Turns JSON objects into ReportDetail instances and builds translated, styled label/value text
 * from them. Two sheet layouts are parsed into a tree of Section, Card and Content objects:
 * fillReportDetailsSheet handles the simpler one, and fillReportDetailsSheetNew also reads section
 * actions, chart series with measurements, 2x2 content and bin extra info. fillReportDetail
 * instead copies a flat drying report into string fields and stores the Android Context. The panel
 * methods read those fields and that Context, translate label keys through TranslationManager, and
 * pass parallel label and value lists to SpannableManager.addAndStyleText. So fillReportDetail, or
 * setContext plus the setters, must run before any panel method. Each parser returns a new object
 * even for null input or a JSONException, which is only printed.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.SpannableManager;
import se.belreren.graincloud.TranslationManager;

/**
 * Contains sections with information for presentation
 */
public class ReportDetail {

    /**
     * Raw values of the flat drying report, copied as strings by fillReportDetail from JSON keys
     * of the same names. Numbers stay text until a panel method parses them or appends a unit
     * suffix.
     */
    private String ID;
    private String DryingProcessType;
    private String BatchNo;
    private String DrierName;
    private String Status;
    private String DryingMode;
    private String StartTime;
    /**
     * Unlike StartTime and StopTime, its getter returns this value unformatted, and no panel
     * method in this class reads it.
     */
    private String DryingStopTime;
    private String StopTime;
    /**
     * Whole minutes as text. panelDryingGeneralLeft parses it with Integer.parseInt, so it must
     * hold an integer whenever that panel is built.
     */
    private String DryingTimeMinutes;
    private String CoolingTimeMinutes;
    private String WetAirTemp_C_MIN;
    private String WetAirTemp_C_DRYING_FINAL;
    private String WetAirTemp_C_FINAL;
    private String HotAirTemp_C_MAX;
    private String WeightCurr_kg_INITIAL;
    private String WeightCurr_kg_FINAL;
    private String WaterCurr_percent_FINAL;
    private String WaterContentSP_percent;
    private String Crop;
    private String Species;
    private String Field;
    private String Owner;
    private String Signature;
    /**
     * Icon name taken from the top-level "Icon" key by both sheet parsers.
     */
    private String icon;
    private String Action;
    private String unit;
    private ExtraInfo extraInfo;

    /**
     * Used by every panel method to look up translated labels. Only fillReportDetail or setContext
     * assigns it, so reports built by the sheet parsers carry no context.
     */
    private Context context;

    /**
     * Heading texts copied from "Title" and "Subtitle" by both sheet parsers.
     */
    private String title;
    private String subtitle;

    private String leftText;
    private String rightText;
    private String topRightText;

    /**
     * Holders for built panel text. The panel methods return a new Spannable and do not write it
     * here, so a caller that wants it kept must use the setters.
     */
    private Spannable leftPanel;
    private Spannable rightPanel;
    /**
     * Report-level series. The sheet parsers attach parsed series to each Content, never to this
     * field.
     */
    private ArrayList<Series> series;
    private String sectionType;
    /**
     * Filled from "Image" only by fillReportDetailsSheetNew; the older sheet parser leaves it
     * unset.
     */
    private String image;


    /**
     * Ordered sections built by the sheet parsers. It stays unset when parsing fails before the
     * final setSections call, so callers must cope with a report that has no section list.
     */
    private ArrayList<Section> sections;


    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The parsers in this class attach ExtraInfo to cards, not to the report itself.
     */
    public ExtraInfo getExraInfo() {
        return extraInfo;
    }

    public void setExraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ArrayList<Series> getSeries() {
        return series;
    }

    public void setSeries(ArrayList<Series> series) {
        this.series = series;
    }

    public Spannable getLeftPanel() {
        return leftPanel;
    }

    public void setLeftPanel(Spannable leftPanel) {
        this.leftPanel = leftPanel;
    }

    public Spannable getRightPanel() {
        return rightPanel;
    }

    public void setRightPanel(Spannable rightPanel) {
        this.rightPanel = rightPanel;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDryingProcessType() {
        return DryingProcessType;
    }

    public void setDryingProcessType(String dryingProcessType) {
        DryingProcessType = dryingProcessType;
    }

    public String getBatchNo() {
        return BatchNo;
    }

    public void setBatchNo(String batchNo) {
        BatchNo = batchNo;
    }

    public String getDrierName() {
        return DrierName;
    }

    public void setDrierName(String drierName) {
        DrierName = drierName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDryingMode() {
        return DryingMode;
    }

    public void setDryingMode(String dryingMode) {
        DryingMode = dryingMode;
    }

    /**
     * Formats the stored raw time through DateManager.getTimeIso on every call, so it does not
     * return what setStartTime stored. The panel code tests this formatted result, not the raw
     * field.
     */
    public String getStartTime() {
        return DateManager.getTimeIso(StartTime);
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getDryingStopTime() {
        return DryingStopTime;
    }

    public void setDryingStopTime(String dryingStopTime) {
        DryingStopTime = dryingStopTime;
    }

    /**
     * Formatted on each call like getStartTime; setStopTime keeps the raw text.
     */
    public String getStopTime() {
        return DateManager.getTimeIso(StopTime);
    }

    public void setStopTime(String stopTime) {
        StopTime = stopTime;
    }

    public String getDryingTimeMinutes() {
        return DryingTimeMinutes;
    }

    public void setDryingTimeMinutes(String dryingTimeMinutes) {
        DryingTimeMinutes = dryingTimeMinutes;
    }

    public String getCoolingTimeMinutes() {
        return CoolingTimeMinutes;
    }

    public void setCoolingTimeMinutes(String coolingTimeMinutes) {
        CoolingTimeMinutes = coolingTimeMinutes;
    }

    public String getWetAirTemp_C_MIN() {
        return WetAirTemp_C_MIN;
    }

    public void setWetAirTemp_C_MIN(String wetAirTemp_C_MIN) {
        WetAirTemp_C_MIN = wetAirTemp_C_MIN;
    }

    public String getWetAirTemp_C_DRYING_FINAL() {
        return WetAirTemp_C_DRYING_FINAL;
    }

    public void setWetAirTemp_C_DRYING_FINAL(String wetAirTemp_C_DRYING_FINAL) {
        WetAirTemp_C_DRYING_FINAL = wetAirTemp_C_DRYING_FINAL;
    }

    public String getWetAirTemp_C_FINAL() {
        return WetAirTemp_C_FINAL;
    }

    public void setWetAirTemp_C_FINAL(String wetAirTemp_C_FINAL) {
        WetAirTemp_C_FINAL = wetAirTemp_C_FINAL;
    }

    public String getHotAirTemp_C_MAX() {
        return HotAirTemp_C_MAX;
    }

    public void setHotAirTemp_C_MAX(String hotAirTemp_C_MAX) {
        HotAirTemp_C_MAX = hotAirTemp_C_MAX;
    }

    public String getWeightCurr_kg_INITIAL() {
        return WeightCurr_kg_INITIAL;
    }

    public void setWeightCurr_kg_INITIAL(String weightCurr_kg_INITIAL) {
        WeightCurr_kg_INITIAL = weightCurr_kg_INITIAL;
    }

    public String getWeightCurr_kg_FINAL() {
        return WeightCurr_kg_FINAL;
    }

    public void setWeightCurr_kg_FINAL(String weightCurr_kg_FINAL) {
        WeightCurr_kg_FINAL = weightCurr_kg_FINAL;
    }

    public String getWaterCurr_percent_FINAL() {
        return WaterCurr_percent_FINAL;
    }

    public void setWaterCurr_percent_FINAL(String waterCurr_percent_FINAL) {
        WaterCurr_percent_FINAL = waterCurr_percent_FINAL;
    }

    public String getWaterContentSP_percent() {
        return WaterContentSP_percent;
    }

    public void setWaterContentSP_percent(String waterContentSP_percent) {
        WaterContentSP_percent = waterContentSP_percent;
    }

    public String getCrop() {
        return Crop;
    }

    public void setCrop(String crop) {
        Crop = crop;
    }

    public String getSpecies() {
        return Species;
    }

    public void setSpecies(String species) {
        Species = species;
    }

    public String getField() {
        return Field;
    }

    public void setField(String field) {
        Field = field;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getTopRightText() {
        return topRightText;
    }

    public void setTopRightText(String topRightText) {
        this.topRightText = topRightText;
    }

    /**
     * Builds a report from the older sheet layout: Id, Title, Subtitle, Icon and a Sections array
     * whose items hold Cards. Each card has an optional Header object and a "Content" array of
     * header/content/type entries. A null argument yields an empty report. "Id", "Sections", each
     * "Cards" array and each card's "Content" array are read with throwing getters. A missing one
     * raises a JSONException, which is printed; the report then keeps only the fields set before
     * the failure and gets no sections, since setSections runs last.
     */
    public static ReportDetail fillReportDetailsSheet(JSONObject newReportDetailsSheet) {
        ReportDetail reportDetail = new ReportDetail();
        if (newReportDetailsSheet != null) {
            try {
                reportDetail.setID(newReportDetailsSheet.getString("Id"));
                reportDetail.setTitle(HelperClass.setNullableString(newReportDetailsSheet, "Title"));
                reportDetail.setSubtitle(HelperClass.setNullableString(newReportDetailsSheet, "Subtitle"));
                reportDetail.setIcon(HelperClass.setNullableString(newReportDetailsSheet, "Icon"));

                // Built locally and attached only after every section has been read, so a failure
                // in any card drops all sections instead of leaving a partial list.
                ArrayList<Section> sections = new ArrayList<Section>();
                JSONArray jsonarray = newReportDetailsSheet.getJSONArray("Sections");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Section section = new Section();
                    section.setHeader(HelperClass.setNullableString(jsonobject, "Header"));

                    ArrayList<Card> cards = new ArrayList<Card>();
                    JSONArray cardArray = jsonobject.getJSONArray("Cards");
                    for (int j = 0; j < cardArray.length(); j++) {
                        Card card = new Card();
                        JSONObject cardObject = cardArray.getJSONObject(j);
                        // isNull is true both for an absent key and for JSON null, so either case
                        // leaves the card without a header. A present header must be an object, or
                        // getJSONObject throws.
                        if (!cardObject.isNull("Header")) {
                            Content cardHeader = new Content();
                            JSONObject jsonObjectCardHeader = cardObject.getJSONObject("Header");
                            cardHeader.setHeader(HelperClass.setNullableString(jsonObjectCardHeader, "Header"));
                            cardHeader.setContent(HelperClass.setNullableString(jsonObjectCardHeader, "Content"));
                            cardHeader.setType(HelperClass.setNullableString(jsonObjectCardHeader, "Type"));
                            card.setHeader(cardHeader);
                        }
                        card.setIcon(HelperClass.setNullableString(cardObject, "Icon"));

                        ArrayList<Content> contents = new ArrayList<Content>();
                        JSONArray cardContentsArray = cardObject.getJSONArray("Content");
                        for (int k = 0; k < cardContentsArray.length(); k++) {

                            JSONObject composedContentsObject = cardContentsArray.getJSONObject(k);

                            if(composedContentsObject!=null){
                                Content content = new Content();
                                content.setHeader(HelperClass.setNullableString(composedContentsObject,"Header"));
                                content.setContent(HelperClass.setNullableString(composedContentsObject,"Content"));
                                content.setType(HelperClass.setNullableString(composedContentsObject,"Type"));

                                contents.add(content);
                                // The same list is set again after each add, so the card ends up
                                // holding the full list. A card whose Content array is empty never
                                // has setContent called at all.
                                card.setContent(contents);

                            }

                        }
                        cards.add(card);
                    }
                    section.setCards(cards);
                    sections.add(section);
                }
                reportDetail.setSections(sections);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return reportDetail;
    }

    /**
     * Builds a report from the newer sheet layout, which adds a top-level Image, optional Action
     * lists per section, a card Type, chart and 2x2 content kinds, and bin ExtraInfo. Failures
     * follow the same rule as fillReportDetailsSheet: any JSONException is printed, and the report
     * is returned without sections because setSections runs last.
     */
    public static ReportDetail fillReportDetailsSheetNew(JSONObject jsonObject) {
        ReportDetail reportDetail = new ReportDetail();
        if (jsonObject != null) {
            try {
                reportDetail.setID(jsonObject.getString("Id"));
                reportDetail.setTitle(HelperClass.setNullableString(jsonObject, "Title"));
                reportDetail.setSubtitle(HelperClass.setNullableString(jsonObject, "Subtitle"));
                reportDetail.setIcon(HelperClass.setNullableString(jsonObject, "Icon"));
                reportDetail.setImage(HelperClass.setNullableString(jsonObject, "Image"));

                ArrayList<Section> sections = new ArrayList<Section>();
                JSONArray jsonarray = jsonObject.getJSONArray("Sections");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject sectionsJsonobject = jsonarray.getJSONObject(i);
                    Section section = new Section();
                    section.setHeader(HelperClass.setNullableString(sectionsJsonobject, "Header"));

                    // Actions are optional. When "Action" is absent or JSON null, setActions is
                    // never called and the section keeps whatever default Section gives it.
                    ArrayList<se.belreren.graincloud.model.Action> actions = new ArrayList<se.belreren.graincloud.model.Action>();
                    if (!sectionsJsonobject.isNull("Action")) {
                        JSONArray cardArray = sectionsJsonobject.getJSONArray("Action");
                        for (int j = 0; j < cardArray.length(); j++) {
                            se.belreren.graincloud.model.Action singleAction = new se.belreren.graincloud.model.Action();
                            JSONObject actionObject = cardArray.getJSONObject(j);
                            singleAction.setType(HelperClass.setNullableString(actionObject, "Type"));
                            singleAction.setName(HelperClass.setNullableString(actionObject, "Name"));
                            actions.add(singleAction);
                        }
                        section.setActions(actions);
                    }

                    ArrayList<Card> cards = new ArrayList<Card>();
                    // Cards is required for every section; its absence throws and ends the whole
                    // parse.
                    JSONArray cardArray = sectionsJsonobject.getJSONArray("Cards");
                    for (int j = 0; j < cardArray.length(); j++) {
                        JSONObject cardObject = cardArray.getJSONObject(j);
                        Card card = new Card();
                        if (!cardObject.isNull("Header")) {
                            Content cardHeader = new Content();
                            JSONObject jsonObjectCardHeader = cardObject.getJSONObject("Header");
                            cardHeader.setHeader(HelperClass.setNullableString(jsonObjectCardHeader, "Header"));
                            cardHeader.setContent(HelperClass.setNullableString(jsonObjectCardHeader, "Content"));
                            cardHeader.setType(HelperClass.setNullableString(jsonObjectCardHeader, "Type"));
                            card.setHeader(cardHeader);
                        }
                        card.setIcon(HelperClass.setNullableString(cardObject, "Icon"));
                        // Kept in a local as well because the bin check after the content branches
                        // needs it.
                        String cardType = HelperClass.setNullableString(cardObject, "Type");
                        card.setType(cardType);

                        // A card's items come from "Contents" when that key is present and
                        // non-null, otherwise from "Content". A card with neither array is added
                        // to the list only if the bin check below adds it.
                        if (cardObject.has("Contents") && !cardObject.isNull("Contents")) {
                            ArrayList<Content> contents = new ArrayList<Content>();
                            JSONArray cardContentsArray = cardObject.getJSONArray("Contents");
                            for (int k = 0; k < cardContentsArray.length(); k++) {
                                JSONObject composedContentsObject = cardContentsArray.getJSONObject(k);
                                if (composedContentsObject != null) {
                                    Content content = new Content();
                                    JSONObject composedContentObject = null;

                                    // The item Type chooses the parse. Any type containing CHART,
                                    // ignoring case, is read as a chart (for example "lineChart"
                                    // upper-cases to "LINECHART"). Any type containing 2x2 is read
                                    // as a corner layout. Everything else is read as plain text.
                                    String composedContentType = HelperClass.setNullableString(composedContentsObject, "Type");
                                    if (composedContentType != null && composedContentType.toUpperCase().contains("CHART")) {
                                        // Without an inner Content object, composedContentObject
                                        // stays null and the series block below is skipped.
                                        if (composedContentsObject.has("Content"))
                                            composedContentObject = composedContentsObject.getJSONObject("Content");
                                        content.setUnit(HelperClass.setNullableString(composedContentObject, "UNIT"));

                                        if (composedContentObject != null && composedContentObject.has("series")) {
                                            JSONArray composedContentSeriesArray = composedContentObject.getJSONArray("series");
                                            ArrayList<Series> innerSeries = new ArrayList<Series>();
                                            for (int l = 0; l < composedContentSeriesArray.length(); l++) {
                                                JSONObject singleComposedSeriesObject = composedContentSeriesArray.getJSONObject(l);
                                                Series series = new Series();

                                                // thickness is only set when the key exists, so an
                                                // absent key keeps the Series default.
                                                if (singleComposedSeriesObject.has("thickness")) {
                                                    series.setThickness(HelperClass.setNullableString(singleComposedSeriesObject, "thickness"));
                                                }
                                                series.setName(HelperClass.setNullableString(singleComposedSeriesObject, "name"));
                                                String typeValue = HelperClass.setNullableString(singleComposedSeriesObject, "type");
                                                series.setType(typeValue);
                                                series.setColor(HelperClass.setNullableString(singleComposedSeriesObject, "color"));
                                                String xaxisdatatypeValue = HelperClass.setNullableString(singleComposedSeriesObject, "xaxisdatatype");
                                                series.setXaxisdatatype(xaxisdatatypeValue);
                                                String xaxisformatValue = HelperClass.setNullableString(singleComposedSeriesObject, "xaxisformat");
                                                series.setXaxisformat(xaxisformatValue);
                                                series.setYaxisdatatype(HelperClass.setNullableString(singleComposedSeriesObject, "yaxisdatatype"));
                                                series.setYaxisformat(HelperClass.setNullableString(singleComposedSeriesObject, "yaxisformat"));

                                                ArrayList<GraphData> singleSeriesMeasurements = new ArrayList<GraphData>();
                                                // Each series must carry a measurements array;
                                                // getJSONArray throws otherwise.
                                                JSONArray singleComposedSeriesMeasurementArray = singleComposedSeriesObject.getJSONArray("measurements");
                                                for (int x = 0; x < singleComposedSeriesMeasurementArray.length(); x++) {
                                                    JSONObject singleSerieMeasurementObject = singleComposedSeriesMeasurementArray.getJSONObject(x);
                                                    GraphData singleMeasurement = new GraphData();
                                                    // Two measurement shapes are accepted: objects with
                                                    // a theDate key plus a measurement value, and x/y
                                                    // objects when the series x-axis data type is
                                                    // datetime. An object that matches neither shape is
                                                    // skipped without error.
                                                    boolean contentHasDateVariable = singleSerieMeasurementObject.has("theDate");
                                                    if (contentHasDateVariable) {
                                                        String theDate = singleSerieMeasurementObject.getString("theDate");
                                                        // For a series of type SETPOINT, in any case, each
                                                        // point keeps only its value and an empty label,
                                                        // whatever theDate holds. For other series, a JSON
                                                        // null or the text "null" in theDate drops the
                                                        // point, because the inner if adds nothing.
                                                        if (singleSerieMeasurementObject.isNull("theDate") || theDate.equals("null") || (typeValue != null && typeValue.toUpperCase().equals("SETPOINT"))) {
                                                            if (typeValue != null && typeValue.toUpperCase().equals("SETPOINT")) {
                                                                singleMeasurement.setFormattedString("");
                                                                // optDouble falls back to -1.0 when the key is
                                                                // missing or not numeric, so a missing reading plots
                                                                // as -1 instead of aborting the parse.
                                                                double measurement = singleSerieMeasurementObject.optDouble("measurement", -1.0);
                                                                singleMeasurement.setValue((float) measurement);
                                                                singleSeriesMeasurements.add(singleMeasurement);
                                                            }
                                                        } else {
                                                            singleMeasurement.setDateString(theDate);
                                                            singleMeasurement.setDateTime(DateManager.parseDatetime(theDate));
                                                            double measurement = singleSerieMeasurementObject.optDouble("measurement", -1.0);
                                                            singleMeasurement.setValue((float) measurement);
                                                            // Dated points are labelled with
                                                            // DateManager.getHourIso applied to the raw date
                                                            // string.
                                                            singleMeasurement.setFormattedString(DateManager.getHourIso(singleMeasurement.getDateString()));
                                                            singleSeriesMeasurements.add(singleMeasurement);
                                                        }
                                                    } else if (xaxisdatatypeValue != null && xaxisdatatypeValue.toLowerCase().equals("datetime")) {
                                                        String x1 = singleSerieMeasurementObject.getString("x");
                                                        singleMeasurement.setDateString(x1);
                                                        singleMeasurement.setDateTime(DateManager.parseDatetime(x1));
                                                        double y = singleSerieMeasurementObject.optDouble("y", -1.0);
                                                        singleMeasurement.setValue((float) y);
                                                        singleMeasurement.setColor(HelperClass.setNullableString(singleSerieMeasurementObject, "color"));
                                                        // Only the exact format string yyyy-MM-dd selects
                                                        // date labels through getDateIso. Any other or
                                                        // missing format falls to hour labels through
                                                        // getHourIso.
                                                        if (xaxisformatValue!=null &&  xaxisformatValue.equals("yyyy-MM-dd")){
                                                            singleMeasurement.setFormattedString(DateManager.getDateIso(singleMeasurement.getDateString()));
                                                        } else {
                                                            singleMeasurement.setFormattedString(DateManager.getHourIso(singleMeasurement.getDateString()));
                                                        }

                                                        singleSeriesMeasurements.add(singleMeasurement);
                                                    }
                                                }
                                                series.setMeasurements(singleSeriesMeasurements);
                                                innerSeries.add(series);
                                            }
                                            content.setSeries(innerSeries);
                                        }
                                    } else  if (composedContentType != null && composedContentType.toLowerCase().contains("2x2")) {
                                        if (composedContentsObject.has("Content")) {
                                            composedContentObject = composedContentsObject.getJSONObject("Content");
                                        }
                                        content.setIcon(HelperClass.setNullableString(composedContentObject, "Icon"));
                                        content.setLabelTopLeft(HelperClass.setNullableString(composedContentObject, "LabelTopLeft"));
                                        content.setLabelBotLeft(HelperClass.setNullableString(composedContentObject, "LabelBotLeft"));
                                        content.setLabelTopRight(HelperClass.setNullableString(composedContentObject, "LabelTopRight"));
                                        content.setLabelBotRight(HelperClass.setNullableString(composedContentObject, "LabelBotRight"));
                                        content.setAction(HelperClass.setNullableString(composedContentObject, "Action"));
                                    } else {
                                        // Any other type keeps Content as a plain string read from
                                        // the item itself.
                                        content.setContent(HelperClass.setNullableString(composedContentsObject, "Content"));
                                    }
                                    // Header and Type are read for every kind, after the
                                    // kind-specific fields.
                                    content.setHeader(HelperClass.setNullableString(composedContentsObject, "Header"));
                                    content.setType(HelperClass.setNullableString(composedContentsObject, "Type"));
                                    contents.add(content);
                                    card.setContent(contents);
                                }
                            }
                            // Added once, after all its items are read, even when the Contents
                            // array is empty.
                            cards.add(card);
                        } else if (cardObject.has("Content") && !cardObject.isNull("Content")) {
                            ArrayList<Content> contents = new ArrayList<Content>();
                            JSONArray contentArray = cardObject.getJSONArray("Content");
                            for (int k = 0; k < contentArray.length(); k++) {
                                JSONObject contentObject = contentArray.getJSONObject(k);
                                if (contentObject != null) {
                                    Content content = new Content();
                                    JSONObject chartContent = null;

                                    String contentType = HelperClass.setNullableString(contentObject, "Type");
                                    if (contentType != null && contentType.toUpperCase().contains("CHART")) {
                                        // In this branch the inner Content object is required.
                                        // getJSONObject throws when it is missing, which drops
                                        // every section of the report.
                                        chartContent = contentObject.getJSONObject("Content");
                                        content.setUnit(HelperClass.setNullableString(chartContent, "UNIT"));

                                        // Series and measurements are read by the same rules as in
                                        // the Contents branch above.
                                        if (chartContent != null && chartContent.has("series")) {
                                            JSONArray newReportDetailsSheetSeries = chartContent.getJSONArray("series");
                                            ArrayList<Series> innerSeries = new ArrayList<Series>();
                                            for (int l = 0; l < newReportDetailsSheetSeries.length(); l++) {
                                                JSONObject seriesObject = newReportDetailsSheetSeries.getJSONObject(l);
                                                Series series = new Series();

                                                if (seriesObject.has("thickness")) {
                                                    series.setThickness(HelperClass.setNullableString(seriesObject, "thickness"));
                                                }
                                                series.setName(HelperClass.setNullableString(seriesObject, "name"));
                                                String typeValue = HelperClass.setNullableString(seriesObject, "type");
                                                series.setType(typeValue);
                                                series.setColor(HelperClass.setNullableString(seriesObject, "color"));
                                                String xaxisdatatypeValue = HelperClass.setNullableString(seriesObject, "xaxisdatatype");
                                                series.setXaxisdatatype(xaxisdatatypeValue);
                                                String xaxisformatValue = HelperClass.setNullableString(seriesObject, "xaxisformat");
                                                series.setXaxisformat(xaxisformatValue);
                                                series.setYaxisdatatype(HelperClass.setNullableString(seriesObject, "yaxisdatatype"));
                                                series.setYaxisformat(HelperClass.setNullableString(seriesObject, "yaxisformat"));

                                                ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
                                                JSONArray seriesArray = seriesObject.getJSONArray("measurements");
                                                for (int x = 0; x < seriesArray.length(); x++) {
                                                    JSONObject seriesGraphDataObject = seriesArray.getJSONObject(x);
                                                    GraphData graphData = new GraphData();
                                                    boolean contentHasDateVariable = seriesGraphDataObject.has("theDate");
                                                    if (contentHasDateVariable) {
                                                        String theDate = seriesGraphDataObject.getString("theDate");
                                                        if (seriesGraphDataObject.isNull("theDate") || theDate.equals("null") || (typeValue != null && typeValue.toUpperCase().equals("SETPOINT"))) {
                                                            if (typeValue != null && typeValue.toUpperCase().equals("SETPOINT")) {
                                                                graphData.setFormattedString("");
                                                                double measurement = seriesGraphDataObject.optDouble("measurement", -1.0);
                                                                graphData.setValue((float) measurement);
                                                                graphDatas.add(graphData);
                                                            }
                                                        } else {
                                                            graphData.setDateString(theDate);
                                                            graphData.setDateTime(DateManager.parseDatetime(theDate));
                                                            double measurement = seriesGraphDataObject.optDouble("measurement", -1.0);
                                                            graphData.setValue((float) measurement);
                                                            graphData.setFormattedString(DateManager.getHourIso(graphData.getDateString()));
                                                            graphDatas.add(graphData);
                                                        }
                                                    } else if (xaxisdatatypeValue != null && xaxisdatatypeValue.toLowerCase().equals("datetime")) {
                                                        String x1 = seriesGraphDataObject.getString("x");
                                                        graphData.setDateString(x1);
                                                        graphData.setDateTime(DateManager.parseDatetime(x1));
                                                        double y = seriesGraphDataObject.optDouble("y", -1.0);
                                                        graphData.setValue((float) y);
                                                        graphData.setColor(HelperClass.setNullableString(seriesGraphDataObject, "color"));
                                                        if (xaxisformatValue!=null &&  xaxisformatValue.equals("yyyy-MM-dd")){
                                                            graphData.setFormattedString(DateManager.getDateIso(graphData.getDateString()));
                                                        } else {
                                                            graphData.setFormattedString(DateManager.getHourIso(graphData.getDateString()));
                                                        }
                                                        graphDatas.add(graphData);
                                                    }
                                                }
                                                series.setMeasurements(graphDatas);
                                                innerSeries.add(series);
                                            }
                                            content.setSeries(innerSeries);
                                        }
                                    } else {
                                        content.setContent(HelperClass.setNullableString(contentObject, "Content"));
                                    }
                                    content.setHeader(HelperClass.setNullableString(contentObject, "Header"));
                                    content.setType(HelperClass.setNullableString(contentObject, "Type"));
                                    contents.add(content);
                                    card.setContent(contents);
                                }
                            }
                            cards.add(card);
                        }

                        // Cards whose Type contains BIN, ignoring case, and that carry a non-null
                        // ExtraInfo get a BinOverview built from it and wrapped in an ExtraInfo.
                        // This check runs after the content branches, so it also covers bin cards
                        // that have neither Contents nor Content.
                        if (!cardObject.isNull("ExtraInfo") && cardType != null && cardType.toUpperCase().contains("BIN")) {
                            JSONObject extraInfoObject = cardObject.getJSONObject("ExtraInfo");
                            if (extraInfoObject != null) {
                                BinOverview binOverview = BinOverview.fillSingleBinOverview(extraInfoObject);
                                ExtraInfo singleExtraInfo = new ExtraInfo();
                                singleExtraInfo.setBinOverview(binOverview);
                                card.setExraInfo(singleExtraInfo);
                            }
                            // ArrayList.contains uses Card.equals. This check stops a card already
                            // added by a content branch from being listed twice, and still adds a
                            // bin card that had no content arrays.
                            if (!cards.contains(card)) cards.add(card);
                        }

                    }
                    section.setCards(cards);
                    sections.add(section);
                }
                reportDetail.setSections(sections);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return reportDetail;
    }


    /**
     * Reads the flat drying report. Its id key is "ID", not the "Id" used by the sheet layouts.
     * Every other field goes through HelperClass.setNullableString. The context is stored last, so
     * if anything before it throws, the report comes back without a context, and the panel methods
     * then have none to translate with.
     */
    public static ReportDetail fillReportDetail(JSONObject jsonObject, Context context) {
        ReportDetail reportDetail = new ReportDetail();
        if (jsonObject != null) {
            try {
                reportDetail.setID(jsonObject.getString("ID"));
                reportDetail.setDryingProcessType(HelperClass.setNullableString(jsonObject, "DryingProcessType"));
                reportDetail.setBatchNo(HelperClass.setNullableString(jsonObject, "BatchNo"));
                reportDetail.setDrierName(HelperClass.setNullableString(jsonObject, "DrierName"));
                reportDetail.setStatus(HelperClass.setNullableString(jsonObject, "Status"));
                reportDetail.setDryingMode(HelperClass.setNullableString(jsonObject, "DryingMode"));
                reportDetail.setStartTime(HelperClass.setNullableString(jsonObject, "StartTime"));
                reportDetail.setDryingStopTime(HelperClass.setNullableString(jsonObject, "DryingStopTime"));
                reportDetail.setStopTime(HelperClass.setNullableString(jsonObject, "StopTime"));
                reportDetail.setDryingTimeMinutes(HelperClass.setNullableString(jsonObject, "DryingTimeMinutes"));
                reportDetail.setCoolingTimeMinutes(HelperClass.setNullableString(jsonObject, "CoolingTimeMinutes"));
                reportDetail.setWetAirTemp_C_MIN(HelperClass.setNullableString(jsonObject, "WetAirTemp_C_MIN"));
                reportDetail.setWetAirTemp_C_DRYING_FINAL(HelperClass.setNullableString(jsonObject, "WetAirTemp_C_DRYING_FINAL"));
                reportDetail.setWetAirTemp_C_FINAL(HelperClass.setNullableString(jsonObject, "WetAirTemp_C_FINAL"));
                reportDetail.setHotAirTemp_C_MAX(HelperClass.setNullableString(jsonObject, "HotAirTemp_C_MAX"));
                reportDetail.setWeightCurr_kg_INITIAL(HelperClass.setNullableString(jsonObject, "WeightCurr_kg_INITIAL"));
                reportDetail.setWeightCurr_kg_FINAL(HelperClass.setNullableString(jsonObject, "WeightCurr_kg_FINAL"));
                reportDetail.setWaterCurr_percent_FINAL(HelperClass.setNullableString(jsonObject, "WaterCurr_percent_FINAL"));
                reportDetail.setWaterContentSP_percent(HelperClass.setNullableString(jsonObject, "WaterContentSP_percent"));
                reportDetail.setCrop(HelperClass.setNullableString(jsonObject, "Crop"));
                reportDetail.setSpecies(HelperClass.setNullableString(jsonObject, "Species"));
                reportDetail.setField(HelperClass.setNullableString(jsonObject, "Field"));
                reportDetail.setOwner(HelperClass.setNullableString(jsonObject, "Owner"));
                reportDetail.setSignature(HelperClass.setNullableString(jsonObject, "Signature"));
                reportDetail.setContext(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reportDetail;
    }

    /**
     * Left drying panel, built from drying time and start time. labels and values grow in step,
     * one entry each per field present, so index i of one always matches index i of the other when
     * handed to SpannableManager.addAndStyleText. A report with neither field passes two empty
     * lists.
     */
    public Spannable panelDryingGeneralLeft() {
        String dryingTimeMinutesLabel;
        String dryingTimeMinutesValue;
        String startTimeLabel;
        String startTimeValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Only this field is also checked for emptiness, because it is parsed as an int. Text such
        // as "12.5" makes Integer.parseInt throw NumberFormatException, which this method does not
        // catch.
        if (getDryingTimeMinutes() != null && !getDryingTimeMinutes().isEmpty()) {
            dryingTimeMinutesLabel = TranslationManager.getTranslation(getContext(), "DryingTimeMinutes").toUpperCase();
            labels.add(dryingTimeMinutesLabel);
            int dryingTimeMinutes = Integer.parseInt(getDryingTimeMinutes());
            // dryingTimeMinutes / 60 is integer division and truncates before Math.round sees it.
            // So 150 minutes passes 2 as the hours argument and 119 passes 1, while the full
            // minute count is passed as the second argument.
            dryingTimeMinutesValue = DateManager.parseIntoHoursAndMinutes(Math.round(dryingTimeMinutes / 60), dryingTimeMinutes);
            values.add(dryingTimeMinutesValue);
        }
        // Tests the formatted value from getStartTime, so whether this row appears depends on what
        // DateManager.getTimeIso returns for the stored time.
        if (getStartTime() != null) {
            startTimeLabel = TranslationManager.getTranslation(getContext(), "detailheader_start").toUpperCase();
            labels.add(startTimeLabel);
            startTimeValue = getStartTime();
            values.add(startTimeValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Right drying panel: batch number and formatted stop time, each row shown only when its value
     * is non-null.
     */
    public Spannable panelDryingGeneralRight() {
        String batchNoLabel;
        String batchNoValue;
        String stopTimeLabel;
        String stopTimeValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getBatchNo() != null) {
            batchNoLabel = TranslationManager.getTranslation(getContext(), "detailheader_batch_number").toUpperCase();
            labels.add(batchNoLabel);
            batchNoValue = getBatchNo();
            values.add(batchNoValue);
        }
        // As in the left panel, this checks the formatted stop time, not the raw field.
        if (getStopTime() != null) {
            stopTimeLabel = TranslationManager.getTranslation(getContext(), "detailheader_stop").toUpperCase();
            labels.add(stopTimeLabel);
            stopTimeValue = getStopTime();
            values.add(stopTimeValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Final water content with a percent suffix. The value is shown as stored, with no numeric
     * parsing, so any text is accepted.
     */
    public Spannable panelWaterLeft() {
        String WaterCurr_percent_FINALLabel;
        String WaterCurr_percent_FINALValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWaterCurr_percent_FINAL() != null) {
            WaterCurr_percent_FINALLabel = TranslationManager.getTranslation(getContext(), "WaterCurr_percent_FINAL").toUpperCase();
            labels.add(WaterCurr_percent_FINALLabel);
            WaterCurr_percent_FINALValue = getWaterCurr_percent_FINAL() + " %";
            values.add(WaterCurr_percent_FINALValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Water content set point, shown the same way as in panelWaterLeft.
     */
    public Spannable panelWaterRight() {
        String WaterContentSP_percentPercentLabel;
        String WaterContentSP_percentPercentValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWaterContentSP_percent() != null) {
            WaterContentSP_percentPercentLabel = TranslationManager.getTranslation(getContext(), "WaterContentSP_percent").toUpperCase();
            labels.add(WaterContentSP_percentPercentLabel);
            WaterContentSP_percentPercentValue = getWaterContentSP_percent() + " %";
            values.add(WaterContentSP_percentPercentValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Left temperature panel: wet-air temperature at the end of drying and final wet-air
     * temperature, both suffixed with °C.
     */
    public Spannable panelTemperatureLeft() {
        String airFinalDryingLabel;
        String airFinalDryingValue;
        String WetAirTemp_C_FINALLabel;
        String WetAirTemp_C_FINALValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWetAirTemp_C_DRYING_FINAL() != null) {
            // This label is made of two translated keys joined by a space rather than one key, so
            // its wording comes from two separate translation entries.
            airFinalDryingLabel = TranslationManager.getTranslation(getContext(), "detail_wetair").toUpperCase()
                    + " " + TranslationManager.getTranslation(getContext(), "detail_drying").toUpperCase();
            labels.add(airFinalDryingLabel);
            airFinalDryingValue = getWetAirTemp_C_DRYING_FINAL() + " °C";
            values.add(airFinalDryingValue);
        }
        if (getWetAirTemp_C_FINAL() != null) {
            WetAirTemp_C_FINALLabel = TranslationManager.getTranslation(getContext(), "WetAirTemp_C_FINAL").toUpperCase();
            labels.add(WetAirTemp_C_FINALLabel);
            WetAirTemp_C_FINALValue = getWetAirTemp_C_FINAL() + " °C";
            values.add(WetAirTemp_C_FINALValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }


    /**
     * Right temperature panel: minimum wet-air temperature and maximum hot-air temperature, both
     * in °C.
     */
    public Spannable panelTemperaturetRight() {
        String WetAirTemp_C_MINLabel;
        String WetAirTemp_C_MINValue;
        String airHotTemperatutreLabel;
        String airHotTemperatutreValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWetAirTemp_C_MIN() != null) {
            WetAirTemp_C_MINLabel = TranslationManager.getTranslation(getContext(), "WetAirTemp_C_MIN").toUpperCase();
            labels.add(WetAirTemp_C_MINLabel);
            WetAirTemp_C_MINValue = getWetAirTemp_C_MIN() + " °C";
            values.add(WetAirTemp_C_MINValue);
        }
        if (getHotAirTemp_C_MAX() != null) {
            airHotTemperatutreLabel = TranslationManager.getTranslation(getContext(), "HotAirTemp_C_MAX").toUpperCase();
            labels.add(airHotTemperatutreLabel);
            airHotTemperatutreValue = getHotAirTemp_C_MAX() + " °C";
            values.add(airHotTemperatutreValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }


    /**
     * Initial weight with a kg suffix. Its label key is detailheader_start_weight, not the field
     * name.
     */
    public Spannable panelWeightLeft() {
        String WeightCurr_kg_INITIALLabel;
        String WeightCurr_kg_INITIALValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWeightCurr_kg_INITIAL() != null) {
            WeightCurr_kg_INITIALLabel = TranslationManager.getTranslation(getContext(), "detailheader_start_weight").toUpperCase();
            labels.add(WeightCurr_kg_INITIALLabel);
            WeightCurr_kg_INITIALValue = getWeightCurr_kg_INITIAL() + " kg";
            values.add(WeightCurr_kg_INITIALValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Final weight with a kg suffix, labelled through detailheader_final_weight.
     */
    public Spannable panelWeightRight() {
        String WeightCurr_kg_FINALLabel;
        String WeightCurr_kg_FINALValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getWeightCurr_kg_FINAL() != null) {
            WeightCurr_kg_FINALLabel = TranslationManager.getTranslation(getContext(), "detailheader_final_weight").toUpperCase();
            labels.add(WeightCurr_kg_FINALLabel);
            WeightCurr_kg_FINALValue = getWeightCurr_kg_FINAL() + " kg";
            values.add(WeightCurr_kg_FINALValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Crop and species rows. The values are shown as stored, without translation.
     */
    public Spannable panelCropLeft() {
        String cropLabel;
        String cropValue;
        String speciesLabel;
        String speciesValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getCrop() != null) {
            cropLabel = TranslationManager.getTranslation(getContext(), "detailheader_crop").toUpperCase();
            labels.add(cropLabel);
            cropValue = getCrop();
            values.add(cropValue);
        }
        if (getSpecies() != null) {
            speciesLabel = TranslationManager.getTranslation(getContext(), "detailheader_species").toUpperCase();
            labels.add(speciesLabel);
            speciesValue = getSpecies();
            values.add(speciesValue);
        }
        return SpannableManager.addAndStyleText(labels, values);
    }

    /**
     * Field and owner rows. As in the other panels, a row whose value is null is left out, and the
     * label list shrinks with it.
     */
    public Spannable panelCropRight() {
        String fieldLabel;
        String fieldValue;
        String ownerLabel;
        String ownerValue;
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (getField() != null) {
            fieldLabel = TranslationManager.getTranslation(getContext(), "detailheader_field").toUpperCase();
            labels.add(fieldLabel);
            fieldValue = getField();
            values.add(fieldValue);
        }
        if (getOwner() != null) {
            ownerLabel = TranslationManager.getTranslation(getContext(), "detailheader_owner").toUpperCase();
            labels.add(ownerLabel);
            ownerValue = getOwner();
            values.add(ownerValue);
        }
        return SpannableManager.addAndStyleText(labels, values);

    }
}
