/*
 * Shows a form for recording a grain intake and posts it to the server as JSON. onCreate reads the
 * stored session values, binds the views and requests the crop value set. Only when that request
 * returns does its handler fill the crop dropdown, apply any preselected values from the launching
 * intent and call setLabels, which sets the texts and attaches the date, time, water and save
 * listeners. Saving builds the body in getSelections and posts it; a non-null reply marks the
 * intake list as changed and closes the screen. The crop, species, field and owner views and the
 * crop icon are static so that setSelectedValues can fill them from IntakeHistoryActivity.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.service.RequestTask;

public class IntakeEditActivity extends AppCompatActivity {

    /**
     * Extra keys that IntakeHistoryActivity writes with the same strings when it opens this screen
     * for a history entry; ARG_DIALOG_TITLE is the argument key for the title of the date and time
     * pickers.
     */
    private static final String ARG_SELECTED_CROP = "selected_crop";
    private static final String ARG_SELECTED_OWNER = "selected_owner";
    private static final String ARG_SELECTED_VARIETY = "selected_variety";
    private static final String ARG_SELECTED_FIELD = "selected_field";
    private static final String ARG_DIALOG_TITLE = "dialog_title";
    private TextView nameTv;
    private TextView dateTv;
    private TextView hourTv;
    /**
     * Static view references are assigned in getViews on each onCreate and read by the static
     * setSelectedValues, so they point at the views of the most recently created instance of this
     * screen.
     */
    private static ImageView intakeCropIcon;
    private static AutoCompleteTextView cropTv;
    private TextView intakeCropLabel;
    public static AutoCompleteTextView speciesTv;
    private TextView intakeSpeciesLabel;
    public static AutoCompleteTextView fieldTv;
    private TextView intakeFieldLabel;
    private EditText weightEt;
    private ConstraintLayout weightLayout;
    private TextView intakeWeightLabel;
    private EditText waterEt;
    private TextView intakeWaterLabel;
    public static AutoCompleteTextView ownerTv;
    private TextView intakeOwnerLabel;
    private TextView intakeTip;
    private Button saveButton;
    private Bundle extras;

    public SessionManager manager;
    private Context mContext;
    private String farmid;
    private String plantRef;
    private String name;
    private String username;
    private String password;
    private String mCrop;
    private String mField;
    private String mSpecies;
    private String mWeight;
    private String mWater;
    /**
     * Crop whose name matches the typed crop text, or null when nothing matches; it is updated by
     * the crop text watcher after every edit.
     */
    private CropValues selectedCrop;
    private ScrollView intakeScrollView;
    private ProgressBar intakeProgress;
    private EditText weightHidden;
    private EditText waterHidden;
    private String TAG = IntakeHistoryActivity.class.getSimpleName();
    /**
     * Filled once from the crop value set response and searched by getCropObject; it stays empty
     * until that response arrives, and stays empty if the response cannot be parsed.
     */
    private ArrayList<CropValues> crops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        manager = new SessionManager();
        // The username and password are later turned into the Basic auth header for both requests,
        // and the selected facility becomes PlantRef in the posted JSON.
        farmid = manager.getPreferences(mContext, "farm_id");
        name = manager.getPreferences(mContext, "name");
        plantRef = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        TextView toolbarTitle = (TextView) findViewById(R.id.action_overview_moving_title);
        toolbarTitle.setText(TranslationManager.getTranslation(mContext, "intake_new_intake"));
        ImageButton closeBtn = toolbar.findViewById(R.id.action_overview_moving_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "close it");
                finish();
            }
        });

        // Views must be bound before getCropValues runs, because its response handler writes to
        // them. The extras are kept in a field so that the handler can pass the preselected values
        // on later.
        getViews();
        extras = getIntent().getExtras();
        getCropValues();
    }

    private void getViews(){
        intakeProgress = findViewById(R.id.progress_bar_update_bin);
        intakeScrollView = findViewById(R.id.updateBinScrollView);
        nameTv = findViewById(R.id.intakeNameTextView);
        dateTv = findViewById(R.id.date_value);
        hourTv = findViewById(R.id.time_value);
        intakeCropIcon = findViewById(R.id.intakeCropIcon);
        intakeCropLabel = findViewById(R.id.intakeCropLabel);
        cropTv = findViewById(R.id.intakeCropAutoCompleteTextView);
        intakeSpeciesLabel = findViewById(R.id.intakeVarietiesLabel);
        speciesTv = findViewById(R.id.intakeVarietiesAutoCompleteTextView);
        intakeFieldLabel = findViewById(R.id.intakeFieldLabel);
        fieldTv = findViewById(R.id.intakeFieldAutoCompleteTextView);
        intakeWeightLabel = findViewById(R.id.intakeWeightLabel);
        weightEt = findViewById(R.id.intakeWeightEdit);
        intakeWaterLabel = findViewById(R.id.intakeWaterLabel);
        waterEt = findViewById(R.id.intakeWaterEdit);
        intakeOwnerLabel = findViewById(R.id.intakeOwnerLabel);
        ownerTv = findViewById(R.id.intakeOwnerAutoCompleteTextView);
        saveButton = findViewById(R.id.saveButton);
        intakeTip = findViewById(R.id.intake_tip);
    }

    /**
     * Sets the translated labels and attaches the input listeners. It is called from the crop
     * request handler after setSelectedValues, so the crop text watcher is not yet attached when
     * preselected crop text is written; that is why setSelectedValues sets the crop icon itself.
     */
    private void setLabels(){
        nameTv.setText(name);
        // Date and time start at the current moment. getSelections later joins these two texts
        // into the storage timestamp, so any value written here must stay in a format that
        // DateManager.parseDatetime accepts.
        dateTv.setText(DateManager.getCurrentDateIso());
        dateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment datePicker = new DatePickerFragment();

                Bundle args = new Bundle();
                // The picker receives its title as a fragment argument under ARG_DIALOG_TITLE; the
                // time picker below gets its title the same way.
                args.putString(ARG_DIALOG_TITLE,TranslationManager.getTranslation(mContext, "intake_select_date"));
                datePicker.setArguments(args);

                datePicker.show(getSupportFragmentManager(), "date picker");
            }
        });
        hourTv.setText(DateManager.getCurrentTime());
        hourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new TimePickerFragment();

                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE,TranslationManager.getTranslation(mContext, "intake_select_time"));
                newFragment.setArguments(args);

                newFragment.show(getSupportFragmentManager(), "time picker");
            }
        });

        intakeCropLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_crop"));
        cropTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit looks the text up among the loaded crops, ignoring case. A match shows
                // that crop's icon by its code, and no match resets the view to the icon returned
                // for an empty code.
                selectedCrop = getCropObject(editable.toString().toUpperCase());
                if (selectedCrop != null){
                    Log.e(TAG, selectedCrop.getCode());
                    intakeCropIcon.setImageResource(ImageManager.getCropIcon(selectedCrop.getCode()));
                }
                else {
                    intakeCropIcon.setImageResource(ImageManager.getCropIcon(""));
                }
            }
        });

        intakeSpeciesLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_species"));
        if (mSpecies != null){
            speciesTv.setText(mSpecies);}

        intakeFieldLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_field"));
        if (mField != null){
            fieldTv.setText(mField);}

        // Weight is entered in tonnes, and getSelections multiplies it by 1000 to send kilograms.
        intakeWeightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_weight") + " (t)");

        intakeWaterLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_watercontent") + " (%)");
        waterEt.setHint("8 - 40");
        waterEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                // Clamp the water content to 8 - 40 % when leaving a filled-in field
                if (!hasfocus && !waterEt.getText().toString().trim().isEmpty()){
                    // A comma is accepted as the decimal separator by turning it into a point
                    // before parsing. For example, 5 is replaced by 8.0, 45 by 40.0, and 12,5 is
                    // left as typed.
                    double checkWater = Double.parseDouble(waterEt.getText().toString().trim().replace(',', '.'));
                    if (checkWater < 8.0){
                        waterEt.setText("8.0");
                    }
                    else if (checkWater > 40.0){
                        waterEt.setText("40.0");
                    }
                }
            }
        });

        intakeOwnerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_owner"));
        saveButton.setText(TranslationManager.getTranslation(mContext, "update_save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Save was clicked");
                // Every click posts again; the form closes only after a non-null server reply.
                makePost();

            }
        });
        intakeTip.setText(TranslationManager.getTranslation(mContext, "intake_tip2"));
    }

    /**
     * Builds the dropdown entries from the crop names, one entry per crop and in the same order as
     * crops.
     */
    private ArrayList<String> getCropNames(ArrayList<CropValues> crops){
        ArrayList<String> cropCodes = new ArrayList<>();
        for (int i = 0; i < crops.size(); i++){
            String crop = crops.get(i).getName().equals(null) ? crops.get(i).getNameEN() : crops.get(i).getName();
            cropCodes.add(crop);
        }
        return cropCodes;
    }

    /**
     * Returns the first crop whose shown name (its name, or its English name when the name is
     * null) equals cropName ignoring case. Returns null when no crop matches or the list is still
     * empty.
     */
    private CropValues getCropObject(String cropName){
        for (int i = 0; i < crops.size(); i++){
            String screenName = crops.get(i).getName() != null ? crops.get(i).getName() : crops.get(i).getNameEN();
            if (screenName.toUpperCase().equals(cropName.toUpperCase())){
                return crops.get(i);
            }
        }
        return null;
    }

    /**
     * Requests the crop value set. The handler, which runs on the main thread, builds crops, the
     * dropdown and the preselection before it calls setLabels. Without a network only a toast is
     * shown and no request is made.
     */
    private void getCropValues(){
        if (HelperClass.isNetworkAvailable(mContext)){
            RequestTask task = new RequestTask(){
                @Override
                protected void onPostExecute(String response){
                    try{
                        Log.e(TAG, String.valueOf(response));
                        // A null response becomes an empty string, which JSONArray rejects with a
                        // JSONException. A failed request therefore ends in the catch branch,
                        // which shows a no-internet toast and calls setLabels with an empty crop
                        // list.
                        JSONArray values = new JSONArray(response == null ? "" : response);

                        for (int i = 0; i < values.length(); i++){
                            JSONObject post = values.getJSONObject(i);
                            CropValues crop = new CropValues();
                            // Each key is read with getString, which throws when the key is
                            // missing. Such an entry stops the loop and goes to the catch branch,
                            // and crops keeps the entries added before it.
                            crop.setCode(post.getString("code"));
                            crop.setLanguageCode(post.getString("languageCode"));
                            crop.setName(post.getString("name"));
                            crop.setNameEN(post.getString("nameEN"));
                            crop.setValueSet(post.getString("valueset"));
                            crop.setValue(post.getString("value"));
                            crops.add(crop);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, getCropNames(crops));
                        cropTv.setAdapter(adapter);
                        // The dropdown opens on every focus change, both when the field gains
                        // focus and when it loses it.
                        cropTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                cropTv.showDropDown();
                            }
                        });

                        // Extras come from IntakeHistoryActivity with a history entry's values;
                        // setSelectedValues expects all four strings to be non-null.
                        if (extras != null){
                            setSelectedValues(extras.getString(ARG_SELECTED_CROP),extras.getString(ARG_SELECTED_VARIETY),extras.getString(ARG_SELECTED_FIELD),extras.getString(ARG_SELECTED_OWNER));
                        }

                        setLabels();
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        HelperClass.showNoInternetToast(mContext);
                        setLabels();
                    }
                }
            };
            // The save request in makePost builds the same Basic auth header.
            String encodedUser = HelperClass.getBase64AuthHeader(username, password);
            task.setAuthHeader(encodedUser);
            // The thread pool executor lets this request run alongside other RequestTasks instead
            // of queuing behind them on AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetCrop/volumeWeight");
        }
        else{
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Writes a chosen history entry into the form; a value of "-" means no value and clears the
     * field. It is static so that IntakeHistoryActivity can fill an already open form. It uses the
     * views from the last getViews call, so such a screen must have been created first. The crop
     * icon is looked up from the selection text.
     */
    public static void setSelectedValues(String cropSelection, String speciesSelection, String fieldSelection, String ownerSelection){
        if (cropSelection.equals("-")){cropSelection = "";}
        cropTv.setText(cropSelection);
        intakeCropIcon.setImageResource(ImageManager.getCropIcon(cropSelection));
        if (!speciesSelection.equals("-")){speciesTv.setText(speciesSelection);}
        else{speciesTv.setText("");};
        if (!fieldSelection.equals("-")){fieldTv.setText(fieldSelection);}
        else{fieldTv.setText("");}
        if (!ownerSelection.equals("-")){ownerTv.setText(ownerSelection);}
        else{ownerTv.setText("");}
    }

    /**
     * Reads the form into the JSON body for the save request. An empty weight or water field
     * becomes 0.0. The crop, species, field and owner texts are trimmed before they are quoted.
     */
    public String getSelections(){
        double weight, waterpercent;
        String crop, species, field, owner, facility, timestamp;
        // Weight is converted from tonnes to kilograms after a comma is turned into a point, so
        // 2,5 becomes 2500.0.
        weight = weightEt.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(weightEt.getText().toString().trim().replace(',', '.')) * 1000;
        waterpercent = waterEt.getText().toString().trim().isEmpty() ? 0.0 : Double.parseDouble(waterEt.getText().toString().trim().replace(',', '.'));
        // The timestamp joins the date text, "T", the time text and ":00"; for example, a time of
        // 14:30 gives T14:30:00 before parsing.
        timestamp = DateManager.parseDatetime(dateTv.getText() + "T" + hourTv.getText() + ":00").toString();
        facility = plantRef;
        crop = cropTv.getText().toString().trim();
        species = speciesTv.getText().toString().trim();
        field = fieldTv.getText().toString().trim();
        owner = ownerTv.getText().toString().trim();

        // User-entered texts are quoted and escaped as JSON strings
        String jsonData = "{\n" +
                "\"PlantRef\": \"" + facility + "\",\n" +
                "\"Field\": " + JSONObject.quote(field) + ",\n" +
                "\"Crop\": " + JSONObject.quote(crop) + ",\n" +
                "\"Species\": " + JSONObject.quote(species) + ",\n" +
                "\"Weight\": " + weight + ",\n" +
                "\"WeightUnit\": \"kg\",\n" +
                "\"WaterContent_Percent\": " + waterpercent + ",\n" +
                "\"Owner\":" + JSONObject.quote(owner) + ",\n" +
                "\"StorageDate\":\"" + timestamp + "\"\n" +
                "}";
        return jsonData;
    }

    /**
     * Posts the getSelections body to the loadingdata endpoint. The body is built on the main
     * thread before the task starts, so it reflects the form at click time. A null response counts
     * as failure and keeps the form open for another try.
     */
    public void makePost(){
        if (HelperClass.isNetworkAvailable(mContext)){
            RequestTask task = new RequestTask(){
                @Override
                protected void onPostExecute(String response){
                    if (response != null) {
                        afterPost();
                    }
                    else{
                        Log.e(TAG, TranslationManager.getTranslation(mContext, "intake_save_fail"));
                        Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "intake_save_fail"), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            String encodedUser = HelperClass.getBase64AuthHeader(username, password);
            task.setAuthHeader(encodedUser);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata", getSelections());
        }
        else{
            HelperClass.showNoInternetToast(mContext);
        }
    }

    private void afterPost(){
        // Reached only after a non-null save reply. It marks NewIntakeFragment as having changes,
        // confirms with a toast and closes the form.
        NewIntakeFragment.setHasChanges(true);
        Toast.makeText(this, TranslationManager.getTranslation(mContext, "intake_save_success"), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intake_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the history without extras, so IntakeHistoryActivity fills this open form
            // through setSelectedValues instead of starting a new one.
            case R.id.action_history_intake:
                Intent menuActivity = new Intent(this, IntakeHistoryActivity.class);
                startActivity(menuActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
