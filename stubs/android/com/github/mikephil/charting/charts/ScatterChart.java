// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Each entry as a shape of its data set's size and colour. */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    public enum ScatterShape {
        SQUARE
    }

    public ScatterChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas, IDataSet<?> set) {
        ScatterDataSet scatter = (ScatterDataSet) set;
        float half = dp(scatter.getScatterShapeSize()) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(scatter.getColor());
        for (Entry e : scatter.getEntries()) {
            canvas.drawRect(px(e.getX()) - half, py(e.getY()) - half, px(e.getX()) + half, py(e.getY()) + half, paint);
        }
    }
}
