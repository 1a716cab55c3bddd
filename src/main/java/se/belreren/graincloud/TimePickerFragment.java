/*
 * Lets the user pick a time for the activity's time_value text view. The dialog opens at the hour
 * and minute currently shown there and writes the chosen time back in the same hours:minutes form.
 * onCreateDialog looks up the text view and onTimeSet reuses it, so the dialog must be created
 * first.
 */
package se.belreren.graincloud;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {


    private static final String ARG_DIALOG_TITLE = "dialog_title";
    private String title = "";
    private TextView timeValueTv;

    public TimePickerFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the host activity to contain a view with the id time_value.
        timeValueTv = TimePickerFragment.this.getActivity().findViewById(R.id.time_value);
        DateTime now = new DateTime();
        // Text "07:45" gives 7 and 45, while empty text or text without a colon gives 0:00. Joda
        // rejects an hour above 23 or a minute above 59 with an exception.
        DateTime datetime = now.withTime(getHour(timeValueTv.getText().toString()),getMinute(timeValueTv.getText().toString()),0,0);
        int hour = datetime.getHourOfDay();
        int minute = datetime.getMinuteOfHour();
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    private int getHour(String time) {
        int result = 0;
        if(!time.isEmpty()) {
            // A part that is not a number makes Integer.parseInt throw NumberFormatException.
            String[] timeSplit = time.split("\\:");
            if(timeSplit.length > 1) {
                result = Integer.parseInt(timeSplit[0]);
            }
        }
        return result;
    }

    private int getMinute(String time) {
        int result = 0;
        if(!time.isEmpty()) {
            String[] timeSplit = time.split("\\:");
            if(timeSplit.length > 1) {
                result = Integer.parseInt(timeSplit[1]);
            }
        }
        return result;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Null arguments leave the title as the empty string.
        if (null != args) {
            this.title = args.getString(ARG_DIALOG_TITLE);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeValueTv.setText(HelperClass.getTwoDigitNumber(hourOfDay) + ":" + HelperClass.getTwoDigitNumber(minute));
    }
}
