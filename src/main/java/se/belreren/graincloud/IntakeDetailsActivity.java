/*
 * Shows one grain intake record in an editable form and sends the edited values back to the server
 * as JSON. onCreate loads the record through NewIntakeFragment.getIntakeById, starts an
 * asynchronous crop-list request, binds the views and fills them in setLabels, which also installs
 * every listener. Volume (m3), weight (t) and volume weight (kg/m3) are linked by weight = volume
 * × volume weight / 1000. Editing one of them recomputes whichever of the other two is unlocked,
 * and the button tags "0" and "1" record which field is locked. The save menu item clears focus so
 * the validators run, checks field errors, then posts getSelections() through a RequestTask.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.Helpers.Validators;
import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * The seek bar, the three linked fields and their lock buttons share state through button tags and
 * the isWeightEmpty/isVolumeEmpty flags. Every recalculation reads those tags and flags before it
 * writes to a field.
 */
public class IntakeDetailsActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. It is used for translations, colours and toasts, including
     * inside listeners and RequestTask callbacks.
     */
    private Context mContext; 

    /**
     * Bundle key for the title that the date and time picker fragments receive.
     */
    private final static String ARG_DIALOG_TITLE = "dialog_title";
    /**
     * Intent extra key that carries the id of the intake to edit.
     */
    private final static String ARG_SELECTED_ID = "selected_id";

    // strings
    private String id;
    private String selectedContainerRef;
    private String selectedFacilityRef;
    private String plantRef;
    private String selectedEquipmentType;
    private String username;
    private String password;
    private String name;

    // ui
    private TextView loggedInUser;
    private Toolbar toolbar;

    private Button bottomButton;
    private TextView hourTv;
    private TextView dateTv;
    private ImageView updateBinCropIcon;
    private SeekBar updateBinSeekBar;


    private EditText proteinContentEditText;
    private EditText waterContentEditText;

    private AutoCompleteTextView cropAutoCompleteTextView;
    private EditText weightEditText;
    private EditText volumeWeightEditText;
    private AutoCompleteTextView cropSortAutoCompleteTextView;
    private EditText volumeEditText;
    private AutoCompleteTextView qualityAutoCompleteTextView;


    private AutoCompleteTextView fieldAutoCompleteTextView;
    private AutoCompleteTextView ownerAutoCompleteTextView;


    private TextView updateBinVolumeLabel;
    private TextView updateBinWeightLabel;
    private TextView updateBinProteinContentLabel;
    private TextView updateBinWaterContentLabel;
      private TextView updateBinVolumeWeightLabel;
    private TextView updateBinQualityLabel;
    private TextView updateBinFieldLabel;
    private TextView updateBinDateLabel;
    private TextView updateBinCropLabel;
    private TextView updateBinSortLabel;
    private TextView updateBinFullLabel;
    private TextView update_empty;
    private TextView updateBinOwnerLabel;

    private TextView proteinHidden;
    private TextView watertHidden;
    private TextView volumeWeightHidden;
    private TextView weightHidden;
    private TextView volumeHidden;


    private ImageButton weightLockButton;
    private ImageButton volumeLockButton;
    private ImageButton weightVolumeLockButton;

    /**
     * True while the weight field shows the stored estimate instead of a value the user entered or
     * the code recomputed. While true, styleWeight marks the field as estimated and getSelections
     * sends Weight as null.
     */
    private boolean isWeightEmpty;
    /**
     * Volume counterpart of isWeightEmpty. setEstimatedVolume sets it, and any recalculation of
     * the volume clears it.
     */
    private boolean isVolumeEmpty;

    private TextView estimatedText;
    private ProgressBar updateProgress;

   private ScrollView updateBinScrollView;

    /**
     * The intake being edited, looked up once in onCreate. Every later step reads it without a
     * null check, so the lookup must succeed.
     */
    private StorageDetail storageDetail;

    /**
     * Filled only when the crop request completes. Until then, crop lookups in setCropIcon and the
     * crop TextWatcher find nothing.
     */
    private ArrayList<CropValues> crops = new ArrayList<>();

    private String TAG = IntakeDetailsActivity.class.getSimpleName();

    /**
     * Last crop matched from the crop text. Its value is copied into the volume weight field when
     * the crop changes.
     */
    private CropValues selectedCrop;

    /**
     * Bounds on the volume, set only when the weight is locked. Zero means no bound, so
     * updateVolume applies a bound only while it is greater than zero.
     */
    private double volumeLowerLimit = 0;
    private double volumeHigherLimit = 0;


    /**
     * Setup order matters. The record must be loaded before setLabels reads it, and views must be
     * bound before setLabels uses them. getCropValues can run before getViews because its callback
     * reaches the UI thread only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = IntakeDetailsActivity.this;

        setContentView(R.layout.activity_intake_details);

       // This local Toolbar shadows the unused toolbar field. getSupportActionBar() is non-null
       // only after setSupportActionBar, so the up arrow must be set afterwards.
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(TranslationManager.getTranslation(mContext, "edit_intake_title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //progress
        updateProgress = findViewById(R.id.progress_bar_update_bin);
updateBinScrollView = (ScrollView) findViewById(R.id.updateBinScrollView);

        // preferences
        SessionManager sessionManager = new SessionManager();
        // Credentials stored by SessionManager. They are turned into a Basic auth header for both
        // server requests.
        username = sessionManager.getPreferences(this, "username");
        password = sessionManager.getPreferences(this,"password");
        name = sessionManager.getPreferences(mContext, "name");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorGreen)));
        }

        // arguments
        Bundle extras = getIntent().getExtras();
        // Without extras, id stays null and the record lookup below receives null.
        if (extras != null) {
            this.id = extras.getString(ARG_SELECTED_ID); // get selected intake id
        }
storageDetail = NewIntakeFragment.getIntakeById(this.id); // get intake details

        // crop values, used to set the crop icon
        getCropValues();

        // getViews must run before setLabels, because setLabels dereferences every bound field.
        getViews();
        setLabels();

    }

    /**
     * Only binds views to fields and sets no content. The date and time views are bound later,
     * inside setLabels.
     */
    private void getViews() {
        // views
        loggedInUser = findViewById(R.id.loggedInUser);
        updateBinCropIcon  = findViewById(R.id.updateBinCropIcon);
        updateBinSeekBar = findViewById(R.id.updateBinSeekBar);

        fieldAutoCompleteTextView = findViewById(R.id.updateBinFieldAutoCompleteTextView);
        
        cropAutoCompleteTextView = findViewById(R.id.updateBinCropAutoCompleteTextView);
        cropSortAutoCompleteTextView = findViewById(R.id.updateBinSortAutoCompleteTextView);
        
        weightLockButton = findViewById(R.id.weightLockButton);
        weightEditText = findViewById(R.id.updateBinWeightEditText);
        
        volumeLockButton = findViewById(R.id.volumeLockButton);
        volumeEditText = findViewById(R.id.updateBinVolumeEditText);

        weightVolumeLockButton = findViewById(R.id.weightVolumeLockButton);
        volumeWeightEditText = findViewById(R.id.updateBinVolumeWeightEditText);

        waterContentEditText = findViewById(R.id.updateBinWaterContentEditText);
        proteinContentEditText= findViewById(R.id.updateBinProteinContentEditText);
        
        qualityAutoCompleteTextView = findViewById(R.id.updateBinQualityAutoCompleteTextView);
        ownerAutoCompleteTextView = findViewById(R.id.updateBinOwnerAutoCompleteTextView);

        updateBinCropLabel = findViewById(R.id.updateBinCropLabel);
        updateBinFullLabel = findViewById(R.id.updateBinFullLabel);
        update_empty = findViewById(R.id.updateBinEmptyLabel);
        updateBinDateLabel = findViewById(R.id.updateStorageDateLabel);

        updateBinFieldLabel = findViewById(R.id.updateBinFieldLabel);
        updateBinSortLabel = findViewById(R.id.updateBinSortLabel);
        
        updateBinWeightLabel = findViewById(R.id.updateBinWeightLabel);
        updateBinVolumeLabel = findViewById(R.id.updateBinVolumeLabel);
        updateBinVolumeWeightLabel = findViewById(R.id.updateBinVolumeWeightLabel);

        updateBinWaterContentLabel = findViewById(R.id.updateBinWaterContentLabel);
        updateBinProteinContentLabel = findViewById(R.id.updateBinProteinContentLabel);
        updateBinQualityLabel = findViewById(R.id.updateBinQualityLabel);
        updateBinOwnerLabel = findViewById(R.id.updateBinOwnerLabel);


        bottomButton = findViewById(R.id.bottomButton);
   
        estimatedText = findViewById(R.id.estimatedText);
    }

    /**
     * Called from the crop request callback once crops is filled, because the list is still empty
     * when onCreate runs. A null stored crop becomes an empty string, and matching is done on
     * upper case. If no crop matches, the icon stays as it was.
     */
    private void setCropIcon() {
        this.selectedCrop = CropValues.getCropObject(HelperClass.removeStrNullsReturnEmptyString(storageDetail.getCrop()).toUpperCase(), crops);
        if (this.selectedCrop != null) {
            this.updateBinCropIcon.setImageResource(ImageManager.getCropIcon(this.selectedCrop.getCode()));
        }
    }

    /**
     * Fills every field from storageDetail and attaches all listeners. Each field is given its
     * text before its listener is added, so the initial values do not start recalculations.
     */
    private void setLabels() {
        loggedInUser.setText(name);
        final String cropStr = HelperClass.removeStrNullsReturnEmptyString(storageDetail.getCrop());
        cropAutoCompleteTextView.setText(cropStr);
        String cropSortStr = HelperClass.removeStrNullsReturnEmptyString(storageDetail.getSpecies());
        cropSortAutoCompleteTextView.setText(cropSortStr);
        // Crop changes drive the volume weight. A crop found in crops puts its value into the
        // volume weight field and locks that field, and an unlocked weight is then recalculated
        // from the current volume.
        cropAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                // The crop name is matched in upper case, the same way setCropIcon matches it.
                selectedCrop = CropValues.getCropObject(s.toString().toUpperCase(), crops);
                if(selectedCrop != null) {
                    Log.e(TAG, selectedCrop.getCode());
                    updateBinCropIcon.setImageResource(ImageManager.getCropIcon(selectedCrop.getCode()));
                    String selCropVal = selectedCrop.getValue();
                    // The crop value becomes the volume weight, so later volume or weight edits
                    // use this density.
                    volumeWeightEditText.setText(selCropVal);
                    // lock() first unlocks the other two fields, so choosing a crop always leaves
                    // volume weight as the only locked field.
                    lock(weightVolumeLockButton, volumeWeightEditText);
                                        

                    // Weight is recalculated only when it is unlocked and a volume is present.
                    // Example: volume 40 m3 and crop value 780 give 780 × 40 / 1000 = 31.2 t.
                    if (weightLockButton.getTag().equals("0")  && !volumeEditText.getText().toString().isEmpty()) {

                        double volumeVal = volumeEditText.getText().toString().isEmpty() ? 0.0 : Double.parseDouble(volumeEditText.getText().toString());
                        double volumeWeightVal = !selCropVal.isEmpty() && selCropVal != null ? Integer.parseInt(selCropVal) : 0;
                         // Integer.parseInt means a crop value with a decimal point would throw
                         // here.
                         double newVal = volumeWeightVal * volumeVal / 1000;
                       weightEditText.setText(HelperClass.getDoubleWithThreeDecimals(newVal));
                       


                    }
                    
                }
                else {
                    // Text that matches no crop resets the icon to the one ImageManager returns
                    // for an empty code.
                    updateBinCropIcon.setImageResource(ImageManager.getCropIcon(""));
                }
            }
        });
        
        
        updateBinCropLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_crop"));
        // The capacity label shows the stored volume capacity in m3, and the empty label always
        // shows 0 m3.
        updateBinFullLabel.setText(TranslationManager.getTranslation(mContext, "update_full") +  "\n" + storageDetail.getVolumeCapacity() + " m3");
        update_empty.setText(TranslationManager.getTranslation(mContext, "update_empty") +  "\n0 m3");

        // seek bar
        double localVolume = Math.round(storageDetail.getVolume());
        int capacity = storageDetail.getVolumeCapacity();
        // The seek bar works in tenths of a cubic metre. A capacity of 120 m3 gives a max of 1200,
        // and a stored volume of 45 m3 gives progress 450.
        updateBinSeekBar.setMax(capacity*10);
        // The stored volume is rounded to whole m3 before scaling. A negative stored volume gives
        // a negative progress value.
        updateBinSeekBar.setProgress((int) Math.round(localVolume*10)); // set progress in seek bar * 10 (step)

        // The listener is attached after the initial setProgress, so loading the record does not
        // trigger updateVolume.
        updateBinSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            double progressChangedValue = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Progress is converted back to m3 before updateVolume runs: progress 455 becomes
               // 45.5. fromUser is not checked, so setProgress calls made by updateVolume also
               // reach this method.
               updateVolume(progress / 10.0);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // volume
        String volume = "";
        // getVolume substitutes the estimate when the stored volume is negative. The field stays
        // empty when the result is 0 or less.
        if (this.getVolume() > 0.0) {
            volume = volume + HelperClass.getDoubleWithOneDecimals(this.getVolume());
        }
        // Styling uses the raw stored volume, so a negative stored value marks the label with an
        // asterisk and the accent colour even when an estimate is displayed.
        styleVolume(storageDetail.getVolume());
        this.volumeEditText.setText(volume);

        // Toggling the volume lock also disables the seek bar, as handled in toggleLock.
        this.volumeLockButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toggleLock(volumeLockButton, volumeEditText);
            }
        });


        // Recalculation happens only when focus leaves the field, not on each keystroke.
        // clearAllFocus triggers these listeners before a save.
        this.volumeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // An empty field falls back to getVolume(), and that value is used only for
                    // styling.
                    double volumeValue = volumeEditText.getText().toString().isEmpty() ? getVolume() : Double.parseDouble(volumeEditText.getText().toString());

                    // A locked volume field is disabled, so this branch runs only while the field
                    // is unlocked.
                    if (volumeLockButton.getTag().equals("0")) {
                        if (!volumeEditText.getText().toString().isEmpty()) {
                            isVolumeEmpty = false;
                            if (volumeLockButton.getTag().equals("1")) {

                                volumeLockButton.setTag("1");
                                volumeChanged(volumeValue);
                                
                                
                                volumeLockButton.setTag("0");
                            }
                            else {
                                volumeChanged(volumeValue);
                            }
                        } else {
                            // Clearing the volume restores both stored estimates and sets both
                            // isEmpty flags, so neither value is sent on save.
                            setEstimatedVolume();
                            setEstimatedWeight();

                        }

                        // style
                        styleVolume(volumeValue);

                    }
                }
            }
        });

        // getWeigh falls back to the estimated weight when the stored weight is negative.
        String weightVal = HelperClass.getWeightOneDecimalNoUnit(getWeigh());
        styleWeight(storageDetail.getWeight());
        weightEditText.setText(weightVal);
        // The weight button only locks and never unlocks. Locking derives the volume range from
        // the weight using the 300 and 900 kg/m3 ends of the hinted volume weight range. Example:
        // 30 t gives 30000 / 900 ≈ 33.3 m3 and 30000 / 300 = 100 m3.
        weightLockButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(weightLockButton.getTag().toString().equals("0")) {

                    double weightValue = weightEditText.getText().toString().isEmpty() ? getWeigh() : Double.parseDouble(weightEditText.getText().toString());
                    // These limits persist after later unlocks, because nothing resets them to
                    // zero.
                    volumeHigherLimit = (weightValue * 1000) / 300;
                    volumeLowerLimit = (weightValue * 1000) / 900;
                    lock(weightLockButton, weightEditText);
                }
            }
        });

        // Same focus-loss flow as the volume field, but weightChanged recalculates volume from
        // weight.
        weightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    double weightValue = weightEditText.getText().toString().isEmpty() ? getWeigh() : Double.parseDouble(weightEditText.getText().toString());

                    if (weightLockButton.getTag().equals("0")) {

                        // Negative input is replaced by "0" in the field, while the negative
                        // parsed value is still used below.
                        if (weightValue < 0) {
                            weightEditText.setText("0");
                        }

                        // The setText("0") above makes the field non-empty, so a negative entry
                        // reaches weightChanged, not the estimate path.
                        if (!weightEditText.getText().toString().isEmpty()) {
                            isWeightEmpty = false;
                            if (weightLockButton.getTag().equals("1")) {

                                weightLockButton.setTag("1");
                                weightChanged(weightValue);
                                
                                weightLockButton.setTag("0");
                            }
                            else {
                                weightChanged(weightValue);
                            }
                        } else {
                            // An emptied weight field restores both estimates, the same way an
                            // emptied volume does.
                            setEstimatedWeight();
                            setEstimatedVolume();

                        }

                        // style
                        styleWeight(weightValue);
                    }
                }
            }
        });

        // volume weight

        String volumeWeight = "";
        // A volume weight of 0 or less leaves the field empty, which also triggers the range hint
        // below.
        if (storageDetail.getVolumeweight() > 0) {
            volumeWeight = volumeWeight + storageDetail.getVolumeweight();
        }
        this.volumeWeightEditText.setText(volumeWeight);

        // if value were save, lock inputs
        if (!volume.isEmpty() && !volumeWeight.isEmpty() && !weightVal.isEmpty()) {
            // The volume weight field starts locked only when volume, weight and volume weight
            // were all filled from the record.
            lock(weightVolumeLockButton, volumeWeightEditText);
        }
        this.weightVolumeLockButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toggleLock(weightVolumeLockButton, volumeWeightEditText);
            }
        });

        // no saved volume weight, hint the expected range
        if (volumeWeight.isEmpty()) {
            // The hint shows the density range that the weight lock also uses for its volume
            // limits.
            volumeWeightEditText.setHint("300 - 900");
        }

        // An empty field parses as 0. Only a value the validator accepts triggers
        // volumeWeightChanged, which recomputes volume and weight from it.
        this.volumeWeightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // Integer.parseInt means whole kg/m3 only. A decimal entry throws here.
                    int volumeWeightValue = !volumeWeightEditText.getText().toString().isEmpty() ? Integer.parseInt(volumeWeightEditText.getText().toString()) : 0;
                    if (Validators.volumeWeightValidator(volumeWeightEditText, volumeWeightValue, mContext)) {
                        // no errors such as under or over limit
                        if (weightVolumeLockButton.getTag().equals("0")){
                            
                        }
                        
                         if (weightVolumeLockButton.getTag().equals("1")) {
                            weightVolumeLockButton.setTag("1");
                            volumeWeightChanged(volumeWeightValue);
                             
                             weightVolumeLockButton.setTag("0");
                        }
                        else {
                            volumeWeightChanged(volumeWeightValue);
                        }
                    }
                }
            }
        });

        updateBinVolumeWeightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_volumeweight") + " (kg/m3)");


        // field
        String fieldName = HelperClass.removeStrNullsReturnEmptyString(storageDetail.getField());
        fieldAutoCompleteTextView.setText(fieldName);
        updateBinFieldLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_field"));

        // crop sort (species)
        updateBinSortLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_species"));

        // water content
        String waterContentValue = "";
        // Water content, like protein content below, is shown only when greater than 0. Otherwise
        // the field is left empty with a range hint.
        if (storageDetail.getWaterContent() > 0.0) {
            waterContentValue = waterContentValue + storageDetail.getWaterContent();
        }
        if (waterContentValue.isEmpty()) {
            this.waterContentEditText.setHint("8 - 40");

        }
        this.waterContentEditText.setText(waterContentValue);

        // Puts the range hint back whenever the user clears the field.
        this.waterContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                if (waterContentEditText.getText().toString().isEmpty()) {
                    waterContentEditText.setHint("8 - 40");
                }

            }
        });

        // Validation runs only on focus loss and only for non-empty text. An empty field is sent
        // as null.
        this.waterContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!waterContentEditText.getText().toString().isEmpty()) {
                        double waterContentValue = Double.parseDouble(waterContentEditText.getText().toString());
                        Validators.waterContentValidate(waterContentEditText, waterContentValue, mContext);
                    }
                }
            }
        });

        updateBinWaterContentLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_watercontent") + " (%)");


        // protein content
        String proteinContentValue ="";
        // Protein content follows the same empty-versus-hint rule as water content, with its own
        // hint range.
        if (storageDetail.getProteinContet() > 0) {
            proteinContentValue = proteinContentValue + storageDetail.getProteinContet();
        }
        if (proteinContentValue.isEmpty()) {
            this.proteinContentEditText.setHint("8 - 16");

        }

        this.proteinContentEditText.setText(proteinContentValue);
        // Puts the protein range hint back whenever the field is cleared.
        this.proteinContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void afterTextChanged(Editable s)
            {
                if (proteinContentEditText.getText().toString().isEmpty()) {
                    proteinContentEditText.setHint("8 - 16");
                }

            }
        });

        // Validates protein content on focus loss only. Empty input is skipped and later sent as
        // null.
        this.proteinContentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(!proteinContentEditText.getText().toString().isEmpty()) {
                        double proteinContentValue = Double.parseDouble(proteinContentEditText.getText().toString());
                        Validators.proteinContentValidate(proteinContentEditText, proteinContentValue, mContext);
                    }
                }
            }
        });

        updateBinProteinContentLabel.setText(TranslationManager.getTranslation(mContext, "update_protein_content") + " (%)");


        // quality

        qualityAutoCompleteTextView.setText(HelperClass.removeStrNullsReturnEmptyString(storageDetail.getQuality()));
        updateBinQualityLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_quality"));
        
        // owner
        ownerAutoCompleteTextView.setText(HelperClass.removeStrNullsReturnEmptyString(storageDetail.getOwner()));
        ownerAutoCompleteTextView.setHint(TranslationManager.getTranslation(mContext, "default_owner"));
        updateBinOwnerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_owner"));

        // date time
        dateTv= (TextView) findViewById(R.id.date_value);
        // Date and time default to now. They are replaced below when the record has a storage date
        // other than "-".
        dateTv.setText(DateManager.getCurrentDateIso());
        // The picker fragment is shown with a translated title.
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a date picker
                DatePickerFragment newFragment = new DatePickerFragment();
                Bundle params = new Bundle();
                params.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_date"));
                newFragment.setArguments(params);
                newFragment.show(getSupportFragmentManager(),"date picker");
            }
        });

        hourTv= (TextView) findViewById(R.id.time_value);
        hourTv.setText(DateManager.getCurrentTime());
        hourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment newFragment = new TimePickerFragment();
                Bundle params = new Bundle();
                params.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_time"));
                newFragment.setArguments(params);
                newFragment.show(getSupportFragmentManager(),"time picker");
            }
        });

        // A null date or the marker "-" keeps the current date and time. Any other string is split
        // into date and hour by DateManager.
        if (storageDetail.getStorageDate() != null)
        {
                if (!storageDetail.getStorageDate().isEmpty() && storageDetail.getStorageDate().equals("-"))
                {
                    // do nothing set storage date as default
                }
              else
                {
                // has storagedate
                dateTv.setText(DateManager.getDateIso(storageDetail.getStorageDate()));
                // getSelections later splits this text on ":" and needs at least hour and minute
                // parts.
                hourTv.setText(DateManager.getHourIso(storageDetail.getStorageDate()));
            }
        }

        updateBinDateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_storagedate"));

        // init progress
        updateProgress.setVisibility(View.GONE);
        // The form is revealed only after all fields are filled, replacing the progress bar.
        updateBinScrollView.setVisibility(View.VISIBLE);

        // set est text uom
        if (storageDetail.getVolume() < 0 || storageDetail.getWeight() < 0) {
            // A negative stored volume or weight marks the record as holding calculated values, so
            // the explanatory asterisk note is shown.
            estimatedText.setVisibility(View.VISIBLE);
            
        }
        else {
             estimatedText.setVisibility(View.GONE);
        }

        estimatedText.setText("*" +  TranslationManager.getTranslation(mContext, "intake_calculated_values"));
    }

    /**
     * Fetches the crop list with its volume weights. Without a network connection only a toast is
     * shown: crops stays empty, the crop field has no suggestions and the icon is never set.
     */
    private void getCropValues()
    {
        if(HelperClass.isNetworkAvailable(mContext))
        {
            // onPostExecute runs on the UI thread, so it may touch views directly. Each JSON
            // object becomes one CropValues entry.
            RequestTask requestTask = new RequestTask()
            {
                @Override
                protected void onPostExecute(String s)
                {
                    try
                    {
                        Log.e(TAG, String.valueOf(s));
                        // A malformed response throws JSONException. Crops parsed before the
                        // failure stay in the list, but the adapter and icon are not set.
                        JSONArray arr = new JSONArray(s == null ? "" : s);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject crop = arr.getJSONObject(i);
                            CropValues cropValues = new CropValues();

                            cropValues.setCode(crop.getString("code"));
                            cropValues.setLanguageCode(crop.getString("languageCode"));
                            cropValues.setName(crop.getString("name"));
                            cropValues.setNameEN(crop.getString("nameEN"));
                            cropValues.setValueSet(crop.getString("valueset"));
                            cropValues.setValue(crop.getString("value"));

                           crops.add(cropValues);
                        }

                        // The suggestion list is built from the crop names.
                        ArrayAdapter<String> autoCompleteDataAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, CropValues.getCropNames(crops));

                        cropAutoCompleteTextView.setAdapter(autoCompleteDataAdapter);
                        // Any focus change on the crop field opens the suggestion list.
                        cropAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                cropAutoCompleteTextView.showDropDown();
                            }
                        });

                       // Only now is crops populated, so the stored crop can be matched to an
                       // icon.
                       setCropIcon();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Executed on the thread pool, so this request does not wait behind other AsyncTasks.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetCrop/volumeWeight");
        }
        else
        {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Gives the save menu item its translated title each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        MenuItem myItem = menu.findItem(R.id.storage_action_save);
        myItem.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save first clears focus, so pending focus-loss validators run and set errors before
        // isFormValid reads them.
        switch (item.getItemId()) {
            case R.id.storage_action_save:
                // validate all forms
                clearAllFocus();

                // save
                if (isFormValid()) {
                    // form is valid
                    update();


                }
                else {
                    // An invalid form stays open and shows a warning.
                    HelperClass.showValidationToast(this); // show warning
                }

                return true;
            case android.R.id.home:
            
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hiding the keyboard and clearing focus fire the fields' focus-loss listeners, which run the
     * validators and recalculations.
     */
    private void clearAllFocus()
    {
        // Only volumeEditText is passed to hideKeyboardFragment. The weight field's focus is not
        // cleared here.
        HelperClass.hideKeyboardFragment(mContext, volumeEditText);
        volumeWeightEditText.clearFocus();
        waterContentEditText.clearFocus();
        proteinContentEditText.clearFocus();
    }

    /**
     * Valid means none of the five numeric fields has an error set. Empty fields and the text
     * fields are not checked.
     */
    private boolean isFormValid() {
        boolean isValid = true;

        CharSequence volumeWeightError = volumeWeightEditText.getError();
        CharSequence volumeError = volumeEditText.getError();
        CharSequence weightError = weightEditText.getError();
        CharSequence waterContentError = waterContentEditText.getError();
        CharSequence proteinContentError = proteinContentEditText.getError();
        
        // One error on any of the five fields makes the whole form invalid.
        if (volumeWeightError != null || volumeError != null || weightError != null || waterContentError != null || proteinContentError != null)
        {
            isValid = false;
        }
        else
        {
            isValid = true;
        }

        return isValid;
    }
    
    /**
     * Shows the stored weight estimate and marks the weight as empty, so styleWeight highlights it
     * and the save sends null.
     */
    private void setEstimatedWeight()  {
        isWeightEmpty = true;
        double estimatedWeight = storageDetail.getWeightEstimated();

        weightEditText.setText(HelperClass.getWeightOneDecimalNoUnit(estimatedWeight));

        styleWeight(estimatedWeight);
    }

    /**
     * A negative estimate leaves the field text and style unchanged, but isVolumeEmpty is still
     * set.
     */
    private void setEstimatedVolume() {

        isVolumeEmpty = true;
        double estimatedVolume = storageDetail.getVolumeEstimated();
        if (estimatedVolume >= 0.0) {
            volumeEditText.setText(HelperClass.getDoubleWithOneDecimals(estimatedVolume));

           styleVolume(estimatedVolume);
        }

    }

    /**
     * Example: stored weight −1 with estimate 12.5 returns 12.5. A stored weight of 0, or a
     * negative one with no positive estimate, returns 0.
     */
    private double getWeigh() {
        if (storageDetail.getWeight() > 0.0) {
            return storageDetail.getWeight();
        }
        else if (storageDetail.getWeight() < 0.0 && storageDetail.getWeightEstimated() > 0.0) {
            return storageDetail.getWeightEstimated();
        }
        else {
            return 0.0;
        }
    }

    /**
     * An estimated weight gets an asterisk and the accent colour. styleAfterUnlock later relies on
     * that asterisk to restore the colour after a lock greys the field.
     */
    private void styleWeight(double weightValue) {

        String weightLabel;
        // A negative value or the isWeightEmpty flag both count as estimated.
        if(weightValue < 0 || isWeightEmpty) {
            weightLabel = TranslationManager.getTranslation(mContext, "detailheader_weight") + " (t)*";
        }
        else {
            weightLabel = TranslationManager.getTranslation(mContext, "detailheader_weight") + " (t)";
        }


        if (weightValue < 0 || isWeightEmpty) {
            weightEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            updateBinWeightLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else {
            weightEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            updateBinWeightLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));

        }
        
       
        updateBinWeightLabel.setText(weightLabel);
    }

    /**
     * Unlike getWeigh, this returns the raw stored volume, which may be zero or negative, when no
     * positive estimate substitutes for it.
     */
    private double getVolume()
    {
        if (storageDetail.getVolume() < 0.0 && storageDetail.getVolumeEstimated() > 0.0) {
            return storageDetail.getVolumeEstimated();
        }
        return storageDetail.getVolume();
    }
    /**
     * Volume counterpart of styleWeight. The asterisk in the label also records the estimated
     * state for styleAfterUnlock.
     */
    private void styleVolume(double volumeValue)
    {
        String volumeLabel;

        if (volumeValue < 0 || isVolumeEmpty)
        {
            volumeLabel = TranslationManager.getTranslation(mContext, "detailheader_volume") + " (m3)*";
        } else
        {
            volumeLabel = TranslationManager.getTranslation(mContext, "detailheader_volume") + " (m3)";
        }


        if (volumeValue < 0 || isVolumeEmpty)
        {
            volumeEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            updateBinVolumeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else
        {
            volumeEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            updateBinVolumeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));

        }

        updateBinVolumeLabel.setText(volumeLabel);
    }

    /**
     * Posts the current form as JSON. The reply is handled asynchronously, and a successful reply
     * closes the activity.
     */
    public void update() {
        Log.e(TAG, this.getSelections());

        RequestTask requestTask = new RequestTask()
        {
            @Override
            protected void onPostExecute(String result)
            {
                Log.e(TAG, "POST RESPONSE: " + result);

                // The list screen is flagged to refresh even when the save reply reports failure.
                NewIntakeFragment.setHasChanges(true);

                // No reply or the literal reply "null" counts as failure, and any other text
                // counts as success.
                if (result != null && !result.equals("null"))
                {
                    Toast.makeText(IntakeDetailsActivity.this, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                    finish();
                } else
                {
                    Toast.makeText(IntakeDetailsActivity.this, TranslationManager.getTranslation(mContext, "update_save_fail"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // getSelections() is built again here, so the logged body and the posted body both reflect
        // the form at call time.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "updateloadedgraindata", this.getSelections());
    }

    /**
     * Builds the request body as a one-element JSON array. The list's toString adds the
     * surrounding brackets.
     */
    public String getSelections() {
        // selections
        // result
        ArrayList<String> selectedDates = new ArrayList<>();

        // The time text must be "HH:mm" or longer. Otherwise parts[1] or parseInt throws.
        String time = hourTv.getText().toString();
        String[] parts = time.split(":");
        int hour , minute;
        hour = Integer.parseInt(parts[0]);
        minute = Integer.parseInt(parts[1]);

        // date value
        DateTime dateTime = new DateTime();
      // An empty date keeps the current moment. Otherwise the ISO date is parsed and the chosen
      // hour and minute are applied, leaving seconds and milliseconds from the parsed value.
      dateTime =  dateTv.getText().toString().isEmpty() ? dateTime : DateTime.parse(dateTv.getText().toString()).withHourOfDay(hour).withMinuteOfHour(minute);
        
        // DateTime.toString() gives ISO-8601 with the zone offset.
        String storageDate = dateTime.toString();
        
        // weight value
        double weightValue = weightEditText.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(weightEditText.getText().toString().trim()) * 1000;

        // volume value
        double volumeValue = volumeEditText.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(volumeEditText.getText().toString().trim());

        // volume weight
        int volumeWeightValue = volumeWeightEditText.getText().toString().trim().isEmpty() ? 0 : Integer.parseInt(volumeWeightEditText.getText().toString().trim());

        // water content
        double waterContentValue = waterContentEditText.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(waterContentEditText.getText().toString().trim());

        // protein content
        double proteinContentValue = proteinContentEditText.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(proteinContentEditText.getText().toString().trim());

        // user-entered texts are quoted and escaped as JSON strings
        selectedDates.add("{\n" +
                "       \"ID\": " + Integer.parseInt(storageDetail.getId()) + ",\n" +
                "       \"PlantRef\": \"" + storageDetail.getPlantRef() + "\",\n" +
                "       \"Weight\": " + ((weightValue > 0 && !isWeightEmpty) ? weightValue : null) + ",\n" +
                "       \"StorageDate\": \"" + storageDate + "\",\n" +
                "       \"Owner\": " + JSONObject.quote(ownerAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                "       \"Volume\": " + ((volumeValue > 0 && !isVolumeEmpty) ? volumeValue : null) + ",\n" +
                "       \"VolumeWeight\": " + ((volumeWeightValue > 0) ? volumeWeightValue : null) + ",\n" +
                "       \"Crop\": " + JSONObject.quote(cropAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                "       \"Species\": " + JSONObject.quote(cropSortAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                "       \"ProteinContent_Percent\": " + ((proteinContentValue > 0) ?  proteinContentValue: null) + ",\n" +
                "       \"WaterContent_Percent\": " + ((waterContentValue > 0) ? waterContentValue: null) + ",\n" +
                "       \"Quality\": " + JSONObject.quote(qualityAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                "       \"Field\": " + JSONObject.quote(fieldAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                "       \"Signature\": \"" + name + "\",\n" +
                "       \"TransportationProcessRef\": null,\n" +
                "       \"WeightEstimated\": null,\n" +
                "       \"VolumeEstimated\": null\n" +
                "   }");

        // Weight is scaled by 1000, the same tonne-to-kilogram factor used in the recalculations.
        // The conditional numeric values box to Double, so an absent value is written as the JSON
        // literal null.
        return selectedDates.toString();
    }

    /**
     * Restores colours after a lock greys a field. An asterisk in a label means the value is
     * estimated and keeps the accent colour. Volume weight is always restored to black.
     */
    private void styleAfterUnlock() {


        // The label text written by styleVolume is the only record of the estimated state here.
        if (updateBinVolumeLabel.getText().toString().contains("*")) {
            volumeEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            updateBinVolumeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else {
            volumeEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            updateBinVolumeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
        }
        
        volumeWeightEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));

        if (updateBinWeightLabel.getText().toString().contains("*")) {
            weightEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            updateBinWeightLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
        else {
            weightEditText.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            updateBinWeightLabel.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
        }
    }

    /**
     * Resets all three lock buttons to tag "0" and re-enables their fields and the seek bar. lock
     * and toggleLock call it first, so at most one field is ever locked.
     */
    private void unlockAll() {

        weightLockButton.setImageResource(R.drawable.ic_outline_lock_open);
        weightLockButton.setTag("0");
        weightEditText.setEnabled(true);

        volumeLockButton.setImageResource(R.drawable.ic_outline_lock_open);
        volumeLockButton.setTag("0");
        volumeEditText.setEnabled(true);

        weightVolumeLockButton.setImageResource(R.drawable.ic_outline_lock_open);
        weightVolumeLockButton.setTag("0");
        volumeWeightEditText.setEnabled(true);

        // The seek bar is disabled only while volume is locked, so every unlock re-enables it.
        updateBinSeekBar.setEnabled(true);

        styleAfterUnlock();
    }

    /**
     * Only an unlocked button reacts: it becomes the single locked field. When the tag is already
     * "1" nothing changes except that focus is cleared.
     */
    private void toggleLock(ImageButton lockButton, EditText editText) {
        String current = lockButton.getTag().toString();

        clearAllFocus();


        // Tags are strings: "0" means unlocked and "1" means locked. Every recalculation compares
        // against these exact strings.
        if (current.equals("0")) {// currently unlocked -  0 unlock, 1 lock

            styleAfterUnlock();
            unlockAll();
            
            lockButton.setImageResource(R.drawable.ic_outline_lock);
            editText.setEnabled(false);
            lockButton.setTag("1");

            // update volume don't edit inside seek bar
            if (editText.getId() == volumeEditText.getId()) {
                // Locking volume also freezes the seek bar, so the slider cannot change a locked
                // volume.
                updateBinSeekBar.setEnabled(false);
            }
            
            editText.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
            editText.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
        }
    }
    
    /**
     * Locks the given field unconditionally. Calling it on an already locked field leaves it
     * locked.
     */
    private void lock(ImageButton lockButton, EditText  editText) {
        clearAllFocus();
        // Clearing focus first lets pending focus-loss recalculations run while every field is
        // still in its previous lock state.
        unlockAll();
        
        
        lockButton.setImageResource(R.drawable.ic_outline_lock);
        editText.setEnabled(false);
        lockButton.setTag("1");

        editText.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
        editText.setTextColor(ContextCompat.getColor(mContext, R.color.colorLightGrey));
    }

    /**
     * Clears every lock, then leaves the given field enabled with tag "0".
     */
    private void unlock(ImageButton lockButton, EditText editText) {
        clearAllFocus();
        unlockAll();
        lockButton.setImageResource(R.drawable.ic_outline_lock_open);
        editText.setEnabled(true);
        lockButton.setTag("0");
    }
    
    /**
     * Clamps the slider value to the limits set by the weight lock, then updates the volume text
     * and the dependent fields. Example: with limits 33.3 and 100, a slider value of 20.0 becomes
     * 33, and progress is set to 330.
     */
    private void updateVolume(double volNewVal) {
        double volLower = volumeLowerLimit;
        double volHigher = volumeHigherLimit;

        // A limit of 0 means unset, so that side is not clamped.
        if (volumeLowerLimit > 0 && volNewVal <= volLower) {
            // update seek bar to lower limit value and edit text
            int lowerVolLimit = (int) Math.round(volLower);
            // Moving the seek bar again calls onProgressChanged, which re-enters updateVolume with
            // the clamped value.
            updateBinSeekBar.setProgress(lowerVolLimit * 10);
            volumeEditText.setText(lowerVolLimit + "");
            volumeChanged(lowerVolLimit);
        }
        else if (volumeHigherLimit > 0 && volNewVal >= volHigher) {
            // update seek bar to higher limit value and edit text
            int higherVolLimit = (int) Math.round(volHigher);
            updateBinSeekBar.setProgress(higherVolLimit * 10);
            volumeEditText.setText(higherVolLimit + "");
            volumeChanged(higherVolLimit);
        }
        else {
            // Within the limits, the value is written as Java's default double text, for example
            // "45.5".
            volumeEditText.setText(volNewVal + "");
            volumeChanged(volNewVal);
        }
    }

    // Dynamic changes depends what is locked and vice versa
    // when volume was changed
    private void volumeChanged(double volumeValue) {

        // Volume has changed: an unlocked weight is recalculated from volume weight, and an
        // unlocked volume weight from weight. Both are computed from the field values read before
        // either is written.
        String volumeWeightLockBtnTag =  weightVolumeLockButton.getTag().toString();
        String weightLockBtnTag =  weightLockButton.getTag().toString();

        // get the volume weight, and weight that are present and see what is locked or not
        int volumeWeight = volumeWeightEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(volumeWeightEditText.getText().toString());
        // Empty weight or volume weight parses as 0, which skips the matching recalculation.
        double weight = weightEditText.getText().toString().isEmpty() ? 0 : Double.parseDouble(weightEditText.getText().toString());


        // Example: volume 40 m3 and volume weight 750 give 40 × 750 / 1000 = 30 t.
        if (!weightLockBtnTag.equals(null) && weightLockBtnTag.equals("0") && volumeWeight > 0) {
            isWeightEmpty = false;
            double newVal = volumeValue * volumeWeight / 1000; // recalculate weight based on volume weight
            weightEditText.setText(HelperClass.getDoubleWithThreeDecimals(newVal));
            isWeightEmpty = false;
            styleWeight(newVal);
        }

        // Vol * Vol weight = W
        if (!volumeWeightLockBtnTag.equals(null) && volumeWeightLockBtnTag.equals("0") && weight > 0) {
            // recalculate volume weight based on weight over local volume value
            double newVal = (weight * 1000) / volumeValue;
            // Example: weight 30 t and volume 40 m3 give 30000 / 40 = 750 kg/m3. The result is
            // rounded to a whole number before it is written and validated.
            volumeWeightEditText.setText((int) Math.round(newVal) + "");
            Validators.volumeWeightValidator(volumeWeightEditText, (int) Math.round(newVal), mContext);
        }
    }

    // V * Vol weight = W
    private void weightChanged(double weightValue) {

        // Weight has changed. An unlocked volume is recalculated from volume weight. For an
        // unlocked volume weight, the derived value is only validated and the field's text is not
        // written.
        String volumeWeightLockBtnTag =  weightVolumeLockButton.getTag().toString();
        String volumeLockBtnTag =  volumeLockButton.getTag().toString();

        // get the volume weight, and volume that are present and see what is locked or not
        int volumeWeight = volumeWeightEditText.getText().toString().isEmpty() ? 0 : Integer.parseInt(volumeWeightEditText.getText().toString());
        double volume = volumeEditText.getText().toString().isEmpty() ? 0 : Double.parseDouble(volumeEditText.getText().toString());

        // Volume is recalculated only if it is unlocked and a positive volume weight exists.
        if (volumeLockBtnTag.equals("0")) {
            if (volumeWeight > 0) {
                isVolumeEmpty = false;
                // true recalculate volume based on volume w
                double newVal = (weightValue * 1000) / volumeWeight;
                // Example: 30 t at 750 kg/m3 gives 30000 / 750 = 40.0 m3, shown with one decimal.
                volumeEditText.setText(HelperClass.getDoubleWithOneDecimals(newVal) + "");
                isVolumeEmpty = false;
                styleVolume(newVal);
            }
        }

        // The volume used here was read before the recalculation above, so the check uses the old
        // volume.
        if (volumeWeightLockBtnTag.equals("0")) {
            if (volume > 0) {
                // Example: 30 t over an old volume of 50 m3 gives 600 kg/m3 to validate.
                Validators.volumeWeightValidator(volumeWeightEditText, (int) Math.round((weightValue * 1000) / volume), mContext);
            }
        }
    }

    // W / Vol weight = V
    private void volumeWeightChanged(double volumeWeightValue) {

        // Volume weight has changed. An unlocked volume follows from weight and an unlocked weight
        // from volume, each using values read before either write.
        String volumeLockBtnTag =  volumeLockButton.getTag().toString();
        String weightLockBtnTag =  weightLockButton.getTag().toString();

        // get the volume weight, and volume that are present and see what is locked or not
        double volume = volumeEditText.getText().toString().isEmpty() ? 0 : Double.parseDouble(volumeEditText.getText().toString());
        double weight = weightEditText.getText().toString().isEmpty() ? 0 : Double.parseDouble(weightEditText.getText().toString());


        // Volume is recalculated only when it is unlocked and a positive weight exists.
        if (volumeLockBtnTag.equals("0"))
        {
            if (weight > 0)
            {

                // Example: weight 32 t at 800 kg/m3 gives 32000 / 800 = 40.0 m3.
                double newVal = weight * 1000 / volumeWeightValue;
                isVolumeEmpty = false;
                // true recalculate volume based on W / V weight
                volumeEditText.setText(HelperClass.getDoubleWithOneDecimals(newVal) + "");
                styleVolume(newVal);
            }
        }

        // When weight is unlocked too, it uses the volume read before the write above. With both
        // unlocked, the two results can disagree.
        if (weightLockBtnTag.equals("0")) {
            if (volume > 0) {
                // Example: old volume 50 m3 at 800 kg/m3 gives 40 t.
                double newVal = (volume * volumeWeightValue) / 1000; //  recalculate weight based on volume V weight
                isWeightEmpty = false;
                weightEditText.setText(HelperClass.getDoubleWithThreeDecimals(newVal));
                styleWeight(newVal);
            }
        }
    }
}
