/*
 * Lets the user edit the grain contents of one storage bin and send the changes to a server.
 * onCreate reads the session values and intent extras and binds the views, then calls refresh.
 * refresh fetches the bin's details on a background RequestTask, and its callback builds a
 * StorageDetail, derives maxWeight, fills the form through setLabels and only then shows the save
 * menu item. Saving runs isFormValid and then makePost, which builds a JSON body from the form and
 * posts it to "grainqty". The empty button posts a body with the crop and quantity fields set to
 * null to the same endpoint, then reloads the bin; every successful write flags StorageBinFragment
 * and StorageCropFragment as changed.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.joda.time.DateTime;

import se.belreren.graincloud.Helpers.Validators;
import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * Implements the crop fragment's listener interface so that fragment can call back into this
 * activity; the callback here only logs.
 */
public class UpdateStorageBinActivity extends AppCompatActivity implements CropSimpleInputFragment.OnFragmentInteractionListener{

    // Tag
    private static final String TAG = UpdateStorageBinActivity.class.getSimpleName();

    // Arguments
    private static final String ARG_SELECTED_BIN_CONTAINERREF = "selected_bin_containerref";
    /**
     * Intent extra keys that the launching screen must use when it puts the selected bin's values;
     * the container reference read with them becomes part of the detail request path and of both
     * request bodies.
     */
    private static final String ARG_SELECTED_BIN_FACILITYREF = "selected_bin_facilityref";
    private static final String ARG_SELECTED_BIN_NAME = "selected_bin_name";
    private static final String ARG_SELECTED_BIN_EQUIPMENT_TYPE = "selected_equipment_type";

    // Intent extras
    private String selectedContainerRef;
    /**
     * These stay null when the intent carries no extras, and they are concatenated as they are
     * into the request path and the JSON bodies.
     */
    private String selectedFacilityRef;
    private String selectedEquipmentType;
    private Context mContext;
    private ArrayList<CropValues> crops = new ArrayList<>();
    /**
     * Capacity of the bin in tonnes, set in the refresh callback; while it is zero, setLabels adds
     * no weight hint or focus validator.
     */
    private double maxWeight = 0;
    private double volumeLowerLimit = 0;
    private double volumeHigherLimit = 0;
    private int volumeWeightLowerLimit = 0;
    private int volumeWeightHigherLimit = 0;
    private double weightLowerLimit = 0;
    private double weightHigherLimit = 0;

    // session stuff
    private String plantRef;
    /**
     * Read once from saved preferences in onCreate and passed to HelperClass.getBase64AuthHeader
     * for each request's auth header.
     */
    private String username;
    private String password;
    private String name;

    // Views
    private Toolbar toolbar;
    private ProgressBar updateProgress;
    private TextView loggedInUser;
    /**
     * Replaced by a new instance on every setLabels run, so each refresh puts a fresh crop
     * fragment into fragmentCropContainer.
     */
    private CropSimpleInputFragment cropSimpleInputFragment;
    private TextView updateBinDateLabel;
    private TextView updateBinDriedLabel;

    private AutoCompleteTextView updateBinVolumeAutoCompleteTextView;
    private TextView updateBinVolumeLabel;

    private AutoCompleteTextView updateBinWeightAutoCompleteTextView;
    private TextView updateBinWeightLabel;

    private EditText waterContentEditText;
    private TextView updateBinWaterContentLabel;

    private EditText proteinContentEditText;
    private TextView updateBinProteinContentLabel;

    private TextView dateTv;
    private TextView hourTv;
    private Switch driedSwitch;

    private FrameLayout fragmentCropContainer;
    private Button emptyButton;

    /**
     * Read at save time from the static CropSimpleInputFragment.getSelectedCrop rather than from
     * the fragment instance held above.
     */
    private CropValues selectedCrop;
    private TextView proteinHidden;
    private TextView watertHidden;
    private ScrollView updateBinScrollView;
    /**
     * Cached in onPrepareOptionsMenu so the refresh callback can make the item visible once the
     * bin details exist.
     */
    private MenuItem saveMenu;

