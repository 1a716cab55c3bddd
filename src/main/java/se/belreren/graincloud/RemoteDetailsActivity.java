/*
 * Hosts a single remoteDetailsFragment under a purple toolbar with an up arrow. The starting
 * intent's extras supply the title and the equipment and type strings, which are passed on as
 * fragment arguments. Row clicks reported by the fragment are only logged.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.Remote;

/**
 * Remote control of one fan or transport (remoteDetailsFragment), opened from
 * RemoteEquipmentActivity. The rows of remoteDetailsRecyclerViewAdapter use this activity as
 * their context.
 */
public class RemoteDetailsActivity extends AppCompatActivity implements remoteDetailsFragment.OnListFragmentInteractionListener {

    private String TAG = RemoteDetailsActivity.class.getSimpleName();
    private static final String ARG_SELECTED_TYPE = "selected_type";
    private static final String ARG_SELECTED_REMOTE_EQUIPMENT = "selected_remote_equipment";
    private static final String ARG_SELECTED_REMOTE_EQUIPMENT_NAME = "selected_remote_equipment_name";

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_details);

        mContext = this;
        remoteDetailsFragment fragment = new remoteDetailsFragment();
        // Stays empty when the intent carries no extras, so the title is then blank.
        String name = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString(ARG_SELECTED_REMOTE_EQUIPMENT_NAME);
            Bundle args = new Bundle();
            // The fragment gets the equipment and type under the same keys the intent used;
            // without extras, setArguments is never called and the fragment has no arguments.
            args.putString(ARG_SELECTED_REMOTE_EQUIPMENT, extras.getString(ARG_SELECTED_REMOTE_EQUIPMENT));
            args.putString(ARG_SELECTED_TYPE, extras.getString(ARG_SELECTED_TYPE));
            fragment.setArguments(args);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPurple));
        setSupportActionBar(toolbar);
        // Safe to dereference here only because setSupportActionBar has just installed the toolbar
        // as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(name);

        // replace leaves exactly one fragment in the container, even if one is already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back key and returns to the screen that
                // started this one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(Remote item) {
        // Nothing else happens on a row click; the log line is the only effect.
        Log.e(TAG, "Remote detail row clicked: " + item.getName());
    }
}
