/*
 * Shows a dialog with a date picker and, when OK is pressed, writes the chosen date as yyyy-MM-dd
 * into a text view of the hosting activity. newInstance packs the title, the target view id as a
 * decimal string and an optional start date into the arguments. onCreateDialog reads them back,
 * looks the target view up in the activity and presets the picker. The target view is kept in a
 * field so the OK listener can still write to it after onCreateDialog has returned.
 */
package se.belreren.graincloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

public class DatePickerFragment2 extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private String TAG = DatePickerFragment2.class.getSimpleName();

    private String title = "Select date";
    private TextView dateTv;

    public DatePickerFragment2() { }

    /**
     * param1: title, param2: id of the target text view, param3: initial date (may be empty)
     */
    public static DatePickerFragment2 newInstance(String param1, String param2, String param3) {
        DatePickerFragment2 fragment = new DatePickerFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout to use as dialog or embedded fragment
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.date_picker, null);

        // Set title
        TextView titleTv = view.findViewById(R.id.picker_title);
        titleTv.setText(getArguments().getString(ARG_PARAM1));

        // The id travels as a string, so it must be the decimal form of an int resource id or
        // Integer.parseInt throws; the view is searched in the activity, not in the dialog layout.
        dateTv = getActivity().findViewById(Integer.parseInt(getArguments().getString(ARG_PARAM2)));

        final DatePicker datePicker = view.findViewById(R.id.picker_date);

        // Button actions
        builder.setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // DatePicker months are 0-based, hence the +1: a month index of 2 and a day of
                    // 5 become "-03-05" after two-digit padding.
                    public void onClick(DialogInterface dialog, int id) {
                        // Set date
                        String date = datePicker.getYear() + "-" + HelperClass.getTwoDigitNumber(datePicker.getMonth() + 1) + "-" + HelperClass.getTwoDigitNumber(datePicker.getDayOfMonth());
                        Log.e(TAG, "Selected date: " + date);
                        dateTv.setText(date);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.e(TAG, "Cancel date picker");
                    }
                });

        // Set date if added as param
        String dateStr = getArguments().getString(ARG_PARAM3).toString();
        // An empty third argument leaves the picker on its own default date; otherwise the string
        // must be one DateTime.parse accepts, and its month is shifted back to the picker's
        // 0-based index.
        if (!dateStr.isEmpty()) {
            DateTime dt = DateTime.parse(dateStr);
            datePicker.updateDate(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
        }

        return builder.create();
    }

}
