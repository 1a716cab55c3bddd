package se.belreren.graincloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_DIALOG_TITLE = "dialog_title";

    private TextView dateValueTv;
    private String title = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dateValueTv = (TextView) getActivity().findViewById(R.id.date_value);

        // Use the date shown in the text view as the default date in the picker
        DateTime dt = new DateTime(dateValueTv.getText());
        int year = dt.getYear();
        int month = dt.getMonthOfYear() - 1;
        int day = dt.getDayOfMonth();


        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            title = args.getString(ARG_DIALOG_TITLE);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Set date in select activity
        dateValueTv.setText(year +
                "-" + HelperClass.getTwoDigitNumber(month + 1) +
                "-" + HelperClass.getTwoDigitNumber(day));
    }

}
