/*
 * Shows a form for creating a new crop or editing an existing one for the facility stored in
 * preferences, and sends the result to the server. onCreate reads session values and an optional
 * crop id, then builds the controls and, when editing, fills them from the cached crop. Twelve
 * icon tiles are kept in three parallel lists so that selectIcon can reset every tile and
 * highlight one, and it records the chosen tile's tag as selectedIconCode. The toolbar save action
 * clears focus and runs validateForm, and only when that passes does save post the JSON from
 * getCropSelections. A successful reply flags CropSettingFragment as changed and closes the
 * activity.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.service.RequestTask;

public class CropSettingsFormActivity extends AppCompatActivity {
    /**
     * Intent extra key that carries the crop id; when the extra is absent the form opens in create
     * mode.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private Context mContext;
    public static final String TAG = CropSettingsFormActivity.class.getSimpleName();

    /**
     * Null means the form creates a new crop, and non-null means it updates this crop. The value
     * also decides the title, the JSON "Id" and which failure dialog is shown.
     */
    String selectedCropId;

    public SessionManager manager;

    /**
     * The crop being edited, looked up by id in onCreate. It is only read once, by
     * fillSelectedCrop, so later edits live in the text fields and not here.
     */
    CropValues selectedCrop;
    private String facilityId;
    private String username;
    private String password;
    private String currency;


    /**
     * Parallel lists filled in the same order by setupControls, so index i in each list refers to
     * the same tile. findAndSelectIconByCode and selectIcon depend on that alignment.
     */
    ArrayList<LinearLayout> iconLayouts = new ArrayList<>();
    ArrayList<ImageView> iconImageViews = new ArrayList<>();
    ArrayList<TextView> iconLabels = new ArrayList<>();

    AutoCompleteTextView cropNameTv;
    AutoCompleteTextView varietyTv;
    AutoCompleteTextView volumeWeightTv;
    AutoCompleteTextView waterContentTv;
    AutoCompleteTextView marketValueTv;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    ImageView iv5;
    ImageView iv6;
    ImageView iv7;
    ImageView iv8;
    ImageView iv9;
    ImageView iv10;
    ImageView iv11;
    ImageView iv12;
    LinearLayout iv1Layout;
    LinearLayout iv2Layout;
    LinearLayout iv3Layout;
    LinearLayout iv4Layout;
    LinearLayout iv5Layout;
    LinearLayout iv6Layout;
    LinearLayout iv7Layout;
    LinearLayout iv8Layout;
    LinearLayout iv9Layout;
    LinearLayout iv10Layout;
    LinearLayout iv11Layout;
    LinearLayout iv12Layout;
    TextView iv1Label;
    TextView iv2Label;
    TextView iv3Label;
    TextView iv4Label;
    TextView iv5Label;
    TextView iv6Label;
    TextView iv7Label;
    TextView iv8Label;
    TextView iv9Label;
    TextView iv10Label;
    TextView iv11Label;
    TextView iv12Label;
    TextView cropIconLabel;
    TextView varietyLabel;
    TextView volumeWeightLabel;
    TextView waterContentLabel;
    TextView marketValueLabel;
    TextView cropNameLabel;
    Button deleteButton;

    /**
     * Stays null until a tile with a tag is selected. validateForm treats null as a missing icon,
     * and getCropSelections writes it inside quotes as "iconCode".
     */
    String selectedIconCode = null;
    ProgressBar cropFormProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById call below, including the toolbar
        // lookup.
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_crop_settings_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getString returns the id or null, so a bundle without the key also leaves the form in
        // create mode.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) selectedCropId = bundle.getString(ARG_SELECTED_ID);

        // mContext has to be set before setupControls, because every translation lookup and
        // label-click handler there reads it.
        mContext = this;
        manager = new SessionManager();
        username = manager.getPreferences(mContext,"username");
        password = manager.getPreferences(mContext,"password");
        facilityId = manager.getPreferences(mContext,"selected_facility");
        // Defaults to an empty string so the market value label and the posted currencyCode never
        // contain the text "null". With no stored currency the label ends in "(/kg)".
        currency = manager.getPreferences(mContext,"currency") != null ? manager.getPreferences(mContext,"currency") :"";

        cropFormProgress = findViewById(R.id.cropFormProgress);

        // Builds the views and the icon lists, so it must run before fillSelectedCrop, which
        // writes to those views and selects an icon through the lists.
        setupControls();

        if (selectedCropId != null) {
            selectedCrop = CropSettingFragment.getCropById(selectedCropId);
            fillSelectedCrop();
            this.setTitle( TranslationManager.getTranslation(mContext, "update_storage_update") + " " + selectedCrop.getName());
            // The delete button is hidden in both branches, so the form never offers deletion.
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            this.setTitle(TranslationManager.getTranslation(mContext, "action_new")  + " " + TranslationManager.getTranslation(mContext, "detailheader_crop"));
            deleteButton.setVisibility(View.INVISIBLE);
        }

        // Clears the focus that the layout gives a field on start and hides the keyboard.
        clearAllFocus();
    }

    /**
     * Copies the cached crop into the fields. A negative number means the value is unset and is
     * shown as an empty field. For example, volume weight -1 gives "" and 750 gives "750". This
     * mirrors getCropSelections, which reads an empty field as -1 and sends null.
     */
    private void fillSelectedCrop() {
        cropNameTv.setText(selectedCrop.getName());
        varietyTv.setText(selectedCrop.getVariety());
        String vW = "";
        if (selectedCrop.getVolumeWeight() < 0) {
            vW = "";
        } else {
            vW += selectedCrop.getVolumeWeight();
        }
        volumeWeightTv.setText(vW);

        String wCD = "";
        if (selectedCrop.getWaterConsumptionDryPercent() < 0) {
            wCD = "";
        } else {
            wCD += selectedCrop.getWaterConsumptionDryPercent();
        }
        waterContentTv.setText(wCD);

        String pPK = "";
        if (selectedCrop.getPricePerKg() < 0) {
            pPK = "";
        } else {
            pPK += selectedCrop.getPricePerKg();
        }
        marketValueTv.setText(pPK);

        // Highlights the tile whose tag matches the stored code. If no tag matches,
        // selectedIconCode stays null and validation will ask for an icon.
        findAndSelectIconByCode(selectedCrop.getIconCode());
    }

    /**
     * Finds each view, sets the translated label text and wires up the listeners. Labels marked
     * with "*" are the ones validateForm requires.
     */
    private void setupControls() {
        cropNameLabel = findViewById(R.id.cropNameLabel);
        cropNameLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop") + "*"));
        cropNameTv = findViewById(R.id.cropNameTv);
        // Tapping a label makes its field focusable, focuses it and opens the keyboard. The cast
        // works because mContext is this activity. The same pattern repeats for each field.
        cropNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropNameTv.setFocusableInTouchMode(true);
                cropNameTv.requestFocus();
                HelperClass.showKeyboard((CropSettingsFormActivity) mContext);
            }
        });
        varietyLabel = findViewById(R.id.varietyLabel);
        varietyLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_species")));
        varietyTv = findViewById(R.id.varietyTv);
        varietyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                varietyTv.setFocusableInTouchMode(true);
                varietyTv.requestFocus();
                HelperClass.showKeyboard((CropSettingsFormActivity) mContext);
            }
        });
        volumeWeightLabel = findViewById(R.id.volumeWeightLabel);
        volumeWeightLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_volumeweight")) + " (kg/m3)");
        volumeWeightTv = findViewById(R.id.volumeWeightTv);
        // The hint shows the expected range, but volume weight is not range-checked. Any value
        // above 0 is sent, and 0 or blank is sent as null.
        volumeWeightTv.setHint("300 - 900");
        volumeWeightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeWeightTv.setFocusableInTouchMode(true);
                volumeWeightTv.requestFocus();
                HelperClass.showKeyboard((CropSettingsFormActivity) mContext);
            }
        });

        waterContentLabel = findViewById(R.id.waterContentLabel);
        waterContentLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_watercontent_dry")) + "* (%)");
        waterContentTv = findViewById(R.id.waterContentTv);
        // This hint matches the 8 to 40 range that validateForm enforces.
        waterContentTv.setHint("8 - 40");
        waterContentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waterContentTv.setFocusableInTouchMode(true);
                waterContentTv.requestFocus();
                HelperClass.showKeyboard((CropSettingsFormActivity) mContext);
            }
        });

        marketValueLabel = findViewById(R.id.marketValueLabel);
        // The label shows the currency read in onCreate, for example "(SEK/kg)" when the stored
        // currency is SEK.
        marketValueLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_market_value")) + " (" + currency + "/kg)");
        marketValueTv = findViewById(R.id.marketValueTv);
        marketValueLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marketValueTv.setFocusableInTouchMode(true);
                marketValueTv.requestFocus();
                HelperClass.showKeyboard((CropSettingsFormActivity) mContext);
            }
        });

        cropIconLabel = findViewById(R.id.cropIconLabel);
        cropIconLabel.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_icon")) + "*");
        // Each icon layout's tag holds the icon code sent to the server
        iv1 = findViewById(R.id.iv1);
        // Each tile sets its drawable, tag, click handler and translated label, then adds itself
        // to the three lists. Tiles 2 to 12 repeat this pattern.
        iv1.setImageResource(R.drawable.ic_barley);
        iv1Layout = findViewById(R.id.iv1Layout);
        iv1Layout.setTag("crop_barley");
        iv1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iv1Label is read when the tile is clicked, not when the listener is created, so
                // assigning it a few lines below still works.
                selectIcon(iv1Layout, iv1Label, iv1);
            }
        } );
        iv1Label = findViewById(R.id.iv1Label);
        iv1Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_barley")));
        // The order of these add calls sets the tile indexes in all three lists, so they must stay
        // together and in the same order.
        iconLayouts.add(iv1Layout);
        iconImageViews.add(iv1);
        iconLabels.add(iv1Label);

        iv2 = findViewById(R.id.iv2);
        iv2.setImageResource(R.drawable.ic_broad_bean);
        iv2Layout = findViewById(R.id.iv2Layout);
        iv2Layout.setTag("crop_beans");
        iv2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv2Layout, iv2Label, iv2);
            }
        });
        iv2Label = findViewById(R.id.iv2Label);
        iv2Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_beans")));
        iconLayouts.add(iv2Layout);
        iconImageViews.add(iv2);
        iconLabels.add(iv2Label);

        iv3 = findViewById(R.id.iv3);
        iv3.setImageResource(R.drawable.ic_flax);
        iv3Layout = findViewById(R.id.iv3Layout);
        iv3Layout.setTag("crop_flax");
        iv3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv3Layout, iv3Label, iv3);
            }
        });
        iv3Label = findViewById(R.id.iv3Label);
        iv3Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_flax")));
        iconLayouts.add(iv3Layout);
        iconImageViews.add(iv3);
        iconLabels.add(iv3Label);

        iv4 = findViewById(R.id.iv4);
        iv4.setImageResource(R.drawable.ic_corn);
        iv4Layout = findViewById(R.id.iv4Layout);
        iv4Layout.setTag("crop_maize");
        iv4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv4Layout, iv4Label, iv4);
            }
        });
        iv4Label = findViewById(R.id.iv4Label);
        iv4Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_maize")));
        iconLayouts.add(iv4Layout);
        iconImageViews.add(iv4);
        iconLabels.add(iv4Label);

        iv5 = findViewById(R.id.iv5);
        iv5.setImageResource(R.drawable.ic_oat);
        iv5Layout = findViewById(R.id.iv5Layout);
        iv5Layout.setTag("crop_oats");
        iv5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv5Layout, iv5Label, iv5);
            }
        });
        iv5Label = findViewById(R.id.iv5Label);
        iv5Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_oats")));
        iconLayouts.add(iv5Layout);
        iconImageViews.add(iv5);
        iconLabels.add(iv5Label);

        iv6 = findViewById(R.id.iv6);
        iv6.setImageResource(R.drawable.ic_peas);
        iv6Layout = findViewById(R.id.iv6Layout);
        iv6Layout.setTag("crop_peas");
        iv6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv6Layout, iv6Label, iv6);
            }
        });
        iv6Label = findViewById(R.id.iv6Label);
        iv6Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_peas")));
        iconLayouts.add(iv6Layout);
        iconImageViews.add(iv6);
        iconLabels.add(iv6Label);

        iv7 = findViewById(R.id.iv7);
        iv7.setImageResource(R.drawable.ic_rape);
        iv7Layout = findViewById(R.id.iv7Layout);
        iv7Layout.setTag("crop_rape");
        iv7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv7Layout, iv7Label, iv7);
            }
        });
        iv7Label = findViewById(R.id.iv7Label);
        iv7Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_rape")));
        iconLayouts.add(iv7Layout);
        iconImageViews.add(iv7);
        iconLabels.add(iv7Label);

        iv8 = findViewById(R.id.iv8);
        iv8.setImageResource(R.drawable.ic_rye);
        iv8Layout = findViewById(R.id.iv8Layout);
        iv8Layout.setTag("crop_rye");
        iv8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv8Layout, iv8Label, iv8);
            }
        });
        iv8Label = findViewById(R.id.iv8Label);
        iv8Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_rye")));
        iconLayouts.add(iv8Layout);
        iconImageViews.add(iv8);
        iconLabels.add(iv8Label);

        iv9 = findViewById(R.id.iv9);
        iv9.setImageResource(R.drawable.ic_sunflower);
        iv9Layout = findViewById(R.id.iv9Layout);
        iv9Layout.setTag("crop_sunflower");
        iv9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv9Layout, iv9Label, iv9);
            }
        });
        iv9Label = findViewById(R.id.iv9Label);
        iv9Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_sunflower")));
        iconLayouts.add(iv9Layout);
        iconImageViews.add(iv9);
        iconLabels.add(iv9Label);

        iv10 = findViewById(R.id.iv10);
        iv10.setImageResource(R.drawable.ic_wheat);
        iv10Layout = findViewById(R.id.iv10Layout);
        iv10Layout.setTag("crop_wheat");
        iv10Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv10Layout, iv10Label, iv10);
            }
        });
        iv10Label = findViewById(R.id.iv10Label);
        iv10Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "crop_wheat")));
        iconLayouts.add(iv10Layout);
        iconImageViews.add(iv10);
        iconLabels.add(iv10Label);

        iv11 = findViewById(R.id.iv11);
        iv11.setImageResource(R.drawable.ic_crop);
        iv11Layout = findViewById(R.id.iv11Layout);
        iv11Layout.setTag("crop_other");
        iv11Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv11Layout, iv11Label, iv11);
            }
        });
        iv11Label = findViewById(R.id.iv11Label);
        // The "other" tile reuses the generic crop translation for its label and not a key of its
        // own.
        iv11Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
        iconLayouts.add(iv11Layout);
        iconImageViews.add(iv11);
        iconLabels.add(iv11Label);

        iv12 = findViewById(R.id.iv12);
        iv12.setImageResource(R.drawable.ic_crop);
        iv12Layout = findViewById(R.id.iv12Layout);
        iv12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIcon(iv12Layout, iv12Label, iv12);
            }
        });
        iv12Label = findViewById(R.id.iv12Label);
        iv12Label.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
        iconLayouts.add(iv12Layout);
        iconImageViews.add(iv12);
        iconLabels.add(iv12Label);

        // The delete button gets a translated, upper-cased caption but no click listener here.
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setText(TranslationManager.getTranslation(mContext, "action_delete").toUpperCase());
    }

    /**
     * Scans the tiles and selects each one whose tag equals the code. Tiles with a null tag are
     * skipped, and a null code matches nothing.
     */
    private void findAndSelectIconByCode(String selectedIconCode) {
        for(int i = 0; i < iconLayouts.size(); i++) {
            LinearLayout layout = iconLayouts.get(i);
            if (layout.getTag() != null && layout.getTag().equals(selectedIconCode))
                selectIcon(layout, iconLabels.get(i), iconImageViews.get(i));
        }
    }

    /**
     * First resets every tile to a transparent background, dark text and a primary-tinted icon.
     * Then it highlights the chosen one, so only one tile ever appears selected.
     */
    private void selectIcon(LinearLayout newSelectedLayout, TextView newSelectedIconLabel, ImageView newSelectedIconImageView) {
        for(int i = 0; i < iconLayouts.size(); i++) {
            iconLayouts.get(i).setBackgroundColor(Color.TRANSPARENT);
            iconLabels.get(i).setTextColor(getResources().getColor(R.color.colorTextDark));
            iconImageViews.get(i).setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        newSelectedLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        newSelectedIconLabel.setTextColor(getResources().getColor(R.color.colorTextLight));
        newSelectedIconImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight), PorterDuff.Mode.SRC_IN);

        // The layout's tag is the icon code. A tile without a tag leaves selectedIconCode null, as
        // if no icon had been chosen.
        selectedIconCode = newSelectedLayout.getTag() != null ? newSelectedLayout.getTag().toString() : null;
    }

    /**
     * Checks every rule even after one fails, so all errors appear at once, and returns true only
     * if every rule passed.
     */
    private boolean validateForm() {
        boolean allValid = true;
        // Rejects an empty name and a name that is exactly one space. A name such as "  " (two
        // spaces) still passes.
        if (!TextUtils.isEmpty(cropNameTv.getText()) && !cropNameTv.getText().toString().equals(" ") && !cropNameTv.getText().toString().equals("")) {
            allValid = true;
        } else {
            cropNameTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }

        if (TextUtils.isEmpty(waterContentTv.getText())) {
            waterContentTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }
        else {
            // The text is parsed as a double, so decimal values such as "12.5" are accepted.
            double val;
            try {
                val = Double.parseDouble(waterContentTv.getText().toString());
            } catch (NumberFormatException e) {
                // Text that is no number, such as "." or "12,5", fails the bounds check below.
                val = 0;
            }
            // Bounds are inclusive: 8 and 40 pass, while 7.9 and 40.1 fail.
            if (val < 8 || val > 40) {
                // The translated message holds a "###" placeholder, which is replaced with the
                // allowed range.
                waterContentTv.setError(TranslationManager.getTranslation(mContext, "update_storage_error_water").replace("###", "8% - 40%"));
                allValid = false;
            }
        }

        if (selectedIconCode == null) {
            // The error marker goes on the icon section label, because the tiles are not text
            // fields.
            cropIconLabel.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            allValid = false;
        }

        return allValid;
    }

    /**
     * Hides the keyboard and drops focus from all five fields. onOptionsItemSelected calls this
     * before validating.
     */
    private void clearAllFocus() {
        HelperClass.hideKeyboardFragment(mContext, cropNameTv);
        cropNameTv.clearFocus();
        varietyTv.clearFocus();
        volumeWeightTv.clearFocus();
        waterContentTv.clearFocus();
        marketValueTv.clearFocus();
    }

    /**
     * Posts the form when a network is available. The progress bar is shown first and is hidden in
     * onPostExecute after the reply is handled.
     */
    private void save() {
        cropFormProgress.setVisibility(View.VISIBLE);
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask manageCropTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.e(TAG, "POST NEW CROP RES:" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // optBoolean with a default of false makes a reply without "success" count
                        // as a failure.
                        if (jsonObject.optBoolean("success", false)) {
                            // Sets a flag on CropSettingFragment before closing the form.
                            CropSettingFragment.setHasChanges(true);
                            finish();
                        } else {
                            Log.e(TAG, "NEW CROP FAILED: " + result);
                            // Create mode and update mode show different translated failure
                            // dialogs.
                            if( selectedCropId == null) {
                                HelperClass.showSimpleOkDialog("error_new_crop", mContext);
                            } else {
                                HelperClass.showSimpleOkDialog("register_failed", mContext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if( selectedCropId == null) {
                            HelperClass.showSimpleOkDialog("error_new_crop", mContext);
                        } else {
                            HelperClass.showSimpleOkDialog("register_failed", mContext);
                        }
                    }

                    cropFormProgress.setVisibility(View.GONE);

                }
            };
            // getCropSelections is called again for the request body below. It reads the same
            // field text both times, so the logged JSON matches what is sent.
            Log.e(TAG, getCropSelections());
            manageCropTask.setAuthHeader(HelperClass.getBase64AuthHeader(username,password));
            // The first argument names the server action and the second is the JSON body. The auth
            // header built from the stored username and password is set before execution.
            manageCropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"postValuesetFacilityCrop", getCropSelections());
        } else {
            HelperClass.showNoInternetToast(mContext);
            cropFormProgress.setVisibility(View.GONE);
        }
    }

    // Builds the JSON body for the crop post request; unset numeric values are sent as null
    private String getCropSelections() {
        String postData = "";
        // The id is wrapped in quotes when present. Otherwise, concatenating the null reference
        // writes the bare JSON literal null.
        String id = selectedCropId != null ? "\"" + selectedCropId + "\"" : null;

        // -1 marks a blank field. Only values above zero are sent later, so both blank and 0
        // become null.
        int vw = -1;
        // Volume weight is parsed as an int after trimming, so "450" becomes 450.
        if( !volumeWeightTv.getText().toString().trim().isEmpty() ) vw = Integer.parseInt(volumeWeightTv.getText().toString().trim());

        double wcd = -1.0;
        if( !waterContentTv.getText().toString().trim().isEmpty() ) wcd = Double.parseDouble(waterContentTv.getText().toString().trim());

        double pk = -1.0;
        if( !marketValueTv.getText().toString().trim().isEmpty() ) pk = Double.parseDouble(marketValueTv.getText().toString().trim());

        // The JSON is built by hand. Name and species go through JSONObject.quote, which adds
        // quotes and escapes special characters. Icon code, currency and facility id are inserted
        // directly inside quotes. For example, a water content of "12.5" with the other numeric
        // fields blank gives "waterConsumptionDryPercent": 12.5, "volumeWeight": null and
        // "pricePerKg": null.
        postData = "{\n" +
                "  \"Id\": " + id + ",\n" +
                "    \"code\": " + (String) null + ",\n" + 
                "    \"name\": " + JSONObject.quote(cropNameTv.getText().toString()) + ",\n" +
                "    \"nameEN\": " + JSONObject.quote(cropNameTv.getText().toString()) + ",\n" +
                "    \"species\": " + JSONObject.quote(varietyTv.getText().toString()) + ",\n" +
                "    \"iconCode\": \"" + selectedIconCode + "\",\n" +
                "    \"volumeWeight\": " +  (vw > 0 ? vw : null) + ",\n" + // null/int
                "    \"waterConsumptionDryPercent\": " +  (wcd > 0.0 ? wcd : null) + ",\n" + // null/double
                "    \"pricePerKg\": " +  (pk > 0.0 ? pk : null) + ",\n" + // null/double
                "    \"currencyCode\": \"" + currency + "\",\n" +
                "    \"active\": true,\n" +
                "    \"plantRef\": \"" + facilityId + "\"\n" +
                "}";

        return postData;
    }


    /**
     * Uses the save action from the storage detail menu. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    /**
     * Sets the save item's title from the translation table each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuitem = menu.findItem(R.id.storage_action_save);
        saveMenuitem.setTitle(TranslationManager.getTranslation(mContext, "update_save"));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.storage_action_save:
                clearAllFocus();
                // Saving happens only when every validation rule passes. The item is reported as
                // handled either way, so a failed validation just leaves the error markers on the
                // form.
                if (validateForm()) save();
                return true;
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key and leaves the form without
                // saving.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
