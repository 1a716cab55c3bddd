/*
 * Draws the popup shown over a highlighted chart point. For candle entries it shows the high
 * value. For other entries it takes a day prefix and a timestamp from the entry's data string,
 * formats the time, and shows the value with its unit. getOffset places the popup centred above
 * the point.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class ChartMarker extends MarkerView {

    /**
     * Field initializers run after the MarkerView constructor has inflated the layout, so these
     * lookups find the inflated children.
     */
    private final TextView tvContent = findViewById(R.id.tvContent);
    private final TextView tvLabel = findViewById(R.id.tvLabel);
    private final String cmUnit;
    private final String cDtFormat;

    public ChartMarker(Context context, int layoutResource, String unit, String format) {
        super(context, layoutResource);
        cmUnit = unit;
        cDtFormat = format;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // One decimal with '.' as separator, for example 18.25 shows as "18.3" plus the unit.
            tvContent.setText(Utils.formatNumber(ce.getHigh(), 1, true, '.') + cmUnit);
        } else {
            // The data is either "day::timestamp" or a bare timestamp; only the first five
            // characters of the day are kept, so "Wednesday" shows as "Wedne".
            String rawData = e.getData().toString();
            String day = "";

            if (rawData.contains("::")) {
                String[] metaData = rawData.split("::");

                day = metaData[0].length() > 5 ? metaData[0].substring(0, 5) : metaData[0];
                rawData = metaData[1];
            }

            // "SHORTDAY" shows the day prefix and a short day; any other format, or null, shows
            // only the hour.
            if (cDtFormat != null && cDtFormat.equals("SHORTDAY")) {
                tvLabel.setText(String.format("%s. ", day) + DateManager.getShortDay(rawData));
            } else {
                tvLabel.setText(DateManager.getHourIso(rawData));
            }


            // Commas become dots, and a result containing ".0" is shown rounded, so 21.0 shows as
            // "21" while 21.4 stays "21.4".
            String measure = Utils.formatNumber(e.getY(), 1,true,' ').replace(',', '.');

            if (measure.contains(".0"))
                measure = "" + Math.round(e.getY());

            tvContent.setText(measure + cmUnit);
        }

        super.refreshContent(e,highlight);
    }

    @Override
    public MPPointF getOffset() {

        // A 120x40 marker gets offset (-60, -40): centred horizontally and drawn entirely above
        // the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
