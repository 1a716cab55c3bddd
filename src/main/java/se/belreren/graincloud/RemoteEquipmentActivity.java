/*
 * Shows a screen with a toolbar that hosts a list fragment of remote equipment for one category,
 * and opens a detail screen when a list item is tapped. The category string arrives as the
 * "selected_type" intent extra. It is copied into the fragment's arguments and also chooses the
 * toolbar title. On a tap, the item's id, its name and a type string are passed as extras to
 * RemoteDetailsActivity.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import se.belreren.graincloud.model.Remote;

public class RemoteEquipmentActivity extends AppCompatActivity implements RemoteEquipmentFragment.OnListFragmentInteractionListener{

    private String TAG = RemoteEquipmentActivity.class.getSimpleName();
    /**
     * The same "selected_type" key is used in three places: for the incoming extra, for the
     * fragment argument and for the extra sent to the detail screen.
     */
    private static String ARG_SELECTED_TYPE = "selected_type";

    /**
     * These keys name the extras that carry the tapped item's id and name to
     * RemoteDetailsActivity.
     */
    private static final String ARG_SELECTED_REMOTE_EQUIPMENT = "selected_remote_equipment";
    private static final String ARG_SELECTED_REMOTE_EQUIPMENT_NAME = "selected_remote_equipment_name";

    private String selectedType;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_equipment);

        /* toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        final RemoteEquipmentFragment fragment = new RemoteEquipmentFragment();

        // The extras are read before the title is set, because the title text depends on
        // selectedType.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedType = extras.getString(ARG_SELECTED_TYPE);
            Bundle args = new Bundle();
            args.putString(ARG_SELECTED_TYPE, selectedType);
            fragment.setArguments(args);
        }

        TextView d = (TextView) findViewById(R.id.action_title);

        // Only "ON/OFF" and "TRANSPORT" set a title. Any other value leaves the title text from
        // the layout unchanged.
        if(selectedType.equals("ON/OFF")){
            // The title joins two translated words with a slash, for example "On" + "/" + "Off".
            d.setText(TranslationManager.getTranslation(mContext,"remotehandling_on")+"/"+TranslationManager.getTranslation(mContext, "remotehandling_off"));
        }else if(selectedType.equals("TRANSPORT")){
            d.setText(TranslationManager.getTranslation(mContext, "detail_moving"));
        }

        ImageButton b = (ImageButton) toolbar.findViewById(R.id.action_back);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "close it");
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPurple)));
        }

        // Using replace instead of add means the container holds just this one fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onListFragmentInteraction(Remote item) {
        Log.e(TAG, "Remote equip clicked!");
        Intent intent = new Intent(this, RemoteDetailsActivity.class);
        intent.putExtra(ARG_SELECTED_REMOTE_EQUIPMENT, item.getId());
        intent.putExtra(ARG_SELECTED_REMOTE_EQUIPMENT_NAME, item.getName());
        // Fan items, matched case-insensitively, forward their type code; all others forward their
        // subtype code. For example, typeCode "fan" sends "fan", while a non-fan item with subtype
        // "TRANSPORT" sends "TRANSPORT".
        if(item.getTypeCode().toUpperCase().equals("FAN")) {
            intent.putExtra(ARG_SELECTED_TYPE, item.getTypeCode());
        }else {
            intent.putExtra(ARG_SELECTED_TYPE, item.getSubtypeCode());
        }
        startActivity(intent);
    }
}
