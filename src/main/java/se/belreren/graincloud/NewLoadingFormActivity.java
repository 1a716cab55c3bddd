/*
 * Shows a manual form for creating or editing one grain record (loading "IN", unloading "OUT", or
 * other), fills it from the server when an id is passed, and posts it back as hand-built JSON.
 * onCreate reads the intent extras and stored credentials, setupControls wires the widgets and
 * places a crop fragment, setTitles labels the screen, and refresh fetches and fills the form when
 * editing. Crop, field and water content are not held here: they are read at save time from static
 * state on CropInfoInputFragment or CropSimpleInputFragment. save refuses while those fragments
 * are mid-edit, builds the body with getSelections and posts it; delete reuses save with the
 * Deleted flag set.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.joda.time.DateTime;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.model.IntakeDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * Implements both crop fragments' listener interfaces so either fragment can be placed in
 * fragmentCropContainer; the callback only logs, because selections are pulled from the fragments'
 * static getters when saving.
 */
public class NewLoadingFormActivity extends AppCompatActivity implements CropInfoInputFragment.OnFragmentInteractionListener, CropSimpleInputFragment.OnFragmentInteractionListener {
    public static final String TAG = NewLoadingFormActivity.class.getSimpleName();
    /**
     * Intent extra key for the record id; when the extra is absent, id stays null and the screen
     * runs in create mode.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    /**
     * Intent extra key whose value is compared against "IN" and "OUT"; any other value, including
     * a missing one, takes the "other" branches throughout.
     */
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";
    /**
     * Argument key shared with DatePickerFragment and TimePickerFragment for their dialog titles.
     */
    private static final String ARG_DIALOG_TITLE = "dialog_title";
    private LinearLayout resetCropLayout;
    private View dividerReset;
    private TextView resetCropLabel;
    private Switch resetCropSwitch;
    private TextView weightLabel;
    private TextView dateLabel;
    private TextView date_value;
    private TextView time_value;
    private FrameLayout fragmentCropContainer;
    private TextView commentLabel;
    private EditText commentEdit;
    private EditText weightEdit;
    private Button deleteButton;
    public SessionManager manager;
    private TextView tvHeader;
    private TextView tvSubHeader;
    private ScrollView loadingScrollView;
    private ProgressBar loadingProgress;
    /**
     * Server id of the record being edited, or null for a new one; it decides create versus edit
     * mode in setupControls, setTitles and onCreate, and becomes the JSON "Id" in getSelections.
     */
    private String id;
    private Context mContext;
    private IntakeDetail loadingDetail;
    private MenuItem saveMenu;
    /**
     * Set only by the delete dialog's confirm button, then sent as "Deleted" by the same save path
     * used for ordinary saves.
     */
    private boolean doDelete = false;
    private ImageView ivIcon;
    /**
     * Drives layout, labels, which crop fragment is shown and which tab is flagged after saving;
     * refresh overwrites it with the type stored on the server.
     */
    private String transactionType;
    /**
     * The type actually posted as "TransactionType"; it starts as the extras value and changes
     * only when one of the three type buttons is pressed.
     */
    private String selectedTransactionType;
    private Button transactionTypeButton1;
    private Button transactionTypeButton3;
    private Button transactionTypeButton2;
    private TextView transactionTypeHeader;
    private LinearLayout transactionTypeLayout;
    /**
     * username, password and facilityId are read from SessionManager preferences in onCreate; the
     * first two build the auth header of every request and facilityId is sent as "PlantRef".
     */
    private String username;
    private String password;
    private String facilityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: setupControls must run before setTitles because setTitles writes to
        // tvHeader, which setupControls looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_loading_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            transactionType = extras.getString(ARG_TRANSACTION_TYPE);
            // Both type fields start equal, so a save without pressing a type button posts the
            // type the screen was opened with.
            selectedTransactionType = transactionType;
            id = extras.getString(ARG_SELECTED_ID);
            Log.e(TAG, "LOADING init: " + id);
        }
        mContext = this;
        manager = new SessionManager();
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        setupControls();
        setTitles();
        // In edit mode the form is hidden behind the progress bar until refresh's callback fills
        // it and swaps the visibility back.
        if (id != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingScrollView.setVisibility(View.GONE);
            refresh();
        }
    }

    /**
     * Sets the window title and header from translations: create mode gives "new" plus the
     * lowercased type name, edit mode the detail title plus the type name; the header for "other"
     * is used whenever transactionType is neither "IN" nor "OUT", including null.
     */
    private void setTitles() {
        if (id == null) {
            setTitle(TranslationManager.getTranslation(mContext, "action_new"));
            if (transactionType != null && transactionType.equals("IN")) {
                tvHeader.setText(TranslationManager.getTranslation(mContext, "action_new") + " " + TranslationManager.getTranslation(mContext, "elv_loading").toLowerCase());
            } else {
                if (transactionType != null && transactionType.equals("OUT")) {
                    tvHeader.setText(TranslationManager.getTranslation(mContext, "action_new") + " " + TranslationManager.getTranslation(mContext, "elv_unloading").toLowerCase());
                } else {
                    tvHeader.setText(TranslationManager.getTranslation(mContext, "action_new") + " " + TranslationManager.getTranslation(mContext, "crop_other").toLowerCase());
                }
            }
        } else {
            setTitle(TranslationManager.getTranslation(mContext, "detailheader"));
            if (transactionType != null && transactionType.equals("IN")) {
                tvHeader.setText(TranslationManager.getTranslation(mContext, "elv_loading"));
            } else {
                if (transactionType != null && transactionType.equals("OUT")) {
                    tvHeader.setText(TranslationManager.getTranslation(mContext, "elv_unloading"));
                } else {
                    tvHeader.setText(TranslationManager.getTranslation(mContext, "crop_other"));
                }
            }
        }
    }

    /**
     * Looks up every widget, applies translated labels, and in create mode places the crop
     * fragment matching transactionType; in edit mode the fragment is placed later by refresh once
     * the stored type is known.
     */
    private void setupControls() {
        // Clears the static crop and field selections left from an earlier screen, since
        // getSelections reads them back at save time.
        CropInfoInputFragment.clearSelectedCrop();
        CropInfoInputFragment.clearSelectedField();
        loadingProgress = findViewById(R.id.loadingProgress);
        loadingScrollView = findViewById(R.id.loadingScrollView);
        tvHeader = findViewById(R.id.tvHeader);
        ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.ic_manually);
        tvSubHeader = findViewById(R.id.tvSubHeader);
        tvSubHeader.setText(TranslationManager.getTranslation(mContext, "detailheader_manual"));
        weightLabel = findViewById(R.id.weightLabel);
        weightLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_weight") + " (kg)");
        weightEdit = findViewById(R.id.weightEdit);
        weightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Next and a hardware Enter (IME_NULL) all just close the keyboard and
                // consume the event; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    HelperClass.hideKeyboard((NewLoadingFormActivity) mContext);
                    return true;
                }
                return false;
            }
        });
        weightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label makes the field focusable by touch before requesting focus,
                // then opens the keyboard; the comment label below does the same for commentEdit.
                weightEdit.setFocusableInTouchMode(true);
                weightEdit.requestFocus();
                HelperClass.showKeyboard((NewLoadingFormActivity) mContext);
            }
        });
        dateLabel = findViewById(R.id.dateLabel);
        resetCropLayout = findViewById(R.id.resetCropLayout);
        dividerReset = findViewById(R.id.dividerReset);
        resetCropLabel = findViewById(R.id.resetCropLabel);
        resetCropSwitch = findViewById(R.id.resetCropSwitch);
        // Only "OUT" shows the reset-crop row; "IN" and any other type hide it and its divider,
        // and each type gets its own date label.
        if (transactionType != null && transactionType.equals("IN")) {
            dateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_loading_date"));
            resetCropLayout.setVisibility(View.GONE);
            dividerReset.setVisibility(View.GONE);
        } else {
            if (transactionType != null && transactionType.equals("OUT")) {
                dateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_unloading_date"));
                resetCropLayout.setVisibility(View.VISIBLE);
                dividerReset.setVisibility(View.VISIBLE);
                resetCropLabel.setText(TranslationManager.getTranslation(mContext, "reset_crop"));
            } else {
                dateLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_other_date"));
                resetCropLayout.setVisibility(View.GONE);
                dividerReset.setVisibility(View.GONE);
            }
        }
        date_value = findViewById(R.id.date_value);
        // Date and time default to now; getSelections later splits the time text on ":" and parses
        // the date text, so both must stay in the formats DateManager produces here.
        date_value.setText(DateManager.getCurrentDateIso());
        date_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are shown as dialog fragments; no result callback is set up in this
                // class.
                DatePickerFragment newFragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_date"));
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "date picker");
            }
        });
        time_value = findViewById(R.id.time_value);
        time_value.setText(DateManager.getCurrentTime());
        time_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment newFragment = new TimePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "storage_select_time"));
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "time picker");
            }
        });
        fragmentCropContainer = findViewById(R.id.fragmentCropContainer);
        commentLabel = findViewById(R.id.commentLabel);
        commentLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_comment"));
        commentEdit = findViewById(R.id.commentEdit);
        commentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                HelperClass.showKeyboard((NewLoadingFormActivity) mContext);
            }
        });
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setText(TranslationManager.getTranslation(mContext, "action_delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        transactionTypeLayout = findViewById(R.id.transactionTypeLayout);
        transactionTypeHeader = findViewById(R.id.transactionTypeHeader);
        transactionTypeHeader.setText(TranslationManager.getTranslation(mContext, "transaction_type"));
        transactionTypeButton1 = findViewById(R.id.transactionTypeButton1);
        transactionTypeButton1.setText(TranslationManager.getTranslation(mContext, "elv_loading"));
        transactionTypeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deselectAllButtons sets every button unselected first, so the isSelected check
                // that follows is always false and the branch always runs; the same holds for the
                // other two buttons.
                deselectAllButtons();
                if (!transactionTypeButton1.isSelected()) {
                    // Only selectedTransactionType changes here; transactionType, and with it the
                    // crop fragment and labels, stays as it was.
                    selectedTransactionType = "IN";
                    transactionTypeButtonClicked(transactionTypeButton1);
                    Log.e(TAG, "loaded selected");
                }
            }
        });
        transactionTypeButton2 = findViewById(R.id.transactionTypeButton2);
        transactionTypeButton2.setText(TranslationManager.getTranslation(mContext, "elv_unloading"));
        transactionTypeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtons();
                if (!transactionTypeButton2.isSelected()) {
                    selectedTransactionType = "OUT";
                    transactionTypeButtonClicked(transactionTypeButton2);
                    Log.e(TAG, "unloaded selected");
                }
            }
        });
        transactionTypeButton3 = findViewById(R.id.transactionTypeButton3);
        transactionTypeButton3.setText(TranslationManager.getTranslation(mContext, "crop_other"));
        transactionTypeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllButtons();
                if (!transactionTypeButton3.isSelected()) {
                    selectedTransactionType = "UNDEFINED";
                    transactionTypeButtonClicked(transactionTypeButton3);
                    Log.e(TAG, "Other selected");
                }
            }
        });
        if (id == null) {
            if (transactionType != null && transactionType.equals("IN")) {
                // "IN" uses the fragment with field, crop and water content inputs, all passed as
                // null so nothing is preselected; other types use the crop-only fragment given the
                // type.
                CropInfoInputFragment simpleCropInfoFragment = CropInfoInputFragment.newInstance(null, null, null, false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentCropContainer, simpleCropInfoFragment).commit();
            } else {
                if (transactionType != null && transactionType.equals("OUT")) {
                    CropSimpleInputFragment simpleCropFragment = CropSimpleInputFragment.newInstance(null, transactionType, false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentCropContainer, simpleCropFragment).commit();
                    // The reset listener is attached only in create mode for "OUT"; in edit mode
                    // refresh sets the switch state without any listener reacting.
                    resetCropSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean value) {
                            CropValues selectedCrop = CropSimpleInputFragment.getSelectedCrop();
                            if (selectedCrop != null) {
                                if (value) {
                                    // Turning reset on copies the selected crop's weight into the
                                    // weight field and locks it, converting tonnes to kilograms,
                                    // so 12.5 t becomes 12500 with a thousand separator; turning
                                    // it off only unlocks the field and keeps the text.
                                    weightEdit.setText(HelperClass.getIntWithThousandSeparator(Double.valueOf(selectedCrop.getWeight_t() * 1000.0)));
                                    weightEdit.setEnabled(false);
                                } else {
                                    weightEdit.setEnabled(true);
                                }
                            } else {
                                // With no crop chosen the switch is forced back off and a dialog
                                // explains why; the setChecked call fires this listener again with
                                // false, which lands here again only if no crop exists, without
                                // reopening the dialog since value is false.
                                if (value) {
                                    resetCropSwitch.setChecked(false);
                                    showResetSwitchDialog();
                                }
                            }
                        }
                    });
                } else {
                    CropSimpleInputFragment simpleCropFragment = CropSimpleInputFragment.newInstance(null, transactionType, false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentCropContainer, simpleCropFragment).commit();
                }
            }
            // Create mode has nothing to load or delete, so the form shows at once and the delete
            // button and type chooser stay hidden.
            deleteButton.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadingScrollView.setVisibility(View.VISIBLE);
            transactionTypeLayout.setVisibility(View.GONE);
        } else {
            transactionTypeLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks one type button as chosen with green background and light text; it clears the others
     * itself, so callers need not call deselectAllButtons first.
     */
    private void transactionTypeButtonClicked(Button button) {
        Log.e(TAG, "BUTTON SELECTED: " + button.isSelected());
        deselectAllButtons();
        button.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen));
        button.setTextColor(mContext.getResources().getColor(R.color.colorTextLight));
        button.setSelected(true);
    }

    /**
     * Restores all three type buttons to grey with black text and unselected, which keeps at most
     * one button marked.
     */
    private void deselectAllButtons() {
        transactionTypeButton1.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
        transactionTypeButton1.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        transactionTypeButton1.setSelected(false);
        transactionTypeButton2.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
        transactionTypeButton2.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        transactionTypeButton2.setSelected(false);
        transactionTypeButton3.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
        transactionTypeButton3.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        transactionTypeButton3.setSelected(false);
    }

    /**
     * Shown when the reset switch is turned on before a crop is chosen; the OK button only
     * dismisses it.
     */
    private void showResetSwitchDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(TranslationManager.getTranslation(mContext, "reset_crop"));
        alertDialog.setCancelable(true);
        alertDialog.setMessage(TranslationManager.getTranslation(mContext, "no_crop_selected"));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "register_ok").toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e(TAG, "OK DIALOG");
            }
        });
        alertDialog.show();
    }

    /**
     * Builds the confirmation text by putting the translated type name in place of "###" in the
     * question; only "other" is lowercased.
     */
    private void showDeleteDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(TranslationManager.getTranslation(mContext, "action_delete"));
        alertDialog.setCancelable(true);
        String message;
        if (transactionType != null && transactionType.equals("IN")) {
            message = TranslationManager.getTranslation(mContext, "delete_bin_question").replace("###", TranslationManager.getTranslation(mContext, "elv_loading"));
        } else {
            if (transactionType != null && transactionType.equals("OUT")) {
                message = TranslationManager.getTranslation(mContext, "delete_bin_question").replace("###", TranslationManager.getTranslation(mContext, "elv_unloading"));
            } else {
                message = TranslationManager.getTranslation(mContext, "delete_bin_question").replace("###", TranslationManager.getTranslation(mContext, "crop_other").toLowerCase());
            }
        }
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.e(TAG, "CANCEL DIALOG");
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "answer_yes").toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is set before save so getSelections sends "Deleted":true; the delete is
                // then the normal post to the same endpoint.
                doDelete = true;
                save();
                doDelete = false;
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the record at "loadingdata/" plus id on the thread pool and fills the form in
     * onPostExecute; with no network it shows a toast and hides the progress bar started in
     * onCreate, leaving the form hidden.
     */
    private void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            loadingDetail = null;
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    // The response string is parsed by IntakeDetail.fillIntakeDetail; the code
                    // below then reads its fields without a null check.
                    loadingDetail = IntakeDetail.fillIntakeDetail(response);
                    String text = "";
                    // A weight of zero or less leaves the field empty instead of showing 0; 18400
                    // is shown as 18400 with a thousand separator.
                    if (loadingDetail.getReferenceWeight_kg() > 0)
                        text += HelperClass.getIntWithThousandSeparator(Double.valueOf(loadingDetail.getReferenceWeight_kg()));
                    weightEdit.setText(text);
                    if (loadingDetail.getTimeStart() != null && !loadingDetail.getTimeStart().isEmpty()) {
                        // Date and time are split from the same start timestamp; when it is
                        // missing or empty the current date and time from setupControls remain.
                        date_value.setText(DateManager.getDateIso(loadingDetail.getTimeStart()));
                        time_value.setText(DateManager.getHourIso(loadingDetail.getTimeStart()));
                    }
                    // The stored type replaces the one from the intent, then setTitles runs again
                    // so the header matches the record instead of the extras.
                    transactionType = loadingDetail.getTransactionType();
                    setTitles();
                    commentEdit.setText(loadingDetail.getComment());
                    if (transactionType != null && transactionType.equals("IN")) {
                        // Water content is passed to the fragment as text by appending an empty
                        // string to the number.
                        CropInfoInputFragment simpleCropInfoFragment = CropInfoInputFragment.newInstance(loadingDetail.getFieldRef(), loadingDetail.getCropRef(), loadingDetail.getWaterContent() + "", false);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentCropContainer, simpleCropInfoFragment).commit();
                    } else {
                        CropSimpleInputFragment simpleCropFragment = CropSimpleInputFragment.newInstance(loadingDetail.getCropRef(), transactionType, false);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentCropContainer, simpleCropFragment).commit();
                        // Only non-"IN" records restore the reset flag; it uses the switch from
                        // setupControls even where the row is hidden.
                        resetCropSwitch.setChecked(loadingDetail.isReset());
                    }
                    // Highlights the button for the stored type; a type other than "IN", "OUT" or
                    // "UNDEFINED" leaves all three in their default look.
                    if (transactionType != null && transactionType.equals("IN")) {
                        deselectAllButtons();
                        transactionTypeButtonClicked(transactionTypeButton1);
                    } else {
                        if (transactionType != null && transactionType.equals("OUT")) {
                            deselectAllButtons();
                            transactionTypeButtonClicked(transactionTypeButton2);
                        } else {
                            if (transactionType != null && transactionType.equals("UNDEFINED")) {
                                deselectAllButtons();
                                transactionTypeButtonClicked(transactionTypeButton3);
                            }
                        }
                    }
                    loadingProgress.setVisibility(View.GONE);
                    loadingScrollView.setVisibility(View.VISIBLE);
                    // saveMenu is set in onPrepareOptionsMenu, which hides it in edit mode until
                    // this callback shows it.
                    saveMenu.setVisible(true);
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata/" + id);
        } else {
            HelperClass.showNoInternetToast(mContext);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the form; it refuses while the active crop fragment reports isEditing, choosing the
     * fragment by transactionType, not by the type button selection.
     */
    private void save() {
        Boolean isEditingCropInfo;
        if (transactionType != null && transactionType.equals("IN")) {
            isEditingCropInfo = CropInfoInputFragment.isEditing;
        } else {
            isEditingCropInfo = CropSimpleInputFragment.isEditing;
        }
        Log.e(TAG, "IS EDITING:" + isEditingCropInfo + ", transaction type: " + transactionType);
        if (isEditingCropInfo)
            HelperClass.showSimpleOkDialog(TranslationManager.getTranslation(mContext, "waiting_field_crop"), mContext);
        else {
            loadingProgress.setVisibility(View.VISIBLE);
            if (HelperClass.isNetworkAvailable(mContext)) {
                RequestTask task = new RequestTask() {
                    @Override
                    protected void onPostExecute(String response) {
                        try {
                            if (transactionType != null && transactionType.equals("IN")) {
                                // Whatever the response, the tab that matches transactionType is
                                // flagged to reload.
                                LoadingsTab1Fragment.setHasChanges(true);
                            } else {
                                if (transactionType != null && transactionType.equals("OUT")) {
                                    LoadingsTab2Fragment.setHasChanges(true);
                                } else {
                                    LoadingsTab3Fragment.setHasChanges(true);
                                }
                            }
                            Log.e(TAG, "POST LOADING RES:" + response);
                            // Success is detected by the word "succeeded" anywhere in the response
                            // text; then all three tabs are flagged, since the type may have
                            // changed, and the screen closes after a 900 ms pause.
                            if (response.contains("succeeded")) {
                                LoadingsTab1Fragment.setHasChanges(true);
                                LoadingsTab2Fragment.setHasChanges(true);
                                LoadingsTab3Fragment.setHasChanges(true);
                                Thread.sleep(900);
                                finish();
                            } else {
                                Log.e(TAG, "POST INTAKE FAILED: " + response);
                                HelperClass.showSimpleOkDialog("register_failed", mContext);
                            }
                        } catch (Exception Ex) {
                            Ex.printStackTrace();
                        }
                        loadingProgress.setVisibility(View.GONE);
                    }
                };
                // The body is built when save runs, so it reflects the form and doDelete at that
                // moment.
                String myData = getSelections();
                Log.e(TAG, myData);
                task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "postloadingdata", myData);
            } else {
                loadingProgress.setVisibility(View.GONE);
                HelperClass.showNoInternetToast(mContext);
            }
        }
    }

    /**
     * Builds the request body by string concatenation; values that are null (id, crop, field,
     * weight) are joined by Java as the text null, which yields JSON null unquoted, while present
     * values are wrapped in quotes.
     */
    private String getSelections() {
        String intakeId = (id != null ? "\"" + id + "\"" : null);
        // The time text must hold at least hour and minute separated by ":", as "14:30" gives hour
        // 14 and minute 30; other text throws here.
        String[] timeArr = time_value.getText().toString().split(":");
        int hour = Integer.parseInt(timeArr[0]);
        int minute = Integer.parseInt(timeArr[1]);
        DateTime dateTime = new DateTime();
        // With an empty date the current instant is sent and the picked hour and minute are
        // ignored; otherwise the parsed date gets that hour and minute.
        if (!date_value.getText().toString().isEmpty())
            dateTime = DateTime.parse(date_value.getText().toString()).withHourOfDay(hour).withMinuteOfHour(minute);
        double selectedWaterContent = 0;
        String cropId = null;
        String fieldId = null;
        CropValues selectedCrop = null;
        FieldValues selectedField = null;
        // "IN" reads crop, field and water content from CropInfoInputFragment; other types read
        // only a crop, so Field stays null and water content stays 0.
        if (transactionType != null && transactionType.equals("IN")) {
            selectedWaterContent = CropInfoInputFragment.getSelectedWaterContent();
            selectedCrop = CropInfoInputFragment.getSelectedCrop();
            selectedField = CropInfoInputFragment.getSelectedField();
        } else {
            selectedCrop = CropSimpleInputFragment.getSelectedCrop();
        }
        if (selectedCrop != null)
            cropId = "\"" + selectedCrop.getId() + "\"";
        if (selectedField != null)
            fieldId = "\"" + selectedField.getId() + "\"";
        String weightText = null;
        if (!weightEdit.getText().toString().isEmpty())
            weightText = "\"" + (int) Double.parseDouble(weightEdit.getText().toString().trim().replace(" ", "")) + "\"";
        String waterText = "    \"WaterContent\":null,\n";
        // Water content is sent as a bare number only when above zero; 0 or a negative value is
        // sent as null.
        if (selectedWaterContent > 0)
            waterText = "    \"WaterContent\":" + selectedWaterContent + ",\n";
        // The comment is free text, so escape it before placing it in the JSON string
        String commentText = commentEdit.getText().toString()
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
        // TimeStart is the Joda DateTime in its ISO 8601 text form with offset, and IsReset is
        // sent for every type, even where the switch row is hidden.
        String data = "{\n" +
                "  \"Id\":" + intakeId + ",\n" +
                "    \"TimeStart\":\"" + dateTime + "\",\n" +
                "    \"TimeEnd\":null,\n" +
                "    \"ElevatorEquipmentId\":null,\n" +
                "    \"PlantRef\":\"" + facilityId + "\",\n" +
                "    \"LoadDirection\":\"\",\n" +
                "    \"TransactionType\":\"" + selectedTransactionType + "\",\n" +
                waterText +
                "    \"Crop\":" + cropId + ",\n" +
                "    \"Field\":" + fieldId + ",\n" +
                "    \"ReferenceWeight_kg\":" + weightText + ",\n" +
                "    \"Comment\":\"" + commentText + "\",\n" +
                "    \"Flag\":" + false + ",\n" +
                "    \"Deleted\":" + doDelete + ",\n" +
                "    \"Status\":\"MANUAL\",\n" +
                "    \"CalcList\":null,\n" +
                "    \"IsReset\":" + (resetCropSwitch != null ? resetCropSwitch.isChecked() : null) + ",\n" +
                "}";
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared: a new loading can be saved at once, an edited one
        // only after refresh's callback, which uses the saveMenu reference kept here.
        saveMenu = menu.findItem(R.id.storage_action_save);
        saveMenu.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        saveMenu.setVisible(id == null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and hides the record id field inside this method.
        int id = item.getItemId();
        if (id == R.id.storage_action_save) {
            save();
            return true;
        } else {
            // The toolbar's up arrow acts like the back button, closing the form without saving.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.e(TAG, "Crop info selected");
    }
}
