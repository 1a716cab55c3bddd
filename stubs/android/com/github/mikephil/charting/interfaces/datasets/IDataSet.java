// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** What a chart reads from each of its data sets to draw it. */
public interface IDataSet<T extends Entry> {

    String getLabel();

    List<T> getEntries();

    int getColor();

    List<Integer> getColors();

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    float getValueTextSize();
}
