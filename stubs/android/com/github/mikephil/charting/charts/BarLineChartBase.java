// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart with an x axis and two y axes. It draws the x window [visible range] of its data scaled to
 * the view, the axes' labels through their value formatters, the left axis' limit lines, the legend,
 * and the marker over the value a tap selected.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private float visibleXRangeMaximum;
    private float viewLeftX = Float.NEGATIVE_INFINITY;
    private Entry highlighted;

    // the window shown: values and the pixels they map to
    protected float minX;
    protected float maxX;
    protected float minY;
    protected float maxY;
    protected float left;
    protected float top;
    protected float right;
    protected float bottom;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    // gestures (drag, zoom) are not simulated
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** At most this much of the x axis is shown at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /** Puts x at the left edge of the shown window, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewLeftX = x;
        invalidate();
    }

    /** Room on each side of the x range (bars are drawn around their x). */
    protected float xPadding() {
        return 0f;
    }

    /** Whether the y axis reaches down to 0 whatever the data (bars grow from 0). */
    protected boolean startsAtZero() {
        return false;
    }

    protected float px(float x) {
        return maxX == minX ? (left + right) / 2 : left + (x - minX) / (maxX - minX) * (right - left);
    }

    protected float py(float y) {
        return maxY == minY ? bottom : bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    protected abstract void drawData(Canvas canvas, IDataSet<?> set);

    /** The x and y ranges shown and the pixel rectangle they fill. */
    private void computeWindow() {
        float dataMinX = Float.MAX_VALUE;
        float dataMaxX = -Float.MAX_VALUE;
        float dataMinY = Float.MAX_VALUE;
        float dataMaxY = -Float.MAX_VALUE;
        if (getData() != null) {
            for (IDataSet<?> set : getData().getDataSets()) {
                for (Entry e : set.getEntries()) {
                    dataMinX = Math.min(dataMinX, e.getX());
                    dataMaxX = Math.max(dataMaxX, e.getX());
                    dataMinY = Math.min(dataMinY, e.getY());
                    dataMaxY = Math.max(dataMaxY, e.getY());
                }
            }
        }
        // Limit lines widen the y range here so that each one stays in view, while the library
        // works out the axis range from the entries alone and leaves out a limit line that falls
        // outside it.
        for (LimitLine l : axisLeft.getLimitLines()) {
            dataMinY = Math.min(dataMinY, l.getLimit());
            dataMaxY = Math.max(dataMaxY, l.getLimit());
        }
        if (dataMinX > dataMaxX) {
            dataMinX = 0;
            dataMaxX = 0;
        }
        if (dataMinY > dataMaxY) {
            dataMinY = 0;
            dataMaxY = 1;
        }
        minX = dataMinX - xPadding();
        maxX = dataMaxX + xPadding();
        if (visibleXRangeMaximum > 0 && maxX - minX > visibleXRangeMaximum) {
            float from = Math.max(minX, Math.min(viewLeftX, maxX - visibleXRangeMaximum));
            minX = from;
            maxX = from + visibleXRangeMaximum;
        }
        if (startsAtZero()) {
            dataMinY = Math.min(0, dataMinY);
        }
        // A set axis minimum can only lower the range here, so values below it still show; the
        // library fixes the axis at exactly that minimum.
        minY = axisLeft.getAxisMinimum() != null ? Math.min(axisLeft.getAxisMinimum(), dataMinY) : dataMinY;
        maxY = dataMaxY + (dataMaxY - minY) * 0.1f;
        if (maxY == minY) {
            maxY = minY + 1;
        }
        float text = dp(10);
        left = axisLeft.isEnabled() ? dp(48) : dp(8);
        // The right axis only reserves a margin when enabled; its labels and lines are never
        // drawn, while the library draws an enabled right axis.
        right = getWidth() - (axisRight.isEnabled() ? dp(48) : dp(8));
        float legendRow = getLegend().isEnabled() ? dp(getLegend().getTextSize()) + dp(8) : 0;
        boolean legendOnTop = getLegend().getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        top = text * 1.5f + (legendOnTop ? legendRow : 0);
        bottom = getHeight() - (xAxis.isEnabled() ? text * 2.5f : dp(8)) - (legendOnTop ? 0 : legendRow);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeWindow();
        float text = dp(10);
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(text);
        if (axisLeft.isEnabled()) {
            int count = Math.max(2, axisLeft.getLabelCount());
            for (int i = 0; i < count; i++) {
                float value = minY + (maxY - minY) * i / (count - 1);
                paint.setColor(Color.LTGRAY);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, py(value), right, py(value), paint);
                }
                paint.setColor(axisLeft.getTextColor());
                String label = format(axisLeft.getValueFormatter(), value);
                canvas.drawText(label, left - paint.measureText(label) - dp(4), py(value) + text / 2, paint);
            }
        }
        if (xAxis.isEnabled() && getData() != null) {
            float step = Math.max(xAxis.getGranularity(),
                    (float) Math.ceil((maxX - minX) / Math.max(1, xAxis.getLabelCount() - 1)));
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + text * 1.5f : top - text / 2;
            for (float x = (float) Math.ceil(minX); x <= maxX && step > 0; x += step) {
                String label = format(xAxis.getValueFormatter(), x);
                paint.setColor(xAxis.getTextColor());
                int saveId = canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), px(x), y);
                float labelX = Math.max(0, Math.min(getWidth() - paint.measureText(label), px(x) - paint.measureText(label) / 2));
                canvas.drawText(label, labelX, y, paint);
                canvas.restoreToCount(saveId);
            }
        }
        paint.setColor(Color.DKGRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        int saveId = canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (getData() != null) {
            for (IDataSet<?> set : getData().getDataSets()) {
                drawData(canvas, set);
            }
        }
        canvas.restoreToCount(saveId);
        for (LimitLine l : axisLeft.getLimitLines()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(l.getLineWidth()));
            paint.setColor(l.getLineColor());
            canvas.drawLine(left, py(l.getLimit()), right, py(l.getLimit()), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setTextSize(dp(l.getTextSize()));
            paint.setColor(l.getTextColor());
            if (l.getLabel() != null) {
                canvas.drawText(l.getLabel(), right - paint.measureText(l.getLabel()) - dp(4), py(l.getLimit()) - dp(4), paint);
            }
        }
        drawLegend(canvas);
        if (highlighted != null && getMarker() != null) {
            getMarker().draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }

    /** A tap selects the entry nearest to it and hands it to the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || getData() == null) {
            return false;
        }
        // Every touch-up counts as a tap and selects the nearest entry by this stub's own
        // distance, with vertical pixels weighted at a quarter of horizontal ones; there is no
        // gesture detection, so a drag that ends on the chart also selects.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            computeWindow();
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (IDataSet<?> set : getData().getDataSets()) {
                for (Entry e : set.getEntries()) {
                    float d = Math.abs(px(e.getX()) - event.getX()) + Math.abs(py(e.getY()) - event.getY()) / 4;
                    if (d < best) {
                        best = d;
                        nearest = e;
                    }
                }
            }
            highlighted = nearest;
            if (nearest != null && getMarker() != null) {
                // The marker gets a new Highlight made here rather than one built from the tapped
                // entry, as the library would pass.
                getMarker().refreshContent(nearest, new Highlight());
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
