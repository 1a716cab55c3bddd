// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Each entry as a bar around its x, in its data set's colour, its value written above it. */
public class BarChart extends BarLineChartBase<BarData> {
    private static final float BAR_WIDTH = 0.85f;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected boolean startsAtZero() {
        return true;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas, IDataSet<?> set) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        for (Entry e : set.getEntries()) {
            float l = px(e.getX() - BAR_WIDTH / 2);
            float r = px(e.getX() + BAR_WIDTH / 2);
            if (drawBarShadow) {
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(l, top, r, bottom, paint);
            }
            paint.setColor(set.getColor());
            canvas.drawRect(l, py(Math.max(e.getY(), minY)), r, py(minY), paint);
            if (set.isDrawValuesEnabled()) {
                String value = format(set.getValueFormatter(), e.getY());
                paint.setColor(Color.DKGRAY);
                canvas.drawText(value, (l + r - paint.measureText(value)) / 2, py(e.getY()) - dp(2), paint);
            }
        }
    }
}
