package se.belreren.graincloud;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateManager {

    static String dateFormat = "yyyy-MM-dd";
    static String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    static String hourFormat = "HH:mm";
    static String timeFormat = "yyy-MM-dd HH:mm";

    public static String getPagingDate(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            // Get dateTime object for input date
            DateTime inputDate = new DateTime(dateStr, DateTimeZone.UTC);

            // Return paging date
            return inputDate.toString("yyyyMMddHHmmss");
        } else {
            return "-";
        }
    }

    // FORMATTING

    public static String getCurrentDateIso() {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(new Date());
    }

    public static String getCurrentDatetimeIso() {
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Check if date today
     */

    public static boolean isToday(String dateStr) {
        // Get dateTime object for input date
        DateTime inputDate = new DateTime(dateStr, DateTimeZone.UTC);

        // Get current date
        DateTime currentDate = new DateTime();

        // Get number of days between the two dates and return result
        int days = Days.daysBetween(inputDate.toLocalDate(), currentDate.toLocalDate()).getDays();
        if (days == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get hour from datetime string (hour:minute)
     */

    public static String getHourIso(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            // Get dateTime object for input date
            DateTime inputDate = new DateTime(dateStr, DateTimeZone.UTC);

            // Convert to local time
            inputDate = inputDate.withZone(DateTimeZone.forID(java.util.TimeZone.getDefault().getID()));

            // Return hour
            return inputDate.toString(hourFormat, Locale.getDefault());
        } else {
            return "-";
        }
    }

    public static String getTimeIso(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            // Get dateTime object for input date
            DateTime inputDate = new DateTime(dateStr, DateTimeZone.UTC);

            // Convert to local time
            inputDate = inputDate.withZone(DateTimeZone.forID(java.util.TimeZone.getDefault().getID()));

            // Return date and time
            return inputDate.toString(timeFormat, Locale.getDefault());
        } else {
            return "-";
        }
    }

    /**
     * Get date from datetime string (iso)
     */

    public static String getDateIso(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            // Get dateTime object for input date
            DateTime inputDate = new DateTime(dateStr, DateTimeZone.UTC);

            // Convert to local time
            inputDate = inputDate.withZone(DateTimeZone.forID(java.util.TimeZone.getDefault().getID()));

            // Return date
            return inputDate.toString(dateFormat, Locale.getDefault());
        } else {
            return "-";
        }
    }

    public static DateTime parseDatetime(String dateTimeString) {
        DateTime dt = null;
        if (dateTimeString != null && !dateTimeString.equals("null")) {
            // Format 2018-01-12T12:08:07 ( or also with Z at the end, than it is same )
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dt = DateTime.parse(dateTimeString);
        }

        return dt;
    }

    /**
     * Return short day string from date
     */
    public static String getShortDay(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {

            // Get date time object
            DateTime date = new DateTime(dateStr, DateTimeZone.UTC);

            // Convert to local time
            date = date.withZone(DateTimeZone.forID(java.util.TimeZone.getDefault().getID()));

            // Return shortday
            return date.toString("EEE", Locale.getDefault());
        } else {
            return "-";
        }
    }

    /**
     * Return short day/hour string from date
     */
    public static String getShortDayTime(String dateStr) {
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {

            // Get date time object
            DateTime date = new DateTime(dateStr, DateTimeZone.UTC);

            // Convert to local time
            date = date.withZone(DateTimeZone.forID(java.util.TimeZone.getDefault().getID()));

            // Return shortday
            return date.toString("EEE HH:mm", Locale.getDefault());
        } else {
            return "-";
        }
    }

    public static int getDays(String dateStr) {
        int days = -1;
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            DateTime dateTime = DateTime.parse(dateStr);
            DateTime currentDateTime = new DateTime();
            days = Days.daysBetween(dateTime, currentDateTime).getDays();
        }
        return days;
    }

    /**
     * Returns number of hours and minute between a datetime and now in format (hh h mm m)
     */
    public static String getTimeBetween(String dateStr) {
        int hours = 0;
        int minutes = 0;
        if (dateStr != null && !dateStr.equals("") && !dateStr.equals("null") && !dateStr.equals("-")) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date d;
            try {
                d = df.parse(dateStr);
                DateTime start = new DateTime(d);
                DateTime end = new DateTime();
                Period period = new Period(start, end, PeriodType.time());
                hours = period.getHours();
                minutes = period.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return hours + " h " + minutes + " m";
    }

    /**
     * Get current time in format HH:mm
     */
    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return HelperClass.getTwoDigitNumber(hour) + ":" + HelperClass.getTwoDigitNumber(minute);
    }

    /**
     * Format minutes as minutes, hours or days, depending on size
     */
    public static String parseIntoMinuteHourDays(Context context, int minutes) {
        String result = minutes + " " + TranslationManager.getTranslation(context, "time_minutes");

        String hours = TranslationManager.getTranslation(context, "time_hours");
        String days = TranslationManager.getTranslation(context, "time_days");

        if (minutes >= 600 && minutes < 3000) {
            minutes /= 60;
            result = minutes + " " + hours;
        } else if (minutes >= 3000) {
            minutes /= 60;
            minutes /= 24;
            result = minutes + " " + days;
        }
        return result;
    }

    public static String parseHoursMinutesFromFloat(float numbers) {
        String str = "";
        int hours = (int) numbers;
        int minutes = (int) ((numbers - hours) * 60);
        str = hours + "h " + minutes + "m";
        return str;
    }

    /**
     * Parse minutes into hours and minutes - return in format (x h y m)
     */
    public static String parseIntoHoursAndMinutes(int totalHours, int totalMinutes) {
        Log.e("EquipmentDetail", "TotalHours: " + totalHours + " TotalMinutes: " + totalMinutes);
        String totalHourStr = "";
        if (totalHours < 0) {
            totalHourStr = "0 h " + totalMinutes + " m";
        } else if (totalHours == 0) {
            totalHourStr = totalHours + " h " + totalMinutes + " m";
        } else {
            int minutesAfter = totalMinutes - (totalHours * 60);
            if (minutesAfter < 0) {
                // Add 60 min to minutesAfter
                minutesAfter += 60;
                // Remove 1 hour from totalHours
                if (totalHours > 1) {
                    totalHours -= 1;
                } else {
                    totalHours = 0;
                }
            }
            totalHourStr = totalHours + " h " + minutesAfter + " m";
        }
        return totalHourStr;
    }

}
