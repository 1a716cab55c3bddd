/*
 * Lets the user edit the crop, field, species and owner of one drying process and send the changes
 * to the server. onCreate reads the facility and credentials from SessionManager, the process id
 * and label from the intent extras, and the current values from ReportDetailFragment's static
 * report detail, then requests the crop value list. When that reply comes back, whether it parses
 * or raises a JSONException, setLabels fills the form and swaps the progress bar for it. The save
 * menu item posts the form as JSON, and a non-null reply flags three fragments as changed and
 * closes the activity.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.service.RequestTask;

public class UpdateCropActivity extends AppCompatActivity {
    private static final String TAG = UpdateCropActivity.class.getSimpleName();
    /**
     * Intent extra keys: the id is sent as DryingProcessRef on save, and the label goes in front
     * of the translated header in the title.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_LABEL = "selected_label";
    private Context mContext;

    private TextView loggedInUser;
    private TextView updateFieldLabel;
    private ImageView updateCropIcon;
    private TextView updateCropLabel;
    private TextView updateSortLabel;
    private TextView updateOwnerLabel;

    private ScrollView scrollView;

    private ProgressBar updateProgress;

    private AutoCompleteTextView cropAutoCompleteTextView;
    private AutoCompleteTextView cropSortAutoCompleteTextView;
    private AutoCompleteTextView fieldAutoCompleteTextView;
    private AutoCompleteTextView ownerAutoCompleteTextView;

    /**
     * Facility chosen in the session, sent as PlantRef in the save body.
     */
    private String plantRef;
    private String name;
    private String username;
    private String password;
    /**
     * Set only when the intent carries extras; it identifies the drying process that save updates.
     */
    private String processRef;
    /**
     * Taken from ReportDetailFragment's static holder, so the form starts from whatever report
     * that fragment last held.
     */
    private ReportDetail reportDetail;

    /**
     * Filled by the crop value request and used both for the dropdown names and for mapping typed
     * text back to a CropValues entry.
     */
    private ArrayList<CropValues> crops = new ArrayList<>();
    /**
     * Recomputed on every edit of the crop field; null when the text matches no entry in crops.
     */
    private CropValues selectedCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_crop);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SessionManager sessionManager = new SessionManager();
        plantRef = sessionManager.getPreferences(this, "selected_facility");
        username = sessionManager.getPreferences(this, "username");
        password = sessionManager.getPreferences(this, "password");
        name = sessionManager.getPreferences(mContext, "name");

        Bundle data = getIntent().getExtras();
        String selectedLabel = "";
        if (null != data) {
            processRef = data.getString(ARG_SELECTED_ID);
            selectedLabel = data.getString(ARG_SELECTED_LABEL);
        }

        updateProgress = findViewById(R.id.progress_bar_update);
        scrollView = findViewById(R.id.updateScrollView);

        // Read once here; setLabels later copies its crop, field, species and owner into the
        // inputs.
        reportDetail = ReportDetailFragment.getReportDetail();

        setTitle(selectedLabel + " " + TranslationManager.getTranslation(mContext, "header_update"));
        getViews();
        // getViews must run before this, because the request callback calls setLabels, which
        // writes to the views it assigns.
        getCropValues();
    }

    private void getViews() {
        loggedInUser = findViewById(R.id.loggedInUser);
        updateCropIcon = findViewById(R.id.updateCropIcon);
        updateCropLabel = findViewById(R.id.updateCropLabel);
        cropAutoCompleteTextView = findViewById(R.id.updateCropAutoCompleteTextView);
        // Keeps the crop icon in step with the typed crop name on every change, including changes
        // made by setText in setLabels.
        cropAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The text is upper-cased before the lookup in crops.
                selectedCrop = CropValues.getCropObject(s.toString().toUpperCase(), crops);
                if (selectedCrop != null) {
                    Log.e(TAG, selectedCrop.getCode());
                    // When there is no match, the icon for an empty code is set instead, so an
                    // icon for an earlier crop does not stay on screen.
                    updateCropIcon.setImageResource(ImageManager.getCropIcon(selectedCrop.getCode()));
                }
                else updateCropIcon.setImageResource(ImageManager.getCropIcon(""));
            }
        });

        updateFieldLabel = findViewById(R.id.updateFieldLabel);
        fieldAutoCompleteTextView = findViewById(R.id.updateFieldAutoCompleteTextView);

        updateSortLabel = findViewById(R.id.updateSortLabel);
        cropSortAutoCompleteTextView = findViewById(R.id.updateSortAutoCompleteTextView);
        updateOwnerLabel = findViewById(R.id.updateOwnerLabel);
        ownerAutoCompleteTextView = findViewById(R.id.updateOwnerAutoCompleteTextView);
    }

    /**
     * Fills the form from reportDetail and the translated labels, then reveals it. Needs crops
     * loaded first so the icon for the current crop can be resolved.
     */
    private void setLabels() {
        loggedInUser.setText(name);

        // A missing crop is turned into an empty string so the upper-casing and setText below get
        // a value.
        String selectedCropStr = HelperClass.removeStrNullsReturnEmptyString(reportDetail.getCrop());
        selectedCrop = CropValues.getCropObject(selectedCropStr.toUpperCase(), crops);
        if (selectedCrop != null) updateCropIcon.setImageResource(ImageManager.getCropIcon(selectedCrop.getCode()));
        // setText fires the text watcher, which recomputes selectedCrop and the icon a second time
        // from the same text.
        cropAutoCompleteTextView.setText(selectedCropStr);
        updateCropLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));

        fieldAutoCompleteTextView.setText(HelperClass.removeStrNullsReturnEmptyString(reportDetail.getField()));
        updateFieldLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_field")));

        updateSortLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_species")));
        cropSortAutoCompleteTextView.setText(HelperClass.removeStrNullsReturnEmptyString(reportDetail.getSpecies()));
        ownerAutoCompleteTextView.setText(HelperClass.removeStrNullsReturnEmptyString(reportDetail.getOwner()));

        // The translated hint is shown only while the owner field is empty.
        ownerAutoCompleteTextView.setHint(TranslationManager.getTranslation(mContext, "detailheader_own"));
        updateOwnerLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_owner")));

        // Until this runs, the form stays hidden behind the progress bar.
        updateProgress.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the crop value set used for the dropdown and icons. Without a network connection only
     * a toast is shown, and setLabels is not reached from here.
     */
    private void getCropValues() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask r = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    try {
                        Log.e(TAG, String.valueOf(response));
                        // A null response becomes an empty string, which JSONArray rejects with a
                        // JSONException, so the catch still calls setLabels.
                        JSONArray jArray = new JSONArray(response == null ? "" : response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            CropValues crop = new CropValues();
                            // getString throws a JSONException if a key is missing; the entries
                            // already added stay in crops and the rest of the array is skipped.
                            crop.setCode(jObject.getString("code"));
                            crop.setLanguageCode(jObject.getString("languageCode"));
                            crop.setName(jObject.getString("name"));
                            crop.setNameEN(jObject.getString("nameEN"));
                            crop.setValueSet(jObject.getString("valueset"));
                            crop.setValue(jObject.getString("value"));
                            // Appended without clearing, so crops holds every entry parsed so far.
                            crops.add(crop);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, CropValues.getCropNames(crops));
                        cropAutoCompleteTextView.setAdapter(adapter);
                        // The suggestion list is opened on every focus change, whether focus is
                        // gained or lost.
                        cropAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean focused) {
                                cropAutoCompleteTextView.showDropDown();
                            }
                        });
                        setLabels();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setLabels();
                    }
                }
            };
            // Basic auth header built from the stored username and password, the same way save
            // builds it.
            String authHeader = HelperClass.getBase64AuthHeader(username, password);
            r.setAuthHeader(authHeader);
            String url = "valuesetCrop/volumeWeight";
            r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else HelperClass.showNoInternetToast(mContext);
    }

    /**
     * Builds the save body by hand: facility and process refs, the four trimmed text fields,
     * weight unit kg, and null for every measured value. An empty input is sent as an empty
     * string, not null, because quote("") yields two double quotes.
     */
    private String getSelections() {
        // User-entered values are quoted and escaped so they cannot break the JSON body
        String selections =
                "{\n" +
                        "    \"PlantRef\": \"" + plantRef + "\",\n" +
                        "    \"DryingProcessRef\":\"" + processRef + "\",\n" +
                        "    \"Amount_Percent\": null,\n" +
                        "    \"Field\": " + JSONObject.quote(fieldAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                        "    \"Crop\": " + JSONObject.quote(cropAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                        "    \"Species\": " + JSONObject.quote(cropSortAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                        "    \"Weight\": null,\n" +
                        "    \"WeightUnit\":\"kg\",\n" +
                        "    \"Volume\": null,\n" +
                        "    \"VolumeWeight\": null,\n" +
                        "    \"WaterContent_Percent\": null,\n" +
                        "    \"ProteinContent_Percent\": null,\n" +
                        "    \"Quality\": null,\n" +
                        "    \"Owner\": " + JSONObject.quote(ownerAutoCompleteTextView.getText().toString().trim()) + ",\n" +
                        "    \"StorageDate\": null\n" +
                        "}";
        return selections;
    }

    /**
     * Posts the form to dryingapportion, giving RequestTask the path and the body as two
     * arguments.
     */
    public void save() {
        RequestTask r = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                Log.e(TAG, "POST RESPONSE: " + result);
                // A null result or the literal text null counts as a failure: a toast is shown and
                // the activity stays open with the entered values.
                if(result != null && !result.equals("null")) {
                    // Flags the three screens that show this data so they know it has changed
                    // before this activity closes.
                    StorageBinFragment.setHasChanges(true);
                    StorageCropFragment.setHasChanges(true);
                    ReportDetailFragment.setHasChanges(true);
                    Toast.makeText(UpdateCropActivity.this, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else Toast.makeText(UpdateCropActivity.this, TranslationManager.getTranslation(mContext, "update_save_fail"), Toast.LENGTH_SHORT).show();
            }
        };

        String authHeader = HelperClass.getBase64AuthHeader(username, password);
        r.setAuthHeader(authHeader);
        // getSelections runs twice, once for the log and once for the request; both calls read the
        // same current view text.
        Log.e(TAG, getSelections());
        r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"dryingapportion", getSelections());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item comes from storage_detail_menu, inflated in onCreateOptionsMenu; its title
        // is set to the translated text each time the menu is prepared.
        MenuItem update = menu.findItem(R.id.storage_action_save);
        update.setTitle(TranslationManager.getTranslation(mContext, "update_save"));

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
        // The home arrow enabled in onCreate acts as back, and the save item calls save directly
        // without checking the inputs.
        int id = item.getItemId();

        switch(id) {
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
}
