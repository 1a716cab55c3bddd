/*
 * Provides a form screen for creating, editing or deleting a storage bin, backed by a remote
 * service called through RequestTask. When an equipment id arrives in the launch extras, getBin
 * fetches the existing record and fills the fields; otherwise the form starts empty with today's
 * date. The bin type comes from SelectItemActivity through a static field that onResume reads back
 * after that screen closes. Saving and deleting both go through save, which posts the JSON built
 * by getBinSelections, with the doDelete flag deciding the Deleted value; on success it sets
 * static change flags on other screens and finishes.
 */
package se.belreren.graincloud;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.math.BigDecimal;

import se.belreren.graincloud.model.EquipmentDetail;
import se.belreren.graincloud.model.SelectItem;
import se.belreren.graincloud.service.RequestTask;

public class BinFormActivity extends AppCompatActivity {

    private static final String TAG = FacilityFormActivity.class.getSimpleName();

    /**
     * Intent and argument keys: the first two are read from this screen's launch extras, the
     * selection type is sent to SelectItemActivity, and the dialog title goes into the date
     * picker's arguments.
     */
    private static final String ARG_SELECTED_EQUIPMENT = "selected_equipment";
    private static final String ARG_SELECTED_EQUIPMENT_NAME = "selected_equipment_name";
    private static final String ARG_SELECTION_TYPE = "selection_type";
    private static final String ARG_DIALOG_TITLE = "dialog_title";

    private ProgressBar binFormProgress;
    private ScrollView binFormScroll;

    /**
     * Stays null for a new bin; a non-null id switches onCreate to edit mode, is sent as Id in the
     * payload and decides which error message a failed save shows.
     */
    private String selectedEquipmentId = null;
    /**
     * Used in the edit-mode title and substituted into the delete confirmation message.
     */
    private String selectedEquipmentName = "";

    TextView binNameLabel;
    AutoCompleteTextView binNameTv;

    TextView binTypeLabel;
    LinearLayout binTypeLinearLayout;
    ImageView binTypeSelectIcon;
    TextView binTypeTv;

    TextView binOpDateLabel;
    TextView binOpDateTv;

    TextView binResellerLabel;
    AutoCompleteTextView binResellerTv;

    TextView binManufacturerLabel;
    AutoCompleteTextView binManufacturerTv;

    TextView binHeightLabel;
    AutoCompleteTextView binHeightTv;

    TextView binVolumerLabel;
    AutoCompleteTextView binVolumeTv;

    Button deleteButton;

    /**
     * Chosen bin type, set either from the fetched record in getBin or from SelectItemActivity in
     * onResume; getBinSelections reads its code as Subtype.
     */
    private SelectItem selectedBinTypeObj;
    /**
     * Record loaded by getBin; stays null for a new bin or when the fetch returns null.
     */
    private EquipmentDetail binDetail;
    /**
     * Set to true only by the delete dialog's confirm button; written into the payload as Deleted
     * and reset to false whenever a save fails or no network is found, so a later ordinary save
     * does not delete the bin.
     */
    private boolean doDelete = false;

    private Context mContext;

    public SessionManager manager;

