// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A view that keeps its data, description, legend and marker and draws them plainly.
 * Gestures (drag, zoom, rotation) are not simulated; a tap selects a value (see BarLineChartBase).
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean touchEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** A chart added without a size, in a parent that leaves its height open, takes a plain default height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(getMeasuredWidth(), (int) dp(200));
        }
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    // gestures are not simulated
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    protected float dp(float value) {
        return value * density;
    }

    protected static String format(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
    }

    /** One row of coloured squares and labels: each data set, or each slice of a pie. */
    protected void drawLegend(Canvas canvas) {
        if (data == null || !legend.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.getTextSize()));
        float box = dp(legend.getTextSize());
        float width = 0;
        for (IDataSet<?> set : data.getDataSets()) {
            for (int i = 0; i < legendCount(set); i++) {
                width += box * 1.5f + paint.measureText(legendLabel(set, i)) + box;
            }
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? getWidth() - width - dp(4) : dp(4);
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? dp(4) : getHeight() - box - dp(4);
        for (IDataSet<?> set : data.getDataSets()) {
            List<Integer> colors = set.getColors();
            for (int i = 0; i < legendCount(set); i++) {
                paint.setColor(colors.isEmpty() ? set.getColor() : colors.get(i % colors.size()));
                canvas.drawRect(x, y, x + box, y + box, paint);
                x += box * 1.5f;
                paint.setColor(legend.getTextColor());
                String label = legendLabel(set, i);
                canvas.drawText(label, x, y + box, paint);
                x += paint.measureText(label) + box;
            }
        }
    }

    private static int legendCount(IDataSet<?> set) {
        List<? extends Entry> entries = set.getEntries();
        boolean pie = !entries.isEmpty() && entries.get(0) instanceof PieEntry;
        return pie ? entries.size() : (set.getLabel() == null || set.getLabel().isEmpty() ? 0 : 1);
    }

    private static String legendLabel(IDataSet<?> set, int index) {
        Entry e = set.getEntries().isEmpty() ? null : set.getEntries().get(index);
        return e instanceof PieEntry ? String.valueOf(((PieEntry) e).getLabel()) : set.getLabel();
    }
}
