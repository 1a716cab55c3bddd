/*
 * Hosts a SelectBinFragment where the user picks the source or destination bin of a
 * remote-controlled move, according to the "selected_direction" extra. onCreate passes the id,
 * name and bin-id extras on to the fragment, sets the toolbar title by direction, and shows the
 * fragment. When the fragment reports a tapped bin, the activity stores it in selectedItem and
 * asks for confirmation in a dialog. Confirming saves the bin name and container ref for that
 * process through RemoteHelper under from_ or to_ keys, then closes the activity.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.Fragment;

import se.belreren.graincloud.Helpers.RemoteHelper;
import se.belreren.graincloud.model.BinOverview;

public class SelectBinActivity extends AppCompatActivity implements SelectBinFragment.OnListFragmentInteractionListener {


    /**
     * These keys are read from the incoming Intent extras and three of them are written into the
     * fragment's arguments; the direction is not passed to the fragment.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_BIN_ID = "selected_bin_id";
    private static final String ARG_SELECTED_NAME = "selected_name";
    private static final String ARG_SELECTED_DIRECTION = "selected_direction";
    private String TAG =  SelectBinActivity.class.getSimpleName();


    /**
     * Starts as "" so that, with no extras, the direction tests below compare against an empty
     * string.
     */
    private String direction = "";
    /**
     * Set in onListFragmentInteraction before showDialog reads it.
     */
    private BinOverview selectedItem;
    private String header;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bin);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;


        Fragment fragment = new SelectBinFragment();

        Bundle arguments = getIntent().getExtras();

        if( arguments != null) {
            String selected_id = arguments.getString(ARG_SELECTED_ID);
            direction = arguments.getString(ARG_SELECTED_DIRECTION);
            String selected_name = arguments.getString(ARG_SELECTED_NAME);
            String selected_bin_id = arguments.getString(ARG_SELECTED_BIN_ID);

            Bundle bundle = new Bundle();
            bundle.putString(ARG_SELECTED_ID, selected_id);
            bundle.putString(ARG_SELECTED_NAME, selected_name);
            bundle.putString(ARG_SELECTED_BIN_ID, selected_bin_id);
            fragment.setArguments(bundle);

        }

        TextView mHeader = findViewById(R.id.action_overview_moving_title);

        // Only "FROM" gives the source title; any other value, including "", gives the destination
        // title.
        if (direction.equals("FROM")){
            header = TranslationManager.getTranslation(mContext, "remotectrl_source");
        } else {
            header = TranslationManager.getTranslation(mContext, "remotectrl_destination");
        }

        mHeader.setText(header);

        ImageButton mCloseButton = toolbar.findViewById(R.id.action_overview_moving_close_button);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "close it");
                finish();
            }
        });


        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPurple)));
        }

        // replace leaves only this one fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        alertDialog.setTitle(header);
        alertDialog.setCancelable(true);

        // The "###" marker in the "select_question" translation is replaced by the bin name; a
        // template "Use ###?" with bin "B3" gives "Use B3?". With no translation the message is
        // empty.
        String message = null;
        if (TranslationManager.getTranslation(mContext, "select_question") != null) {
            message = TranslationManager.getTranslation(mContext, "select_question").replace("###", selectedItem.getBinName());
        }

        alertDialog.setMessage(message != null ?  message : "");

        // Cancelling only closes the dialog; the activity stays open and another bin can be
        // picked.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e(TAG, "CANCEL DIALOG");
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "answer_yes").toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e(TAG, "OK DIALOG");

                // "FROM" writes the from_ keys and "TO" writes the to_ keys; any other direction
                // saves nothing but still closes the activity.
                if (direction.equals("FROM")){

                    // Each direction saves two values for the same process id: the bin name and
                    // its container ref.
                    RemoteHelper.saveRemoteValue(selectedItem.getProcessId(), "from_bin",  selectedItem.getBinName(), selectedItem.getCtx());
                    RemoteHelper.saveRemoteValue(selectedItem.getProcessId(), "from_bin_containerref", selectedItem.getContainerRef(), selectedItem.getCtx());

                } else if (direction.equals("TO")) {
                    RemoteHelper.saveRemoteValue(selectedItem.getProcessId(), "to_bin",  selectedItem.getBinName(), selectedItem.getCtx());
                    RemoteHelper.saveRemoteValue(selectedItem.getProcessId(), "to_bin_containerref", selectedItem.getContainerRef(), selectedItem.getCtx());
                }

                // Returns to the caller once the choice is saved.
                finish();
            }
        });

        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onListFragmentInteraction(BinOverview item) {


        Log.e(TAG, "Select bin clicked! " + item.getProcessId() + ": " + item.getBinName() + ": " + item.getContainerRef());
        // Stored first because the dialog's confirm button reads selectedItem later, when it is
        // clicked.
        this.selectedItem = item;
        showDialog();

    }
}
