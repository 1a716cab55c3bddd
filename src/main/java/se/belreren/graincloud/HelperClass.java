package se.belreren.graincloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens and models: auth header, network check, toasts and
 * dialogs, JSON null handling and the number formats shown in the app.
 */
public class HelperClass {

    /**
     * Base URL of the equipment and product images.
     */
    public static String getImgBaseUrl() {
        return System.getProperty("graincloud.backend", "https://api.backend.example/") + "images/";
    }

    /**
     * The Basic Authorization value sent with every request, e.g. "Basic dXNlcjpwYXNz".
     */
    public static String getBase64AuthHeader(String username, String password) {
        String credentials = username + ":" + password;
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reads the user name back from a Basic Authorization value; "" when it can't be read.
     */
    public static String getEmailFromAuthHeader(String authHeader) {
        if (authHeader == null || !authHeader.startsWith("Basic ")) {
            return "";
        }
        try {
            String credentials = new String(Base64.decode(authHeader.substring(6).trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
            int separator = credentials.indexOf(':');
            return separator >= 0 ? credentials.substring(0, separator) : credentials;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showNoInternetToast(Context context) {
        Toast.makeText(context, TranslationManager.getTranslation(context, "no_internet"), Toast.LENGTH_SHORT).show();
    }

    /**
     * A form that failed validation: the same text as the fields' own error markers.
     */
    public static void showValidationToast(Activity activity) {
        Toast.makeText(activity, TranslationManager.getTranslation(activity, "error_field_required"), Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with one OK button. The message may be a translation key or a text already
     * translated (a text that is no key comes back unchanged from the translation).
     */
    public static void showSimpleOkDialog(String message, Context context) {
        showSimpleOkDialogTitleAndMessage(null, message, context);
    }

    public static void showSimpleOkDialogTitleAndMessage(String title, String message, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        if (title != null) {
            alertDialog.setTitle(title);
        }
        alertDialog.setMessage(TranslationManager.getTranslation(context, message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(context, "register_ok").toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboardFragment(activity, view);
    }

    public static void hideKeyboardFragment(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * null for a missing key or a JSON null, else the value as a string.
     */
    public static String setNullableString(JSONObject jsonObject, String key) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * "-" for a value that is empty or the text "null"; null stays null (callers tell list headers
     * and missing values by it, e.g. FacilityRecyclerViewAdapter.getItemViewType).
     */
    public static String checkEmptyString(String value) {
        if (value != null && (value.trim().isEmpty() || value.equals("null"))) {
            return "-";
        }
        return value;
    }

    public static String removeStrNulls(String value) {
        if (value == null || value.equals("null")) {
            return null;
        }
        return value;
    }

    public static String removeStrNullsReturnEmptyString(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * A shown value as a form field text: the "-" of an empty value (checkEmptyString) becomes "".
     */
    public static String getFormFieldFriendlyValue(String value) {
        if (value == null || value.equals("-") || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * "WATER CONTENT" or "water content" gives "Water Content".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : text.toLowerCase().toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    public static String getDoubleWithOneDecimals(double value) {
        return String.format("%.1f", value).replace(",", ".");
    }

    public static String getDoubleWithThreeDecimals(double value) {
        return String.format("%.3f", value).replace(",", ".");
    }

    /**
     * A weight in kg shown in tonnes with one decimal: 12500 gives "12.5 t".
     */
    public static String getWeightOneDecimal(double weightKg) {
        return getWeightOneDecimalNoUnit(weightKg) + " t";
    }

    /**
     * A weight in kg as tonnes with one decimal, for fields labelled "(t)": 12500 gives "12.5".
     */
    public static String getWeightOneDecimalNoUnit(double weightKg) {
        return getDoubleWithOneDecimals(weightKg / 1000);
    }

    /**
     * Whole number with a space as thousand separator: 18400 gives "18 400" (the forms remove the
     * spaces before parsing).
     */
    public static String getIntWithThousandSeparator(double value) {
        return String.format(Locale.US, "%,d", Math.round(value)).replace(",", " ");
    }

    /**
     * The number in front of a unit: "12.5 t" gives 12.5, "14,0 %" gives 14.0; 0 when there is none.
     */
    public static double getValueWithoutUnit(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim().split(" ")[0].replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getTwoDigitNumber(int number) {
        return number < 10 && number >= 0 ? "0" + number : "" + number;
    }

    public static boolean isOdd(int number) {
        return number % 2 != 0;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * A colour from the server ("#3FA535", also without "#"); grey when there is none or it is no
     * colour.
     */
    public static int decodeColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.GRAY;
        }
        String hex = color.trim();
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    public static boolean isJSONValid(String json) {
        if (json == null) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The owner as shown: the facility's own stock (no owner, or the owner "own") reads as the
     * translated "own" label, any other owner as it is.
     */
    public static String getOwner(String owner, Context context) {
        if (owner == null || owner.trim().isEmpty() || owner.equals("null") || owner.trim().equalsIgnoreCase("own")) {
            return TranslationManager.getTranslation(context, "detailheader_own");
        }
        return owner;
    }
}
