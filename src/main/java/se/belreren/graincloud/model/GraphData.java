/*
 * Holds one measurement point (value, name, color, label and date as both string and DateTime) and
 * builds MPAndroidChart scatter, line, pie and bar charts from lists of these points or from
 * Series that wrap them. The static helpers at the bottom align several Series first:
 * makeAllSeriesEqualLength pads every series to the union of their dates, and getChartReadySeries
 * spreads them onto a shared per-minute axis, both marking gaps with the value -1000. Line and
 * scatter builders then use each point's list index as its x value, skip -1000 points, and label
 * the x-axis from the first series' formattedString, so every series must share the same
 * index-to-date layout. Points sort by their DateTime, which both alignment helpers rely on.
 */
package se.belreren.graincloud.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import se.belreren.graincloud.ChartMarker;
import se.belreren.graincloud.DateManager;
import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.R;
import se.belreren.graincloud.TranslationManager;

public class GraphData implements Comparable<GraphData> {
    private static final String TAG = GraphData.class.getSimpleName();
    /**
     * Value -1000 marks an empty slot: line and scatter data skip it, and the alignment helpers
     * use it for padding.
     */
    private float value;  // Y-axis value
    private String name;
    /**
     * Parsed by HelperClass.decodeColor into the int color given to datasets, bars and pie slices.
     */
    private String color; // "#0000FF"
    private String stringValue;
    /**
     * Text shown as this point's x-axis label in the line, scatter and single-series bar charts.
     */
    private String formattedString;
    /**
     * Date key: equal strings identify the same point in makeAllSeriesEqualLength and
     * removeDuplicates, and the per-minute helpers parse it as a UTC date.
     */
    private String dateString;
    /**
     * Sort key read by compareTo, so it must be set on every point that goes through
     * Collections.sort.
     */
    private DateTime dateTime;

    public GraphData() {
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getFormattedString() {
        return formattedString;
    }

    public void setFormattedString(String formattedString) {
        this.formattedString = formattedString;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    /**
     * <h3>Get a ScatterChart</h3>
     * @param context the application context
     * @param seriesArray the series array to draw to chart
     * @param limitLines the limit lines array that sets the min or max lines on the chart
     * @param labelText the text that appears when clicking a value on the chart
     * @param clickEnabled true sets the chart as clickable
     * @param labelCount number of formatted labels on the left axis
     * @return a ScatterChart
     */
    public static ScatterChart getScatterChart(Context context, ArrayList<Series> seriesArray, ArrayList<LimitLine> limitLines, String labelText, boolean clickEnabled, int labelCount) {
        // The x-axis formatter below captures this final reference, so labels are looked up in the
        // list when the axis is drawn.
        final ArrayList<Series> series = seriesArray;
        ScatterChart chart = new ScatterChart(context);

        // General chart stuff
        Description mChartDesc = chart.getDescription();
        // Axis enabling, scaling and touch are set again further down; those later calls decide
        // the final state.
        mChartDesc.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDrawBorders(false);

        // Hide left axis for now
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setEnabled(false);

        // Hide right axis line and grid
        YAxis yRight = chart.getAxisRight();
        yRight.setDrawAxisLine(false);
        yRight.setDrawGridLines(false);

        // The x-axis is invisible for now
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        chart.notifyDataSetChanged();

        // Set graph behaviour when clicking on the graph
        ChartMarker mv = new ChartMarker(context, R.layout.chart_marker_view, labelText, null);
        mv.setChartView(chart);
        chart.setMarker(mv);

        // Enable touch gesture
        chart.setTouchEnabled(clickEnabled);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        // Set legend appearance
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        // Make left axis visible and set colors
        YAxis yAxis = chart.getAxisLeft();
        // Labels are whole numbers with grouping plus the unit after a space, e.g. 1234.6 with
        // "kg" becomes "1,235 kg" in an English locale.
        yAxis.setValueFormatter(new YAxisValueFormatter(" " + labelText));
        yAxis.setLabelCount(labelCount);
        yAxis.setAxisMinimum(0);
        yAxis.setEnabled(true);

        // Make right axis invisible
        YAxis yRightAxis = chart.getAxisRight();
        yRightAxis.setEnabled(false);

        // The x-axis of the chart
        XAxis xAxis2 = chart.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole x values, which the formatter needs because it maps
        // x to a list index.
        xAxis2.setGranularity(1f);
        xAxis2.setGranularityEnabled(true);
        xAxis2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String convertedValue = "";
                // Labels come from the first series only, relying on all series sharing its index
                // layout; e.g. with five measurements x 2.0 returns the formattedString of index
                // 2, x 7 logs an error and gives an empty label, and negative x also gives an
                // empty label.
                if(value >= 0){
                    ArrayList<GraphData> measurements = series.get(0).getMeasurements();
                    if(value <= measurements.size()-1)
                        convertedValue = measurements.get((int)value).getFormattedString();
                    else
                        Log.e(TAG, "ERROR: No x-value found");
                }
                return convertedValue;
            }
        });

