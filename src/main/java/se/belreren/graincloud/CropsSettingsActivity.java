/*
 * Hosts CropSettingFragment in one of two modes chosen by the edit_crop extra. One is an edit list
 * whose menu item opens an empty CropSettingsFormActivity. The other is a pick list, which hands
 * the chosen crop id to a crop input fragment through its static setter and then closes. The
 * intent's extras are copied into the fragment's arguments, and the mode also sets the title.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import se.belreren.graincloud.model.CropValues;

/**
 * The facility's crops (CropSettingFragment). Opened by a crop form block to pick a crop, which
 * goes back to that block through its setSelectedCropId, or from the settings with edit_crop=true
 * to edit the crops and add new ones (CropSettingsFormActivity).
 */
public class CropsSettingsActivity extends AppCompatActivity implements CropSettingFragment.OnListFragmentInteractionListener {

    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_ONLY_WITH_WEIGHT = "only_with_weight";
    private static final String ARG_EDIT_CROP = "edit_crop";

    private Context mContext;
    private boolean editCrop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crops_settings);

        mContext = this;
        CropSettingFragment fragment = new CropSettingFragment();
        Bundle args = new Bundle();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, or without this key, the pick mode is used.
            editCrop = extras.getBoolean(ARG_EDIT_CROP, false);
            // When extras exist, selected_id and only_with_weight are copied even if absent, as
            // null strings.
            args.putString(ARG_SELECTED_ID, extras.getString(ARG_SELECTED_ID));
            args.putString(ARG_ONLY_WITH_WEIGHT, extras.getString(ARG_ONLY_WITH_WEIGHT));
        }
        args.putBoolean(ARG_EDIT_CROP, editCrop);
        fragment.setArguments(args);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (editCrop) {
            setTitle(TranslationManager.getTranslation(mContext, "detailheader_crop"));
        } else {
            setTitle(TranslationManager.getTranslation(mContext, "select_bin") + " " + TranslationManager.getTranslation(mContext, "detailheader_crop"));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the edit list can add crops
        if (editCrop) {
            getMenuInflater().inflate(R.menu.settings_menu, menu);
        }
        // Returns true in both modes, so in pick mode the menu is just empty.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem newItem = menu.findItem(R.id.settings_new);
        // The new item exists only in edit mode; in pick mode findItem returns null and nothing is
        // renamed.
        if (newItem != null) {
            newItem.setTitle(TranslationManager.getTranslation(mContext, "action_new"));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_new:
                // No selected_id: the form creates a crop
                startActivity(new Intent(mContext, CropSettingsFormActivity.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(CropValues item) {
        // Only CropSimpleInputFragment sends only_with_weight; the other asker is CropInfoInputFragment
        if (getIntent().hasExtra(ARG_ONLY_WITH_WEIGHT)) {
            // hasExtra checks the key, not its value, so an intent that carried only_with_weight
            // as null still takes this branch.
            CropSimpleInputFragment.setSelectedCropId(item.getId());
        } else {
            CropInfoInputFragment.setSelectedCropId(item.getId());
        }
        // The picked id has already been handed over through the static setter, so the list can
        // close at once.
        finish();
    }
}
