package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import se.belreren.graincloud.model.ReportDetail;

/**
 *  The activity to show facility details.
 *  FacilityDetailFragment will be loaded from here.
 */

public class FacilityDetailActivity extends AppCompatActivity implements FacilityDetailFragment.OnListFragmentInteractionListener, WebViewFragment.OnFragmentInteractionListener {

    public static final String TAG = FacilityDetailActivity.class.getSimpleName();

    private static final String ARG_SELECTED_EQUIPMENT = "selected_equipment";
    private static final String ARG_SELECTED_EQUIPMENT_NAME = "selected_equipment_name";
    private static final String ARG_SELECTED_EQUIPMENT_TYPE = "selected_equipment_type";

    private String ARG_SELECTED_STATUS_TYPE = "selected_status_type";

    private Context mContext;

    private String selectedEquipmentId = "";
    private String selectedEquipmentName = "";
    private String selectedEquipmentType = "";

    private static boolean isDeleted = false;
    public SessionManager manager;
    private boolean isFree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            mContext = this;
            manager = new SessionManager();

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_facility_detail);
            isFree = MainActivity.isFree;

            FacilityDetailFragment facilityDetailFragment = new FacilityDetailFragment();

            // Get bundle from starter intent
            Bundle bundle = getIntent().getExtras();
            String status = "";
            if (bundle != null) {
                // Get the selected equipmentId from the starter intent
                selectedEquipmentId = bundle.getString(ARG_SELECTED_EQUIPMENT);
                selectedEquipmentName = bundle.getString(ARG_SELECTED_EQUIPMENT_NAME);
                selectedEquipmentType = bundle.getString(ARG_SELECTED_EQUIPMENT_TYPE);

                status = bundle.getString(ARG_SELECTED_STATUS_TYPE);

                // Pass this data to the facility detail fragment
                Bundle facilityArgs = new Bundle();
                facilityArgs.putString(ARG_SELECTED_EQUIPMENT, selectedEquipmentId);
                facilityDetailFragment.setArguments(facilityArgs);
            }
            // Set the activity title
            setTitle(TranslationManager.getTranslation(this, "detailheader"));

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                if (status != null && status.toUpperCase().equals("RUNNING")) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
                } else if (status != null && status.toUpperCase().equals("NOT_RUNNING")) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                } else {
                    toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
                }
            }

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Show the facility detail fragment
            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.fragment_container, facilityDetailFragment).
                    commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If a line detail in the detail fragment is clicked, this method will be called.
     */
    @Override
    public void onListFragmentInteraction(ArrayList<ReportDetail> item) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
    /**
     * This method will set static variable when a facility was soft deleted.
     */
    public static void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * This is called on activity resume. Check static variable isDeleted.
     * When true, the flag is reset and the activity will be closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isDeleted) {
            setDeleted(false);
            finish();
        }
    }

    /**
     * This method check if the menu item should be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.facility_action_edit);
        menuItem.setTitle(TranslationManager.getTranslation(mContext, "action_edit"));

        // Hide the edit menu item when there is a PLC but no ELV.
        menuItem.setVisible(!MainActivity.hasPLC || MainActivity.hasELV);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflate the option menu of this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.facility_detail_menu, menu);
        return true;
    }

    /**
     * This method handles the start of a new form to edit the selected facility.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handle up navigation
                onBackPressed();
                return true;
            case R.id.facility_action_edit:
                if (selectedEquipmentType.trim().toUpperCase().equals("STORAGE")) {
                    Intent intent = new Intent(mContext, BinFormActivity.class);
                    intent.putExtra("selected_equipment", selectedEquipmentId);
                    intent.putExtra("selected_equipment_name", selectedEquipmentName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ElevatorFormActivity.class);
                    intent.putExtra("selected_equipment", selectedEquipmentId);
                    intent.putExtra("selected_equipment_name", selectedEquipmentName);
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
