/*
 * Builds the settings screen from four tappable rows. Password change opens a dialog; crops and
 * fields open their settings activities with an edit flag; harvest year opens its own activity.
 * The stored user name and password are read once when the view is created and form the auth
 * header of the password request. A confirmed new password is sent to the server, and only a
 * successful answer updates the stored password, this fragment's copy and MainActivity's copy.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.service.RequestTask;

/**
 * The drawer's settings: change password, the facility's crops and fields (their lists in edit
 * mode) and a new harvest year.
 */
public class MainSettingsFragment extends Fragment {

    public static final String TAG = MainSettingsFragment.class.getSimpleName();
    private static final int NAV_SETTINGS = 4;
    private static final String ARG_EDIT_CROP = "edit_crop";
    private static final String ARG_EDIT_FIELD = "edit_field";
    private Context mContext;
    public SessionManager manager;
    /**
     * Copies of the stored login, taken in onCreateView. The password is updated after a
     * successful change, so a second change in the same view authenticates with the new one.
     */
    private String username;
    private String password;

    public MainSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_settings, container, false);
        mContext = view.getContext();

        manager = new SessionManager();
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        FragmentActivity activity = getActivity();
        // The drawer selection and action bar title are set only when hosted by MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).selectMenu(NAV_SETTINGS);
            ActionBarManager.setImageAndTitle(mContext, activity, TranslationManager.getTranslation(mContext, "menu_settings"));
        }

        ((TextView) view.findViewById(R.id.passwordLabel)).setText(TranslationManager.getTranslation(mContext, "change_password"));
        view.findViewById(R.id.passwordLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });

        ((TextView) view.findViewById(R.id.cropsLabel)).setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
        view.findViewById(R.id.cropsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CropsSettingsActivity.class);
                // The extra is a boolean true under the key edit_crop; the fields row below does
                // the same under edit_field.
                intent.putExtra(ARG_EDIT_CROP, true);
                startActivity(intent);
            }
        });

        ((TextView) view.findViewById(R.id.fieldsLabel)).setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_field")));
        view.findViewById(R.id.fieldsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FieldSettingsActivity.class);
                intent.putExtra(ARG_EDIT_FIELD, true);
                startActivity(intent);
            }
        });

        ((TextView) view.findViewById(R.id.harvestYearLabel)).setText(TranslationManager.getTranslation(mContext, "harvest_year"));
        view.findViewById(R.id.harvestYearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, HarvestYearActivity.class));
            }
        });

        return view;
    }

    private void showPasswordDialog() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp converted to pixels for the current screen density, applied to the left, top and
        // right sides only.
        int padding = HelperClass.dpToPx(mContext, 20);
        layout.setPadding(padding, padding, padding, 0);

        final EditText newPassword = new EditText(mContext);
        // The text class combined with the password variation masks the typed characters.
        newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPassword.setHint(TranslationManager.getTranslation(mContext, "new_password"));
        layout.addView(newPassword);

        final EditText repeatPassword = new EditText(mContext);
        repeatPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPassword.setHint(TranslationManager.getTranslation(mContext, "repeat_password"));
        layout.addView(repeatPassword);

        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle(TranslationManager.getTranslation(mContext, "change_password"));
        dialog.setView(layout);
        // Cancel keeps the default behaviour: the dialog closes and nothing is sent.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        // Set after show so that a wrong entry keeps the dialog open
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "update_save").toUpperCase(), (DialogInterface.OnClickListener) null);
        // getButton only returns the positive button once the dialog is shown, so the listener has
        // to be attached after this call.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password is not trimmed. An empty entry is flagged on the first field
                // and a mismatch on the repeat field; in both cases the dialog stays open.
                String pw = newPassword.getText().toString();
                if (pw.isEmpty()) {
                    newPassword.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
                } else if (!pw.equals(repeatPassword.getText().toString())) {
                    repeatPassword.setError(TranslationManager.getTranslation(mContext, "password_mismatch"));
                } else {
                    // The dialog closes before the request starts, so the result is reported by a
                    // toast, not in the dialog.
                    dialog.dismiss();
                    changePassword(pw);
                }
            }
        });
    }

    /**
     * PUT user/newpassword {"password": "..."}; the new password is stored once the server says
     * success.
     */
    private void changePassword(final String newPassword) {
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                boolean success = false;
                try {
                    // Success needs a non-null answer that parses as a JSON object with success
                    // set to true. A null answer, success false or a missing flag all show the
                    // failure toast, and an unparseable answer is also logged.
                    success = result != null && new JSONObject(result).optBoolean("success", false);
                } catch (JSONException e) {
                    Log.e(TAG, "New password: " + result);
                }
                if (success) {
                    // The stored password is updated first, so later requests and the login check
                    // on the next start use it.
                    manager.setPreferences(mContext, "password", newPassword);
                    password = newPassword;
                    // getActivity is null once the fragment is detached; then only the preferences
                    // and this fragment's copy change.
                    if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).password = newPassword;
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_fail"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Authenticates with the current password, not the new one.
        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // JSONObject.quote escapes the text and wraps it in quotes, so a"b becomes "a\"b" and the
        // body stays valid JSON.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "user/newpassword", "{\"password\": " + JSONObject.quote(newPassword) + "}");
    }
}
