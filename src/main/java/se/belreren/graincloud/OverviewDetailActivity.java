/*
 * Shows the detail screen for one item chosen on an overview list and lets the user resolve it
 * when it is an alarm. onCreate copies the selection from the launching Intent's extras into
 * fields and into the arguments of a new OverviewDetailFragment, which loads and shows the details
 * itself. The status type sets the title and toolbar colour, while the process type decides which
 * options menu is inflated. The resolve menu item sends an authenticated acknowledge request
 * through RequestTask. On success it flags OverviewFragment as changed and closes this screen.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.OverviewDetail;
import se.belreren.graincloud.service.RequestTask;

public class OverviewDetailActivity extends AppCompatActivity implements OverviewDetailFragment.OnListFragmentInteractionListener {

    /**
     * Tag used for error logging in resolveAlarm.
     */
    private String TAG = OverviewDetailActivity.class.getSimpleName();

    /**
     * These keys are read from the Intent extras and written again into the fragment's arguments,
     * where OverviewDetailFragment reads them under the same strings.
     */
    private String ARG_SELECTED_LABEL = "selected_label";
    private String ARG_SELECTED_PROCESS_TYPE = "selected_process_type";
    private String ARG_SELECTED_STATUS_TYPE = "selected_status_type";
    private String ARG_SELECTED_TYPE = "selected_type";
    private String ARG_SELECTED_PROCESS_ID = "selected_process_id";
    private String ARG_SELECTED_STATUS_SUB = "selected_status_sub";

    /**
     * Empty until onCreate copies the extras; they stay empty only when the Intent carries no
     * extras at all.
     */
    private String label = "";
    private String process_type = "";
    private String status_type = "";
    private String type = "";
    private String id = "";
    private String status_sub = "";
    /**
     * Set to this activity in onCreate; the async callback in resolveAlarm uses it for
     * translations and toasts.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_detail);

        // Created before the extras are read so the selection can be attached as arguments before
        // the fragment is committed below.
        OverviewDetailFragment mOverviewDetailFragment = new OverviewDetailFragment();
        mContext = this;

        // get info from overview on which item was clicked
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString yields null for a missing key, which replaces the empty default.
            label = extras.getString(ARG_SELECTED_LABEL);
            process_type = extras.getString(ARG_SELECTED_PROCESS_TYPE);
            status_type = extras.getString(ARG_SELECTED_STATUS_TYPE);
            type = extras.getString(ARG_SELECTED_TYPE);
            id = extras.getString(ARG_SELECTED_PROCESS_ID);
            status_sub = extras.getString(ARG_SELECTED_STATUS_SUB);

            // set arguments for fragment
            Bundle b = new Bundle();
            b.putString(ARG_SELECTED_TYPE, type);
            b.putString(ARG_SELECTED_LABEL, label);
            b.putString(ARG_SELECTED_PROCESS_TYPE, process_type);
            b.putString(ARG_SELECTED_STATUS_TYPE, status_type);
            b.putString(ARG_SELECTED_PROCESS_ID, id);
            b.putString(ARG_SELECTED_STATUS_SUB, status_sub);

            mOverviewDetailFragment.setArguments(b);
        }

        // set title
        setTitle(TranslationManager.getTranslation(mContext, "detailheader"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        if (toolbar != null) {
            // Statuses are compared case-insensitively; e.g. "alarm" with label "Service due"
            // gives yellow, "ongoing" gives green, and "DONE" or any unknown status gives the
            // primary colour.
            if (status_type.toUpperCase().equals("ALARM")) {
                setTitle(TranslationManager.getTranslation(mContext, "alarm_other"));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

                // Among alarms, labels mentioning WARNING or SERVICE are shown yellow instead of
                // the accent colour.
                if (label.toUpperCase().contains("WARNING") || label.toUpperCase().contains("SERVICE"))
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));

            } else if (status_type.toUpperCase().equals("RUNNING") || status_type.toUpperCase().equals("ONGOING")) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
            } else if (status_type.toUpperCase().equals("QUEUE")) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));
            } else if (status_type.toUpperCase().equals("SERVICE")) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
            } else if (status_type.toUpperCase().equals("DONE")) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
        // Installed as the action bar after colouring; the up arrow enabled below arrives in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Places the fragment in fragment_container; its onCreateView starts the detail request.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, mOverviewDetailFragment)
                .commit();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is null when the inflated menu has no resolve entry, so the translated title is
        // applied only when it is present.
        MenuItem menuAlarmDone = menu.findItem(R.id.action_alarm_done);

        if(menuAlarmDone != null)
          menuAlarmDone.setTitle(TranslationManager.getTranslation(mContext, "alarm_resolve"));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is picked by process type, whereas the title and colour depend on status type.
        // Both branches return true so a menu is shown.
        if(process_type.toUpperCase().equals("ALARM")) {
            getMenuInflater().inflate(R.menu.overview_alarm_resolved_menu, menu);
            return true;
        }
        else {
            getMenuInflater().inflate(R.menu.overview_no_menu, menu);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Home acts as back, resolve triggers the acknowledge request, and the moving item opens
        // OverviewMovingFromActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_alarm_done:
                resolveAlarm();
                return false;
            case R.id.action_moving_overview:
                intent = new Intent(this, OverviewMovingFromActivity.class);
                startActivity(intent);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Without a network only a toast is shown and no request is made.
     */
    private void resolveAlarm() {
        if (isNetworkAvailable()) {
            RequestTask resolveAlarmTask = new RequestTask() {

                @Override
                protected void onPostExecute(String response) {
                    // Success is any trimmed body containing TRUE in any case; e.g. " true\n"
                    // succeeds, and anything else logs the body and shows the failure toast.
                    String resolve_response = response.toString().trim();
                    if(resolve_response.toUpperCase().contains("TRUE")) {
                        OverviewFragment.setHasChanges(true);
                        Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "alarm_resolved_success"),Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Log.e(TAG, resolve_response);
                        Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "alarm_resolved_fail"),Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Credentials are read from stored preferences on every call and turned into a Base64
            // auth header.
            SessionManager session = new SessionManager();
            String authHeader = HelperClass.getBase64AuthHeader(
                    session.getPreferences(mContext, "username"),
                    session.getPreferences(mContext, "password"));
            resolveAlarmTask.setAuthHeader(authHeader);
            // Runs on the thread pool so it does not queue behind other AsyncTasks; e.g. id "42"
            // requests "alarm/acknowledge/42".
            resolveAlarmTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    "alarm/acknowledge/" + id);
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Left empty; it exists because the fragment's onAttach throws unless its host implements this
     * listener.
     */
    @Override
    public void onListFragmentInteraction(OverviewDetail item) {

    }
}
