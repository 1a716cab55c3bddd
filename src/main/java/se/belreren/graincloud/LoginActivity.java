/*
 * Shows a login form unless both a user name and a password are already stored; in that case it
 * goes straight to the main screen. A login validates both fields, checks the network, then sends
 * an authenticated plant request whose JSON array answer feeds saveLogin. The main screen is
 * started only after saveLogin completes. The progress bar and button state bracket the request
 * and are restored on every outcome.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.service.RequestTask;

/**
 * Asks for e-mail and password and proves them with the first authenticated call the app makes
 * (GET plant, Basic auth). A refused login comes back as null. On success it stores what the other
 * screens read from SessionManager and starts MainActivity. A stored login goes straight on.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    private Context mContext;
    /**
     * Reads and writes the stored login keys used here: username, password, name, role, status and
     * farm_id.
     */
    public SessionManager manager;
    private EditText emailEt;
    private EditText passwordEt;
    private Button loginButton;
    private ProgressBar loginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        manager = new SessionManager();

        // Already logged in: nothing to ask
        if (!manager.getPreferences(mContext, "username").isEmpty() && !manager.getPreferences(mContext, "password").isEmpty()) {
            // Returns before setContentView, so the form's views are never created on this path.
            startMain();
            return;
        }

        setContentView(R.layout.activity_login);
        setupControls();
    }

    private void setupControls() {
        emailEt = findViewById(R.id.loginEmail);
        emailEt.setHint(TranslationManager.getTranslation(mContext, "login_email"));
        passwordEt = findViewById(R.id.loginPassword);
        passwordEt.setHint(TranslationManager.getTranslation(mContext, "login_password"));
        loginProgress = findViewById(R.id.loginProgress);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setText(TranslationManager.getTranslation(mContext, "login_button").toUpperCase());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The e-mail is trimmed, but the password is taken as typed, so any spaces in it are kept.
        final String email = emailEt.getText().toString().trim();
        final String password = passwordEt.getText().toString();

        // Both fields are checked before returning, so both error markers can show at once.
        boolean valid = true;
        if (email.isEmpty()) {
            emailEt.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }
        if (password.isEmpty()) {
            passwordEt.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }
        if (!valid) {
            return;
        }

        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }

        // Disabling the button keeps a second request from starting while one is pending.
        loginProgress.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);

        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                loginProgress.setVisibility(View.GONE);
                loginButton.setEnabled(true);

                // Wrong credentials are answered 401, which RequestTask hands on as null
                if (result == null) {
                    Log.e(TAG, "Login refused");
                    HelperClass.showSimpleOkDialog("login_failed", mContext);
                    return;
                }

                // An answer that is not a JSON array, or a facility without an id, raises
                // JSONException. That shows the same failure dialog as a refused login, and
                // nothing is stored, because saveLogin writes only after all reads succeed.
                try {
                    saveLogin(email, password, new JSONArray(result));
                    startMain();
                } catch (JSONException e) {
                    e.printStackTrace();
                    HelperClass.showSimpleOkDialog("login_failed", mContext);
                }
            }
        };
        // The header has to be set before execution starts, since the request is sent on a
        // background thread right after.
        task.setAuthHeader(HelperClass.getBase64AuthHeader(email, password));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant");
    }

    /**
     * name, role and status come from the users[] entry of the facility list that matches the
     * e-mail; farm_id is that facility (else the first one).
     */
    private void saveLogin(String email, String password, JSONArray plants) throws JSONException {
        String name = email;
        String role = "";
        String status = "";
        // The first facility's id is the fallback farm_id when no users entry matches. An empty
        // array leaves it as "".
        String farmId = plants.length() > 0 ? plants.getJSONObject(0).getString("id") : "";

        JSONObject user = null;
        // The outer loop stops at the first facility with a match, and the inner break ends that
        // facility's users scan, so the earliest match in list order wins.
        for (int i = 0; i < plants.length() && user == null; i++) {
            JSONObject plant = plants.getJSONObject(i);
            JSONArray users = plant.optJSONArray("users");
            for (int j = 0; users != null && j < users.length(); j++) {
                JSONObject u = users.getJSONObject(j);
                // Matches case-insensitively on either the username or the email field of the
                // entry.
                if (email.equalsIgnoreCase(u.optString("username")) || email.equalsIgnoreCase(u.optString("email"))) {
                    user = u;
                    farmId = plant.getString("id");
                    break;
                }
            }
        }
        if (user != null) {
            // Missing name parts read as "", and trim drops the joining space. An fname "A" with
            // no lname gives "A"; with neither present, the name becomes "".
            name = (user.optString("fname") + " " + user.optString("lname")).trim();
            role = user.optString("role");
            status = user.optString("status");
        }

        manager.setPreferences(mContext, "username", email);
        manager.setPreferences(mContext, "password", password);
        manager.setPreferences(mContext, "name", name);
        manager.setPreferences(mContext, "role", role);
        manager.setPreferences(mContext, "status", status);
        manager.setPreferences(mContext, "farm_id", farmId);
    }

    private void startMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Logout starts this screen on top of the old main screen; a new login replaces them both
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
