/*
 * Shows a dialog with a text field for a number and, on OK or the Enter key, writes the typed text
 * plus a unit, underlined, into a text view of the hosting activity. newInstance stores label,
 * unit, target view id and the current display value as string arguments. onCreateDialog copies
 * them into fields, prefills the field from the current value and wires the listeners.
 * valueSelected is the one path that writes back, shared by the OK button and the Enter key.
 * onCreateView only asks for the soft keyboard to be shown.
 */
package se.belreren.graincloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

public class DecimalInputFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    private String TAG = DecimalInputFragment.class.getSimpleName();

    private EditText inputText;
    private String label = "";
    private String unit = "";
    /**
     * Decimal string of an int view id in the activity; when null or empty no target view is
     * looked up.
     */
    private String textViewId = "";
    /**
     * Current display text of the target view, expected as a number, a space and the unit, for
     * example "2.50 t".
     */
    private String value = "";

    private TextView valueTv;


    public static DecimalInputFragment newInstance(String param1, String param2, String param3, String param4) {
        DecimalInputFragment fragment = new DecimalInputFragment();

        // Arguments
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * DialogFragment creates the dialog before this runs, so getDialog() already returns the
     * AlertDialog whose window is told to open the keyboard; the content itself comes from the
     * builder, so the superclass result is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activate keyboard when dialog is opened
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // Any exception while reading arguments or building the view is shown as a toast and
        // logged, and the builder is still returned, so the dialog can open with only the parts
        // set before the failure.
        try {
            // Get arguments
            if (getArguments() != null) {
                label = getArguments().getString(ARG_PARAM1);
                unit = getArguments().getString(ARG_PARAM2);
                textViewId = getArguments().getString(ARG_PARAM3);
                value = getArguments().getString(ARG_PARAM4);
            } else {
                Toast.makeText(getContext(), "Arguments is null", Toast.LENGTH_SHORT).show();
            }

            // Inflate the layout to use as dialog or embedded fragment
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate layout
            View view = inflater.inflate(R.layout.decimal_input, null);

            // Load title and textViewId from arguments
            TextView titleTv = view.findViewById(R.id.picker_title);
            titleTv.setText(label);

            Log.e(TAG, "VALUE/ARG 4: " + value);

            // Define value textview
            if (textViewId != null && !textViewId.isEmpty()) {
                valueTv = getActivity().findViewById(Integer.parseInt(textViewId));
            }

            inputText = view.findViewById(R.id.inputText);

            // Set value
            if (value != null && !value.isEmpty() && !value.contains("-")) {
                inputText.setText(getValue(value));
                // Set the cursor at end position
                inputText.setSelection(inputText.getText().length());
                // Activate
                inputText.requestFocus();
            } else {
                inputText.setText("");
            }

                // Listen for key events and fire action if enter key is pressed
                inputText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key event on the "enter" button
                        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Set value
                            valueSelected();
                            // On this path no button click closes the dialog, so after writing the
                            // value it is cancelled here.
                            if (getDialog() != null) {
                                getDialog().cancel();
                            }
                            return true;
                        }
                        return false;
                    }
                });

            // Buttons
            builder.setView(view)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Set selected value
                            valueSelected();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.e(TAG, "DIALOG CLICK");
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error" + e.getMessage());
        }

        return builder.create();

    }

    /**
     * Set selected value into value textview
     */
    private void valueSelected() {
        // Set selected value into value textview
        if (inputText != null) {
            // The text is first set plainly with the black color and then replaced by an
            // underlined copy; when the field is empty the target shows "-" instead of just the
            // unit.
            valueTv.setText(inputText.getText() + " " + unit);
            valueTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));

            Log.e(TAG, "input: " + inputText.getText());

            // Add underline to text
            SpannableString content = new SpannableString(inputText.getText() + " " + unit);
            // If no content in edit text
            if (inputText.getText().toString().isEmpty()) {
                content = new SpannableString("-");
            }
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            valueTv.setText(content);

        } else {
            Toast.makeText(getContext(), "inputText is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get value from textview input params. Format "0.00 t"
     */
    private String getValue(String valueStr) {
        String value = "";
        if (valueStr != null && !valueStr.isEmpty()) {
            // Get value without unit
            String[] array = valueStr.split(" "); // Get array where we get first element
            // Only the first space-separated token is kept, and only when a unit follows it and
            // the number is above zero: "2.50 t" gives "2.50", while "0.00 t" or a bare "2.50"
            // give an empty string.
            if (array.length > 1 && !array[0].isEmpty() && Double.parseDouble(array[0]) > 0) {
                value = array[0];
            }
        }
        return value;
    }

}