    /**
     * Read once from stored preferences in onCreate; the credentials go into the auth header of
     * each request and facilityId becomes PlantRef in the payload.
     */
    private String username;
    private String password;
    private String facilityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bin_form);

        mContext = this;
        manager = new SessionManager();
        // Clears a type left in the shared static field by an earlier visit to the select screen,
        // so onResume does not prefill this form with it.
        SelectItemActivity.selectedBinType = null;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without extras both equipment fields keep their defaults and the form opens in add mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedEquipmentId = extras.getString(ARG_SELECTED_EQUIPMENT);
            selectedEquipmentName = extras.getString(ARG_SELECTED_EQUIPMENT_NAME);
        }

        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        binNameLabel = findViewById(R.id.binNameLabel);
        binNameLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_name") + "*");
        binNameTv = findViewById(R.id.binNameTv);
        binNameTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus on the name field hides the keyboard and clears focus from the
                // other fields as well.
                if(!hasFocus) {
                    clearAllFocus();
                    Log.e(TAG, "Bin name lost focus");
                }
            }
        });
        // Tapping a label focuses its field and opens the keyboard; the same pattern repeats for
        // the other text fields below.
        binNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binNameTv.setFocusableInTouchMode(true);
                binNameTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });

        binTypeLabel = findViewById(R.id.binTypeLabel);
        binTypeLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_type") + "*");
        binTypeTv = findViewById(R.id.binTypeTv);
        // The type text and the row around it both open the selection screen instead of accepting
        // typed input.
        binTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBinTypeSelectList();
            }
        });
        binTypeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The type text is only set in code, by onResume or getBin, so this removes the
                // required-field error left by validateForm as soon as a type is shown.
                if(!binTypeTv.getText().toString().isEmpty()) {
                    binTypeTv.setError(null);
                }
            }
        });
        binTypeSelectIcon = findViewById(R.id.binTypeSelectIcon);
        binTypeLinearLayout = findViewById(R.id.binTypeLinearLayout);
        binTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBinTypeSelectList();
            }
        });

        binOpDateLabel = findViewById(R.id.binOpDateLabel);
        binOpDateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_in_operation"));
        binOpDateTv = findViewById(R.id.date_value);
        binOpDateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binOpDateTv.setFocusableInTouchMode(true);
                binOpDateTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });
        // Opens a date picker titled through the ARG_DIALOG_TITLE argument rather than letting the
        // field be typed into directly.
        binOpDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment frag = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_date"));
                frag.setArguments(args);
                frag.show(getSupportFragmentManager(), "date picker");
            }
        });

        binResellerLabel = findViewById(R.id.binResellerLabel);
        binResellerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_DLR_order_number"));
        binResellerTv = findViewById(R.id.binResellerTv);
        binResellerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binResellerTv.setFocusableInTouchMode(true);
                binResellerTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });

        binManufacturerLabel = findViewById(R.id.binManufacturerLabel);
        binManufacturerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_Mfr_order_number"));
        binManufacturerTv = findViewById(R.id.binManufacturerTv);
        binManufacturerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binManufacturerTv.setFocusableInTouchMode(true);
                binManufacturerTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });

        binHeightLabel = findViewById(R.id.binHeightLabel);
        binHeightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_height") + " (m)");
        binHeightTv = findViewById(R.id.binHeightTv);
        binHeightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binHeightTv.setFocusableInTouchMode(true);
                binHeightTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });

        binVolumerLabel = findViewById(R.id.binVolumerLabel);
        binVolumerLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_volume") + " (m3)");
        binVolumeTv = findViewById(R.id.binVolumeTv);
        binVolumeTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE covers the keyboard's done key and IME_NULL a hardware enter;
                // both validate and save, and returning true consumes the event, while any other
                // action returns false so default handling runs.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (validateForm()) {
                        clearAllFocus();
                        if (validateForm()) {
                            save();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        binVolumerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binVolumeTv.setFocusableInTouchMode(true);
                binVolumeTv.requestFocus();
                HelperClass.showKeyboard((BinFormActivity) mContext);
            }
        });

        binFormProgress = findViewById(R.id.binFormProgress);

        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setText(TranslationManager.getTranslation(mContext, "action_delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // Edit mode loads the record and offers deletion; add mode has nothing to delete, so the
        // button is removed from the layout.
        if(selectedEquipmentId != null) {
            getBin();
            setTitle(TranslationManager.getTranslation(mContext, "update_storage_update") + " " + selectedEquipmentName);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            // A new bin defaults its in-operation date to today in ISO form.
            binOpDateTv.setText(DateManager.getCurrentDateIso());
            setTitle(TranslationManager.getTranslation(mContext, "register_add_silo"));
            deleteButton.setVisibility(View.GONE);
        }

        // The form opens with no field focused and the keyboard hidden.
        clearAllFocus();

    }

    /**
     * Opens the selection screen with type BIN_TYPE; the picked item is not returned as an
     * activity result but read from SelectItemActivity's static field in onResume when this screen
     * comes back.
     */
    private void showBinTypeSelectList() {
        clearAllFocus();
        Intent intent = new Intent(mContext, SelectItemActivity.class);
        intent.putExtra(ARG_SELECTION_TYPE, "BIN_TYPE");
        startActivity(intent);
    }

    /**
     * Asks for confirmation first; the message template's ### marker is replaced by the bin name.
     * Confirming sets doDelete and calls save directly, without validateForm, so the whole current
     * form is sent with Deleted true.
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
                        doDelete = true;
                        save();
                    }
                });
        alertDialog.show();
    }


    /**
     * Fetches the selected record and fills the form; offline, only a toast is shown and the
     * fields stay empty.
     */
    private void getBin() {

        if(HelperClass.isNetworkAvailable(mContext)) {

            binFormProgress.setVisibility(View.VISIBLE);

            RequestTask request = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        if (result != null) {
                            binDetail = EquipmentDetail.fillDetails(result, mContext);
                        } else {
                            Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                        }

                        if (binDetail != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Rebuilds the type selection from the record's subtype code,
                                    // using the code itself as the translation key for the shown
                                    // name.
                                    selectedBinTypeObj = new SelectItem();
                                    selectedBinTypeObj.setCode(binDetail.getSubtypeCode());
                                    selectedBinTypeObj.setName(TranslationManager.getTranslation(mContext, binDetail.getSubtypeCode()));

                                    binNameTv.setText(binDetail.getName());
                                    binTypeTv.setText(selectedBinTypeObj.getName());

                                    // Shows the stored date unless it is null or "-"; in those two
                                    // cases the field falls back to today's date, while an empty
                                    // string is passed through getFormFieldFriendlyValue.
                                    if (binDetail.getInOperationStr() != null && (binDetail.getInOperationStr().isEmpty() || !binDetail.getInOperationStr().equals("-"))) {
                                        binOpDateTv.setText(HelperClass.getFormFieldFriendlyValue(binDetail.getInOperationStr()));
                                    } else {
                                        binOpDateTv.setText(DateManager.getCurrentDateIso());
                                    }

                                    binResellerTv.setText(HelperClass.getFormFieldFriendlyValue(binDetail.getOrdernumber()));
                                    binManufacturerTv.setText(HelperClass.getFormFieldFriendlyValue(binDetail.getManufactorerOrderNumber()));
                                    // Positive heights are shown without trailing zeros or
                                    // exponent: 12.50 gives "12.5", and 10.0 gives "10" through
                                    // 1E+1 and toPlainString; zero or negative values leave the
                                    // field empty. Volume on the next line follows the same rule.
                                    binHeightTv.setText(binDetail.getHeight() > 0.0 ? BigDecimal.valueOf(binDetail.getHeight()).stripTrailingZeros().toPlainString() : "");
                                    binVolumeTv.setText(binDetail.getVolume() > 0.0 ? BigDecimal.valueOf(binDetail.getVolume()).stripTrailingZeros().toPlainString() : "");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or filling shows the no-internet toast; the
                        // progress bar is hidden afterwards in both the normal and the failing
                        // path.
                        e.printStackTrace();
                        HelperClass.showNoInternetToast(mContext);
                    }
                    binFormProgress.setVisibility(View.GONE);
                }
            };
            request.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The endpoint path carries the equipment id; the task runs on the shared thread pool
            // executor so it does not wait behind other serial tasks.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"plant/getoverviewdetails/" + selectedEquipmentId + "/equipment"});

        } else {
            HelperClass.showNoInternetToast(mContext);
        }

    }

    // Escapes a value for use inside a JSON string literal (without the surrounding quotes)
    private static String escapeJson(String value) {
        String quoted = JSONObject.quote(value);
        // JSONObject.quote wraps the value in quotes and escapes it, so for the input a"b it
        // returns "a\"b" and dropping the first and last characters leaves a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the save payload by string concatenation from the current fields; free-text fields
     * pass through escapeJson so quotes or backslashes typed into them keep the JSON well formed.
     */
    private String getBinSelections() {

        // An empty height or volume field becomes 0; any other text is parsed as a double.
        double binHeight = !binHeightTv.getText().toString().trim().isEmpty() ? Double.parseDouble(binHeightTv.getText().toString().trim()) : 0;
        double binVolume = !binVolumeTv.getText().toString().trim().isEmpty() ? Double.parseDouble(binVolumeTv.getText().toString().trim()) : 0;

        // With no selected id the concatenation inserts the word null unquoted, giving a JSON null
        // Id for a new bin. The name fills Name, NameEN and Ctrlsysname alike, and height and
        // volume are written as bare numbers in plain notation, for example 10.0 as 10.
        String jsonToSend = "{\n" +
                "  \"Id\": " + (selectedEquipmentId != null ? "\"" + selectedEquipmentId + "\"" : null) + ",\n" +
                "  \"Name\": \"" + escapeJson(binNameTv.getText().toString()) + "\",\n" +
                "  \"NameEN\": \"" + escapeJson(binNameTv.getText().toString()) + "\",\n" +
                "  \"Type\": \"Storage\",\n" +
                "  \"Subtype\": \"" + selectedBinTypeObj.getCode() + "\",\n" +
                "  \"Ctrlsysname\": \"" + escapeJson(binNameTv.getText().toString()) + "\",\n" +
                "  \"Queueslotid\": null,\n" +
                "  \"Reseller\": \"\", \n" +
                "  \"OrderNumber\": \"" + escapeJson(binResellerTv.getText().toString()) + "\",\n" +
                "  \"SupplierOrderNumber\": \"" + escapeJson(binManufacturerTv.getText().toString()) + "\",\n" +
                "  \"InOperSinceDate\": \"" + escapeJson(binOpDateTv.getText().toString()) + "\",\n" +
                "  \"ProductDataRef\": \"\",\n" +
                "  \"Details\": {\n" +
                "    \"Height\":" + BigDecimal.valueOf(binHeight).stripTrailingZeros().toPlainString() + ",\n" +
                "    \"Volume\": " + BigDecimal.valueOf(binVolume).stripTrailingZeros().toPlainString() + "\n" +
                "  },\n" +
                "  \"PlantRef\": \"" + facilityId + "\",\n" +
                "  \"StateMachineID\": null,\n" +
                "  \"Deleted\" : " + doDelete + "\n" +
                "}";

        return jsonToSend;
    }

    /**
     * Sends the payload to the saveequipment endpoint. The progress bar is shown before the
     * network check, so the offline branch has to hide it again.
     */
    private void save() {

        binFormProgress.setVisibility(View.VISIBLE);

        if(HelperClass.isNetworkAvailable(mContext)) {

            RequestTask request = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.e(TAG, "POST NEW BIN RES:" + result);
                        // Success is judged only by a non-null result that does not contain the
                        // text "fail"; it marks the facility list as changed, flags the detail
                        // screen as deleted when this was a delete, and closes the form.
                        if(result != null && !result.contains("fail")) {
                            FacilityFragment.setHasChanges(true);
                            if(doDelete) {
                                FacilityDetailActivity.setDeleted(true);
                            }
                            finish();
                        } else {
                            Log.e(TAG, "NEW BIN FAILED: " + result);
                            // Resetting here keeps a failed delete from turning the next normal
                            // save into a delete.
                            doDelete = false;
                            // A new bin and an update show different error messages.
                            if(selectedEquipmentId == null) {
                                HelperClass.showSimpleOkDialog("error_new_bin", mContext);
                            } else {
                                HelperClass.showSimpleOkDialog("register_failed", mContext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    binFormProgress.setVisibility(View.GONE);
                }
            };

            Log.e(TAG, getBinSelections());

            request.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The task gets two parameters, the endpoint name and the JSON body, which is built
            // here from the fields as they stand at this moment.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"saveequipment", getBinSelections()});

        } else {
            doDelete = false;
            binFormProgress.setVisibility(View.GONE);
            HelperClass.showNoInternetToast(mContext);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up a type chosen in SelectItemActivity; when none was chosen, a type loaded by
        // getBin or picked earlier is kept and shown again.
        if(SelectItemActivity.getSelectedBinType() != null) {
            selectedBinTypeObj = SelectItemActivity.getSelectedBinType();
        }

        if(selectedBinTypeObj != null) {
            Log.e(TAG, selectedBinTypeObj.getName());
            binTypeTv.setText(selectedBinTypeObj.getName());
        } else {
            Log.e(TAG, "No selected item found!");
        }

    }

    /**
     * Checks only that name and type are non-empty, marking each empty field with a required-field
     * error; both checks run even after the first fails, so both errors can show at once.
     */
    private boolean validateForm() {
        boolean isValid = true;

        if(TextUtils.isEmpty(binNameTv.getText())) {
            binNameTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValid = false;
        }

        if(TextUtils.isEmpty(binTypeTv.getText())) {
            binTypeTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValid = false;
        }

        return isValid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item's title is translated each time the menu is prepared rather than taken
        // from the menu resource.
        MenuItem item = menu.findItem(R.id.storage_action_save);
        item.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Focus is cleared before validating so the keyboard closes, and the request is sent
            // only when validateForm passes.
            case R.id.storage_action_save:
                clearAllFocus();
                if(validateForm()) {
                    save();
                }

                return true;

            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void clearAllFocus() {
        // Hides the keyboard through the name field's window, then clears focus from the listed
        // fields; called at the end of onCreate, before opening the type selection and before
        // saving.
        HelperClass.hideKeyboardFragment(mContext, binNameTv);
        binNameTv.clearFocus();
        binTypeTv.clearFocus();
        binOpDateTv.clearFocus();
        binResellerTv.clearFocus();
        binHeightTv.clearFocus();
        binVolumeTv.clearFocus();
    }

}
