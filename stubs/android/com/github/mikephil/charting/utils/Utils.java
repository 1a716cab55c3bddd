// Stand-in: the chart library the app was written against is served by no registry reachable here.
// Written from the app's callers (model/GraphData, ChartMarker, ChartDetailsActivity,
// ReportDetailRecyclerViewAdapter); it has only what they use and keeps what they set, so a chart
// can be drawn simply and read back.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class Utils {

    private Utils() {
    }

    /**
     * The number with digitCount decimals, its thousands grouped by separateChar when separateThousands.
     * The decimal mark is ',' (ChartMarker turns it into '.'), or '.' when ',' groups the thousands.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands, char separateChar) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(separateChar);
        symbols.setDecimalSeparator(separateChar == ',' ? '.' : ',');
        symbols.setMinusSign('-');
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString(), symbols).format(number);
    }
}
