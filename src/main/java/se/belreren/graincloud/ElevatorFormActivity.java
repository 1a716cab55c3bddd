/*
 * Shows a form for creating, editing or deleting one elevator of the facility kept in preferences,
 * and sends it to the server as a hand-built JSON string. onCreate reads the equipment id from the
 * intent and the credentials from SessionManager. setupControls then wires the views and, in edit
 * mode, getElevator fetches the current details into the fields. Model, capacity, height and rated
 * power are picked in SelectItemActivity, which hands each pick back through static holders that
 * onResume reads as a top-down cascade. Create, update and delete all go through save, which posts
 * getElevatorSelectionsELV to saveequipment and closes the form on success.
 */
package se.belreren.graincloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.EquipmentDetail;
import se.belreren.graincloud.model.SelectItem;
import se.belreren.graincloud.service.RequestTask;

public class ElevatorFormActivity extends AppCompatActivity {
    /**
     * Intent extra keys. The id decides between edit mode and a new elevator, and the name fills
     * the title and the delete question.
     */
    private static final String ARG_SELECTED_EQUIPMENT = "selected_equipment";
    private static final String ARG_SELECTED_EQUIPMENT_NAME = "selected_equipment_name";

    /**
     * Extra keys sent to SelectItemActivity: which list to show, and the slash-joined chain of
     * earlier picks that goes with it.
     */
    private static final String ARG_SELECTION_TYPE = "selection_type";
    private static final String ARG_SELECTION_PARAMS = "selection_params";
    private static final String TAG = ElevatorFormActivity.class.getSimpleName();

    private ProgressBar elevatorFormProgress;

    /**
     * Read from SessionManager preferences in onCreate. The username and password build every
     * request's auth header, and facilityId is written as PlantRef in the saved JSON.
     */
    private String username, password, facilityId;

    public SessionManager manager;

    private Context mContext;

    /**
     * GBSwitch becomes EGWChannel 1 or 0 on save, and rotationSwitch becomes UnloadingElevator.
     */
    Switch GBSwitch, rotationSwitch;

    TextView elevatorNameLabel,
            GBLabel, GBSublabel, elevatorRotationLabel, elevatorRotationSwitchLabel,
            elevatorCapacityLabel, elevatorHeightLabel, elevatorRatedPowerLabel, elevatorModelLabel;
    AutoCompleteTextView elevatorNameTv;
    TextView elevatorCapacityTv, elevatorHeightTv, elevatorRatedPowerTv, elevatorModelTv;
    LinearLayout elevatorRatedPowerLinearLayout, elevatorHeightLinearLayout,
            elevatorCapacityLinearLayout, elevatorModelLinearLayout;
    ImageView elevatorCapacitySelectIcon;

    private static final String ARG_DIALOG_TITLE = "dialog_title";

    /**
     * Set only by getElevator in edit mode, so it stays null for a new elevator or a failed load.
     * That null check decides which tail getElevatorSelectionsELV appends.
     */
    private EquipmentDetail elevatorDetail;

    /**
     * Null means a new elevator: the JSON Id is then the bare text null, the delete button is
     * hidden, and a failed save shows the new-elevator error rather than the update error.
     */
    private String selectedEquipmentId = null;
    private String selectedEquipmentName = "";

    private SelectItem selectedelevatorRotationObj;
    /**
     * Current pick per cascade level. onResume replaces each from SelectItemActivity's static
     * holders and nulls the lower levels whenever a higher one changes.
     */
    private SelectItem selectedElevatorCapacityObj, selectedElevatorHeightObj, selectedElevatorRatedPowerObj, selectedElevatorModelObj;

    /**
     * Set only when the delete dialog is confirmed. It goes out as the Deleted field, so deletion
     * reuses the normal save request. After a successful save it also marks FacilityDetailActivity
     * as deleted.
     */
    private boolean doDelete = false;
    /**
     * Slash-separated chain of picked values passed to every select list. With model "A/B" and
     * capacity "50" it reads "A|B/50/", and after height "12" it reads "A|B/50/12/". Slashes
     * inside the model name become "|" so they are not mistaken for level separators.
     */
    private String elevatorValueSetsParams = "";

    Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elevator_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.mContext = this;
        this.manager = new SessionManager();

