/*
 * Builds styled multi-line text for three kinds of lists: label/value pairs, alarm history entries
 * and queue rows. The first two methods join their parallel lists into one string with fixed
 * newline separators. They then walk the same lists again to work out where each block's first
 * line starts and ends, and make that line smaller and gray, so the offset arithmetic must match
 * the separators exactly. The queue method builds one line per item, colors the whole line by the
 * item's status, and joins the styled pieces together.
 */
package se.belreren.graincloud;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;

import se.belreren.graincloud.model.Queue;

public class SpannableManager {
    /**
     * Shared style for the leading line of each block: gray text at 0.8 of the normal size.
     */
    private static final int gray = Color.GRAY;
    private static final float smaller = 0.8F;

    /**
     * labels and values are parallel lists, and values needs at least as many entries as labels.
     * An empty labels list returns an empty Spannable.
     */
    public static Spannable addAndStyleText(ArrayList<String> labels, ArrayList<String> values) {
      Spannable spannableString = new SpannableString("");

      if(labels.size() > 0) {
        String combinedText = "";

        for (int i = 0; i < labels.size(); i++) {

          // Every pair except the last is label, newline, value, blank line, which is three
          // newline characters. In the last pair the newline is dropped when either side is empty,
          // so there are no trailing newlines.
          if (i != labels.size() - 1) {
            combinedText += labels.get(i) + "\n" + values.get(i) + "" + "\n\n";
          } else {
            if (labels.get(i).isEmpty()) {
              combinedText += labels.get(i) + "" + values.get(i) + "";
            } else if (values.get(i).isEmpty()) {
              combinedText += labels.get(i) + "" + values.get(i) + "";
            } else {
              combinedText += labels.get(i) + "" + "\n" + values.get(i) + "";
            }
          }
        }

        spannableString = new SpannableString(combinedText);
        //set style values
        int start = 0; //first start index
        // The first label always starts at offset 0.
        int end = labels.get(0).length();

        for (int i = 0; i < labels.size(); i++) {
          if (i == 0) {
            spannableString.setSpan(new RelativeSizeSpan(smaller), start, end, 0);
            spannableString.setSpan(new ForegroundColorSpan(gray), start, end, 0);

          } else {
            // The +3 skips the newline after the previous label and the two after its value.
            // Example: labels ["A","Bb"] and values ["1","22"] give "A\n1\n\nBb\n22". Label 0
            // spans 0..1, and the next start is 1 + 1 + 3 = 5, which is exactly where "Bb" sits
            // (5..7).
            start = end + values.get(i - 1).length() + 3; //newlines between
            end = start + labels.get(i).length(); //end index
            spannableString.setSpan(new RelativeSizeSpan(smaller), start, end, 0);
            spannableString.setSpan(new ForegroundColorSpan(gray), start, end, 0);
          }
        }
      }
      return spannableString;
    }

    /**
     * timestamps, types and reasons are parallel lists. The guard checks types but the loops run
     * over timestamps, so types and reasons need at least as many entries as timestamps.
     */
    public static Spannable addAlarmHistoryStyleText(ArrayList<String> timestamps, ArrayList<String> types,
                                                     ArrayList<String> reasons) {
      Spannable spannableString = new SpannableString("");
      if(types.size() > 0) {
        String combinedText = "";

        for (int i = 0; i < timestamps.size(); i++) {

          if (i != timestamps.size() - 1) {
            // A non-final entry is timestamp, type and reason on separate lines, followed by a
            // blank line: four newline characters in all.
            combinedText +=
                    timestamps.get(i) + "\n" + types.get(i) + "" + "\n" + reasons.get(i) + "" + "\n\n";
          } else {
            combinedText +=
                    timestamps.get(i) + "" + "\n" + types.get(i) + "" + "\n" + reasons.get(i) + "";
          }
        }

        spannableString = new SpannableString(combinedText);
        //set style values
        int start = 0; //first start index
        int end = timestamps.get(0).length();

        for (int i = 0; i < timestamps.size(); i++) {
          if (i == 0) {
            spannableString.setSpan(new RelativeSizeSpan(smaller), start, end, 0);
            spannableString.setSpan(new ForegroundColorSpan(gray), start, end, 0);

          } else {
            // The +4 counts the newlines after the timestamp, after the type and the two after the
            // reason. Example: "T1\na\nb\n\n" puts the next timestamp at 2 + 1 + 1 + 4 = 8.
            start = end + types.get(i - 1).length() + reasons.get(i - 1).length() + 4; //newlines between
            end = start + timestamps.get(i).length(); //end index
            spannableString.setSpan(new RelativeSizeSpan(smaller), start, end, 0);
            spannableString.setSpan(new ForegroundColorSpan(gray), start, end, 0);
          }
        }
      }
      return spannableString;
    }

    /**
     * Each queue item becomes one line like "3. Bin A - Wheat - 12 m3 (50%)". Parts for which
     * checkEmptyString returns null are left out together with their separator or unit.
     */
    public static SpannableString addQueueStyleText(ArrayList<Queue> queueList) {

        SpannableString ssb = new SpannableString("");

        for (int i = 0; i < queueList.size(); i++) {
            String s = "";
            String sPosition = HelperClass.checkEmptyString(queueList.get(i).getPosition())+". ";
            String sBinName = HelperClass.checkEmptyString(queueList.get(i).getBinName());
            sBinName = sBinName == null ? "": sBinName+" - ";
            String sCrop = HelperClass.checkEmptyString(queueList.get(i).getCrop());
            sCrop = sCrop == null ? "" : sCrop+" - ";
            String sVolume = HelperClass.checkEmptyString(queueList.get(i).getVolume());
            sVolume = sVolume == null ? "" : sVolume +" m3 ";
            String sAmountPercent = HelperClass.checkEmptyString(queueList.get(i).getAmountPercent());
            sAmountPercent = sAmountPercent == null ? "" : "("+sAmountPercent+"%)";
            String sStatus = HelperClass.checkEmptyString(queueList.get(i).getStatus());
            sStatus = sStatus == null ? "" : sStatus;

            // The trailing newline puts each item on its own line once the pieces are joined.
            s = sPosition+sBinName+sCrop+sVolume+sAmountPercent+"\n";

            //set style values
            int start = 0; //first start index
            int end = s.length();
            SpannableString spa = new SpannableString(s); //Apply to text

            // The status is trimmed and upper-cased before comparison. DONE colors the whole line
            // gray, ONGOING colors it green, and any other status leaves it unstyled.
            if (sStatus.trim().toUpperCase().equals("DONE")) {
                spa.setSpan(new ForegroundColorSpan(gray), start, end, 0);
            } else if (sStatus.trim().toUpperCase().equals("ONGOING")) {
                spa.setSpan(new ForegroundColorSpan(DisplayStyle.green), start, end, 0);
            }

            // TextUtils.concat keeps the spans of both parts, so each line keeps its own color in
            // the growing result.
            ssb = new SpannableString(TextUtils.concat(ssb, "", spa));
        }
        return ssb;
    }
}