    private static final String ARG_DIALOG_TITLE = "dialog_title";
    private static final String ARG_DIALOG_DATE = "dialog_date";
    /**
     * Null until the first refresh response arrives; checkAll and setLabels dereference it, and
     * the save item stays hidden until then, so validation cannot run first.
     */
    private StorageDetail storageDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_storage_bin);

        // Activity reference used inside the anonymous listeners, and cast back to this activity
        // when the keyboard helper needs it.
        mContext = this;

        toolbar = findViewById(R.id.toolbar);
        // The toolbar is colored and then installed as the support action bar, so
        // getSupportActionBar below returns it.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));
        this.setSupportActionBar(toolbar);

        // menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The progress bar and scroll view are toggled later: setLabels hides the progress and
        // shows the form once data is filled in.
        updateProgress = findViewById(R.id.progress_bar_update_bin);
        updateBinScrollView = findViewById(R.id.updateBinScrollView);
        // SessionManager returns stored preference values by key; the selected facility becomes
        // plantRef, which is sent as PlantRef in both request bodies.
        SessionManager session = new SessionManager();

        // session data
        plantRef = session.getPreferences(UpdateStorageBinActivity.this, "selected_facility");
        username = session.getPreferences(UpdateStorageBinActivity.this, "username");
        password = session.getPreferences(UpdateStorageBinActivity.this, "password");
        name = session.getPreferences(mContext, "name");

        String selectedContainerName = "";
        // Extras are optional here; without them the title falls back to the empty container name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedContainerRef = extras.getString(ARG_SELECTED_BIN_CONTAINERREF);
            selectedFacilityRef = extras.getString(ARG_SELECTED_BIN_FACILITYREF);
            selectedContainerName = extras.getString(ARG_SELECTED_BIN_NAME);
            selectedEquipmentType = extras.getString(ARG_SELECTED_BIN_EQUIPMENT_TYPE);
        }
        setTitle(selectedContainerName);

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, so the yellow background is applied only when it exists.
        if (actionBar != null)
            // Yellow title bar
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorYellow)));

        // Views must be bound before refresh, because refresh's asynchronous callback runs
        // setLabels, which writes into these views.
        getViews();
        refresh();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Starts the save item hidden and sets its title from the translation table; refresh makes
        // it visible after the detail response.
        saveMenu = menu.findItem(R.id.storage_action_save);
        saveMenu.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        saveMenu.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        // Returning true makes the inflated storage_detail_menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the action bar is handled like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        switch(item.getItemId()) {

            // Saving has two gates: the form must pass validation, and the crop fragment must not
            // still be in editing mode.
            case  R.id.storage_action_save:
                if (isFormValid()) {
                    // isEditing is a static flag on CropSimpleInputFragment; while it is true the
                    // user gets a dialog asking to finish the crop entry and nothing is posted.
                    Boolean isEditing = CropSimpleInputFragment.isEditing;
                    Log.e(TAG, "IS EDITING:" + isEditing);
                    if (isEditing) {
                        HelperClass.showSimpleOkDialog(TranslationManager.getTranslation(mContext, "waiting_field_crop"), mContext);
                    } else {
                        // makePost also sets the progress visible, so the progress appears before
                        // the network check runs.
                        updateProgress.setVisibility(View.VISIBLE);
                        makePost();
                    }
                }
                else {
                    // With any field error present, only a toast is shown and the form stays open.
                    HelperClass.showValidationToast(this);
                }
                return true;
        }
        // Items not handled above fall through to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each field's validator on its current text; the validators are expected to set or clear
     * the view's error, which isFormValid then reads. Volume is checked against the bin's volume
     * capacity and weight against maxWeight, so storageDetail must already be loaded. An empty
     * field is not validated here, so its error state stays as the last validator left it.
     */
    private void checkAll() {
        // Validate all fields
        if(!updateBinVolumeAutoCompleteTextView.getText().toString().isEmpty()) {
            double volume = Double.parseDouble(updateBinVolumeAutoCompleteTextView.getText().toString());
            Validators.volumeValidator(updateBinVolumeAutoCompleteTextView, volume, mContext, storageDetail.getVolumeCapacity());
        }

        if(!updateBinWeightAutoCompleteTextView.getText().toString().isEmpty()) {
            double weight = Double.parseDouble(updateBinWeightAutoCompleteTextView.getText().toString());
            Validators.weightValidator(updateBinWeightAutoCompleteTextView, weight, mContext, maxWeight);
        }
        if(!proteinContentEditText.getText().toString().isEmpty()) {
            double protein = Double.parseDouble(proteinContentEditText.getText().toString());
            Validators.proteinContentValidate(proteinContentEditText, protein, mContext);
        }

        if(!waterContentEditText.getText().toString().isEmpty()) {
            double water = Double.parseDouble(waterContentEditText.getText().toString());
            Validators.waterContentValidate(waterContentEditText, water, mContext);
        }
    }

    // Check for errors in the input fields.
    private boolean isFormValid() {
        // Validation is re-run first so the error state reflects the current text, not only what
        // the focus listeners saw.
        checkAll();
        CharSequence volumeError = updateBinVolumeAutoCompleteTextView.getError();
        CharSequence weightError = updateBinWeightAutoCompleteTextView.getError();
        CharSequence waterError = waterContentEditText.getError();
        CharSequence proteinError = proteinContentEditText.getError();

        // The form counts as valid only when none of the four fields carries an error.
        return ( (volumeError == null) && (weightError == null) &&
                (waterError == null) && (proteinError == null));
    }

    /**
     * Binds the views that exist in the layout from the start; dateTv and hourTv are bound later,
     * in setLabels.
     */
    private void getViews() {
        loggedInUser = findViewById(R.id.loggedInUser);
        fragmentCropContainer = findViewById(R.id.fragmentCropContainer);
        updateBinVolumeLabel = findViewById(R.id.updateBinVolumeLabel);
        updateBinVolumeAutoCompleteTextView = findViewById(R.id.updateBinVolumeAutoCompleteTextView);
        updateBinWeightLabel = findViewById(R.id.updateBinWeightLabel);
        updateBinWeightAutoCompleteTextView = findViewById(R.id.updateBinWeightAutoCompleteTextView);
        waterContentEditText = findViewById(R.id.updateBinWaterContentEditText);
        proteinContentEditText = findViewById(R.id.updateBinProteinContentEditText);
        updateBinDateLabel = findViewById(R.id.updateStorageDateLabel);
        updateBinDriedLabel = findViewById(R.id.updateBinDriedLabel);
        driedSwitch = findViewById(R.id.driedSwitch);
        updateBinWaterContentLabel = findViewById(R.id.updateBinWaterContentLabel);
        updateBinProteinContentLabel = findViewById(R.id.updateBinProteinContentLabel);
        emptyButton = findViewById(R.id.emptyButton);
    }

    /**
     * Fills the form from storageDetail and wires up the listeners; it runs in the refresh
     * callback after each detail response, including the reload after emptying the bin.
     */
    private void setLabels() {
        loggedInUser.setText(name);

        // Crop input fragment
        cropSimpleInputFragment = CropSimpleInputFragment.newInstance(storageDetail.getCrop(), "IN", false);
        // The fragment transaction is issued from an asynchronous callback, so the manager may
        // already be destroyed by the time the response arrives.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(!fragmentManager.isDestroyed()){
            // Committing on a destroyed FragmentManager throws IllegalStateException, so the crop
            // fragment is only attached while the manager is alive.
            fragmentManager.beginTransaction().replace(R.id.fragmentCropContainer, cropSimpleInputFragment).commit();
        }

        // volume
        updateBinVolumeLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_volume") + " (m3)");

        String volume;
        // A stored volume of zero or less leaves the field blank, so the hint is shown instead of
        // "0".
        if (storageDetail.getVolume() > 0) {

            volume = "" + HelperClass.getDoubleWithOneDecimals(storageDetail.getVolume());
        }
        else {
           volume = "";
        }

        updateBinVolumeAutoCompleteTextView.setText(volume);

        // The range hint and the focus-loss validator are added only when the bin reports a
        // positive capacity; otherwise volume is validated only when saving.
        if(storageDetail.getVolumeCapacity() > 0)
        {
            updateBinVolumeAutoCompleteTextView.setHint("0 - " + storageDetail.getVolumeCapacity());
            updateBinVolumeAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {

                        if(!updateBinVolumeAutoCompleteTextView.getText().toString().isEmpty()) {
                            double volume = Double.parseDouble(updateBinVolumeAutoCompleteTextView.getText().toString());
                            Validators.volumeValidator(updateBinVolumeAutoCompleteTextView, volume, mContext, storageDetail.getVolumeCapacity());
                        }

                    }
                }
            });

        }

        //weight
        updateBinWeightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_weight") + " (t)");
        // Unlike volume, the weight text always comes from the helper, with no check for zero.
        String weight = HelperClass.getWeightOneDecimalNoUnit(storageDetail.getWeight());
        updateBinWeightAutoCompleteTextView.setText(weight);

        // maxWeight follows from capacity in refresh: a bin of 20 m3 gives 20 * 900 / 1000 = 18.0
        // t, so the hint reads "0 - 18.0".
        if(maxWeight > 0 )
        {
            updateBinWeightAutoCompleteTextView.setHint("0" + " - " + (maxWeight));
            updateBinWeightAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {

                        // On focus loss an empty weight field is validated as 0, whereas an empty
                        // volume field is skipped.
                        double weight = 0;
                        if(!updateBinWeightAutoCompleteTextView.getText().toString().isEmpty()) {
                            weight = Double.parseDouble(updateBinWeightAutoCompleteTextView.getText().toString());
                        }
                        Validators.weightValidator(updateBinWeightAutoCompleteTextView, weight, mContext, maxWeight);
                    }
                }
            });

        }

        //water
        String water ="";

        // Water content is shown only when positive; otherwise the field stays empty and shows the
        // range hint.
        if(storageDetail.getWaterContent() > 0) {
            water = "" + storageDetail.getWaterContent();
        }

        if (water.isEmpty()) {
            waterContentEditText.setHint( "8 - 40");
        }

        waterContentEditText.setText(water);
        // Puts the range hint back whenever the user clears the field; the other two callbacks are
        // required by TextWatcher but do nothing.
        waterContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (waterContentEditText.getText().toString().isEmpty()) {
                        waterContentEditText.setHint("8 - 40");
                    }
                }
        });
        // This listener does not check hasFocus, so the water value is validated both when the
        // field gains focus and when it loses it.
        waterContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(!waterContentEditText.getText().toString().isEmpty()) {
                double water = 0.0;
                water = Double.parseDouble(waterContentEditText.getText().toString());
                Validators.waterContentValidate(waterContentEditText, water, mContext);
            }
        }
    });
        updateBinWaterContentLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_watercontent") + " (%)");

        // Tapping the label moves focus into the field and opens the keyboard;
        // setFocusableInTouchMode lets requestFocus succeed on a touch device.
        updateBinWaterContentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waterContentEditText.setFocusableInTouchMode(true);
                waterContentEditText.requestFocus();
                HelperClass.showKeyboard((UpdateStorageBinActivity)mContext);
            }
        });

        //protein
        String protein = "";
        // Protein follows the same rule as water: shown only when positive, otherwise blank with
        // the range hint.
        if(storageDetail.getProteinContet() > 0) {
            protein = "" + storageDetail.getProteinContet();
        }
        if (protein.isEmpty()) {
            proteinContentEditText.setHint( "8 - 16");
        }

        proteinContentEditText.setText(protein);

        proteinContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Like the water field, the protein field gets its hint back once it is empty
                // again.
                if (proteinContentEditText.getText().toString().isEmpty()) {
                    proteinContentEditText.setHint("8 - 16");
                }
            }
        });
        proteinContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // As with water, protein is validated on any focus change, gaining or losing.
                if(!proteinContentEditText.getText().toString().isEmpty())
                {
                    double protein = Double.parseDouble(proteinContentEditText.getText().toString());
                    Validators.proteinContentValidate(proteinContentEditText, protein, mContext);

                }

            }
        });

        updateBinProteinContentLabel.setText(TranslationManager.getTranslation(mContext, "update_protein_content") + " (%)");

        updateBinProteinContentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proteinContentEditText.setFocusableInTouchMode(true);
                proteinContentEditText.requestFocus();
                HelperClass.showKeyboard((UpdateStorageBinActivity)mContext);
            }
        });

        //DATE
        dateTv = (TextView) findViewById(R.id.date_value);
        // The date defaults to today in ISO form and is replaced further down when the bin already
        // has a storage date.
        dateTv.setText(DateManager.getCurrentDateIso());

        dateTv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The picker receives only its title, under ARG_DIALOG_TITLE; it is shown through
                // the support fragment manager.
                DatePickerFragment newFragment = new DatePickerFragment();
                // Dialog title as argument
                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_date"));

                newFragment.setArguments(args);

                newFragment.show(getSupportFragmentManager(), "date picker");
            }
        });

        //TIME
        hourTv = (TextView) findViewById(R.id.time_value);
        // The time defaults to the current time; getSelections later splits this text on ":" into
        // hour and minute, so it must keep that form.
        hourTv.setText(DateManager.getCurrentTime());

        hourTv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TimePickerFragment timePicker = new TimePickerFragment();
                // Dialog title as argument
                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_time"));
                timePicker.setArguments(args);

                timePicker.show(getSupportFragmentManager(), "time picker");
            }
        });

        //if there is a date ...
        storageDetail.getStorageDate();

        // An empty value or "-" counts as no stored date, and then the current date and time set
        // above are kept.
        if (storageDetail.getStorageDate() != null &&  (!storageDetail.getStorageDate().isEmpty() && !storageDetail.getStorageDate().equals("-"))) {
            dateTv.setText(DateManager.getDateIso(storageDetail.getStorageDate()));
            hourTv.setText(DateManager.getHourIso(storageDetail.getStorageDate()));
        }

        // dried switch
        updateBinDateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_storagedate"));
        updateBinDriedLabel.setText(TranslationManager.getTranslation(mContext, "detail_dried"));
        // The switch mirrors the stored dried flag and is sent as a plain true or false when
        // saving.
        driedSwitch.setChecked(storageDetail.isDried());

        //empty storage bin button
        emptyButton.setText(TranslationManager.getTranslation(mContext, "update_storage_clear"));
        // Emptying needs confirmation: the dialog can be cancelled, and only the positive button
        // starts the request.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "empty it");

                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle(TranslationManager.getTranslation(mContext, "empty_bin_title"));
                dialog.setCancelable(true);
                dialog.setMessage(TranslationManager.getTranslation(mContext, "empty_bin_question"));


                // Button labels come from the translation table and are shown in upper case.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext,"update_cancel").toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.e(TAG, "CANCEL DIALOG");
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext,"answer_yes").toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.e(TAG, "OK DIALOG");
                        // The dialog is dismissed before the request starts; the result is
                        // reported later by makeEmptyPost's callback.
                        makeEmptyPost();
                    }
                });

                dialog.show();
            }
        });

        // The form becomes visible only here, after every field has been filled from the loaded
        // data.
        updateProgress.setVisibility(View.GONE);
        updateBinScrollView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; the data is fetched in onCreate and again after the bin
        // is emptied.
        super.onResume();

    }

    /**
     * Loads the bin's details for selectedContainerRef; without a network it shows a toast and
     * hides the progress, and the save item stays hidden. A null response changes nothing on
     * screen.
     */
    private void refresh(){
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    //Process response after RequestTask performed http get request
                    if(response != null) {
                        //instance of StorageDetail
                        storageDetail = StorageDetail.fillStorageDetails(response);

                        // Max weight in tonnes, 900 kg per m3
                        maxWeight = (storageDetail.getVolumeCapacity() * 900.0 )  / 1000;

                        // setLabels runs before the save item is revealed, so the form is filled
                        // by the time saving becomes possible.
                        setLabels();

                        saveMenu.setVisible(true);
                    }
                }
            };
            // Each RequestTask gets its own auth header built from the stored username and
            // password.
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead
            // of waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "equipment2/" + selectedContainerRef);

        }
        else {
            HelperClass.showNoInternetToast(mContext);
            updateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the clearing body by string concatenation; concatenating a Java null yields the text
     * null, so Crop, Volume, Weight, both percentages, StorageDate and Dried become JSON nulls.
     * Only the plant, container, equipment type and the "kg" unit keep values.
     */
    public String getEmptySelections() {
        String empty = "{\n" +
                "      \"PlantRef\": " + "\"" + plantRef + "\"" + ",\n" +
                "      \"ContainerRef\": " + "\"" + selectedContainerRef + "\"" + ",\n" +
                "      \"Crop\": " + null + ",\n" +
                "      \"WeightUnit\":" + "\"" + "kg" + "\"" + ",\n" +
                "      \"Volume\": " + null + ",\n" +
                "      \"Weight\": " + null + ",\n" +
                "      \"WaterContent_Percent\": " + null + ",\n" +
                "      \"ProteinContent_Percent\": " + null + ",\n" +
                "      \"StorageDate\":" + null + ",\n" +
                "      \"Dried\":" + null + ",\n" +
                "      \"EquipmentType\": " + "\"" + selectedEquipmentType + "\"" + "\n" +
                "}";
        return  empty;
    }

    /**
     * Builds the save body from the current form. Weight is entered in tonnes and sent in
     * kilograms, and any quantity that is zero, negative or left empty is sent as JSON null.
     * Amount_Percent is always null.
     */
    public String getSelections() {
        // date
        String[] hourMinuteString = hourTv.getText().toString().split(":");
        // Expects hourTv to read "HH:mm": "14:05" splits into hour 14 and minute 5.
        int selectedHour = Integer.parseInt(hourMinuteString[0]);
        int selectedMinute = Integer.parseInt(hourMinuteString[1]);
        // If dateTv is empty the current date and time are used as they are; otherwise the ISO
        // date is parsed and the chosen hour and minute are applied to it.
        DateTime dateTime = new DateTime();
        if(!dateTv.getText().toString().isEmpty())
            dateTime = DateTime.parse(dateTv.getText().toString()).withHourOfDay(selectedHour).withMinuteOfHour(selectedMinute);

        // Joda-Time's DateTime.toString gives an ISO 8601 timestamp with its offset, which is sent
        // quoted as StorageDate.
        String date = dateTime.toString();

        //weight, field is empty
        double weight;
        // Spaces are removed before parsing; for example an entry of "2.5" tonnes becomes 2500.0
        // kg.
        if (updateBinWeightAutoCompleteTextView.getText().toString().trim().isEmpty())
            weight = 0;
        else
            weight = Double.parseDouble(updateBinWeightAutoCompleteTextView.getText().toString().trim().replace(" ", "")) * 1000; //convert to kg

        //volume
        double volume;
        // Volume is sent in m3 as entered, with the same empty-to-zero rule as weight.
        if (updateBinVolumeAutoCompleteTextView.getText().toString().trim().isEmpty())
            volume = 0;
        else
            volume = Double.parseDouble(updateBinVolumeAutoCompleteTextView.getText().toString().trim().replace(" ", ""));

        //water
        double water;
        if (waterContentEditText.getText().toString().trim().isEmpty())
            water = 0;
        else
            water = Double.parseDouble(waterContentEditText.getText().toString().trim().replace(" ", ""));

        //protein
        double protein;
        if (proteinContentEditText.getText().toString().trim().isEmpty())
            protein = 0;
        else
            protein = Double.parseDouble(proteinContentEditText.getText().toString().trim().replace(" ", ""));

        selectedCrop = CropSimpleInputFragment.getSelectedCrop();
        // The crop id is sent as a quoted string, or as a bare JSON null when no crop is selected.
        String crop = selectedCrop != null ? "\"" + selectedCrop.getId() + "\"" : "null";

        // Each ternary yields a Double or null, so a value of 2500.0 is written as 2500.0 and a
        // value of 0 is written as null.
        String selections = "{\n" +
                "    \"PlantRef\": " + "\"" + plantRef + "\"" + ",\n" +
                "    \"ContainerRef\": " + "\"" + selectedContainerRef + "\"" + ",\n" +
                "    \"Amount_Percent\": " + null + ",\n" +
                "    \"Crop\":" + crop + ",\n" +
                "    \"Weight\": " + (weight > 0 ? weight : null) + ",\n" +
                "    \"WeightUnit\":" + "\"" + "kg" + "\"" + ",\n" +
                "    \"Volume\": " + (volume > 0 ? volume : null) + ",\n" +
                "    \"WaterContent_Percent\": " + (water > 0 ? water : null) + ",\n" +
                "    \"ProteinContent_Percent\": " + (protein > 0 ? protein : null) + ",\n" +
                "    \"StorageDate\":" + "\"" + date + "\"" + ",\n" +
                "      \"Dried\":" + driedSwitch.isChecked() + ",\n" +
                "    \"EquipmentType\": " + "\"" + selectedEquipmentType + "\"" + "\n" +
                "}";

        return selections;
    }

    /**
     * Posts the form to "grainqty". On success it flags the list fragments, shows a toast and
     * closes the activity; on failure it keeps the form open so the user can retry.
     */
    public void makePost() {
        updateProgress.setVisibility(View.VISIBLE);

        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                        //Process response after RequestTask performed http request
                        Log.e(TAG, "POST RESPONSE: " + response);

                        //The server will give "null" back if it could not save the data
                        if(response != null && !response.equals("null")) {
                            // Static flags mark the bin and crop fragments as changed once the
                            // save has gone through.
                            StorageBinFragment.setHasChanges(true);
                            StorageCropFragment.setHasChanges(true);
                            Toast.makeText(UpdateStorageBinActivity.this, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            Toast.makeText(UpdateStorageBinActivity.this, TranslationManager.getTranslation(mContext, "update_save_fail"), Toast.LENGTH_SHORT).show();
                        }


                    // The progress is hidden after either outcome, but on success the activity is
                    // already finishing.
                    updateProgress.setVisibility(View.GONE);
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The body is read from the views on the UI thread before the task starts, so later
            // edits do not change what is sent.
            String selections = getSelections();
            Log.e(TAG, selections);
            // The first task parameter is the endpoint path and the second is the JSON body.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "grainqty", selections);
        }
        else {
            HelperClass.showNoInternetToast(mContext);
            updateProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the clearing body. Unlike makePost it does no network check and shows no progress; on
     * success it calls refresh, so the activity stays open and shows the emptied bin.
     */
    public void makeEmptyPost() {
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {
                Log.e(TAG, "CLEAR RESPONSE: " + response);

                // Failure is judged the same way as in makePost: a null response or the text
                // "null".
                if(response != null && (!response.equals("null"))) {
                    StorageBinFragment.setHasChanges(true);
                    StorageCropFragment.setHasChanges(true);
                    Toast.makeText(UpdateStorageBinActivity.this, TranslationManager.getTranslation(mContext, "update_storage_clear_success"), Toast.LENGTH_SHORT).show();
                    // Reloading runs setLabels again, which replaces the crop fragment and resets
                    // the fields from the server's new state.
                    refresh();
                }
                else {
                    Toast.makeText(UpdateStorageBinActivity.this, TranslationManager.getTranslation(mContext, "update_storage_clear_fail"), Toast.LENGTH_SHORT).show();
                }
            }
        };

        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        String empty = getEmptySelections();
        Log.e(TAG, "Empty body: " + empty);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "grainqty", empty);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.e(TAG, "Crop info selected");
    }
}