        // Add Y-Axis LimitLines
        for (int ll = 0; ll < limitLines.size(); ll++) {
            LimitLine llMid = (LimitLine) limitLines.get(ll);
            llMid.setLineWidth(1f);
            llMid.setTextColor(context.getResources().getColor(R.color.colorTextGrey));
            llMid.setTextSize(12f);
            yAxis.addLimitLine(llMid);
        }


        // Add data to the graph
        chart.setData(addScatterData(context, series, labelText));

        // Zoomed chart
        chart.setVisibleXRangeMaximum(160);
        // Guarded so get(0) is not reached without series; scrolling toward the last index puts
        // the end of the data in view.
        if (series.size() > 0)
            chart.moveViewToX(series.get(0).getMeasurements().size() - 1);

        return chart;
    }

    /**
     * <h3>Add data to a ScatterChart</h3>
     * @param context application context
     * @param seriesArray an array of Series to draw as individual data-sets
     * @param unit the suffix string that appears after the value
     * @return ScatterData with added data-sets
     */
    protected static ScatterData addScatterData(Context context, ArrayList<Series> seriesArray, String unit) {
        ArrayList<IScatterDataSet> dataSets = new ArrayList<IScatterDataSet>();

        for (int snum=0; snum<seriesArray.size(); snum++) {
            ArrayList<GraphData> d = seriesArray.get(snum).getMeasurements();

            ArrayList<Entry> values1 = new ArrayList<Entry>();
            for (int i = 0; i < d.size(); i++) {
                // A -1000 point makes no entry, but x stays the list index i, so a gap remains and
                // other series still line up; e.g. values [3, -1000, 5] give entries at x 0 and x
                // 2.
                if(d.get(i).getValue() != -1000) {
                    Entry e = new Entry(i, d.get(i).getValue());
                    // Scatter entries carry only the date string as extra data.
                    e.setData(d.get(i).getDateString());
                    values1.add(e);
                } else {
                    Log.e(TAG, "skip data value: " + d.get(i).getValue());
                }

            }
            // The legend label is the series name passed through TranslationManager.
            String translatedName = TranslationManager.getTranslation(context, seriesArray.get(snum).getName());
            // A dataset is added even when every point was skipped, unlike addLineData.
            ScatterDataSet set1 = new ScatterDataSet(values1, translatedName);
            set1.setScatterShape(ScatterChart.ScatterShape.SQUARE);
            set1.setColor(HelperClass.decodeColor(seriesArray.get(snum).getColor()));
            set1.setDrawValues(false);
            set1.setValueFormatter(new ValueFormatter2());
            set1.setScatterShapeSize(18);
            dataSets.add(set1); // add the datasets
        }

        // create a data object with the datasets
        return new ScatterData(dataSets);
    }

    /**
     * <h3>Get a LineChart</h3>
     * @param context the application context
     * @param seriesArray the series array to draw to chart
     * @param limitLines the limit lines array that sets the min or max lines on the chart
     * @param labelText the text that appears when clicking a value on the chart
     * @param clickEnabled true sets the chart as clickable
     * @param labelCount number of formatted labels on the left axis
     * @param labelText2 the text that appears when clicking a value on the chart
     * @return a LineChart
     */
    public static LineChart getLineChart(Context context, ArrayList<Series> seriesArray, ArrayList<LimitLine> limitLines, String labelText, boolean clickEnabled, int labelCount, String labelText2) {
        final ArrayList<Series> series = seriesArray;
        LineChart chart = new LineChart(context);

        // All setup sits inside the guard and try: with no series the chart comes back with no
        // data and default settings, and an exception is logged while the partly configured chart
        // is still returned.
        try {
            if (series.size() > 0) {
                // General chart stuff
                Description desc = chart.getDescription();
                desc.setEnabled(false);
                chart.setDrawGridBackground(false);
                chart.setScaleEnabled(false);
                chart.setTouchEnabled(false);
                chart.setDrawBorders(false);

                // Hide left axis for now
                YAxis yLeft = chart.getAxisLeft();
                yLeft.setEnabled(false);

                // Hide right axis line and grid
                YAxis yRight = chart.getAxisRight();
                yRight.setDrawAxisLine(false);
                yRight.setDrawGridLines(false);

                // Make the x axis invisible
                XAxis xAxis = chart.getXAxis();
                xAxis.setDrawAxisLine(false);
                xAxis.setDrawGridLines(false);
                chart.notifyDataSetChanged();

                // Set graph behaviour when clicking on the graph
                ChartMarker mv = new ChartMarker(context, R.layout.chart_marker_view, labelText, labelText2);
                mv.setChartView(chart);
                chart.setMarker(mv);

                // Enable touch gesture
                chart.setTouchEnabled(clickEnabled);
                chart.setDragEnabled(true);
                chart.setScaleEnabled(true);
                // Pinch zoom is on but Y scaling is off, so zooming only stretches the x axis.
                chart.setPinchZoom(true);
                chart.setScaleYEnabled(false);

                // Set legend appearance
                Legend l = chart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);

                // Make left axis visible and set colors
                YAxis yAxis = chart.getAxisLeft();
                yAxis.setValueFormatter(new YAxisValueFormatter(" " + labelText));
                yAxis.setLabelCount(labelCount);
                yAxis.setAxisMinimum(0);
                yAxis.setEnabled(true);

                // Make right axis invisible
                YAxis yRightAxis = chart.getAxisRight();
                yRightAxis.setEnabled(false);

                // The x-axis of the chart
                XAxis xAxis2 = chart.getXAxis();
                xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis2.setDrawGridLines(false);
                xAxis2.setGranularity(1f);
                xAxis2.setGranularityEnabled(true);
                // Same lookup as the scatter chart: x is truncated to an index into the first
                // series, and out-of-range or negative x gives an empty label.
                xAxis2.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        String convertedValue = "";
                        if (value >= 0) {
                            ArrayList<GraphData> measurements = series.get(0).getMeasurements();
                            if (value <= measurements.size() - 1)
                                convertedValue = measurements.get((int) value).getFormattedString();
                            else
                                Log.e(TAG, "ERROR: No x-value found");
                        }
                        return convertedValue;
                    }
                });

                // Add Y-Axis LimitLines
                for (int ll = 0; ll < limitLines.size(); ll++) {
                    LimitLine llMid = (LimitLine) limitLines.get(ll);
                    llMid.setLineWidth(2f);
                    llMid.setTextColor(context.getResources().getColor(R.color.colorTextDark));
                    llMid.setTextSize(12f);
                    yAxis.addLimitLine(llMid);
                }

                // Add data to the graph
                chart.setData(addLineData(context, series, labelText));
            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return chart;
    }

    /**
     * Y-axis label formatter that rounds to a whole number with digit grouping and appends the
     * suffix given at construction.
     */
    public static class YAxisValueFormatter extends ValueFormatter {
        private DecimalFormat mFormat;
        private String strData;

        YAxisValueFormatter(String strData){
            // DecimalFormat takes the default locale's grouping separator, so the comma in "1,235"
            // can differ by locale.
            mFormat = new DecimalFormat("###,###,##0");
            this.strData = strData;
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value)+strData;
        }
    }

    /**
     * <h3>Add data to a LineChart</h3>
     * @param context application context
     * @param seriesArray an array of Series to draw as line data-sets
     * @param unit the suffix string that appears after the value
     * @return LineData with added data-sets
     */
    protected static LineData addLineData(Context context, ArrayList<Series> seriesArray, String unit) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

        for (int snum=0; snum<seriesArray.size(); snum++) {
            ArrayList<GraphData> d = seriesArray.get(snum).getMeasurements();

            ArrayList<Entry> values1 = new ArrayList<Entry>();
            for (int i = 0; i < d.size(); i++) {
                // Same gap rule as scatter data: skipped points leave their index empty, so x
                // positions match across series.
                if(d.get(i).getValue() != -1000) {
                    Entry e = new Entry(i, d.get(i).getValue());
                    // Entry data joins the raw, untranslated series name and the date string with
                    // "::", while scatter entries carry the date alone.
                    e.setData(seriesArray.get(snum).getName() + "::" + d.get(i).getDateString());
                    values1.add(e);
                } else {
                    Log.e(TAG, "skip data value: " + d.get(i).getValue());
                }


            }
            // A series whose points were all -1000, or that had none, gets no dataset, so it has
            // neither a line nor a legend entry.
            if(values1.size() > 0) {
                String translatedName = TranslationManager.getTranslation(context, seriesArray.get(snum).getName());
                LineDataSet set1 = new LineDataSet(values1, translatedName);
                // Stepped mode draws flat runs between points; it is chosen when the raw name
                // contains "discharging" or "loading" or the type is exactly "line-square".
                if (seriesArray.get(snum).getName().contains("discharging") || seriesArray.get(snum).getName().contains("loading") || seriesArray.get(snum).getType().equals("line-square")) {
                    set1.setMode(LineDataSet.Mode.STEPPED);
                }
                // Width is 2 by default; thickness "M" gives 4 and "L" gives 6, compared
                // case-insensitively, and any other value keeps 2.
                set1.setLineWidth(2);
                if (seriesArray.get(snum).getThickness() != null && !seriesArray.get(snum).getThickness().isEmpty()) {
                    String thickness = seriesArray.get(snum).getThickness();
                    if (thickness.toUpperCase().equals("M")) {
                        set1.setLineWidth(4);
                    } else if (thickness.toUpperCase().equals("L")) {
                        set1.setLineWidth(6);
                    }
                }
                // Circle and hole share the series color, so points show as small solid dots.
                set1.setCircleRadius(1);
                int color = HelperClass.decodeColor(seriesArray.get(snum).getColor());
                set1.setColor(color);
                set1.setCircleColor(color);
                set1.setCircleHoleColor(color);
                set1.setDrawCircles(true);
                set1.setDrawValues(false);
                set1.setValueFormatter(new ValueFormatter2());

                dataSets.add(set1); // add the datasets
            }
        }

        // create a data object with the datasets
        return new LineData(dataSets);
    }

    /**
     * Two-decimal formatter with grouping, e.g. 1234.567 becomes "1,234.57" in an English locale.
     */
    public static class ValueFormatter2 extends ValueFormatter {
        private DecimalFormat mFormat;

        public ValueFormatter2(){
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }


    /**
     * <h3>Get a PieChart</h3>
     * @param context application context
     * @param gDataArray Graph data array for displaying to chart
     * @param labelText Chart labels
     * @return a PieChart
     */
    public static PieChart getPieChart(Context context, ArrayList<GraphData> gDataArray, String labelText) {
        // Set chart properties
        PieChart chart = new PieChart(context);
        Description desc = chart.getDescription();
        desc.setEnabled(false);
        chart.setDragDecelerationFrictionCoef(0.95f);
        // The label is shown upper-cased in the center hole.
        chart.setCenterText(labelText.toUpperCase());
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        // Alpha 110 out of 255 makes the ring around the hole semi-transparent.
        chart.setTransparentCircleAlpha(110);
        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // Add data
        chart.setData(addPieData(context, gDataArray));

        Legend l = chart.getLegend();
        chart.setEntryLabelColor(Color.BLACK);
        chart.setEntryLabelTextSize(12f);
        return chart;
    }

    /**
     * <h3>Add data to a PieChart</h3>
     * @param context application context
     * @param gDataArray Graph data array for displaying to chart
     * @return PieData object with added data-sets
     */
    protected static PieData addPieData(Context context, ArrayList<GraphData> gDataArray) {
        PieDataSet pds = new PieDataSet(new ArrayList<PieEntry>(), "");
        // Colors
        ArrayList<Integer> colors = new ArrayList<>();
        // Values
        ArrayList<PieEntry> aPieEntry = new ArrayList<>();

        for (int i = 0; i < gDataArray.size(); i++) {
            // Only positive values become slices, and the color is added in the same step so
            // colors and slices stay paired by position; e.g. values [4, 0, 6] give two slices
            // using the first and third colors.
            if(gDataArray.get(i).getValue() > 0) {
                aPieEntry.add(new PieEntry(gDataArray.get(i).getValue(), gDataArray.get(i).getName()));
                // Add color
                colors.add(HelperClass.decodeColor(gDataArray.get(i).getColor()));
            }
        }

        PieDataSet dataSet = new PieDataSet(aPieEntry, "");
        dataSet.setColors(colors);
        dataSet.setValueTextSize(10f);
        // Both the value and the slice name are drawn outside the slice.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Set unit unique for this type
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Whole values drop the decimal part, so 12.0 gives "12 t" and 12.5 gives "12.5
                // t"; this formatter appends " t" to every value.
                String strValue = "" + value;
                if(value == (int)value)
                    strValue = ""+ (int)value;

                return strValue + (" t");
            }
        });

        return new PieData(dataSet);
    }


    /**
     * <h3>Get a BarChart</h3>
     * @param context application context
     * @return a BarChart
     */
    public static BarChart getBarChartNames(Context context, final ArrayList<GraphData> gList, String unit) {
        // Set chart properties
        BarChart chart = new BarChart(context);
        Description mChartDesc = chart.getDescription();
        mChartDesc.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setScaleEnabled(false);
        // Touch is off, so this bar chart is static.
        chart.setTouchEnabled(false);

        // Add data
        chart.setData(addBarDataName(context, gList, unit));

        Legend l = chart.getLegend();
        // The legend is hidden; bar names appear as x-axis labels instead.
        l.setEnabled(false);

        // Hide left axis and set colors
        YAxis yLeft = chart.getAxisLeft();
        yLeft.setEnabled(false);
        yLeft.setTextColor(R.color.colorTextGrey);

        // Make right axis invisible
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);

        // Add bottom axis labels
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(-90);
        // Forces one more label than there are bars, centered between positions and rotated to
        // vertical.
        xAxis.setLabelCount(gList.size()+1, true);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String convertedValue = "";
                // x is rounded to the nearest index, e.g. 2.6 maps to 3; names over 12 characters
                // are cut to 12 plus "...", so "Storage silo seven" becomes "Storage silo...", and
                // out-of-range indices give an empty label.
                int index = Math.round(value);
                if(index >= 0 && index < gList.size()) {
                    convertedValue = gList.get(Math.round(value)).getName();
                    if(convertedValue.length()>12) {
                        convertedValue = convertedValue.substring(0,12) + "...";
                    }
                }
                return convertedValue;
            }
        });

        return chart;
    }

    /**
     * <h3>Add data to a BarChart</h3>
     * @param context application context
     * @param gList Graph data array for displaying to chart
     * @param unit unit string that is behind the value
     * @return BarData with added data-sets
     */
    protected static BarData addBarDataName(Context context, ArrayList<GraphData> gList, final String unit) {
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        for (int i=0; i<gList.size(); i++){
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            // The name is stored as the entry's data and also used as the dataset label.
            BarEntry be = new BarEntry(i, gList.get(i).getValue(), gList.get(i).getName());
            barEntries.add(be);

            BarDataSet barDataSet = new BarDataSet(barEntries, gList.get(i).getName());
            barDataSet.setColor(HelperClass.decodeColor(gList.get(i).getColor())); // set color of the bar
            barDataSet.setValueTextSize(10f);
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Whole values print without decimals, e.g. 40.0 with unit "t" gives "40 t",
                    // while 40.5 keeps the float text and gives "40.5 t".
                    String strValue = "" + value;
                    if(value == (int)value)
                        strValue = ""+ (int)value;

                    return strValue + (" " + unit);
                }
            });
            dataSets.add(barDataSet);
        }
        return new BarData(dataSets);
    }

    /**
     * <h3>Get a BarChart</h3>
     * @param context application context
     * @param serie serie that is drawn to the chart
     * @param color color code as int
     * @param labelText the text to display for each value
     * @return a BarChart
     */
    public static BarChart getChart(Context context, final Series serie, int color, String labelText, String unit) {
        // Set chart properties
        BarChart chart = new BarChart(context);
        Description mChartDesc = chart.getDescription();
        mChartDesc.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);

        // Add data
        chart.setData(addBarData(context, serie, color, labelText, unit));

        Legend l = chart.getLegend();
        // An empty series name hides the legend; any other name stays as the legend label.
        if(serie.getName().equals("")){
            l.setEnabled(false);
        }

        // Hide left axis and set colors
        YAxis yLeft = chart.getAxisLeft();
        // The hidden left axis still starts at zero, so bars rise from a zero baseline.
        yLeft.setAxisMinimum(0);
        yLeft.setEnabled(false);
        yLeft.setTextColor(R.color.colorTextGrey);

        // Make right axis invisible
        YAxis yRight = chart.getAxisRight();
        yRight.setEnabled(false);

        // Add bottom axis labels
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Labels tilt 30 degrees when the first measurement's label is longer than four
        // characters, judged from that one point only.
        if (serie != null && serie.getMeasurements() != null && serie.getMeasurements().size() > 0 && serie.getMeasurements().get(0).getFormattedString().length()>4) {
            xAxis.setLabelRotationAngle(-30);
        }
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String convertedValue = "";
                // x is truncated to an index, and anything outside 0 to size-1 gives an empty
                // label.
                if (value >= 0 && value <= serie.getMeasurements().size() - 1)
                    convertedValue = serie.getMeasurements().get((int) value).getFormattedString();
                return convertedValue;
            }
        });

        return chart;
    }


    /**
     * Formats bar values through DateManager.parseHoursMinutesFromFloat; addBarData picks it when
     * labelText is "TIME".
     */
    public static class TimeValueFormatter extends ValueFormatter {
        private DecimalFormat mFormat;

        public TimeValueFormatter(){
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value) {
            return DateManager.parseHoursMinutesFromFloat(value);
        }
    }

    /**
     * <h3>Add data to a BarChart</h3>
     * @param context application context
     * @param serie serie that is drawn to the chart
     * @param color color code as int
     * @param labelText the text to display for each value
     * @return BarData with added data-sets
     */
    protected static BarData addBarData(Context context, final Series serie, int color, String labelText, final String unit) {
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Every measurement becomes a bar at x equal to its index, with no value filtered out.
        for (int i=0; i<serie.getMeasurements().size(); i++){
            BarEntry be = new BarEntry(i, serie.getMeasurements().get(i).getValue(), "");
            barEntries.add(be);
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, TranslationManager.getTranslation(context, serie.getName()));
        barDataSet.setColor(color);
        // A case-sensitive match on "TIME" selects the time formatter; otherwise the value is
        // printed as Java float text plus the unit, e.g. 12.0 with "kg" gives "12.0 kg".
        if(labelText.equals("TIME")){
            barDataSet.setValueFormatter(new TimeValueFormatter());
        } else {
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return value + " " + unit;
                }
            });
        }
        barDataSet.setValueTextSize(10f);

        dataSets.add(barDataSet);
        return new BarData(dataSets);
    }

    /**
     * Orders points by DateTime, ascending under Collections.sort; both points need their dateTime
     * set.
     */
    @Override
    public int compareTo(GraphData o) {
        return getDateTime().compareTo(o.getDateTime());
    }

    // Removes empty (-1000) entries that share their date with a non-empty entry
    private static ArrayList<GraphData> removeDuplicates(ArrayList<GraphData> list) {

        // Matches are collected first and removed afterwards so the nested loops never see the
        // list shrink under their indices.
        ArrayList<GraphData> removeItems = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            GraphData data = list.get(i);
            String tempDate1 = data.getDateString();
            float tempValue1 = data.getValue();
            if (tempValue1 != -1000) {
                for (int ii = 0; ii < list.size(); ii++) {
                    GraphData d2 = list.get(ii);
                    String tempDate2 = d2.getDateString();
                    float tempValue2 = d2.getValue();
                    // An empty entry sharing a date with several real entries is collected once
                    // per real entry; the repeated removals find nothing and change nothing.
                    if (tempDate2.equals(tempDate1) && tempValue2 == -1000) {
                        removeItems.add(d2);
                    }
                }
            }
        }

        for (int rm = 0; rm < removeItems.size(); rm++) {
            // remove(Object) relies on equals, which GraphData does not override, so it removes
            // that exact object; e.g. [{d1, 5}, {d1, -1000}, {d2, -1000}] keeps the first and
            // third entries.
            list.remove(removeItems.get(rm));
        }

        // The input list itself is modified and returned.
        return list;
    }

    /**
     * Builds one -1000 placeholder per second from the first point's time onward, labeled by
     * DateManager.getShortDayTime; only the first and last entries are read, so values must be
     * non-empty and in date order.
     */
    private static ArrayList<GraphData> getSecondEmptyXAxisArray(ArrayList<GraphData> values) {
        GraphData gFirst = values.get(0);
        GraphData gLast = values.get(values.size()-1);
        String d1 = gFirst.getDateString();
        String d2 = gLast.getDateString();

        DateTime dt1 = new DateTime(d1, DateTimeZone.UTC);
        DateTime dt2 = new DateTime(d2, DateTimeZone.UTC);
        Seconds s = Seconds.secondsBetween(dt1, dt2);
        int secondsBetween = s.getSeconds();

        ArrayList<GraphData> secondArray = new ArrayList<>();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

        int datesAdded = 0;
        // Offsets run from 0 to secondsBetween + 1, so points 5 seconds apart give 7 entries,
        // covering both ends plus one slot after the last.
        while (datesAdded < secondsBetween + 2) {
            GraphData g = new GraphData();
            DateTime newDt1 = dt1.plusSeconds(datesAdded);
            g.setDateTime(newDt1);
            String dateString = newDt1.toString(fmt);
            g.setDateString(dateString);
            String formatted = DateManager.getShortDayTime(dateString);
            g.setFormattedString(formatted);
            g.setValue(-1000);
            secondArray.add(g);

            datesAdded++;
        }

        return secondArray;
    }

    /**
     * Returns the first index whose time has the given second of the day, or -1; the date is not
     * compared, so on a range past midnight the first day's entry wins.
     */
    private static int getIndexBySecond(ArrayList<GraphData> secondArray, int matchingMinute) {
        int index = -1;
        for (int i=0;i<secondArray.size(); i++) {
            GraphData data = secondArray.get(i);

            DateTime dt1 = data.getDateTime();
            int minute = dt1.getSecondOfDay();
            if (minute == matchingMinute) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Per-minute placeholder axis labeled by DateManager.getHourIso; every entry keeps the seconds
     * of the first point.
     */
    private static ArrayList<GraphData> getMinuteEmptyXAxisArray(ArrayList<GraphData> values) {
        GraphData gFirst = values.get(0);
        GraphData gLast = values.get(values.size()-1);
        String d1 = gFirst.getDateString();
        String d2 = gLast.getDateString();

        DateTime dt1 = new DateTime(d1, DateTimeZone.UTC);
        DateTime dt2 = new DateTime(d2, DateTimeZone.UTC);
        Minutes m = Minutes.minutesBetween(dt1, dt2);
        int minutesBetween = m.getMinutes();

        ArrayList<GraphData> minuteArray = new ArrayList<>();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

        int datesAdded = 0;
        // Minutes.minutesBetween counts whole minutes only, and the +2 keeps the last point's
        // minute on the axis: from 10:00:30 to 10:03:10 is 2 minutes, giving entries at 10:00:30,
        // 10:01:30, 10:02:30 and 10:03:30, and 10:03:10 floors into the last one.
        while (datesAdded < minutesBetween + 2) {
            GraphData g = new GraphData();
            DateTime newDt1 = dt1.plusMinutes(datesAdded);
            g.setDateTime(newDt1);
            // dt1 was built in UTC and plusMinutes keeps that zone, so the strings are UTC times
            // written without an offset.
            String dateString = newDt1.toString(fmt);
            g.setDateString(dateString);
            String formatted = DateManager.getHourIso(dateString);
            g.setFormattedString(formatted);
            g.setValue(-1000);
            minuteArray.add(g);

            datesAdded++;
        }

        return minuteArray;
    }

    /**
     * Minute-of-day match where the first hit wins and -1 means absent; like getIndexBySecond it
     * ignores the date.
     */
    private static int getIndexByMinute(ArrayList<GraphData> minuteArray, int matchingMinute) {
        int index = -1;
        for (int i=0;i<minuteArray.size(); i++) {
            GraphData data = minuteArray.get(i);

            DateTime dt1 = data.getDateTime();
            int minute = dt1.getMinuteOfDay();
            if (minute == matchingMinute) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Matches on the full date floored to the minute, so 10:03:10 and 10:03:30 on the same day
     * match while the same minute on another day does not; returns -1 when nothing matches.
     */
    private static int getIndexByDateMinute(ArrayList<GraphData> minuteArray, DateTime matching) {
        DateTime target = matching.minuteOfDay().roundFloorCopy();
        for (int i=0;i<minuteArray.size(); i++) {
            DateTime dt1 = minuteArray.get(i).getDateTime().minuteOfDay().roundFloorCopy();
            if (dt1.isEqual(target)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pads every series to one sorted list of dates so index i means the same date in all of them;
     * e.g. A with d1, d3 and B with d2 become A = [a1, empty, a3] and B = [empty, b2, empty].
     */
    public static ArrayList<Series> makeAllSeriesEqualLength(ArrayList<Series> allSeries) {
        ArrayList<GraphData> totalArray = new ArrayList<>();
        for (int i=0; i<allSeries.size(); i++){
            Series tempSeries = allSeries.get(i);
            if (tempSeries.getMeasurements() != null) {
                ArrayList<GraphData> series = tempSeries.getMeasurements();
                for (int ii=0; ii<series.size(); ii++) {
                    GraphData g = series.get(ii);
                    // Dates are keyed by dateString; when several series share a date, the point
                    // from the earliest series becomes the template.
                    if (getByStringDate(totalArray, g.getDateString()) == null) {
                        totalArray.add(g);
                    }
                }
            }
        }

        //Sort ArrayList
        Collections.sort(totalArray);

        // fill serie with empty objects on null days
        for (int i=0; i<allSeries.size(); i++){
            Series tempSeries = allSeries.get(i);
            ArrayList<GraphData> equalLength = new ArrayList<>();
            for (int ii=0; ii<totalArray.size(); ii++) {
                // A series with null measurements gets only placeholders; getByStringDate returns
                // the first match, so a repeated date within one series keeps only its first
                // point.
                GraphData g = tempSeries.getMeasurements() == null ? null : getByStringDate(tempSeries.getMeasurements(), totalArray.get(ii).getDateString());
                if(g == null) {
                    GraphData gempty = new GraphData();
                    gempty.setDateString(totalArray.get(ii).getDateString());
                    // Placeholders copy date, DateTime and label from the template, so x-axis
                    // labels still resolve at gaps.
                    gempty.setDateTime(totalArray.get(ii).getDateTime());
                    gempty.setFormattedString(totalArray.get(ii).getFormattedString());
                    gempty.setValue(-1000f);  // Added value for empty date
                    equalLength.add(gempty);
                }
                else {
                    equalLength.add(g);
                }
            }
            // Series are changed in place and the same list is returned.
            tempSeries.setMeasurements(equalLength);
        }


        return allSeries;
    }

    /**
     * Linear search by exact dateString, returning the first match or null; each call scans the
     * list, so the padding above grows quadratically with the number of points.
     */
    private static GraphData getByStringDate(ArrayList<GraphData> series, String dateString) {

        for(int i=0;i<series.size();i++){
            if(series.get(i).getDateString().toString().equals(dateString.toString())) {
                return series.get(i);
            }
        }

        return null;
    }

    /**
     * Puts non-setpoint series with points on a shared per-minute axis from the earliest to the
     * latest of their points, with each point's value at its minute and -1000 elsewhere; setpoint
     * and empty series keep their original lists.
     */
    public static ArrayList<Series> getChartReadySeries(ArrayList<Series> allSeries) {
        ArrayList<GraphData> totalArray = new ArrayList<>();

        // Collect all elements from all series
        for (int i=0; i<allSeries.size(); i++) {
            Series tempSeries = allSeries.get(i);
            // "SETPOINT" is matched case-insensitively, and such series do not widen the time
            // range.
            if(!tempSeries.getType().toUpperCase().equals("SETPOINT") && tempSeries.getMeasurements().size() > 0) {
                totalArray.addAll(tempSeries.getMeasurements());
            }
        }
        // With no collectable points no series is changed.
        if (totalArray.size() > 0) {

            //Sort ArrayList by date
            Collections.sort(totalArray);

            // Give each Series a per-minute array, with -1000 on minutes that have no data
            for (int i=0; i<allSeries.size(); i++) {
                Series tempSeries = allSeries.get(i);
                ArrayList<GraphData> equalLength = new ArrayList<>();

                if(!tempSeries.getType().toUpperCase().equals("SETPOINT") && tempSeries.getMeasurements().size() > 0) {

                    // A fresh axis is built for each series because values are written into its
                    // entries; one shared array would let series overwrite each other.
                    ArrayList<GraphData> minuteArray = getMinuteEmptyXAxisArray(totalArray);

                    // put the series elements into the minuteArray by their date and minute
                    for (int ii = 0; ii < tempSeries.getMeasurements().size(); ii++) {
                        GraphData g = tempSeries.getMeasurements().get(ii);
                        // The string is parsed in UTC, the same zone used to build the axis from
                        // these strings.
                        DateTime dt1 = new DateTime(g.getDateString(), DateTimeZone.UTC);
                        int index = getIndexByDateMinute(minuteArray, dt1);
                        // Points whose minute is not on the axis are dropped, and when two points
                        // share a minute the later one in the list wins.
                        if(index >= 0) {
                            GraphData dataFound = minuteArray.get(index);
                            dataFound.setValue(g.getValue());
                        }
                    }

                    // The series now holds the whole per-minute axis, so all reshaped series have
                    // the same length.
                    tempSeries.setMeasurements(minuteArray);
                }
            }
        }

        return allSeries;
    }

}
