/*
 * Creates or edits one field of the selected facility. onCreate reads the selected_id extra and
 * the session values, looks the field up in FieldSettingFragment's data, fills the form from it
 * and adds a CropSimpleInputFragment for the crop. A save tap runs validateForm;
 * getFieldSelections then builds the JSON body from the text boxes and the crop block's static
 * selection, and save posts it. On success FieldSettingFragment is flagged as changed and the
 * activity closes. Area and yield are read through readNumber, which also decides what
 * validateForm accepts.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.service.RequestTask;

/**
 * Form for one field of the selected facility: name, owner, crop (CropSimpleInputFragment),
 * area and yield. With selected_id it edits the field FieldSettingFragment has loaded, without
 * it creates one. Save posts postValuesetFacilityField and flags the field list as changed.
 */
public class FieldSettingsFormActivity extends AppCompatActivity implements CropSimpleInputFragment.OnFragmentInteractionListener {

    private static final String ARG_SELECTED_ID = "selected_id";
    public static final String TAG = FieldSettingsFormActivity.class.getSimpleName();
    private Context mContext;
    public SessionManager manager;
    private String facilityId;
    private String username;
    private String password;

    /**
     * Null when the form creates a new field.
     */
    String selectedFieldId;
    /**
     * The field found for selectedFieldId, or null when no id was given or none matches it.
     */
    FieldValues selectedField;

