/*
 * Shows one loading record fetched from the server by id, lets the user edit its weight, comment,
 * calibration flag, crop, field and transaction type, and posts the result back. onCreate reads
 * the transaction type and record id from the intent extras and the stored credentials and
 * facility, wires the views in setupControls, then calls refresh. refresh loads the record
 * asynchronously, fills the form and the crop fragment, and only then shows the save menu item.
 * save builds a JSON body in getSelection from the view state, the fragment's static selections
 * and the loaded intakeDetail, posts it, and closes the screen on success. Because the save item
 * stays hidden until the load finishes, getSelection normally runs with intakeDetail set.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.model.IntakeDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * Hosts CropInfoInputFragment and accepts interaction callbacks from both crop fragments; the only
 * callback here just logs.
 */
public class LoadingsDetailsActivity extends AppCompatActivity implements CropSimpleInputFragment.OnFragmentInteractionListener, CropInfoInputFragment.OnFragmentInteractionListener {
    public static final String TAG = LoadingsDetailsActivity.class.getSimpleName();

    /**
     * Intent extra keys; the caller must put the record id and transaction type under these names,
     * or onCreate leaves loadingId and transactionType null.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";

    private Context mContext;
    public SessionManager manager;
    private String username;
    private String password;
    /**
     * Record id from the intent; it is both the last path segment of the load URL and the Id field
     * of the saved JSON.
     */
    private String loadingId;
    /**
     * Facility chosen earlier and stored in preferences; it is sent as PlantRef when saving.
     */
    private String facilityId;
    /**
     * Null until the load request returns; getSelection copies times, direction, flags and status
     * from it.
     */
    private IntakeDetail intakeDetail;
    /**
     * Assigned in onPrepareOptionsMenu and made visible by refresh once the record has been
     * loaded.
     */
    private MenuItem saveMenu;

    private ProgressBar elvReportDetailsFormProgress;
    private TextView tvHeader;
    private TextView tvSubHeader;
    private ImageView ivIcon;
    private TextView weightLabel;
    private EditText weightEdit;

    private CardView cardViewLayout;
    private TextView tvPanelLeft;
    private TextView tvPanelRight;

    private TextView commentLabel;
    private TextView commentEdit;
    private TextView calibrateCropLabel;
    private Switch calibrateSwitch;


    private LinearLayout transactionTypeLayout;
    private TextView transactionTypeHeader;
    private Button transactionTypeButton1;
    private Button transactionTypeButton2;
    private Button transactionTypeButton3;
    private TextView estimatedLabel;
    /**
     * transactionType is the value passed in by the caller and drives the header and the initial
     * button; selectedTransactionType starts equal to it, the buttons overwrite it, and it is the
     * value that gets saved.
     */
    private String transactionType;
    private String selectedTransactionType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadings_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras the type and id stay null; the header then falls back to the "crop_other"
        // text and the load URL ends in "null".
        Bundle args = getIntent().getExtras();
        if (args != null) {
            transactionType = args.getString(ARG_TRANSACTION_TYPE);
            selectedTransactionType = transactionType;
            loadingId = args.getString(ARG_SELECTED_ID);

            Log.e(TAG, "intakeId init: " + loadingId);
        }

        // Title and every label text come from TranslationManager keys, so the visible wording
        // depends on the loaded translations.
        setTitle(TranslationManager.getTranslation(this, "detailheader")); //Sätter titel i actionbar