        // Extras are read before setupControls because setupControls branches on
        // selectedEquipmentId to choose edit or create mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedEquipmentId = extras.getString(ARG_SELECTED_EQUIPMENT);
            selectedEquipmentName = extras.getString(ARG_SELECTED_EQUIPMENT_NAME);
        }

        // Credentials must be loaded before setupControls, which in edit mode starts getElevator
        // and builds its auth header from them.
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext,"password");
        facilityId = manager.getPreferences(mContext,"selected_facility");

        // The form starts with no pending pick from a form opened before.
        SelectItemActivity.setSelectedElevatorModel(null);
        SelectItemActivity.setSelectedElevatorCapacity(null);
        SelectItemActivity.setSelectedElevatorHeight(null);
        SelectItemActivity.setSelectedElevatorRatedPower(null);
        SelectItemActivity.setSelectedElevatorUsage(null);
        setupControls();
        // The form opens with no field focused and the keyboard hidden.
        clearAllFocus();
    }

    /**
     * Finds every view and sets translated labels; required ones end in "*". It attaches click and
     * text listeners and leaves capacity, height and rated power disabled until the level above
     * them is known. It ends by choosing edit or create mode, which may start a network load.
     */
    private void setupControls() {
        GBLabel = findViewById(R.id.GBLabel);
        GBLabel.setText(TranslationManager.getTranslation(mContext, "status_elv"));

        GBSublabel = findViewById(R.id.GBSublabel);
        GBSublabel.setText(TranslationManager.getTranslation(mContext, "gb_notification"));

        GBSwitch = findViewById(R.id.GBSwitch);

        elevatorNameLabel = findViewById(R.id.elevatorNameLabel);
        elevatorNameLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_name") + "*");

        elevatorNameTv = findViewById(R.id.elevatorNameTv);
        // Losing focus on the name also hides the keyboard, through clearAllFocus.
        elevatorNameTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearAllFocus();
                }
            }
        });
        // Tapping the label moves focus to the name field. Focusable-in-touch-mode is set first
        // because requestFocus fails in touch mode on a view without it.
        elevatorNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                elevatorNameTv.setFocusableInTouchMode(true);
                elevatorNameTv.requestFocus();
                HelperClass.showKeyboard((ElevatorFormActivity) mContext);
            }
        });

        elevatorModelLabel = findViewById(R.id.elevatorModelLabel);
        elevatorModelLabel.setText(TranslationManager.getTranslation(mContext, "detail_model") + "*");
        elevatorModelTv = findViewById(R.id.elevatorModelTv);
        // Model is the top of the cascade and is never disabled by this class, so its field and
        // its row open the list without an enabled check.
        elevatorModelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showElevatorModelSelectList();
            }
        });
        // Removes the error that validateForm set once the field has text again. Capacity, height
        // and rated power use the same watcher.
        elevatorModelTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!elevatorModelTv.getText().toString().isEmpty()) {
                    elevatorModelTv.setError(null);
                }
            }
        });
        elevatorModelLinearLayout = findViewById(R.id.elevatorModelLinearLayout);
        elevatorModelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showElevatorModelSelectList();
            }
        });

        elevatorCapacityLinearLayout = findViewById(R.id.elevatorCapacityLinearLayout);
        // The row and the field open the capacity list only while the field is enabled. That first
        // happens after a model pick in onResume or after getElevator loads the elevator.
        elevatorCapacityLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (elevatorCapacityTv.isEnabled()) {
                    showElevatorCapacitySelectList();
                } else {
                    Toast.makeText(mContext, "CAPACITY DISABLED", Toast.LENGTH_SHORT).show();
                }
            }
        });

        elevatorCapacityLabel = findViewById(R.id.elevatorCapacityLabel);
        elevatorCapacityLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_capacity") + "*");
        elevatorCapacityTv = findViewById(R.id.elevatorCapacityTv);

        elevatorCapacityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elevatorCapacityTv.isEnabled()) {
                    showElevatorCapacitySelectList();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "disabled_field"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Capacity starts locked, and a model pick or a loaded elevator unlocks it.
        toggleEnabled(elevatorCapacityLabel, elevatorCapacityTv, "DISABLE");
        elevatorCapacityTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!elevatorCapacityTv.getText().toString().isEmpty()) {
                    elevatorCapacityTv.setError(null);
                }
            }
        });
        elevatorCapacitySelectIcon = findViewById(R.id.elevatorCapacitySelectIcon);

        elevatorHeightLabel = findViewById(R.id.elevatorHeightLabel);
        elevatorHeightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_height") + " (m)*");
        elevatorHeightTv = findViewById(R.id.elevatorHeightTv);
        elevatorHeightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elevatorHeightTv.isEnabled()) {
                    showElevatorHeightSelectList();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "disabled_field"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        elevatorHeightTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!elevatorHeightTv.getText().toString().isEmpty()) {
                    elevatorHeightTv.setError(null);
                }
            }
        });
        // Height starts locked until a capacity pick or a loaded elevator unlocks it.
        toggleEnabled(elevatorHeightLabel, elevatorHeightTv, "DISABLE");
        elevatorHeightLinearLayout = findViewById(R.id.elevatorHeightLinearLayout);
        elevatorHeightLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (elevatorHeightTv.isEnabled()) {
                    showElevatorHeightSelectList();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "disabled_field"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        elevatorRatedPowerLabel = findViewById(R.id.elevatorRatedPowerLabel);
        elevatorRatedPowerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_rated_power") + " (W)*");
        elevatorRatedPowerTv = findViewById(R.id.elevatorRatedPowerTv);
        elevatorRatedPowerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elevatorRatedPowerTv.isEnabled()) {
                    showElevatorRatedPowerSelectList();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "disabled_field"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        elevatorRatedPowerTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!elevatorRatedPowerTv.getText().toString().isEmpty()) {
                    elevatorRatedPowerTv.setError(null);
                }
            }
        });
        // Rated power starts locked until a height pick or a loaded elevator unlocks it.
        toggleEnabled(elevatorRatedPowerLabel, elevatorRatedPowerTv, "DISABLE");
        elevatorRatedPowerLinearLayout = findViewById(R.id.elevatorRatedPowerLinearLayout);
        elevatorRatedPowerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (elevatorRatedPowerTv.isEnabled()) {
                    showElevatorRatedPowerSelectList();
                } else {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "disabled_field"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        elevatorRotationLabel = findViewById(R.id.elevatorRotationLabel);
        elevatorRotationLabel.setText(TranslationManager.getTranslation(mContext, "elv_rotation_sensor"));
        elevatorRotationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showelevatorRotationSelectList();
            }
        });

        elevatorRotationSwitchLabel = findViewById(R.id.elevatorRotationSwitchLabel);
        // This text shows until the switch changes. setChecked in getElevator fires the listener
        // only when the loaded value differs from the current state, so a loaded false keeps this
        // label.
        elevatorRotationSwitchLabel.setText(TranslationManager.getTranslation(mContext, "remotehandling_off"));

        rotationSwitch = findViewById(R.id.rotationSwitch);
        // Only the label follows the switch here. The switch state itself is read at save time as
        // UnloadingElevator.
        rotationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    elevatorRotationSwitchLabel.setText(TranslationManager.getTranslation(mContext, "answer_yes"));
                } else {
                    elevatorRotationSwitchLabel.setText(TranslationManager.getTranslation(mContext, "answer_no"));
                }
            }
        });

        GBLabel.setVisibility(View.VISIBLE);
        GBSwitch.setVisibility(View.VISIBLE);
        elevatorRotationLabel.setVisibility(View.VISIBLE);

        elevatorFormProgress = findViewById(R.id.elevatorFormProgress);

        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setText(TranslationManager.getTranslation(mContext, "action_delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Edit mode loads the stored details, names the elevator in the title and offers delete.
        // Create mode leaves the form empty and hides delete.
        if (selectedEquipmentId != null) {
            getElevator();
            setTitle(TranslationManager.getTranslation(mContext, "update_storage_update") + " " + selectedEquipmentName);
            deleteButton.setVisibility(View.VISIBLE);
        } else {  // new elevator
            setTitle(TranslationManager.getTranslation(mContext, "register_add_elevator"));
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any action other than "DISABLE" enables the field. The label colour shows the lock:
     * colorPrimary while disabled, colorBlack once enabled.
     */
    private void toggleEnabled(TextView label, TextView field, String action) {
        if (action.equals("DISABLE")) {
            field.setEnabled(false);
            label.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            field.setEnabled(true);
            label.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * Asks before deleting, with the equipment name put in place of "###" in the translated
     * question. Only the positive button changes any state.
     */
    private void showDeleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(TranslationManager.getTranslation(mContext, "action_delete"));

        alertDialog.setCancelable(true);
        alertDialog.setMessage(TranslationManager.getTranslation(mContext, "delete_bin_question").replace("###", selectedEquipmentName));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.e(TAG, "CANCEL DIALOG");
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "answer_yes").toUpperCase(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The flag must be set before save, because getElevatorSelectionsELV
                        // writes it into the body and the success branch checks it. validateForm
                        // is not run on this path.
                        doDelete = true;

                        save();
                    }
                });
        alertDialog.show();
    }

    /**
     * Fetches the elevator from plant/getoverviewdetails/<id>/equipment, parses it with
     * EquipmentDetail.fillDetails and copies it into the form. It also unlocks capacity, height
     * and rated power, since their values are now known. Without a network it only shows a toast
     * and leaves the form empty.
     */
    private void getElevator()  {
        if (HelperClass.isNetworkAvailable(mContext)) {
            elevatorFormProgress.setVisibility(View.VISIBLE);

            @SuppressLint("StaticFieldLeak") RequestTask elevatorDetailsTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        // A null result is reported as no internet. elevatorDetail then keeps its
                        // old value, null on a first load, and the runnable below returns early.
                        if (result != null) {
                            elevatorDetail = EquipmentDetail.fillDetails(result, mContext);
                        } else {
                            Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // nothing to show when the details could not be loaded
                                if (elevatorDetail == null) {
                                    return;
                                }

                                // An EGW channel above zero counts as connected and checks the
                                // switch. When not connected, the switch is enabled only if the
                                // detail lists at least one available channel. A connected
                                // elevator leaves the switch's enabled state as it was.
                                boolean isGBConnected = elevatorDetail.getEGWChannel() > 0;
                                GBSwitch.setChecked(isGBConnected);
                                if (!isGBConnected) {
                                    boolean hasChannels = elevatorDetail.getAvailableChannels() != null && elevatorDetail.getAvailableChannels().size() > 0;
                                    GBSwitch.setEnabled(hasChannels);
                                }

                                elevatorNameTv.setText(elevatorDetail.getName());
                                elevatorModelTv.setText(elevatorDetail.getModel());

                                // Zero or negative capacity leaves the field empty, so
                                // validateForm demands a real pick instead of saving 0.
                                String capacity = "";
                                if (elevatorDetail.getCapacity() > 0)
                                    capacity += elevatorDetail.getCapacity();
                                elevatorCapacityTv.setText(capacity);
                                toggleEnabled(elevatorCapacityLabel, elevatorCapacityTv, "ENABLE");

                                // DecimalFormat follows the device locale, so a height of 12.5 in
                                // a decimal-comma locale formats as "12,50". The replace turns it
                                // into "12.50", which Double.parseDouble in
                                // getElevatorSelectionsELV reads back as 12.5.
                                DecimalFormat df = new DecimalFormat("0.00");

                                String height = "";
                                if (elevatorDetail.getHeight() > 0)
                                    height += df.format(elevatorDetail.getHeight()).replace(",", ".");
                                elevatorHeightTv.setText(height);
                                toggleEnabled(elevatorHeightLabel, elevatorHeightTv, "ENABLE");
                                elevatorValueSetsParams = elevatorModelTv.getText().toString().replace("/", "|") + "/" + capacity + "/" + height + "/";

                                String ratedPower = "";
                                if (elevatorDetail.getRatedPower() > 0)
                                    ratedPower += df.format(elevatorDetail.getRatedPower()).replace(",", ".");
                                elevatorRatedPowerTv.setText(ratedPower);
                                toggleEnabled(elevatorRatedPowerLabel, elevatorRatedPowerTv, "ENABLE");

                                // The rotation switch mirrors the unloading flag, and it is
                                // written back as UnloadingElevator on save.
                                rotationSwitch.setChecked(elevatorDetail.isUnloadingElevator());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs after the try, so the spinner is hidden even when parsing throws.
                    elevatorFormProgress.setVisibility(View.GONE);
                }
            };

            elevatorDetailsTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            elevatorDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getoverviewdetails/" + selectedEquipmentId + "/equipment");
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Posts the form as JSON to saveequipment for create, update and delete alike. On success it
     * flags the change for FacilityFragment, and a deletion for FacilityDetailActivity, then
     * finishes. On failure it logs the response and picks the error dialog by whether the elevator
     * is new.
     */
    private void save() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            elevatorFormProgress.setVisibility(View.VISIBLE);

            @SuppressLint("StaticFieldLeak") RequestTask saveElevatorTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Success is judged by the response text alone: any result containing
                        // "fail" counts as a failure.
                        if (result != null && !result.contains("fail")) {
                            FacilityFragment.setHasChanges(true);
                            if (doDelete) FacilityDetailActivity.setDeleted(true);

                            finish();
                        } else {
                            Log.e(TAG, "NEW ELEVATOR FAILED: " + result);
                            if (selectedEquipmentId == null) {
                                HelperClass.showSimpleOkDialog("error_new_elevator", mContext);
                            } else {
                                HelperClass.showSimpleOkDialog("register_failed", mContext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    elevatorFormProgress.setVisibility(View.GONE);
                }
            };

            saveElevatorTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The body is built at the moment of sending, so it reflects the fields, the switches
            // and doDelete as they are right now.
            saveElevatorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "saveequipment", getElevatorSelectionsELV());
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    private String getElevatorSelections() {
        double height = 0;
        if(!elevatorHeightTv.getText().toString().trim().isEmpty()) {
            height = Double.parseDouble(elevatorHeightTv.getText().toString().trim());
        }

        double ratedPower = 0;
        if(!elevatorRatedPowerTv.getText().toString().trim().isEmpty()) {
            ratedPower = Double.parseDouble(elevatorRatedPowerTv.getText().toString().trim());
        }

        String jsonString = "{\n" +
                "    \"Id\": " + (selectedEquipmentId != null ? "\"" + selectedEquipmentId + "\"" : null) + ",\n" +
                "    \"Name\": \"" + elevatorNameTv.getText().toString() + "\",\n" +
                "    \"NameEN\": \"" + elevatorNameTv.getText().toString() + "\",\n" +
                "    \"Type\": \"Elevator\",\n" +
                "    \"Subtype\": \"\",\n" +
                "    \"Model\": \"" + elevatorModelTv.getText().toString() + "\",\n" +
                "    \"Ctrlsysname\": \"" + elevatorNameTv.getText().toString() + "\",\n" +
                "    \"Queueslotid\": null,\n" +
                "    \"Reseller\": \"\", \n" +
                "    \"OrderNumber\": \"\",\n" +
                "    \"SupplierOrderNumber\": \"\",\n" +
                "    \"InOperSinceDate\": null ,\n" +
                "    \"ProductDataRef\": \"\",\n" +
                "    \"Details\": {\n" +
                "        \"MotorModel\": \"\",\n" +
                "        \"RatedCurrent\": null,\n" +
                "        \"RatedPower\": " + ratedPower + ",\n" +
                "        \"Height\": " + height + ",\n" +
                "        \"Capacity\": \"" + elevatorCapacityTv.getText().toString() + "\",\n" +
                "    },\n" +
                "    \"PlantRef\": \"" + facilityId + "\",\n" +
                "    \"StateMachineID\": null,\n" +
                "    \"Deleted\" : " + doDelete + "\n" +
                "}";

        return jsonString;
    }

    /**
     * Builds the saveequipment body by string concatenation. An empty height or rated power
     * becomes 0 and prints as 0.0, and "12.50" goes out as 12.5 because the parsed double is
     * concatenated. JSONObject.quote escapes the name and adds its own surrounding quotes, so
     * Name, NameEN and Ctrlsysname have no literal quotes around them.
     */
    private String getElevatorSelectionsELV() {
        double height = 0;
        if(!elevatorHeightTv.getText().toString().trim().isEmpty()) {
            height = Double.parseDouble(elevatorHeightTv.getText().toString().trim());
        }

        double ratedPower = 0;
        if(!elevatorRatedPowerTv.getText().toString().trim().isEmpty()) {
            ratedPower = Double.parseDouble(elevatorRatedPowerTv.getText().toString().trim());
        }

        // The switch only says whether GB is wanted: checked sends channel 1 and unchecked sends
        // 0, whatever channel number the loaded detail had.
        int egwChannel = GBSwitch.isChecked() ? 1 : 0;

        // Concatenating a null String yields the text null. A new elevator therefore sends "Id":
        // null unquoted, while an existing one sends its id as a quoted string.
        String id = selectedEquipmentId != null ? "\"" + selectedEquipmentId + "\"" : null;

        String jsonString = "{\n" +
                "    \"Id\": " + id + ",\n" +
                "    \"Name\": " + JSONObject.quote(elevatorNameTv.getText().toString()) + ",\n" +
                "    \"NameEN\": " + JSONObject.quote(elevatorNameTv.getText().toString()) + ",\n" +
                "    \"Type\": \"Elevator\",\n" +
                "    \"Subtype\": \"\",\n" +
                "    \"Model\": \"" + elevatorModelTv.getText().toString() + "\",\n" +
                "    \"Ctrlsysname\": " + JSONObject.quote(elevatorNameTv.getText().toString()) + ",\n" +
                "    \"Queueslotid\": null,\n" +
                "    \"Reseller\": \"\", \n" +
                "    \"OrderNumber\": \"\",\n" +
                "    \"SupplierOrderNumber\": \"\",\n" +
                "    \"InOperSinceDate\": null ,\n" +
                "    \"ProductDataRef\": \"\",\n" +
                "    \"Details\": {\n" +
                "        \"MotorModel\": \"\",\n" +
                "        \"RatedCurrent\": null,\n" +
                "        \"RatedPower\": " + ratedPower + ",\n" +
                "        \"Height\": " + height + ",\n" +
                "        \"Capacity\": \"" + elevatorCapacityTv.getText().toString() + "\",\n";
        
        // With loaded details, the StartMethod, Drive and AvailableChannels read from the server
        // are sent back unchanged. A new elevator has none of them and gets the shorter tail
        // below. Both tails close Details and the outer object and add PlantRef, StateMachineID
        // and Deleted.
        if (elevatorDetail != null) {
            jsonString +=
                    "        \"StartMethod\": \"" + elevatorDetail.getStartMethod() + "\",\n" +
                            "        \"Drive\": \"" + elevatorDetail.getDrive() + "\",\n" +
                            "        \"IntakeElevator\": true,\n" +
                            "        \"UnloadingElevator\": " + rotationSwitch.isChecked() + ",\n" +
                            "        \"InternalElevator\": false,\n" +
                            "        \"AvailableChannels\":" + elevatorDetail.getAvailableChannels() + ",\n" +
                            "        \"EGWChannel\": " + egwChannel + ",\n" +
                            "    },\n" +
                            "    \"PlantRef\": \"" + facilityId + "\",\n" +
                            "    \"StateMachineID\": null,\n" +
                            "    \"Deleted\" : " + doDelete + "\n" +
                            "}";
        } else {
            // Same tail without the detail-derived fields. In both tails IntakeElevator is always
            // true and InternalElevator always false, and only UnloadingElevator follows the
            // rotation switch.
            jsonString += 
                    "        \"IntakeElevator\": true,\n" +
                            "        \"UnloadingElevator\": " + rotationSwitch.isChecked() + ",\n" +
                            "        \"InternalElevator\": false,\n" +
                            "        \"EGWChannel\": " + egwChannel + ",\n" +
                            "    },\n" +
                            "    \"PlantRef\": \"" + facilityId + "\",\n" +
                            "    \"StateMachineID\": null,\n" +
                            "    \"Deleted\" : " + doDelete + "\n" +
                            "}";
        }
        
        return jsonString;
    }

    /**
     * Applies whatever SelectItemActivity left in its static holders, top-down: model, capacity,
     * height, then rated power. Each of the first three levels acts only when the stored pick
     * differs from the text shown. So coming back without a new pick, or with the same value, does
     * not wipe the levels below.
     */
    @Override
    protected void onResume() {
        super.onResume();

        selectedElevatorModelObj = SelectItemActivity.getSelectedElevatorModel();
        // Example: a new model clears capacity, height and rated power, both here and in
        // SelectItemActivity's holders. It unlocks capacity and locks height and power. Because
        // the capacity holder is now null, the capacity block below is skipped on this same pass.
        if (selectedElevatorModelObj != null && !selectedElevatorModelObj.getName().equals(elevatorModelTv.getText().toString())) {
            Log.e(TAG, selectedElevatorModelObj.getName());
            elevatorModelTv.setText(selectedElevatorModelObj.getName());

            // The chain restarts at the model alone, for example "A|B" with no trailing slash.
            elevatorValueSetsParams = selectedElevatorModelObj != null ? selectedElevatorModelObj.getName().replace("/", "|") : null;

            toggleEnabled(elevatorCapacityLabel, elevatorCapacityTv, "ENABLE");
            selectedElevatorCapacityObj = null;
            SelectItemActivity.setSelectedElevatorCapacity(null);
            elevatorCapacityTv.setText("");

            selectedElevatorHeightObj = null;
            SelectItemActivity.setSelectedElevatorHeight(null);
            elevatorHeightTv.setText("");
            toggleEnabled(elevatorHeightLabel, elevatorHeightTv, "DISABLE");

            selectedElevatorRatedPowerObj = null;
            SelectItemActivity.setSelectedElevatorRatedPower(null);
            elevatorRatedPowerTv.setText("");
            toggleEnabled(elevatorRatedPowerLabel, elevatorRatedPowerTv, "DISABLE");
        } else {
            Log.e(TAG, "No model item found!");
        }

        selectedElevatorCapacityObj = SelectItemActivity.getSelectedElevatorCapacity();
        // A new capacity resets height and rated power, unlocks height and extends the chain to
        // model/capacity/. Rated power stays locked until a height is picked.
        if (selectedElevatorCapacityObj != null && !selectedElevatorCapacityObj.getName().equals(elevatorCapacityTv.getText().toString())) {
            Log.e(TAG, selectedElevatorCapacityObj.getName());
            elevatorCapacityTv.setText(selectedElevatorCapacityObj.getName());

            String param1 = elevatorModelTv.getText().toString().replace("/", "|");
            String param2 = selectedElevatorCapacityObj != null ? selectedElevatorCapacityObj.getName() : null;
            elevatorValueSetsParams = param1 + "/" + param2 + "/";

            toggleEnabled(elevatorHeightLabel, elevatorHeightTv, "ENABLE");
            selectedElevatorHeightObj = null;
            SelectItemActivity.setSelectedElevatorHeight(null);
            elevatorHeightTv.setText("");

            selectedElevatorRatedPowerObj = null;
            SelectItemActivity.setSelectedElevatorRatedPower(null);
            elevatorRatedPowerTv.setText("");
        } else {
            Log.e(TAG, "No capacity item found!");
        }

        selectedElevatorHeightObj = SelectItemActivity.getSelectedElevatorHeight();
        // A new height unlocks and clears rated power, and the chain becomes
        // model/capacity/height/, for example "A|B/50/12/".
        if (selectedElevatorHeightObj != null && !selectedElevatorHeightObj.getName().equals(elevatorHeightTv.getText().toString())) {
            Log.e(TAG, selectedElevatorHeightObj.getName());
            elevatorHeightTv.setText(selectedElevatorHeightObj.getName());

            String param1 = elevatorModelTv.getText().toString().replace("/", "|");
            String param2 = elevatorCapacityTv.getText().toString();
            String param3 = selectedElevatorHeightObj != null ? selectedElevatorHeightObj.getName() : null;
            elevatorValueSetsParams = param1 + "/" + param2 + "/" + param3 + "/";

            toggleEnabled(elevatorRatedPowerLabel, elevatorRatedPowerTv, "ENABLE");
            selectedElevatorRatedPowerObj = null;
            SelectItemActivity.setSelectedElevatorRatedPower(null);
            elevatorRatedPowerTv.setText("");
        } else {
            Log.e(TAG, "No height item found!");
        }

        // A picked usage sets the rotation switch, which is sent as UnloadingElevator; the pick is
        // taken once, so a later toggle of the switch stands.
        selectedelevatorRotationObj = SelectItemActivity.getSelectedElevatorUsage();
        if (selectedelevatorRotationObj != null) {
            rotationSwitch.setChecked(selectedelevatorRotationObj.getCode().equals("UnloadingElevator"));
            SelectItemActivity.setSelectedElevatorUsage(null);
        }

        // Rated power is the last level and resets nothing, so it is applied without comparing to
        // the shown text.
        selectedElevatorRatedPowerObj = SelectItemActivity.getSelectedElevatorRatedPower();
        if (selectedElevatorRatedPowerObj != null) {
            Log.e(TAG, selectedElevatorRatedPowerObj.getName());
            elevatorRatedPowerTv.setText(selectedElevatorRatedPowerObj.getName());
        } else {
            Log.e(TAG, "No rated power item found!");
        }
    }

    private void getElevatorValuesets() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            @SuppressLint("StaticFieldLeak") RequestTask elevatorValueSetsTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    Log.e(TAG, "ELV SETS: " + result);
                    try {
                        JSONArray rootData = new JSONArray(result);

                        for (int i = 0; i < rootData.length(); i++) {
                            JSONObject mainObj = rootData.getJSONObject(i);

                            String valueSetName = HelperClass.setNullableString(mainObj, "name");
                            if (valueSetName != null && valueSetName.equals("model")) {
                                JSONArray model = mainObj.getJSONArray("valueset");
                                if (model.length() == 1) {
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setName(model.getString(0));
                                    selectItem.setCode(model.getString(0));
                                    selectedElevatorModelObj = selectItem;

                                    elevatorModelTv.setText(selectedElevatorModelObj.getName());
                                    toggleEnabled(elevatorModelLabel, elevatorModelTv, "ENABLE");

                                    elevatorValueSetsParams = selectedElevatorModelObj != null ? selectedElevatorModelObj.getName().replace("/", "|") : null;
                                } else {
                                    elevatorModelTv.setText("");
                                }
                            } else if (valueSetName != null && valueSetName.equals("capacity")) {
                                JSONArray capacity = mainObj.getJSONArray("valueset");
                                if (capacity.length() == 1) {
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setName(capacity.getString(0));
                                    selectItem.setCode(capacity.getString(0));
                                    selectedElevatorCapacityObj = selectItem;

                                    elevatorCapacityTv.setText(selectedElevatorCapacityObj.getName());
                                    toggleEnabled(elevatorCapacityLabel, elevatorCapacityTv, "ENABLE");

                                    elevatorValueSetsParams = selectedElevatorModelObj.getName().replace("/", "|") + "/"
                                            + selectedElevatorCapacityObj.getName() + "/";
                                } else {
                                    elevatorCapacityTv.setText("");
                                }
                            } else if (valueSetName != null && valueSetName.equals("height")) {
                                JSONArray height = mainObj.getJSONArray("valueset");
                                if (height.length() == 1) {
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setName(height.getString(0));
                                    selectItem.setCode(height.getString(0));
                                    selectedElevatorHeightObj = selectItem;

                                    elevatorHeightTv.setText(selectedElevatorHeightObj.getName());
                                    toggleEnabled(elevatorHeightLabel, elevatorHeightTv, "ENABLE");

                                    elevatorValueSetsParams = selectedElevatorModelObj.getName().replace("/", "|") + "/"
                                            + selectedElevatorCapacityObj.getName() + "/"
                                            + selectedElevatorHeightObj.getName() + "/";
                                } else {
                                    elevatorHeightTv.setText("");
                                }
                            } else if (valueSetName != null && valueSetName.equals("power")) {
                                JSONArray power = mainObj.getJSONArray("valueset");
                                if (power.length() == 1) {
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setName(power.getString(0));
                                    selectItem.setCode(power.getString(0));
                                    selectedElevatorRatedPowerObj = selectItem;

                                    elevatorRatedPowerTv.setText(selectedElevatorRatedPowerObj.getName());
                                    toggleEnabled(elevatorRatedPowerLabel, elevatorRatedPowerTv, "ENABLE");
                                } else {
                                    elevatorRatedPowerTv.setText("");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            elevatorValueSetsTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            Log.e(TAG, "ELV ACT: " + elevatorValueSetsParams);
            elevatorValueSetsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "elevatorvaluesets/" + elevatorValueSetsParams);
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Each select list opens SelectItemActivity with a type key and the current chain. The pick
     * comes back through SelectItemActivity's static holder, not an activity result, and onResume
     * applies it when this form is shown again.
     */
    private void showElevatorRatedPowerSelectList() {
        clearAllFocus();

        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "ELEVATOR_RATED_POWER");
        intent.putExtra(ARG_SELECTION_PARAMS, elevatorValueSetsParams);
        startActivity(intent);
    }

    /**
     * By the time height is unlocked through a capacity pick, the chain holds model/capacity/, so
     * the height list gets both earlier levels.
     */
    private void showElevatorHeightSelectList() {
        clearAllFocus();

        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "ELEVATOR_HEIGHT");
        intent.putExtra(ARG_SELECTION_PARAMS, elevatorValueSetsParams);
        startActivity(intent);
    }

    /**
     * The model list gets the chain as it stands, even when it already names a model. A new model
     * pick restarts the chain in onResume.
     */
    private void showElevatorModelSelectList() {
        clearAllFocus();

        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "ELEVATOR_MODEL");
        intent.putExtra(ARG_SELECTION_PARAMS, elevatorValueSetsParams);
        startActivity(intent);
    }

    /**
     * After a model pick the chain holds just the model name, which is what the capacity list
     * receives here.
     */
    private void showElevatorCapacitySelectList() {
        clearAllFocus();

        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "ELEVATOR_CAPACITY");
        intent.putExtra(ARG_SELECTION_PARAMS, elevatorValueSetsParams);
        startActivity(intent);
    }

    private void showelevatorRotationSelectList() {
        clearAllFocus();

        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "ELEVATOR_USAGE");
        intent.putExtra(ARG_SELECTION_PARAMS, elevatorValueSetsParams);
        startActivity(intent);
    }

    /**
     * Checks all five required fields without stopping at the first failure, so every empty field
     * shows its error at once. The text watchers remove each error as soon as that field gets a
     * value. The two switches are not checked.
     */
    private boolean validateForm() {
        boolean valid = true;

        // Name validation
        if (TextUtils.isEmpty(elevatorNameTv.getText())) {
            elevatorNameTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }

        if (TextUtils.isEmpty(elevatorModelTv.getText())) {
            elevatorModelTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }

        if (TextUtils.isEmpty(elevatorCapacityTv.getText())) {
            elevatorCapacityTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }

        if (TextUtils.isEmpty(elevatorHeightTv.getText())) {
            elevatorHeightTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }

        if (TextUtils.isEmpty(elevatorRatedPowerTv.getText())) {
            elevatorRatedPowerTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            valid = false;
        }

        return valid;
    }

    /**
     * Uses the storage detail menu, whose save item onPrepareOptionsMenu relabels.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, adding items to the action bar.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Grab menu items
        MenuItem saveAction = menu.findItem(R.id.storage_action_save);
        // The title comes from TranslationManager, like every other label in this form.
        saveAction.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Save clears focus first so the keyboard is hidden, and calls save only when
            // validation passes. Delete reaches save from its dialog without this check.
            case R.id.storage_action_save:
                clearAllFocus();
                doDelete = false;
                if (validateForm()) {
                    save();
                }
                return true;
            // The toolbar up arrow acts like the back button and closes the form without saving.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the keyboard through the name field's window and drops focus from the text fields. It
     * runs on start, before every select list opens, before saving, and when the name field loses
     * focus.
     */
    private void clearAllFocus() {
        HelperClass.hideKeyboardFragment(mContext, elevatorNameTv);
        elevatorNameTv.clearFocus();
        elevatorCapacityTv.clearFocus();
        elevatorHeightTv.clearFocus();
        elevatorRatedPowerTv.clearFocus();
    }
}
