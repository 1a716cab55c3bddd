/*
 * Hosts FieldSettingFragment either as an edit list, when the edit_field extra is true, or as a
 * pick list. In edit mode a menu item opens an empty FieldSettingsFormActivity. In pick mode the
 * chosen field's id goes to CropInfoInputFragment through its static setter and the activity
 * closes. The extras reach the fragment as arguments and also pick the title.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.belreren.graincloud.model.FieldValues;

/**
 * The facility's fields (FieldSettingFragment). Opened by CropInfoInputFragment to pick a field,
 * which goes back through CropInfoInputFragment.setSelectedFieldId, or from the settings with
 * edit_field=true to edit the fields and add new ones (FieldSettingsFormActivity).
 */
public class FieldSettingsActivity extends AppCompatActivity implements FieldSettingFragment.OnListFragmentInteractionListener {

    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_EDIT_FIELD = "edit_field";

    private Context mContext;
    private boolean editField = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_settings);

        mContext = this;
        FieldSettingFragment fragment = new FieldSettingFragment();
        Bundle args = new Bundle();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editField = extras.getBoolean(ARG_EDIT_FIELD, false);
            // selected_id is copied as a string, null when absent, and only when the intent has
            // extras.
            args.putString(ARG_SELECTED_ID, extras.getString(ARG_SELECTED_ID));
        }
        args.putBoolean(ARG_EDIT_FIELD, editField);
        fragment.setArguments(args);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up goes through onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Edit mode shows the field header alone; pick mode prefixes it with the select_bin text.
        if (editField) {
            setTitle(TranslationManager.getTranslation(mContext, "detailheader_field"));
        } else {
            setTitle(TranslationManager.getTranslation(mContext, "select_bin") + " " + TranslationManager.getTranslation(mContext, "detailheader_field"));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the edit list can add fields
        if (editField) {
            getMenuInflater().inflate(R.menu.settings_menu, menu);
        }
        // True in both modes; in pick mode the menu is simply empty.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem newItem = menu.findItem(R.id.settings_new);
        // Only edit mode has the new item, so in pick mode findItem gives null and no title is
        // set.
        if (newItem != null) {
            newItem.setTitle(TranslationManager.getTranslation(mContext, "action_new"));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_new:
                // No selected_id: the form creates a field
                startActivity(new Intent(mContext, FieldSettingsFormActivity.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(FieldValues item) {
        // Every pick goes to CropInfoInputFragment; unlike the crop list, no extra chooses the
        // receiver.
        CropInfoInputFragment.setSelectedFieldId(item.getId());
        finish();
    }
}
