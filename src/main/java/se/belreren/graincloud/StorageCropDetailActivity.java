/*
 * Shows the crop details screen. It reads the selected crop, species and owner from the launching
 * intent, uses the crop as the title, and passes all three to a new StorageCropDetailFragment as
 * arguments before placing it in fragment_container. The toolbar is colored yellow, an empty
 * options menu is inflated, and the Up button goes back through onBackPressed.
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

import se.belreren.graincloud.model.CropDetail;

public class StorageCropDetailActivity extends AppCompatActivity implements StorageCropDetailFragment.OnListFragmentInteractionListener {

    private static final String TAG = StorageCropDetailActivity.class.getSimpleName();
    /**
     * These keys are read from the intent extras and reused unchanged as the fragment's argument
     * keys, so the launcher and the fragment must use the same names.
     */
    private static final String ARG_SELECTED_CROP = "selected_crop";
    private static final String ARG_SELECTED_SPECIES = "selected_species";
    private String ARG_SELECTED_OWNER = "selected_owner";
    private Menu mOptionsMenu;

    String selected_name = "";
    String selected_owner = "";
    String selected_species = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_crop_detail);
        StorageCropDetailFragment fragment = new StorageCropDetailFragment();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get arguments from intent
        Bundle extras = getIntent().getExtras();
        // Without extras the fragment gets no arguments and the title stays as it was.
        if (extras != null) {
            selected_name = extras.getString(ARG_SELECTED_CROP);
            selected_owner = extras.getString(ARG_SELECTED_OWNER);
            selected_species = extras.getString(ARG_SELECTED_SPECIES);

            this.setTitle(selected_name);
            Bundle bundle = new Bundle();
            bundle.putString(ARG_SELECTED_CROP, selected_name);
            bundle.putString(ARG_SELECTED_SPECIES, selected_species);
            bundle.putString(ARG_SELECTED_OWNER, selected_owner);
            fragment.setArguments(bundle);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorYellow)));
        }
        // Any fragment already in the container is swapped for the one built here.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.mOptionsMenu = menu;
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.overview_no_menu, menu);
        menu.removeItem(R.id.action_moving_overview);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, item.getTitle() + " Comming soon...", Toast.LENGTH_SHORT);
        // The Home/Up button goes back
        switch(item.getItemId()) {
            // The Up arrow enabled in onCreate arrives here as android.R.id.home and is handled as
            // a back press.
            case android.R.id.home:
                Log.d(TAG, "Home - back");
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(CropDetail item) {
    }
}
