/*
 * Shows the intake history in IntakeHistoryFragment and passes a picked entry's crop, species,
 * field and owner to the intake form. When the launching intent carries ARG_SHOW_EMBARCATION, it
 * starts a new IntakeEditActivity with those values as extras. Otherwise it fills the already open
 * form through the static setSelectedValues. In both cases the history screen then closes.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.StorageDetail;

public class IntakeHistoryActivity extends AppCompatActivity
        implements IntakeHistoryFragment.OnListFragmentInteractionListener,
        IntakeFragment.OnFragmentInteractionListener{

    private Context mContext;
    /**
     * These key strings match the ones IntakeEditActivity reads from its extras, so the picked
     * values reach its setSelectedValues call.
     */
    private static final String ARG_SELECTED_CROP = "selected_crop";
    private static final String ARG_SELECTED_OWNER = "selected_owner";
    private static final String ARG_SELECTED_VARIETY = "selected_variety";
    private static final String ARG_SELECTED_FIELD = "selected_field";
    private static final String ARG_SHOW_EMBARCATION = "show_embarcation";

    private String TAG = IntakeHistoryActivity.class.getSimpleName();
    private String ARG_SELECTED_EMB_CROP = "selected_emb_crop";
    private String ARG_SELECTED_EMB_SPECIES = "selected_emb_species";
    private String ARG_SELECTED_EMB_FIELD = "selected_emb_field";
    private String ARG_SELECTED_EMB_VOLUME = "selected_emb_volume";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;

        TextView toolbarTitle = (TextView) findViewById(R.id.action_overview_moving_title);
        toolbarTitle.setText(TranslationManager.getTranslation(mContext, "intake_history"));
        ImageButton closeBtn = toolbar.findViewById(R.id.action_overview_moving_close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "close it");
                finish();
            }
        });

        IntakeHistoryFragment intakeFragment = new IntakeHistoryFragment();
        // When the intent has extras, the fragment gets a new empty bundle instead of those
        // extras, so nothing from the intent reaches the fragment.
        if (getIntent().getExtras() != null) {
            Bundle extras = new Bundle();
            intakeFragment.setArguments(extras);
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.
                    getColor(this, R.color.colorGreen));
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        // The history list is swapped into the container on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, intakeFragment).commit();

    }

    @Override
    public void onListFragmentInteraction(StorageDetail item) {
        Log.e(TAG, "Intake history item clicked");
        if (getIntent().hasExtra(ARG_SHOW_EMBARCATION)) {
            // Opened from the main screen, where no intake form is open: open one filled in
            Intent intent = new Intent(this, IntakeEditActivity.class);
            intent.putExtra(ARG_SELECTED_CROP, item.getCrop());
            intent.putExtra(ARG_SELECTED_VARIETY, item.getSpecies());
            intent.putExtra(ARG_SELECTED_FIELD, item.getField());
            intent.putExtra(ARG_SELECTED_OWNER, item.getOwner());
            startActivity(intent);
        } else {
            // Reached when the screen was opened from IntakeEditActivity's menu without extras. It
            // writes into that form's static views, and finish then returns to the filled form.
            IntakeEditActivity.setSelectedValues(item.getCrop(),item.getSpecies(),item.getField(),item.getOwner());
        }
        finish();
    }

    @Override
    public void onFragmentInteraction(Uri uri){
    }
}
