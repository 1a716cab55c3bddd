/*
 * Lets the user record a water content measurement for a drying process and post it to the server.
 * onCreate reads the facility, credentials and display name from SessionManager and the drying
 * process reference from the intent. It then calls getViews and setLabels in that order, since
 * setLabels fills the views getViews finds. setLabels also wires validation and the date and time
 * pickers. The save menu item checks the water field's error state, then makePost sends the JSON
 * from getSelections through a RequestTask. On success the activity flags the report detail screen
 * as changed and closes.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.joda.time.DateTime;

import se.belreren.graincloud.Helpers.Validators;
import se.belreren.graincloud.service.RequestTask;

public class NewWaterContentMeasurement extends AppCompatActivity {
    private static final String TAG = NewWaterContentMeasurement.class.getSimpleName();
    private String name;
    private String plantRef;
    private String dryingProcessRef;
    private String username;
    private String password;
    private TextView waterContentLabel;
    private TextView loggedInUser;
    private EditText waterContentEditText;
    private TextView dateLabel;
    private TextView dateTv;
    private TextView hourTv;
    private Context mContext;
    private ProgressBar updateProgress;
    private ScrollView newWaterScrollView;
    private static final String ARG_DIALOG_TITLE = "dialog_title";
    /**
     * Intent extra key for the drying process reference; ARG_DIALOG_TITLE is the key under which
     * the picker dialogs get their title.
     */
    private static final String ARG_DRYING_PROCESSREF = "drying_processref";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_water_content_measurement);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Looked up before getViews(), which changes the visibility of these two views.
        updateProgress = findViewById(R.id.progress_bar_new_water);
        newWaterScrollView = findViewById(R.id.newWaterScrollView);
        // Prefs for user info
        SessionManager sessionManager = new SessionManager();
        plantRef = sessionManager.getPreferences(this, "selected_facility");
        username = sessionManager.getPreferences(this, "username");
        password = sessionManager.getPreferences(this, "password");
        name = sessionManager.getPreferences(mContext, "name");

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Without extras the reference stays null, and getSelections() then writes the text
            // null inside the quotes.
            dryingProcessRef = extras.getString(ARG_DRYING_PROCESSREF);
        }

        // Set title
        setTitle("Ny vattenhaltsm\u00e4tning");
        // Get layout objects
        getViews();

        // Set language strings
        setLabels();
    }

    public String getSelections(){
        DateTime dateTime = new DateTime();
        // The time label is read as "hours:minutes", e.g. "14:05" gives hour 14 and minute 5.
        String[] sTimeParts = hourTv.getText().toString().split(":");
        // A filled date label is parsed and given the picked hour and minute; an empty date label
        // falls back to the current moment and ignores the time label.
        dateTime = !dateTv.getText().toString().isEmpty() ?
                DateTime.parse(dateTv.getText().toString()).withHourOfDay(Integer.parseInt(sTimeParts[0]))
                        .withMinuteOfHour(Integer.parseInt(sTimeParts[1])) :
                dateTime;

        // An empty field counts as 0.
        double waterContent = waterContentEditText.getText().toString().trim().isEmpty() ?
                0 :
                Double.parseDouble(waterContentEditText.getText().toString().trim());
        // Built by concatenation: a water content of 0 or below is written as the JSON literal
        // null, while e.g. 15.5 gives "WaterContent_Percent": 15.5. The datetime is DateTime's
        // ISO-8601 text with its zone offset.
        String body =
                "{\n" +
                        "    \"PlantRef\": \"" + plantRef + "\",\n" +
                        "    \"DryingProcessRef\": \"" + dryingProcessRef + "\",\n" +
                        "    \"WaterContent_Percent\": "   + (waterContent > 0 ? waterContent : null) + ",\n" +
                        "    \"Measurement_datetime\":\""   + dateTime.toString() + "\"\n" +
                        "}";
        return body;
    }

    public void makePost(){
        // POST the new measurement
        RequestTask requestReportsList = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {
                // Runs on the UI thread once the request finishes.
                Log.e(TAG, "POST RESPONSE: " + response);
                // A null result and the literal text "null" both count as failure.
                if (response != null && !response.equals("null")) {
                    Toast.makeText(NewWaterContentMeasurement.this, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                    // Flags the report detail screen as changed before this activity closes.
                    ReportDetailFragment.setHasChanges(true);
                    finish();


                } else {
                    Toast.makeText(NewWaterContentMeasurement.this, TranslationManager.getTranslation(mContext, "update_save_fail"), Toast.LENGTH_SHORT).show();

                }
            }
        };
        // Basic auth header from the stored username and password.
        requestReportsList.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        Log.e(TAG, getSelections());
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them. The task gets "watercontent" and the JSON body as its parameters,
        // and the body is built again here from the current views.
        requestReportsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "watercontent", getSelections());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set MenuItem text
        menu.findItem(R.id.storage_action_save).setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        // Relies on storage_detail_menu, inflated in onCreateOptionsMenu, having the
        // storage_action_save item; its title is translated each time the menu is prepared.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like back.
                onBackPressed();
                return true;
            case R.id.storage_action_save:
                // CHECK FORM VALIDITY
                if(isFormValid()){
                    makePost();
                } else{
                    HelperClass.showValidationToast(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isFormValid() {
        boolean errorCheck = true;
        // Only the water field's error is checked. An empty field is never given an error by the
        // validation watcher, so it passes and the post carries a null water content.
        if(waterContentEditText.getError() != null) errorCheck = false;
        return errorCheck;
    }

    private void getViews() {
        loggedInUser = findViewById(R.id.loggedInUser);
        // Water content
        waterContentLabel = findViewById(R.id.waterContentLabel);
        waterContentEditText = findViewById(R.id.waterContentEditText);
        // Date
        dateLabel = findViewById(R.id.dateLabel);
        // The form is shown as soon as the views are found; nothing in this activity shows the
        // progress bar again.
        updateProgress.setVisibility(View.GONE);
        newWaterScrollView.setVisibility(View.VISIBLE);
    }

    private void setLabels() {
        // Name of the logged in user
        loggedInUser.setText(name);

        // Set water content editText
        waterContentLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_watercontent") + " (%)");
        // The same range text serves as the error message when the input can't be parsed.
        waterContentEditText.setHint("8 - 40");
        waterContentEditText.setText("");
        waterContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Restores the hint once the field is emptied.
                if(waterContentEditText.getText().toString().isEmpty()){
                    waterContentEditText.setHint("8 - 40");
                }
            }
        });
        // Validation
        waterContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input is skipped. The range check itself is left to
                // Validators.waterContentValidate, and unparseable text like "1.2.3" gets the
                // range text as its error, which makes isFormValid fail.
                if(!waterContentEditText.getText().toString().isEmpty()){
                    try {
                        double checkVal = Double.parseDouble(waterContentEditText.getText().toString());
                        Validators.waterContentValidate(waterContentEditText, checkVal, mContext);
                    } catch (NumberFormatException e) {
                        waterContentEditText.setError("8 - 40");
                    }
                }
            }
        });

        // Set date title
        dateTv = findViewById(R.id.date_value);
        // Defaults to today's date and the current time, which getSelections reads back when
        // saving.
        dateTv.setText(DateManager.getCurrentDateIso());
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                // The dialog gets its translated title through ARG_DIALOG_TITLE; the time picker
                // below is set up the same way.
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_date"));
                newFragment.setArguments(args);
                newFragment.show(getSupportFragmentManager(), "date picker");
            }
        });

        // Set hour title
        hourTv = findViewById(R.id.time_value);
        hourTv.setText(DateManager.getCurrentTime());
        hourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment newFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_time"));
                newFragment.setArguments(args);
                newFragment.show(getSupportFragmentManager(), "time picker");
            }
        });
        dateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_storagedate"));

    }


}