        mContext = LoadingsDetailsActivity.this;
        manager = new SessionManager();
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        // Views must be bound before refresh, because its callback writes into them.
        setupControls();
        refresh();
    }

    private void setupControls() {
        elvReportDetailsFormProgress = findViewById(R.id.elvReportDetailsFormProgress);

        tvHeader = findViewById(R.id.tvHeader);


	    // Only "IN" and "OUT" get their own header; any other value, including "UNDEFINED" or
	    // null, shows the "crop_other" text.
	    if (transactionType != null && transactionType.equals("IN")) {
		    tvHeader.setText(TranslationManager.getTranslation(mContext, "elv_loading"));
	    } else if (transactionType != null && transactionType.equals("OUT")) {
		    tvHeader.setText(TranslationManager.getTranslation(mContext, "elv_unloading"));
	    } else {
		    tvHeader.setText(TranslationManager.getTranslation(mContext, "crop_other"));
	    }

        tvSubHeader = findViewById(R.id.tvSubHeader);

        ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.ic_auto);


        weightLabel = findViewById(R.id.weightLabel);
        weightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_weight") + " (kg)");
        weightEdit = findViewById(R.id.weightEdit);

        cardViewLayout = findViewById(R.id.cardViewLayout);

        tvPanelLeft = findViewById(R.id.tvPanelLeft);
        tvPanelRight = findViewById(R.id.tvPanelRight);

        commentLabel = findViewById(R.id.commentLabel);
        commentLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_comment"));
        commentEdit = findViewById(R.id.commentEdit);
        calibrateCropLabel = findViewById(R.id.calibrateCropLabel);
        calibrateCropLabel.setText(TranslationManager.getTranslation(mContext, "loading_calibrate"));
        calibrateSwitch = findViewById(R.id.calibrateCropSwitch);

        transactionTypeLayout = findViewById(R.id.transactionTypeLayout);

        transactionTypeHeader = findViewById(R.id.transactionTypeHeader);
        transactionTypeHeader.setText(TranslationManager.getTranslation(mContext, "transaction_type"));

        transactionTypeButton1 = findViewById(R.id.transactionTypeButton1);
        transactionTypeButton1.setText(TranslationManager.getTranslation(mContext, "elv_loading"));
        // Each of the three buttons stores its code ("IN", "OUT", "UNDEFINED") in
        // selectedTransactionType and highlights itself, so exactly one button looks selected at a
        // time.
        transactionTypeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtons();
                if (!transactionTypeButton1.isSelected()) {
                    selectedTransactionType = "IN";
                    transactionTypeButtonClicked(transactionTypeButton1);
                    Log.e(TAG, "loaded selected");
                }
            }
        });

        transactionTypeButton2 = findViewById(R.id.transactionTypeButton2);
        transactionTypeButton2.setText(TranslationManager.getTranslation(mContext, "elv_unloading"));
        transactionTypeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtons();
                if (!transactionTypeButton2.isSelected()) {
		            selectedTransactionType = "OUT";
		            transactionTypeButtonClicked(transactionTypeButton2);
		            Log.e(TAG, "unloaded selected");

                }
            }
        });

        transactionTypeButton3 = findViewById(R.id.transactionTypeButton3);
        transactionTypeButton3.setText(TranslationManager.getTranslation(mContext, "crop_other"));
        transactionTypeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtons();
                if (!transactionTypeButton3.isSelected()) {
		            selectedTransactionType = "UNDEFINED";
		            transactionTypeButtonClicked(transactionTypeButton3);
		            Log.e(TAG, "Other selected");
                }
            }
        });

        estimatedLabel = findViewById(R.id.estimatedLabel);
        estimatedLabel.setText(TranslationManager.getTranslation(mContext, "intake_estimated_values"));

    }

    //set selected button green so it's indicates selection
    private void transactionTypeButtonClicked(Button clickedButton) {
        Log.e(TAG, "BUTTON SELECTED: " + clickedButton.isSelected());
        deselectAllButtons();
        clickedButton.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen));
        clickedButton.setTextColor(mContext.getResources().getColor(R.color.colorTextLight));
        clickedButton.setSelected(true);
    }

    //set all transaction type buttons not selected
    private void deselectAllButtons() {

        transactionTypeButton1.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
        transactionTypeButton1.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        transactionTypeButton1.setSelected(false);

	    transactionTypeButton2.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
	    transactionTypeButton2.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
	    transactionTypeButton2.setSelected(false);

        transactionTypeButton3.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
        transactionTypeButton3.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        transactionTypeButton3.setSelected(false);
    }

    //Dialog for calibration confirm.
    private void showCalibrateSwitchDialog(String weightSumKg) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle(TranslationManager.getTranslation(mContext, "loading_calibrate"));
        dialog.setCancelable(true);
        dialog.setMessage(TranslationManager.getTranslation(mContext, "loading_calibrate_confirm").replace("###", weightSumKg));
        // Cancel unchecks the switch, which fires its change listener with false and clears the
        // weight text.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        calibrateSwitch.setChecked(false);
                        Log.e(TAG, "CANCEL DIALOG");
                    }
                });
        // OK keeps the switch on; if no weight was typed, the hint (the measured weight sum) is
        // copied into the field so that it is saved as the reference weight.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "register_ok").toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (weightEdit.getText().toString().isEmpty()) {
                            weightEdit.setText(weightEdit.getHint());
                        }

                        Log.e(TAG, "OK DIALOG");
                    }
                });
        dialog.show();

    }

    /**
     * Does nothing but show a toast when offline, so the form stays empty and the save item stays
     * hidden.
     */
    private void refresh() {

        if (HelperClass.isNetworkAvailable(mContext)) { //Is internet available?
            intakeDetail = null;
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    // Runs on the main thread after the GET completes, so it can touch views
                    // directly.
                    intakeDetail = IntakeDetail.fillIntakeDetail(response);

                    tvSubHeader.setText(intakeDetail.getElevatorName());
                    tvSubHeader.setText(TranslationManager.getTranslation(mContext, "details_auto"));
                    tvPanelLeft.setText(intakeDetail.panelIntakeDetailsLeft(mContext));
                    tvPanelRight.setText(intakeDetail.panelIntakeDetailsRight(mContext));

                    // Each weight is formatted only when it is positive; zero or negative values
                    // stay as empty strings, which the steps below test for.
                    String referenceWeightString = "";
                    String weightSumKgString = "";

                    if (intakeDetail.getReferenceWeight_kg() > 0) {
                        referenceWeightString = "" + HelperClass.getIntWithThousandSeparator((double) intakeDetail.getReferenceWeight_kg());
                    }
                    if (intakeDetail.getWeightSumKg() > 0) {
                        weightSumKgString = "" + HelperClass.getIntWithThousandSeparator(intakeDetail.getWeightSumKg());
                    }

                    // A saved reference weight is shown as real text, otherwise the measured sum
                    // is only a hint. For example, reference 0 and sum 12000 leave the field empty
                    // with the hint "12000" in the separator format.
                    if (referenceWeightString.isEmpty()) {
                        weightEdit.setHint(weightSumKgString);
                    } else {
                        weightEdit.setText(referenceWeightString);
                    }

                    // Calibration is only possible when there is some weight to calibrate against,
                    // meaning at least one of the two values is positive.
                    if (referenceWeightString.isEmpty() && weightSumKgString.isEmpty()) {
                        calibrateSwitch.setEnabled(false);
                    } else {
                        calibrateSwitch.setEnabled(true);
                    }


                    // The stored calibration state is applied before the listener is attached, so
                    // loading a record that was calibrated does not open the confirmation dialog.
                    calibrateSwitch.setChecked(intakeDetail.isCalibrationRun());

                    // Final copies are needed so the anonymous listener can capture the formatted
                    // weights.
                    final String finalReferenceWeightString = referenceWeightString;
                    final String finalWeightSumKgString = weightSumKgString;
                    calibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // The dialog quotes the reference weight when one exists,
                                // otherwise the measured sum.
                                if (finalReferenceWeightString.isEmpty()) {
                                    showCalibrateSwitchDialog(finalWeightSumKgString);
                                } else {
                                    showCalibrateSwitchDialog(finalReferenceWeightString);
                                }

                            } else {
                                // Turning calibration off clears the typed weight so the hint
                                // reappears; this also runs after Cancel in the dialog.
                                if (weightEdit.getHint() != null) {
                                    weightEdit.setText("");
                                }
                            }
                        }
                    });



                    commentEdit.setText(intakeDetail.getComment());

                    //Set crop and field fragment
                    CropInfoInputFragment cropInfoInputFragment = CropInfoInputFragment.newInstance(intakeDetail.getFieldRef(), intakeDetail.getCropRef(), "" + intakeDetail.getWaterContent(), false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentCropContainer, cropInfoInputFragment).commit();

                    // The initial button reflects the type the caller passed in, not a type read
                    // from the loaded record.
                    if(transactionType != null && transactionType.equals("IN")){
                        deselectAllButtons();
                        transactionTypeButtonClicked(transactionTypeButton1);
                    }else if(transactionType != null && transactionType.equals("OUT")){
                        deselectAllButtons();
                        transactionTypeButtonClicked(transactionTypeButton2);
                    } else if(transactionType != null && transactionType.equals("UNDEFINED")){
                        deselectAllButtons();
                        transactionTypeButtonClicked(transactionTypeButton3);
                    }

                    // Showing the save item only here means save cannot run before intakeDetail
                    // has been loaded.
                    saveMenu.setVisible(true);
                }
            };

            // Both the load and the save send the stored username and password as a Base64 auth
            // header.
            String encodedAuth = HelperClass.getBase64AuthHeader(username, password);
            task.setAuthHeader(encodedAuth);

            String url = "loadingdata/" + loadingId;
            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead
            // of queueing behind them on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        } else {
            HelperClass.showNoInternetToast(mContext);
        }

    }

    /**
     * Refuses to save while the crop fragment reports that it is still editing, so a half-finished
     * field or crop choice is not posted.
     */
    private void save() {

        Boolean isEditing = CropInfoInputFragment.isEditing;
        Log.e(TAG, "IS EDITING:" + isEditing);
        if (isEditing) {
            HelperClass.showSimpleOkDialog(TranslationManager.getTranslation(mContext, "waiting_field_crop"), mContext);
            return;
        }

        if (HelperClass.isNetworkAvailable(mContext)) { //Is internet available?
            // The progress bar is hidden again in the request callback, after either outcome.
            elvReportDetailsFormProgress.setVisibility(View.VISIBLE);
            RequestTask saveTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    try {
                        Log.e(TAG, "POST INTAKE RES:" + response);
                        // Success is detected only by the word "succeeded" anywhere in the
                        // response text.
                        if (response != null && response.contains("succeeded")) {
                            // Flags all three loading tabs as changed so they reload their lists
                            // after this screen closes.
                            LoadingsTab1Fragment.setHasChanges(true);
                            LoadingsTab2Fragment.setHasChanges(true);
                            LoadingsTab3Fragment.setHasChanges(true);
                            finish();
                        } else {
                            Log.e(TAG, "POST INTAKE FAILED: " + response);
                            HelperClass.showSimpleOkDialog("register_failed", mContext);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    elvReportDetailsFormProgress.setVisibility(View.GONE);

                }
            };
            String creds = HelperClass.getBase64AuthHeader(username, password);
            String endpoint = "postloadingdata";
            Log.e(TAG,getSelection() );
            saveTask.setAuthHeader(creds);
            // The endpoint name and the JSON body are passed to the task as its two parameters.
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, endpoint, getSelection());


        } else {
            HelperClass.showNoInternetToast(mContext);
        }

    }

    /**
     * Builds the JSON body by string concatenation, mixing the current view state, the fragment's
     * static selections and fields copied unchanged from intakeDetail.
     */
    private String getSelection() {
        final double waterContent = CropInfoInputFragment.getSelectedWaterContent();
        CropValues selectedCrop = CropInfoInputFragment.getSelectedCrop();
        FieldValues selectedField = CropInfoInputFragment.getSelectedField();
        // A crop or field is sent by id, or as null when nothing is selected in the fragment.
        String cropRef = selectedCrop != null ? "\"" + selectedCrop.getId() + "\"" : "null";
        String fieldRef = selectedField != null ? "\"" + selectedField.getId() + "\"" : "null";

        // Spaces are stripped, the value is parsed as a double, truncated to an int and quoted.
        // For example, "12 345.7" becomes "\"12345\"", and an empty field becomes the JSON literal
        // null.
        String weightText = weightEdit.getText().toString().trim().replace(" ", "");
        String refWeight = weightText.isEmpty() ? null : "\"" + (int) Double.parseDouble(weightText) + "\"";
        // Water content is sent only when positive: 14.5 gives "WaterContent":14.5, while 0 or a
        // negative value gives null.
        String waterContentStr = waterContent > 0 ? "    \"WaterContent\":" + waterContent + ",\n" : "    \"WaterContent\":null,\n";
        String result = "{\n" +
                "  \"Id\":\"" + loadingId + "\",\n" +
                "    \"TimeStart\":\"" + intakeDetail.getTimeStart() + "\",\n" +
                "    \"TimeEnd\":\"" + intakeDetail.getTimeEnd() + "\",\n" +
                "    \"PlantRef\":\"" + facilityId + "\",\n" +
                "    \"LoadDirection\":\"" + intakeDetail.getLoadDirection() + "\",\n" +
                "    \"TransactionType\":\"" + selectedTransactionType + "\",\n" +
                waterContentStr +
                "    \"Crop\":" + cropRef + ",\n" +
                "    \"Field\":" + fieldRef + ",\n" +
                "    \"ReferenceWeight_kg\":" + refWeight + ",\n" +
                // quote() escapes the free-text comment so it stays a valid JSON string
                "    \"Comment\":" + JSONObject.quote(commentEdit.getText().toString()) + ",\n" +
                "    \"Flag\":" + intakeDetail.isFlag() + ",\n" +
                "    \"Deleted\":" + intakeDetail.isDeleted() + ",\n" +
                "    \"Status\":\"" + intakeDetail.getStatus() + "\",\n" +
                "    \"IsCalibrationRun\":\"" + (calibrateSwitch != null ? calibrateSwitch.isChecked() : null) + "\",\n" +
                "    \"CalcList\":null" +
                "\n}";

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The storage detail menu is reused here; only its save item is handled besides Up.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu preparation hides save again until refresh makes it visible.
        saveMenu = menu.findItem(R.id.storage_action_save);
        saveMenu.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        saveMenu.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Up behaves like Back, so it closes without saving.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.storage_action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.e("TAG", "item click");
    }


}
