// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.charts;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** Each data set as a line (stepped or straight) in its colour and width, with its circles. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas canvas, IDataSet<?> set) {
        LineDataSet line = (LineDataSet) set;
        List<Entry> entries = line.getEntries();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                path.moveTo(px(e.getX()), py(e.getY()));
            } else {
                if (line.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(px(e.getX()), py(entries.get(i - 1).getY()));
                }
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(line.getLineWidth()));
        paint.setColor(line.getColor());
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        if (line.isDrawCirclesEnabled()) {
            for (Entry e : entries) {
                paint.setColor(line.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(line.getCircleRadius()), paint);
                paint.setColor(line.getCircleHoleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(line.getCircleRadius()) / 2, paint);
            }
        }
    }
}
