/*
 * Builds a Balance from nested JSON in fillBalalance: Sections hold Cards, and Cards hold an
 * optional Header and optional Contents. A content whose Type contains "CHART" is parsed into a
 * unit and Series. Each series holds GraphData points read from its measurements, with x read
 * according to the series' xaxisdatatype. Other contents keep a plain Content string. Only the
 * title, subtitle, icon and sections are filled here, and a JSONException stops parsing and keeps
 * what was set before it.
 */
package se.belreren.graincloud.model;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;

public class Balance {


    private String title;
    private String subtitle;
    private String subtitle2;
    private String icon;
    private ArrayList<Section> sections;
    private String unit;
    private ArrayList<Series> series;
    private Context context;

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

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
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

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A null item returns a Balance with every field null. subtitle2, unit, series and context are
     * never set here.
     */
    public static Balance fillBalalance(JSONObject item) {

        Balance balance = new Balance();

        if (item != null) {

            try {

                // A JSONException anywhere below stops parsing. The title, subtitle and icon set
                // before it remain, but sections is attached only at the end, so it stays null
                // when any section fails.
                balance.setTitle(HelperClass.setNullableString(item, "Title"));
                balance.setSubtitle(HelperClass.setNullableString(item, "Subtitle"));
                balance.setIcon(HelperClass.setNullableString(item, "Icon"));

                ArrayList<Section> sections = new ArrayList<>();
                // Sections, and each section's Cards, are required: a missing array throws and
                // ends parsing.
                JSONArray sectionArray = item.getJSONArray("Sections");
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject sec = sectionArray.getJSONObject(i);
                    Section section = new Section();
                    section.setHeader(HelperClass.setNullableString(sec, "Header"));

                    ArrayList<Card> cards = new ArrayList<>();
                    JSONArray cardArray = sec.getJSONArray("Cards");
                    for (int j = 0; j < cardArray.length(); j++) {
                        JSONObject card_ = cardArray.getJSONObject(j);
                        Card card = new Card();

                        // isNull is true both when the key is absent and when it holds JSON null,
                        // so the header object is optional.
                        if (!card_.isNull("Header")) {
                            Content header = new Content();
                            JSONObject head = card_.getJSONObject("Header");
                            header.setHeader(HelperClass.setNullableString(head, "Header"));
                            header.setContent(HelperClass.setNullableString(head, "Content"));
                            header.setType(HelperClass.setNullableString(head, "Type"));
                            card.setHeader(header);
                        }

                        card.setIcon(HelperClass.setNullableString(card_, "Icon"));
                        card.setType(HelperClass.setNullableString(card_, "Type"));


                        // Contents is optional. Without it, or with an empty array, the card's
                        // content is never set.
                        if (!card_.isNull("Contents")) {

                            ArrayList<Content> content_ = new ArrayList<>();

                            JSONArray content_Array = card_.getJSONArray("Contents");

                            for (int k = 0; k < content_Array.length(); k++) {

                                JSONObject content__ = content_Array.getJSONObject(k);

                                if (content__ != null) {

                                    Content content = new Content();

                                    String type = HelperClass.setNullableString(content__, "Type");

                                    // This is a case-insensitive substring match, so "LineChart",
                                    // "barchart" and "CHART" all take the chart path. Other types
                                    // copy the Content string instead.
                                    if (type != null && type.toUpperCase().contains("CHART")) {

                                        // A chart entry must carry a "Content" object, or
                                        // getJSONObject throws. Without a "series" array only UNIT
                                        // is recorded.
                                        JSONObject contentObject = content__.getJSONObject("Content");

                                        content.setUnit(HelperClass.setNullableString(contentObject, "UNIT"));

                                        if (contentObject != null && contentObject.has("series")) {

                                            JSONArray series = contentObject.getJSONArray("series");

                                            ArrayList<Series> series_ = new ArrayList<>();

                                            for (int s = 0; s < series.length(); s++) {

                                                JSONObject serie = series.getJSONObject(s);
                                                Series series1 = new Series();

                                                // thickness is set only when the key is present,
                                                // leaving the Series default otherwise.
                                                if (serie.has("thickness"))
                                                    series1.setThickness(HelperClass.setNullableString(serie, "thickness"));

                                                series1.setName(HelperClass.setNullableString(serie, "name"));
                                                series1.setType(HelperClass.setNullableString(serie, "type"));
                                                series1.setColor(HelperClass.setNullableString(serie, "color"));

                                                // xaxisdatatype decides how each measurement's x is
                                                // read. The match is exact and case-sensitive, so
                                                // any other value, or none, leaves x unread.
                                                String xAxisDataType = HelperClass.setNullableString(serie, "xaxisdatatype");
                                                String xAxisformat = HelperClass.setNullableString(serie, "xaxisformat");

                                                ArrayList<GraphData> graphData = new ArrayList<>();
                                                JSONArray dataArray = serie.getJSONArray("measurements");

                                                for (int g = 0; g < dataArray.length(); g++) {
                                                    JSONObject measurement = dataArray.getJSONObject(g);

                                                    GraphData graphData1 = new GraphData();

                                                    String dateString = null;

                                                    // For datetime axes the raw x text is kept and also
                                                    // parsed by DateManager. The short-day label is
                                                    // derived from that same stored text.
                                                    if (xAxisDataType != null && xAxisDataType.equals("datetime")) {
                                                        if (measurement.has("x"))
                                                            dateString = measurement.getString("x");

                                                        if (dateString != null) {
                                                            graphData1.setDateString(dateString);
                                                            graphData1.setDateTime(DateManager.parseDatetime(dateString));
                                                            graphData1.setFormattedString(DateManager.getShortDay(graphData1.getDateString()));
                                                        }

                                                    } else if (xAxisDataType != null && xAxisDataType.equals("string")) {

                                                        // For string axes, x becomes the point's category
                                                        // name.
                                                        String categoryName = null;
                                                        if (measurement.has("x"))
                                                            categoryName = measurement.getString("x");

                                                        if (categoryName != null) {
                                                            graphData1.setName(categoryName);
                                                        }
                                                    }

                                                    String yValue = null;
                                                    // y may be missing or JSON null, and then neither
                                                    // the numeric nor the string value is set.
                                                    if (!measurement.isNull("y"))
                                                        yValue = measurement.getString("y");

                                                    if (yValue != null) {
                                                        // y is kept twice, as a float and as the raw text. A
                                                        // y of 12.5 gives 12.5f and "12.5", while a
                                                        // non-numeric y such as "n/a" only logs the parse
                                                        // error and keeps the text.
                                                        try {
                                                            graphData1.setValue(Float.parseFloat(yValue));
                                                        } catch (NumberFormatException e) {
                                                            e.printStackTrace();
                                                        }
                                                        graphData1.setStringValue(yValue);
                                                    }

                                                    if (measurement.has("color"))
                                                        graphData1.setColor(HelperClass.setNullableString(measurement, "color"));

                                                    // Each measurement is added, even when it carries
                                                    // neither x nor y.
                                                    graphData.add(graphData1);
                                                }

                                                series1.setMeasurements(graphData);
                                                series_.add(series1);
                                            }

                                            content.setSeries(series_);
                                        }

                                    } else {
                                        content.setContent(HelperClass.setNullableString(content__, "Content"));
                                    }

                                    content.setHeader(HelperClass.setNullableString(content__, "Header"));
                                    content.setType(HelperClass.setNullableString(content__, "Type"));

                                    content_.add(content);
                                    // The same list is set on the card after every content, so
                                    // once the loop finishes the card holds all parsed contents.
                                    card.setContent(content_);

                                }

                            }

                        }
                        // Every card is kept, with or without a header and contents.
                        cards.add(card);
                    }
                    section.setCards(cards);
                    sections.add(section);
                }

                balance.setSections(sections);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return balance;
    }


}
