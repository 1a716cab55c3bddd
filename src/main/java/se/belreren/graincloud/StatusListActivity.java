/*
 * Shows StatusListFragment under a toolbar whose up arrow acts as back. The title is the
 * translated header text.
 */
package se.belreren.graincloud;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Opened from a STATUS card of the overview or the loadings; shows the connection status list
 * (StatusListFragment) of the selected facility.
 */
public class StatusListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title comes from the translation table, looked up at creation time.
        setTitle(TranslationManager.getTranslation(this, "detailheader_status"));

        // The fragment is created without arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new StatusListFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes back to the previous screen instead of to a declared parent activity.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
