/*
 * Hosts StorageBinDetailFragment for one storage bin, under a yellow toolbar titled with the bin's
 * name. onCreate copies the facility reference, container reference and name from the intent
 * extras into the fragment's arguments under the same keys, and the fragment reads the container
 * reference from them. The Up button goes back. The activity implements the fragment's listener
 * interface, which the fragment requires when it attaches.
 */
package se.belreren.graincloud;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.StorageDetail;

public class StorageBinDetailActivity extends AppCompatActivity
        implements  StorageBinDetailFragment.OnListFragmentInteractionListener{

    private String selectedFacilityRef = "";
    private String selectedName = "";
    private String selectedContainerRef = "";
    private String selectedEquipmentType = "";

    /**
     * These key strings must match the ones StorageBinDetailFragment reads its arguments with.
     */
    private static final String ARG_SELECTED_BIN_FACILITYREF = "selected_bin_facilityref";
    private static final String ARG_SELECTED_BIN_CONTAINERREF = "selected_bin_containerref";
    private static final String ARG_SELECTED_BIN_NAME = "selected_bin_name";
    private static final String ARG_SELECTED_BIN_EQUIPMENT_TYPE = "selected_equipment_type";

    private static final String TAG = StorageBinDetailActivity.class.getSimpleName();

    private Menu mOptionsMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_storage_bin_detail);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(StorageBinDetailActivity.this, R.color.colorYellow));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            StorageBinDetailFragment fragment = new StorageBinDetailFragment();

            Bundle extras = getIntent().getExtras();
            // Without extras the fragment is added with no arguments, so it has no container id,
            // and the title stays empty.
            Bundle arguments = null;
            if (extras != null) {
                selectedFacilityRef = extras.getString(ARG_SELECTED_BIN_FACILITYREF);
                selectedContainerRef = extras.getString(ARG_SELECTED_BIN_CONTAINERREF);
                selectedName = extras.getString(ARG_SELECTED_BIN_NAME);
                selectedEquipmentType = extras.getString(ARG_SELECTED_BIN_EQUIPMENT_TYPE);
                arguments = new Bundle();
                arguments.putString(ARG_SELECTED_BIN_FACILITYREF, selectedFacilityRef);
                arguments.putString(ARG_SELECTED_BIN_CONTAINERREF, selectedContainerRef);
                arguments.putString(ARG_SELECTED_BIN_NAME, selectedName);
                fragment.setArguments(arguments);
            }

            setTitle(selectedName);
            ActionBar bar = getSupportActionBar();
            if(bar != null)
                bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(StorageBinDetailActivity.this, R.color.colorYellow)));

            // replace swaps out any fragment already in the container instead of stacking a second
            // one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the menu as it is created.
        mOptionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Toast.makeText(StorageBinDetailActivity.this, item.getTitle()+" Comming soon...", Toast.LENGTH_SHORT);

        // Only the Up button is handled here; every other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                Log.d(TAG, "Home - back");
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addMenuItems() {
    }

    @Override
    public void onListFragmentInteraction(StorageDetail item) {

    }
}
