/*
 * Hosts OverviewMovingFragment on its own screen, under a green toolbar with a translated title
 * and a close button that finishes the activity. It implements the fragment's listener, which the
 * fragment requires when it attaches.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import se.belreren.graincloud.model.BinOverview;

public class OverviewMovingFromActivity extends AppCompatActivity implements OverviewMovingFragment.OnListFragmentInteractionListener {
    private String TAG = OverviewMovingFromActivity.class.getSimpleName();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_overview_moving_from);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView)findViewById(R.id.action_overview_moving_title)).setText(TranslationManager.getTranslation(mContext, "overview_moving_from"));

        ImageButton closeButton = (ImageButton) toolbar.findViewById(R.id.action_overview_moving_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorGreen)));

        OverviewMovingFragment overviewMovingFragment = new OverviewMovingFragment();
        // With intent extras, the fragment gets an empty argument bundle, so Bundle.getInt returns
        // 0 for the column count and the linear list is used. Without extras, the default count of
        // 1 also gives the list.
        if(getIntent().getExtras() != null){
            Bundle args = new Bundle();

            overviewMovingFragment.setArguments(args);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace leaves this fragment as the only one in the container.
        ft.replace(R.id.fragment_container, overviewMovingFragment).commit();

    }

    @Override
    public void onListFragmentInteraction(BinOverview item) {

    }
}
