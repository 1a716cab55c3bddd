package se.belreren.graincloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class DecimalPickerFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";

    private String TAG = DecimalPickerFragment.class.getSimpleName();

    private TextView valueTv;


    public static DecimalPickerFragment newInstance(String param1, String param2, String param3, String param4, String param5, String param6) {
        DecimalPickerFragment fragment = new DecimalPickerFragment();

        // Arguments
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        args.putString(ARG_PARAM5, param5);
        args.putString(ARG_PARAM6, param6);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout to use as dialog or embedded fragment
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate layout
        final View view = inflater.inflate(R.layout.decimal_picker, null);

        // Load title and textViewId from arguments
        TextView titleTv = view.findViewById(R.id.picker_title);
        titleTv.setText(getArguments().getString(ARG_PARAM1));

        // Load text view
        TextView unitTv = view.findViewById(R.id.picker_unit);
        unitTv.setText(getArguments().getString(ARG_PARAM2));

        Log.e(TAG, "ARG 4: " + getArguments().getString(ARG_PARAM4));

        // Define text views
        valueTv = getActivity().findViewById(Integer.parseInt(getArguments().getString(ARG_PARAM3)));

        final NumberPicker integerPicker = view.findViewById(R.id.picker_integer);
        final NumberPicker decimalPicker = view.findViewById(R.id.picker_decimal);

        // Buttons
        builder.setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Set selected value into value textview
                valueTv.setText(integerPicker.getValue() + "." + String.format(Locale.US, "%0" + String.valueOf(decimalPicker.getMaxValue()).length() + "d", decimalPicker.getValue()) + " " + getArguments().getString(ARG_PARAM2));
                valueTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextDark));

                Log.e("DBG", "Selected value is: " + integerPicker.getValue() + "." + decimalPicker.getValue());
            }
        })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.e(TAG, "DIALOG CLICK");
            }
        });

        // Min+max int value
        integerPicker.setMinValue(0);
        integerPicker.setMaxValue(getMaxInt());
        // Default selected value
        integerPicker.setValue(getInteger(getArguments().getString(ARG_PARAM4)));

        // Min+max decimal value
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(getMaxDecimal());
        // Default selected value
        decimalPicker.setValue(getDecimal(getArguments().getString(ARG_PARAM4)));

        return builder.create();

    }

    /**
     * Get max value to set in int numberpicker
     */
    private int getMaxInt() {
        int maxValue = 100; // default when no max value is given as parameter
        String maxValueArg = getArguments().getString(ARG_PARAM5);

        if (!maxValueArg.isEmpty()) {
            maxValue = Integer.parseInt(maxValueArg) ;
        }

        return maxValue;
    }

    /**
     * Get max value to set in decimal numberpicker
     */
    private int getMaxDecimal() {
        int maxValue = 99; // default when no max value is given as parameter
        String maxValueArg = getArguments().getString(ARG_PARAM6);

        if (!maxValueArg.isEmpty()) {
            maxValue = Integer.parseInt(maxValueArg);
        }

        return maxValue;
    }

    /**
     * Get integer part of value sent via param (ARG_PARAM4), and set as integer value in numberpicker
     */
    private int getInteger(String valuesStr) {
        int value = 0;

        String[] array = valuesStr.split("\\."); // Get array where we get first element
        if (array.length > 0) {
            value = Integer.parseInt(array[0]); // Set value to integer part (0)
        }
        return value;
    }

    /**
     * Get decimal part of value sent via param (ARG_PARAM4), and set as decimal value in numberpicker
     */
    private int getDecimal(String valuesStr) {
        int value = 0;

        // Remove unit
        valuesStr = valuesStr.split(" ")[0];
        // Get integer-decimal
        String[] array = valuesStr.split("\\.");
        if (array.length > 1) {
            value = Integer.parseInt(array[1]); // Set value to decimal part (1)
        }
        return value;
    }

}
