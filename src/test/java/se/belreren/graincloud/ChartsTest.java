/*
 * Checks how GraphData turns Series into chart objects under Robolectric. The helper series()
 * builds a Series whose measurements carry both the date string and a UTC DateTime parsed from it,
 * each with its value. One test feeds two series through getChartReadySeries and getLineChart and
 * checks colours, line modes, width, minute-based x positions, the data tag on each entry, the
 * set-point limit line and both axis formatters. The other checks the x-axis labels of a bar chart
 * built by getChart.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.belreren.graincloud.model.GraphData;
import se.belreren.graincloud.model.Series;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * dates and values are paired by index, so values needs at least dates.length entries; each
     * date is stored twice, as text and as a DateTime in UTC.
     */
    private static Series series(String name, String color, String type, String thickness, String[] dates, float[] values) {
        ArrayList<GraphData> measurements = new ArrayList<>();
        for (int i = 0; i < dates.length; i++) {
            GraphData g = new GraphData();
            g.setDateString(dates[i]);
            g.setDateTime(new DateTime(dates[i], DateTimeZone.UTC));
            g.setValue(values[i]);
            measurements.add(g);
        }
        Series s = new Series();
        s.setName(name);
        s.setColor(color);
        s.setType(type);
        s.setThickness(thickness);
        s.setMeasurements(measurements);
        return s;
    }

    @Test
    public void dryingChartHasEverySeriesOnOneMinuteAxisAndItsSetPoint() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Series> all = new ArrayList<>();
        // The two series use both spellings of each setting: a colour with and without a leading
        // #, types line and line-square, an empty thickness and M.
        all.add(series("temperature_in", "#0000FF", "line", "",
                new String[] {"2026-09-01T10:00:00", "2026-09-01T10:01:00", "2026-09-01T10:03:00"}, new float[] {20, 22, 25}));
        all.add(series("temperature_out", "FF0000", "line-square", "M",
                new String[] {"2026-09-01T10:01:00", "2026-09-01T10:02:00"}, new float[] {18, 19}));
        ArrayList<LimitLine> setPoints = new ArrayList<>();
        setPoints.add(new LimitLine(30, "setpoint: 30 °C"));

        // The unit passed here shows up in the left axis labels, checked below as 25 giving "25
        // °C".
        LineChart chart = GraphData.getLineChart(context, GraphData.getChartReadySeries(all), setPoints, "°C", true, 6, null);

        List<ILineDataSet> sets = chart.getData().getDataSets();
        // One data set per series, kept in input order.
        assertEquals(2, sets.size());
        LineDataSet in = (LineDataSet) sets.get(0);
        assertEquals("temperature_in", in.getLabel());
        assertEquals(Color.BLUE, in.getColor());
        assertEquals(LineDataSet.Mode.LINEAR, in.getMode());
        // one x step per minute from 10:00; the minute without a value (10:02) is left out
        float[][] inPoints = {{0, 20}, {1, 22}, {3, 25}};
        assertEquals(inPoints.length, in.getEntries().size());
        for (int i = 0; i < inPoints.length; i++) {
            Entry e = in.getEntries().get(i);
            assertEquals(inPoints[i][0], e.getX(), 0f);
            assertEquals(inPoints[i][1], e.getY(), 0f);
        }
        // This series starts at 10:01, so its first x is 1: both series are placed on one axis
        // that begins at the earliest time of all, 10:00.
        LineDataSet out = (LineDataSet) sets.get(1);
        assertEquals(Color.RED, out.getColor());
        // The type line-square gives a stepped line and thickness M a width of 4.
        assertEquals(LineDataSet.Mode.STEPPED, out.getMode());
        assertEquals(4f, out.getLineWidth(), 0f);
        assertEquals(1f, out.getEntries().get(0).getX(), 0f);
        // Each entry carries a tag of series name, "::" and its own date string, used to find the
        // measurement again.
        assertEquals("temperature_out::2026-09-01T10:02:00", out.getEntries().get(1).getData());

        List<LimitLine> lines = chart.getAxisLeft().getLimitLines();
        assertEquals(1, lines.size());
        assertEquals(30f, lines.get(0).getLimit(), 0f);
        // The set point from the LimitLine list is drawn with a width of 2 on the left axis.
        assertEquals(2f, lines.get(0).getLineWidth(), 0f);
        assertEquals("25 °C", chart.getAxisLeft().getValueFormatter().getFormattedValue(25f));
        // The x formatter maps an index back to its time: 3 gives the 10:03 measurement formatted
        // by DateManager.getHourIso.
        assertEquals(DateManager.getHourIso("2026-09-01T10:03:00"), chart.getXAxis().getValueFormatter().getFormattedValue(3f));
        assertTrue(chart.getMarker() instanceof ChartMarker);
    }

    @Test
    public void aBarChartLabelsOnlyTheDaysItHas() {
        // Each measurement's formatted string becomes its bar's x label.
        Series days = series("", "#0000FF", "bar", "", new String[] {"2026-09-01T00:00:00", "2026-09-02T00:00:00"}, new float[] {3, 4});
        days.getMeasurements().get(0).setFormattedString("1/9");
        days.getMeasurements().get(1).setFormattedString("2/9");
        ValueFormatter labels = GraphData.getChart(RuntimeEnvironment.getApplication(), days, Color.BLUE, "", "t").getXAxis().getValueFormatter();
        // x 1 is the second day, so its label is "2/9"; positions outside 0..1, here 2 and -1, get
        // an empty label instead of an error.
        assertEquals("2/9", labels.getFormattedValue(1f));
        assertEquals("", labels.getFormattedValue(2f));
        assertEquals("", labels.getFormattedValue(-1f));
    }
}
