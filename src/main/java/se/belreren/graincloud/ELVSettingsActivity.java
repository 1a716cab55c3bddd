/*
 * Hosts ELVSettingsFragment in the fragment_container and forwards it the transaction type taken
 * from the launching intent. That type also picks the translated toolbar title: "IN" for loading,
 * "OUT" for unloading, anything else for other. The activity implements three fragment listener
 * interfaces, but the shown callback does nothing. The toolbar's Up button behaves like Back.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ELVSettingsActivity extends AppCompatActivity implements ELVSettingsFragment.OnFragmentInteractionListener, CropInfoInputFragment.OnFragmentInteractionListener, CropSimpleInputFragment.OnFragmentInteractionListener {
    /*
    This class is opening ELVSettingsFragment class
    to show settings for TRA IN/OUT/OTHER
     */

    private String transactionType = "";
    private Context mContext;

    private static final String ARG_TRANSACTION_TYPE = "transaction_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elvsettings);

        mContext = this;

        // Get transaction type
        Bundle bundle = getIntent().getExtras();

        // Define fragment
        ELVSettingsFragment elvSettingsFragment = new ELVSettingsFragment();

        if (bundle != null) {
            // Send transa type to transaction settings fragment
            Bundle args = new Bundle();
            // The same key is used for the intent extra and the fragment argument, so the fragment
            // reads the type under ARG_TRANSACTION_TYPE.
            transactionType = bundle.getString(ARG_TRANSACTION_TYPE);
            args.putString(ARG_TRANSACTION_TYPE, transactionType);
            elvSettingsFragment.setArguments(args);
        }

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get title
        if (transactionType.equals("IN")) {
            // "IN" maps to the loading title and "OUT" to unloading; every other type, including
            // the empty default when the intent carried no extras, gets the other title.
            setTitle(TranslationManager.getTranslation(mContext,"default_settings_loading"));
        } else if (transactionType.equals("OUT")) {
            setTitle(TranslationManager.getTranslation(mContext,"default_settings_unloading"));
        } else {
            setTitle(TranslationManager.getTranslation(mContext,"default_settings_other"));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Load settings fragment
        fragmentTransaction.replace(R.id.fragment_container, elvSettingsFragment);    // Add fragment the 'fragment_container' FrameLayout
        // Because onCreate runs again after the activity is recreated, replace swaps any restored
        // fragment for a fresh one instead of stacking a second copy; the commit is queued and
        // applied after this call.
        fragmentTransaction.commit();   // Commit to fragment queue
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts as Back, returning to the previous screen instead of navigating to a
                // declared parent activity.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
