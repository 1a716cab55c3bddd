/*
 * Shows a facility's current harvest year and lets the user create the next one. onCreate reads
 * the stored credentials and selected facility, wires the views in setupControls, then calls
 * refresh, which fetches the current year and fills in the labels. It also attaches the create
 * button's click handler and calls checkDate, which locks the switches and button until 15 June of
 * the following year. Creating a year requires the "completed" switch to be on, then a
 * confirmation in showCreateDialog, then createHarvestYear, which sends the JSON from
 * getSelections. The shared field currentHarvestYear holds the year that all later labels and the
 * request body are computed from.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import se.belreren.graincloud.model.HarvestYear;
import se.belreren.graincloud.service.RequestTask;

public class HarvestYearActivity extends AppCompatActivity{

    /**
     * Log tag, taken from the simple class name.
     */
    public static final String TAG = HarvestYearActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Used only in onCreate to read the stored username, password and selected facility.
     */
    public SessionManager manager;
    /**
     * Read once in onCreate and reused for the Basic auth header and the facility part of each
     * request.
     */
    private String facilityId, username, password;
    /**
     * Null until refresh gets a non-null response; checkDate, showCreateDialog and getSelections
     * dereference it, so they are reached only after that callback has set it.
     */
    private HarvestYear currentHarvestYear;
    private Button createHarvestYearButton;
    private ProgressBar harvestYearProgress;
    private ScrollView harvestYearScroll;
    private AutoCompleteTextView harvestYearTv;
    /**
     * Set by checkDate: true once the current date is past the cutoff for creating the next year.
     */
    private boolean validDate = false;
    private TextView harvestYearLabel, changeHarvestYearLabelView, completedLabel, completedSubLabel,
        copyLabel, copySublabel;
    private Switch completedSwitch, copySwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harvest_year);
        // The toolbar must be installed as the action bar before getSupportActionBar on the next
        // line can return it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow this shows is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this;
        manager = new SessionManager();

        // The credentials and facility must be loaded before refresh below, because refresh builds
        // its auth header and request path from them.
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        setTitle(TranslationManager.getTranslation(mContext, "harvest_year"));
        // Views must be bound before refresh, since its callback writes to them.
        setupControls();
        refresh();
    }

    /**
     * No harvest year creation before 15th of June of the year after the current harvest year.
     */
    private void checkDate(){
        try {

            // For a current year Y this builds the string for 15 June of Y+1; parsing it gives
            // midnight at the start of that day in the default time zone.
            String wholeDate = "" + (currentHarvestYear.getCurrentYear() + 1) + "-06-15";
            Date dateTime = new SimpleDateFormat("yyyy-MM-dd").parse(wholeDate);
            Date curDate = new java.util.Date();

            // after() is strict, so creation opens from any moment after that midnight onward.
            if (curDate.after(dateTime)) {
                validDate = true;
                completedSwitch.setEnabled(true);
                copySwitch.setEnabled(true);
            } else {
                validDate = false;
                completedSwitch.setEnabled(false);
                copySwitch.setEnabled(false);
                // Disabling the completed switch also matters because its listener is the only
                // place that turns the create button on, so the button stays off until the cutoff
                // passes.
                setCreateButtonState(false);
                String dateMessage = TranslationManager.getTranslation(mContext, "harvest_year_disabled_message");
                // The "###" placeholder in the translated text is replaced by Y+1, the year that
                // cannot yet be created.
                dateMessage = dateMessage.replace("###", "" + (currentHarvestYear.getCurrentYear() + 1));
                HelperClass.showSimpleOkDialogTitleAndMessage(
                        TranslationManager.getTranslation(mContext, "create_harvest_year") + " " + (currentHarvestYear.getCurrentYear() + 1),
                        dateMessage, mContext);
            }
        } catch (ParseException e) {
            // With a fixed pattern and an integer year, parsing is not expected to fail; if it
            // did, the switches and button would keep their current state.
            e.printStackTrace();
        }
    }

    private void setupControls() {

        harvestYearLabel = findViewById(R.id.harvestYearLabel);
        harvestYearLabel.setText(TranslationManager.getTranslation(mContext, "current_harvest_year"));

        harvestYearTv = findViewById(R.id.harvestYearTv);

        changeHarvestYearLabelView = findViewById(R.id.changeHarvestYearLabelView);
        completedLabel = findViewById(R.id.completedLabel);
        completedSubLabel = findViewById(R.id.completedSubLabel);
        // The initial sub-label text matches the switch being set to unchecked just below.
        completedSubLabel.setText(TranslationManager.getTranslation(mContext, "answer_no"));

        createHarvestYearButton = findViewById(R.id.createHarvestYearButton);
        createHarvestYearButton.setText(TranslationManager.getTranslation(mContext,"create_harvest_year"));
        // The button starts disabled; only switching "completed" on enables it, and its click
        // handler is attached later in refresh.
        setCreateButtonState(false);

        completedSwitch = findViewById(R.id.completedSwitch);
        completedSwitch.setChecked(false);
        completedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on shows "yes" and enables creation; switching off reverts both. Calls
                // to setChecked(false) elsewhere also run this listener, so they disable the
                // button as well.
                if (b) {
                    completedSubLabel.setText(TranslationManager.getTranslation(mContext, "answer_yes"));
                    setCreateButtonState(true);
                } else {
                    completedSubLabel.setText(TranslationManager.getTranslation(mContext, "answer_no"));
                    setCreateButtonState(false);

                }
            }
        });

        copyLabel = findViewById(R.id.copyLabel);
        copySublabel = findViewById(R.id.copySublabel);
        // Copying defaults to on, so the sub-label starts as "yes" to match.
        copySublabel.setText(TranslationManager.getTranslation(mContext, "answer_yes"));
        copySwitch = findViewById(R.id.copySwitch);
        copySwitch.setChecked(true);
        copySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // This switch only changes its label; its checked state is read when getSelections
                // builds the request.
                if (b) {
                    copySublabel.setText(TranslationManager.getTranslation(mContext, "answer_yes"));
                } else {
                    copySublabel.setText(TranslationManager.getTranslation(mContext, "answer_no"));
                }
            }
        });

        harvestYearScroll = findViewById(R.id.harvestYearScroll);
        harvestYearProgress = findViewById(R.id.harvestYearProgress);
    }


    /**
     * Besides enabling or disabling the button, its look changes: the dark primary colour and
     * normal text when enabled, the lighter primary colour and italic text when disabled.
     */
    private void setCreateButtonState(boolean state) {
        if (state) {
            createHarvestYearButton.setEnabled(true);
            createHarvestYearButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            createHarvestYearButton.setTypeface(null,Typeface.NORMAL);
        } else {
            createHarvestYearButton.setEnabled(false);
            createHarvestYearButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            createHarvestYearButton.setTypeface(null,Typeface.ITALIC);
        }
    }


    /**
     * Dialog box to confirm if user wants to create the next harvest year
     */
    private void showCreateDialog() {
        AlertDialog confirmDialog = new AlertDialog.Builder(mContext).create();
        // Guards against a missing or unset year; for a current year Y the title and the "###" in
        // the question both become Y+1.
        if (currentHarvestYear.getCurrentYear() > 0) {
            String messageText = TranslationManager.getTranslation(mContext, "new_harvest_year_question");
            confirmDialog.setTitle(TranslationManager.getTranslation(mContext, "create_harvest_year") + " " + (currentHarvestYear.getCurrentYear() + 1));
            confirmDialog.setCancelable(true);
            messageText = messageText.replace("###", "" + (currentHarvestYear.getCurrentYear() + 1));

            confirmDialog.setMessage(messageText);

            // Cancel only closes the dialog; nothing is sent.
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.e(TAG, "CANCEL DIALOG");
                        }
                    });


            // Confirming closes the dialog and starts the create request.
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "answer_yes").toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            createHarvestYear();
                        }
                    });

            confirmDialog.show();

        } else {
            Log.e(TAG, "Error no harvest year found!");
        }
    }


    /**
     * Without a network, no request is made; the spinner is hidden and a toast is shown.
     */
    private void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String json) {

                    Log.e("RETURN", "Current harvest year:" + json);

                    if (json != null) {
                        // The returned year becomes the base for every label below: Y is shown as
                        // current, and Y+1 as the year to create.
                        currentHarvestYear = HarvestYear.fillHarvestYear(json);

                        harvestYearTv.setText("" + currentHarvestYear.getCurrentYear());
                        changeHarvestYearLabelView.setText(
                                TranslationManager.getTranslation(mContext, "create_harvest_year") + " " + (currentHarvestYear.getCurrentYear() + 1));

                        String completedText = TranslationManager.getTranslation(mContext, "is_harvest_completed");
                        completedText = completedText.replace("###", "" + currentHarvestYear.getCurrentYear());
                        // The asterisk is appended to the completed label after the "###"
                        // substitution.
                        completedLabel.setText(completedText + "*");
                        String copyText = TranslationManager.getTranslation(mContext, "copy_harvest_year_fields");
                        copyText = copyText.replace("###", "" + currentHarvestYear.getCurrentYear());
                        copyLabel.setText(copyText);

                        // The click handler is attached only after currentHarvestYear has been
                        // set, so the confirmation dialog never runs against a null year.
                        createHarvestYearButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCreateDialog();
                            }
                        });

                        // The date check runs after the labels are filled, since it may disable
                        // the controls and show its own dialog.
                        checkDate();

                        harvestYearScroll.setVisibility(View.VISIBLE);
                        harvestYearProgress.setVisibility(View.GONE);
                    } else {
                        Log.e(TAG, "Current harvest year is NULL");
                        harvestYearProgress.setVisibility(View.GONE);
                    }
                }
            };

            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The thread-pool executor lets this request run in parallel with other AsyncTasks
            // instead of waiting in the serial queue.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "currentharvestyear/" + facilityId);
        } else {
            HelperClass.showNoInternetToast(mContext);
            harvestYearProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Simulates a create request with a fixed response, without contacting the server.
     */
    private void test() {
        // Sleeps for ten seconds on the calling thread, then applies the same success and failure
        // handling as createHarvestYear's callback to a fixed JSON reply.
        harvestYearProgress.setVisibility(View.VISIBLE);
        try {
            Thread.sleep(10000L);
            Log.e(TAG, "POST HARVEST YEAR: " + getSelections());
            String json = "{\n  \"Success\": true,\n  \"CreatedHarvestYear\": 2023,\n  \"NumberOfFields\": 10,\n  \"NumberOfCrops\": 6,\n  \"Message\": \"\"\n}";
            Log.e(TAG, "RESPONSE POST createHarvestYear: " + json);
            currentHarvestYear = HarvestYear.fillHarvestYear(json);
            String message = "";

            if (currentHarvestYear.isSuccess()) {
                // Advancing currentYear to the created year means later labels and getSelections
                // work from the new year.
                currentHarvestYear.setCurrentYear(currentHarvestYear.getCreatedHarvestYear());
                harvestYearTv.setText("" + currentHarvestYear.getCreatedHarvestYear());
                changeHarvestYearLabelView.setText(TranslationManager.getTranslation(mContext, "create_harvest_year") + " " + (currentHarvestYear.getCreatedHarvestYear() + 1));
                completedSwitch.setChecked(false);
                completedLabel.setText(TranslationManager.getTranslation(mContext, "is_harvest_completed").replace("###", "" + currentHarvestYear.getCreatedHarvestYear()));
                copyLabel.setText(TranslationManager.getTranslation(mContext, "copy_harvest_year_fields").replace("###", "" + currentHarvestYear.getCreatedHarvestYear()));

                message = TranslationManager.getTranslation(mContext, "success_create_harvest_year")
                        .replace("###", "" + currentHarvestYear.getCreatedHarvestYear())
                        .replace("%%%", "" + currentHarvestYear.getNumberOfFields())
                        .replace("$$$", "" + currentHarvestYear.getNumberOfCrops());
                HelperClass.showSimpleOkDialogTitleAndMessage(TranslationManager.getTranslation(mContext, "general_success"),
                        message, mContext);

                completedSwitch.setChecked(false);
                completedSwitch.setEnabled(false);
                copySwitch.setEnabled(false);
                setCreateButtonState(false);
                harvestYearProgress.setVisibility(View.GONE);
            }else{
                String attemptedYear = "";
                // An empty year field leaves the attempted year blank in the message.
                if(!harvestYearTv.getText().toString().isEmpty()){
                    attemptedYear = "" + (Integer.parseInt(harvestYearTv.getText().toString()) + 1);
                }
                HelperClass.showSimpleOkDialogTitleAndMessage(TranslationManager.getTranslation(mContext, "register_failed"),
                        TranslationManager.getTranslation(mContext, currentHarvestYear.getMessage()).replace("###", attemptedYear),
                        mContext);
                harvestYearProgress.setVisibility(View.GONE);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * The spinner is shown first and hidden on every exit path: no network, success, failure or
     * exception.
     */
    private void createHarvestYear() {
        harvestYearProgress.setVisibility(View.VISIBLE);

        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String json) {
                    try {

                        Log.e(TAG, "RESPONSE POST createHarvestYear: " + json);
                        // The create response is parsed into the same model, replacing the fetched
                        // year, so the success, count and message fields come from this reply.
                        currentHarvestYear = HarvestYear.fillHarvestYear(json);
                        String message = "";

                        if (currentHarvestYear.isSuccess()) {
                            // The created year becomes the current one, so a later getSelections
                            // asks for the year after it.
                            currentHarvestYear.setCurrentYear(currentHarvestYear.getCreatedHarvestYear());
                            harvestYearTv.setText("" + currentHarvestYear.getCreatedHarvestYear());
                            changeHarvestYearLabelView.setText(TranslationManager.getTranslation(mContext, "create_harvest_year") + " " + (currentHarvestYear.getCreatedHarvestYear() + 1));
                            completedSwitch.setChecked(false);
                            completedLabel.setText(TranslationManager.getTranslation(mContext, "is_harvest_completed").replace("###", "" + currentHarvestYear.getCreatedHarvestYear()));
                            copyLabel.setText(TranslationManager.getTranslation(mContext, "copy_harvest_year_fields").replace("###", "" + currentHarvestYear.getCreatedHarvestYear()));

                            // Three placeholders are filled: "###" with the created year, "%%%"
                            // with the field count and "$$$" with the crop count.
                            message = TranslationManager.getTranslation(mContext, "success_create_harvest_year")
                                    .replace("###", "" + currentHarvestYear.getCreatedHarvestYear())
                                    .replace("%%%", "" + currentHarvestYear.getNumberOfFields())
                                    .replace("$$$", "" + currentHarvestYear.getNumberOfCrops());
                            HelperClass.showSimpleOkDialogTitleAndMessage(TranslationManager.getTranslation(mContext, "general_success"),
                                    message, mContext);

                            // After a success, both switches and the button are locked, and only a
                            // new refresh with its date check can unlock them; in this class
                            // refresh runs only from onCreate.
                            completedSwitch.setChecked(false);
                            completedSwitch.setEnabled(false);
                            copySwitch.setEnabled(false);
                            setCreateButtonState(false);
                            harvestYearProgress.setVisibility(View.GONE);
                        }else{
                            // The server's message is used as a translation key. "###" in the
                            // result is replaced with the displayed year plus one, e.g. a text of
                            // N yields N+1.
                            String attemptedYear = "";
                            if(!harvestYearTv.getText().toString().isEmpty()){
                                attemptedYear = "" + (Integer.parseInt(harvestYearTv.getText().toString()) + 1);
                            }
                            HelperClass.showSimpleOkDialogTitleAndMessage(TranslationManager.getTranslation(mContext, "register_failed"),
                                    TranslationManager.getTranslation(mContext, currentHarvestYear.getMessage()).replace("###", attemptedYear),
                                    mContext);
                            harvestYearProgress.setVisibility(View.GONE);
                        }

                    } catch (Exception je) {
                        je.printStackTrace();
                        harvestYearProgress.setVisibility(View.GONE);
                        HelperClass.showSimpleOkDialogTitleAndMessage(TranslationManager.getTranslation(mContext, "register_failed"),
                                "", mContext);
                    }

                }
            };

            Log.e(TAG, "POST CREATE HARVEST YEAR: " + getSelections());
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The second parameter carries the JSON body built by getSelections, sent to the
            // "createharvestyear" path.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "createharvestyear", getSelections());
        } else {
            harvestYearProgress.setVisibility(View.GONE);
            HelperClass.showNoInternetToast(mContext);
        }
    }



    /**
     * Builds the request body by string concatenation. For facility F, current year Y and copying
     * on, it yields PlantId "F", CreateHarvestYear Y+1 and CopyFields true; the boolean
     * concatenates as a bare JSON literal.
     */
    private String getSelections() {
        String newSelect = "{" +
                "\n  \"PlantId\":\"" + facilityId + "\"," +
                "\n  \"CreateHarvestYear\": " + (currentHarvestYear.getCurrentYear() + 1) + "," +
                "\n  \"CopyFields\": " + copySwitch.isChecked() +
                "\n}";
        return newSelect;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the system back button; other items go to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
