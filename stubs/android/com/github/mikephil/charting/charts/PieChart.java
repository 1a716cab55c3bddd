// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/** Slices in the data set's colours from the rotation angle on, a hole, the centre text and the labels. */
public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    // gestures are not simulated
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Tap highlighting is ignored in this stub, unlike the library, where tapping a slice
     * highlights it.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        IPieDataSet set = getData().getDataSets().get(0);
        List<PieEntry> entries = set.getEntries();
        List<Integer> colors = set.getColors();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.6f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        PieDataSet pie = set instanceof PieDataSet ? (PieDataSet) set : null;
        boolean valuesOutside = pie != null && pie.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        boolean labelsOutside = pie != null && pie.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size() && total > 0; i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getY() / total * 360f;
            paint.setColor(colors.isEmpty() ? set.getColor() : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            // Each slice's value is written even when the data set's drawValues flag is off,
            // unlike the library, which skips the values then.
            String text = format(set.getValueFormatter(), e.getY());
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setColor(valuesOutside ? Color.DKGRAY : Color.WHITE);
            drawAt(canvas, text, cx, cy, mid, radius * (valuesOutside ? 1.15f : 0.75f), 0);
            if (e.getLabel() != null) {
                paint.setTextSize(dp(entryLabelTextSize));
                paint.setColor(entryLabelColor);
                drawAt(canvas, e.getLabel(), cx, cy, mid, radius * (labelsOutside ? 1.15f : 0.75f), dp(entryLabelTextSize));
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * 0.55f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }
        if (drawCenterText && centerText != null) {
            String text = centerText.toString();
            paint.setTextSize(dp(12));
            paint.setColor(Color.BLACK);
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + dp(6), paint);
        }
        drawLegend(canvas);
    }

    private void drawAt(Canvas canvas, String text, float cx, float cy, double angle, float r, float dy) {
        float x = cx + (float) Math.cos(angle) * r;
        float y = cy + (float) Math.sin(angle) * r + dy;
        canvas.drawText(text, x - paint.measureText(text) / 2, y, paint);
    }
}
