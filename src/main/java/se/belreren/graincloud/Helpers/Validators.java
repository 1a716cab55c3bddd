/*
 * Checks form input against fixed or given ranges, with inclusive bounds. Each validator either
 * sets a translated error on the EditText or clears it, and returns whether the value passed.
 * Error texts come from TranslationManager, with "###" replaced by the allowed range or limit.
 * volumeValidator also rewrites the field's text first. A zero capacity always fails in
 * volumeValidator without setting an error.
 */
package se.belreren.graincloud.Helpers;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.TranslationManager;

public class Validators {

    public static final String TAG = Validators.class.getSimpleName();


    /**
     * Accepts 8.0 to 16.0 inclusive, so 7.9 and 16.1 fail while 8.0 and 16.0 pass. Both failing
     * branches set the same message with "###" replaced by the range text.
     */
    public static boolean proteinContentValidate(EditText editText, double value, Context ctx) {
        boolean valid = true;
        if (value < 8.0) {
            String message = "update_storage_error_protein";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "8.0% - 16.0%"));
            valid = false;
        } else if (value > 16.0) {
            String message = "update_storage_error_protein";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "8.0% - 16.0%"));
            valid = false;
        } else
            editText.setError(null);
        return valid;
    }

    /**
     * Same pattern as proteinContentValidate, with the range 8.0 to 40.0 inclusive.
     */
    public static boolean waterContentValidate(EditText editText, double value, Context ctx) {
        boolean valid = true;
        if (value < 8.0) {
            String message = "update_storage_error_water";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "8.0% - 40.0%"));
            valid = false;
        } else if (value > 40.0) {
            String message = "update_storage_error_water";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "8.0% - 40.0%"));
            valid = false;
        } else
            editText.setError(null);
        return valid;
    }

    /**
     * Accepts 0 to max inclusive. The message shows only max as Java's double text, so a max of
     * 1500 appears as "1500.0", even when the failure is a negative weight.
     */
    public static boolean weightValidator(EditText editText, double weight, Context ctx, double max){
        boolean valid = true;
        if(weight < 0){
            String message = "update_storage_error_weight";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###" , "" + max));
            valid = false;
        } else if (weight > max ){
            String message = "update_storage_error_weight";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###" , "" + max));
            valid = false;
        } else
            editText.setError(null);
        return valid;
    }

    /**
     * Integer range of 300 to 900 inclusive, with the range text in the message.
     */
    public static boolean volumeWeightValidator(EditText editText, int weight, Context ctx) {
        boolean valid = true;
        if (weight < 300) {
            String message = "update_storage_error_volumeweight";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "300 - 900"));
            valid = false;
        } else if (weight > 900) {
            String message = "update_storage_error_volumeweight";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "300 - 900"));
            valid = false;
        } else
            editText.setError(null);
        return valid;
    }


    public static boolean volumeValidator(EditText editText, double value, Context ctx, float capacity) {
        boolean valid = true;

        // Rewrites the field with HelperClass.getDoubleWithOneDecimals(value) before any check, so
        // the shown text changes whatever the outcome.
        editText.setText(HelperClass.getDoubleWithOneDecimals(value) + "");


        if (value < 0){
            String message = "update_storage_error_volume";
            editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "" + capacity));

            valid = false;
        }else {

            // A capacity of exactly zero fails but sets no error, so any error the field showed
            // before stays in place.
            if(capacity == 0){
                valid = false;
                Log.e(TAG,"NO CAPACITY");
            } else {
                // A negative capacity skips the upper bound and clears the error. With a capacity
                // of 50, a value of 50 passes and 50.1 fails, with "50.0" in the message.
                if(capacity > 0 && value > capacity) {
                    String message = "update_storage_error_volume";
                    editText.setError(TranslationManager.getTranslation(ctx, message).replace("###", "" + capacity));

                    valid = false;
                } else
                    editText.setError(null);
            }
        }
        return valid;
    }

}