    TextView fieldNameLabel;
    TextView fieldOwnerLabel;
    TextView fieldAreaLabel;
    TextView fieldYieldLabel;
    EditText fieldNameTv;
    EditText fieldOwnerTv;
    EditText fieldAreaTv;
    EditText fieldYieldTv;
    ProgressBar fieldFormProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_settings_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) selectedFieldId = bundle.getString(ARG_SELECTED_ID);

        mContext = this;
        manager = new SessionManager();
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        setupControls();

        String cropId = null;
        if (selectedFieldId != null) {
            // The field comes from FieldSettingFragment's data; this form makes no request of its
            // own to load it.
            selectedField = FieldSettingFragment.getFieldById(selectedFieldId);
        }
        if (selectedField != null) {
            fillSelectedField();
            cropId = selectedField.getCropRef();
            setTitle(TranslationManager.getTranslation(mContext, "update_storage_update") + " " + selectedField.getName());
        } else {
            // This branch also runs when an id was given but not found: the form opens empty with
            // the new-field title, while getFieldSelections still sends selectedFieldId as the Id.
            setTitle(TranslationManager.getTranslation(mContext, "action_new") + " " + TranslationManager.getTranslation(mContext, "detailheader_field"));
        }

        // A new field starts with no crop; the block is opened with the IN type.
        CropSimpleInputFragment cropFragment = CropSimpleInputFragment.newInstance(cropId, "IN", false);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentCropContainer, cropFragment).commit();
    }

    private void setupControls() {
        fieldNameLabel = findViewById(R.id.fieldNameLabel);
        // The asterisk marks the name as the one box validateForm requires to be non-empty.
        fieldNameLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_name")) + "*");
        fieldNameTv = findViewById(R.id.fieldNameTv);
        fieldOwnerLabel = findViewById(R.id.fieldOwnerLabel);
        fieldOwnerLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_owner")));
        fieldOwnerTv = findViewById(R.id.fieldOwnerTv);
        fieldAreaLabel = findViewById(R.id.fieldAreaLabel);
        fieldAreaLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_area")));
        fieldAreaTv = findViewById(R.id.fieldAreaTv);
        fieldYieldLabel = findViewById(R.id.fieldYieldLabel);
        fieldYieldLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_yield")));
        fieldYieldTv = findViewById(R.id.fieldYieldTv);
        fieldFormProgress = findViewById(R.id.fieldFormProgress);
    }

    /**
     * Negative numbers are unset values and stay empty; the yield is kept in kg/ha and shown in t/ha.
     */
    private void fillSelectedField() {
        fieldNameTv.setText(selectedField.getName());
        fieldOwnerTv.setText(selectedField.getOwner());
        if (selectedField.getArea_ha() >= 0) {
            fieldAreaTv.setText("" + selectedField.getArea_ha());
        }
        if (selectedField.getYield() >= 0) {
            fieldYieldTv.setText("" + (selectedField.getYield() / 1000));
        }
    }

    private boolean validateForm() {
        boolean allValid = true;
        if (fieldNameTv.getText().toString().trim().isEmpty()) {
            fieldNameTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }
        // readNumber gives null only for text that is not a number; an empty box gives -1 and
        // passes. Area and yield may therefore be left empty, and the error shows for text such as
        // "12a".
        if (readNumber(fieldAreaTv) == null) {
            fieldAreaTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }
        if (readNumber(fieldYieldTv) == null) {
            fieldYieldTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }
        return allValid;
    }

    /**
     * -1 for an empty field, null for text that is no number.
     */
    private Double readNumber(EditText et) {
        // A comma is read as a decimal point first, so "2,5" parses to 2.5.
        String text = et.getText().toString().trim().replace(",", ".");
        if (text.isEmpty()) return -1.0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String getFieldSelections() {
        String id = selectedFieldId != null ? "\"" + selectedFieldId + "\"" : null;
        CropValues crop = CropSimpleInputFragment.getSelectedCrop();
        String cropRef = crop != null ? "\"" + crop.getId() + "\"" : null;
        // Unboxing a null from readNumber would throw here, so this is called only after
        // validateForm has accepted both boxes.
        double area = readNumber(fieldAreaTv);
        double yieldT = readNumber(fieldYieldTv);

        // Empty boxes (-1) become JSON null, and a yield of 6.5 t/ha is sent as 6500.0 kg/ha. Name
        // and owner go through JSONObject.quote, which escapes them; a missing id or crop is
        // written as the word null.
        return "{" +
                "\"Id\": " + id + ", " +
                "\"name\": " + JSONObject.quote(fieldNameTv.getText().toString().trim()) + ", " +
                "\"owner\": " + JSONObject.quote(fieldOwnerTv.getText().toString().trim()) + ", " +
                "\"cropRef\": " + cropRef + ", " +
                "\"plantRef\": \"" + facilityId + "\", " +
                "\"area_ha\": " + (area >= 0 ? area : null) + ", " +
                "\"yield\": " + (yieldT >= 0 ? yieldT * 1000 : null) + ", " +
                "\"active\": true" +
                "}";
    }

    private void save() {
        // Without a network the else branch only shows a toast and the form stays as it is.
        if (HelperClass.isNetworkAvailable(mContext)) {
            fieldFormProgress.setVisibility(View.VISIBLE);
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    fieldFormProgress.setVisibility(View.GONE);
                    Log.e(TAG, "POST FIELD RES: " + result);
                    boolean success = false;
                    try {
                        // Success needs a JSON object whose success flag is true. A null result,
                        // unparsable text or a missing flag show the register_failed dialog.
                        success = result != null && new JSONObject(result).optBoolean("success", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // Marks FieldSettingFragment's data as changed before this form closes.
                        FieldSettingFragment.setHasChanges(true);
                        finish();
                    } else {
                        HelperClass.showSimpleOkDialog("register_failed", mContext);
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "postValuesetFacilityField", getFieldSelections());
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuitem = menu.findItem(R.id.storage_action_save);
        // onCreateOptionsMenu always inflates this menu, so the save item is present and needs no
        // null check.
        saveMenuitem.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.storage_action_save:
                // The keyboard is hidden on every save tap, whether the form is valid or not.
                HelperClass.hideKeyboardFragment(mContext, fieldNameTv);
                // The crop block may still be loading its crop
                if (validateForm() && !CropSimpleInputFragment.isEditing) save();
                // validateForm runs before the isEditing check, so its error marks appear even
                // while the crop is loading. The tap is consumed either way.
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by CropSimpleInputFragment's listener interface; the crop choice is read through
     * its static getter instead.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
