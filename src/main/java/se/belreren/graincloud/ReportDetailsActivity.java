/*
 * Hosts a ReportDetailFragment for one report. onCreate reads the report ID, label and status type
 * from the launching intent, passes the ID on as a fragment argument, colours the toolbar by
 * status, and then places the fragment in the container. The toolbar's up button goes back through
 * onBackPressed, and the activity only logs item clicks reported by the fragment.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.ReportDetail;

public class ReportDetailsActivity extends AppCompatActivity implements ReportDetailFragment.OnListFragmentInteractionListener {
    private String mId;
    private Context mContext;
    private String header;
    private static final String TAG = ReportDetailsActivity.class.getSimpleName();
    /**
     * These keys must match the ones the launching code puts in the intent; selected_id is also
     * the argument key handed to the fragment.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_LABEL = "selected_label";

    private String ARG_SELECTED_STATUS_TYPE = "selected_status_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        mContext = this;

        Bundle b = getIntent().getExtras();
        String statusType = "";
        ReportDetailFragment reportDetailFragment = new ReportDetailFragment();
        // Without extras, the fragment gets no arguments and mId stays null.
        if (b != null) {
            mId = b.getString(ARG_SELECTED_ID);
            header = b.getString(ARG_SELECTED_LABEL);

            statusType = b.getString(ARG_SELECTED_STATUS_TYPE);

            Bundle args = new Bundle();
            args.putString(ARG_SELECTED_ID, mId);
            reportDetailFragment.setArguments(args);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (null != toolbar) {
            // DRYING or ONGOING, in any case, give a green toolbar. A missing status extra leaves
            // statusType null, which falls through to the primary colour.
            if ( statusType != null && ( statusType.toUpperCase().equals("DRYING") || statusType.toUpperCase().equals("ONGOING") ) ) { // Bring green!
                toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorGreen)));
            } else { // Primary color for all other statuses
                toolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
            }
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title comes from the "detailheader" translation key, not from the label extra.
        setTitle(TranslationManager.getTranslation(this,"detailheader"));

        // replace swaps out any fragment already in the container instead of adding a second one
        // on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, reportDetailFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(ReportDetail item) {
        // Selections are only logged at error level; no navigation follows.
        Log.e(TAG,"Details item selected");
    }
}
