/*
 * Shows a form where the user picks a field and a crop and types a water content percentage, and
 * exposes the current choice through static getters. The selection lives in static fields, so
 * static setters can change it while no instance is on screen. newInstance puts the ids into
 * arguments, and onCreate copies them into the static state. onCreateView reads the session
 * preferences, builds the controls and, when a field id is known, calls getCommonCrops. Its
 * callback starts getCommonFields, which resolves the field and crop against the loaded lists and
 * fills the labels. setSelectedFieldId raises hasChanges, so onResume repeats the load.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.service.RequestTask;

public class CropInfoInputFragment extends Fragment
{
	public static final String TAG = CropInfoInputFragment.class.getSimpleName();
	
    // fragment argument and intent extra keys
    private static final String ARG_FIELD_ID = "fieldid";
    /**
     * Argument key that newInstance writes and onCreate reads; the other ARG_ keys work the same
     * way, and the last two are intent extras for the list screens.
     */
    private static final String ARG_CROP_ID = "cropid";
    private static final String ARG_WATERCONTENT = "watercontent";
    private static final String ARG_EDIT_FIELD = "edit_field";
    private static final String ARG_EDIT_CROP = "editcrop";
    private static final String ARG_SELECTED_ID = "selected_id";

    /**
     * Selection state is static, so every instance and every static helper shares it, and it
     * outlives the view that displays it.
     */
    private static String selectedFieldId;
    private static String selectedCropId;
    private static FieldValues selectedField;
    /**
     * Holds -1 when no water content was passed; setupControls fills the edit box only when this
     * value is above zero.
     */
    private static double selectedWaterContent;
    private static CropValues selectedCrop;

    /**
     * Filled by getCommonFields and searched by getFieldById; each load replaces the list object
     * rather than adding to it.
     */
    private static ArrayList<FieldValues> mFieldsList = new ArrayList<FieldValues>();
    /**
     * Set by setSelectedFieldId, read by onResume to trigger a reload, and cleared once the field
     * response is handled.
     */
    private static boolean hasChanges = false;
    /**
     * Set true when a load starts or a new field id arrives. The crop callback clears it, which
     * can happen before the field request it starts has answered.
     */
    public static boolean isEditing = false;
    private static ArrayList<CropValues> mCropsList = new ArrayList<CropValues>();

    private OnFragmentInteractionListener mListener;
    /**
     * Static so that the static water content getter and setter can reach it; both throw
     * NullPointerException if onCreateView has not yet run.
     */
    private static EditText waterContentValue;
    private LinearLayout mainLinearLayout;
    private ImageButton changeFieldButton, changeCropButton;
    private ImageView fieldIconView, cropIconView;
    /**
     * Static because the static label helpers and load callbacks write to them; they point at the
     * views of the most recently created view.
     */
    private static TextView fieldSubtitle, cropSubtitle;
    private TextView fieldHeader, cropHeader, waterContentHeader;
    private TextView waterValueTv;
    private LinearLayout fieldLayout, cropLayout;
    /**
     * When true, tapping the crop row opens the crop list and the change button is visible; the
     * field row is clickable either way.
     */
    private boolean editCrop = false;

    private View view;
    private Context mContext;
    public SessionManager manager;
    private String username, password, facilityId, currency;

    private ProgressBar elvSettingsProgress;

    public CropInfoInputFragment() {}

    /**
     * A null fieldId or cropId makes onCreate clear that part of the shared selection.
     * waterContent is a numeric string, or null or empty for none.
     */
    public static CropInfoInputFragment newInstance(String fieldId, String cropId, String waterContent, boolean editCrop)
    {
        CropInfoInputFragment fragment = new CropInfoInputFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FIELD_ID, fieldId);
        args.putString(ARG_CROP_ID, cropId);
        args.putString(ARG_WATERCONTENT, waterContent);
        args.putBoolean(ARG_EDIT_CROP, editCrop);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, the static selection left by an earlier instance is kept unchanged.
        if (getArguments() != null)
        {
            selectedFieldId = getArguments().getString(ARG_FIELD_ID);
            // A missing field id clears both the id and the cached FieldValues, so no stale field
            // object remains.
            if (selectedFieldId == null) {
                clearSelectedField();
            }
            selectedCropId = getArguments().getString(ARG_CROP_ID);
            if (selectedCropId == null) {
                clearSelectedCrop();
            }
            String waterContent = getArguments().getString(ARG_WATERCONTENT);
            // For example "14.5" becomes 14.5, and null or "" becomes -1. A non-numeric string
            // throws NumberFormatException, which nothing here catches.
            selectedWaterContent = (waterContent != null && !waterContent.isEmpty()) ? Double.parseDouble(waterContent) : -1;
            editCrop = getArguments().getBoolean(ARG_EDIT_CROP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_crop_info_input, container, false);

        // Any exception during setup is only logged, and the view is still returned, possibly half
        // filled.
        try
        {
            mContext = view.getContext();
            manager = new SessionManager();
            username = manager.getPreferences(mContext, "username");
            password = manager.getPreferences(mContext, "password");
            facilityId = manager.getPreferences(mContext, "selected_facility");
            // The currency is passed to CropValues.fillCropValue; a missing preference becomes "".
            currency = (manager.getPreferences(mContext, "currency") != null) ? manager.getPreferences(mContext, "currency") : "";

            // Views must be bound before a load starts, because the request callbacks write to
            // them.
            setupControls();

            // With no field id, no request is sent and both rows show italic placeholder text
            // straight away.
            if (selectedFieldId != null && !selectedFieldId.isEmpty()) {
                getCommonCrops();  // <---- LOAD ALL FIELDS AND CROPS
            }
            else {
                clearSelectedCrop();
                clearSelectedField();
                Log.e(TAG, "New loading, don't get crops or field");  // <---- BUT DON'T LOAD ALL FIELDS AND CROPS
                fieldSubtitle.setText(TranslationManager.getTranslation(mContext, "no_field_selected"));
                fieldSubtitle.setTypeface(null, Typeface.ITALIC);
                cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_selected"));
                cropSubtitle.setTypeface(null, Typeface.ITALIC);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }

        return view;
    }

    private void setupControls()
    {
        mainLinearLayout = (LinearLayout)view.findViewById(R.id.mainLinearLayout);
        cropLayout = (LinearLayout)view.findViewById(R.id.cropLayout);
        cropIconView = (ImageView)view.findViewById(R.id.cropIconView);
        cropHeader = (TextView)view.findViewById(R.id.cropHeader);
        cropHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
        cropSubtitle = (TextView)view.findViewById(R.id.cropSubtitle);
        // "Loading..." stays until getCommonFields replaces it; it also remains if the field id is
        // not found in the loaded list.
        cropSubtitle.setText(TranslationManager.getTranslation(mContext, "progress_loading") + "...");
        changeCropButton = (ImageButton)view.findViewById(R.id.changeCropButton);

        changeCropButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gotoCropsList();
            }
        });

        if (editCrop)
        {
            cropLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    gotoCropsList();
                }
            });
        }

        if (editCrop) {
            changeCropButton.setVisibility(View.VISIBLE);
        }
        else {
            changeCropButton.setVisibility(View.GONE);
        }

        fieldLayout = (LinearLayout)view.findViewById(R.id.fieldLayout);
        fieldIconView = (ImageView)view.findViewById(R.id.fieldIconView);
        fieldHeader = (TextView)view.findViewById(R.id.fieldHeader);
        fieldHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_field")));
        fieldSubtitle = (TextView)view.findViewById(R.id.fieldSubtitle);
        fieldSubtitle.setText(TranslationManager.getTranslation(mContext, "progress_loading") + "...");
        changeFieldButton = (ImageButton)view.findViewById(R.id.changeFieldButton);

        changeFieldButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gotoFieldsList();
            }
        });

        fieldLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gotoFieldsList();
            }
        });

        waterContentHeader = (TextView)view.findViewById(R.id.waterContentHeader);
        waterContentHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_watercontent")) + " (%)");
        waterContentValue = (EditText)view.findViewById(R.id.waterContentValue);
        // The hint only shows the expected range; nothing here checks that the typed value falls
        // inside it.
        waterContentValue.setHint("8 - 40");
        // With 0 or -1 the box is left empty so that the hint shows.
        if (selectedWaterContent > 0) {
            setSelectedWaterContent(selectedWaterContent);
        }
    }

    /**
     * Passes the current field id so the list can mark it. No result is requested;
     * setSelectedFieldId raises hasChanges, and that is what makes onResume reload.
     */
    private void gotoFieldsList() {
        Intent intent = new Intent(mContext, FieldSettingsActivity.class);
        if (selectedField != null) {
            intent.putExtra(ARG_SELECTED_ID, selectedField.getId());
        }
        intent.putExtra(ARG_EDIT_FIELD, false);
        startActivity(intent);
    }

    /**
     * Same as gotoFieldsList but for crops. setSelectedCropId does not raise hasChanges, so a crop
     * id set alone triggers no reload.
     */
    private void gotoCropsList() {
        Intent intent = new Intent(mContext, CropsSettingsActivity.class);
        if (selectedCrop != null) {
            intent.putExtra(ARG_SELECTED_ID, selectedCrop.getId());
        }
        startActivity(intent);
    }

    /**
     * Uses Java's default double text, so 14 becomes "14.0" and 12.5 becomes "12.5".
     */
    public static void setSelectedWaterContent(double watercontent) {
        SpannableString selectedWaterContent = new SpannableString(watercontent + "");
        waterContentValue.setText(selectedWaterContent);
    }

    /**
     * Parses the text before the first space, so "14.5 %" gives 14.5. Empty text or anything
     * containing "-" (such as "-3") gives -1, text made only of spaces gives 0, and "abc" throws
     * NumberFormatException.
     */
    public static double getSelectedWaterContent() {
        String watercontentStr = waterContentValue.getText().toString();
        String[] spl = watercontentStr.split(" ");
        if (spl.length > 0) {
            return (!spl[0].isEmpty() && !spl[0].contains("-")) ? Double.parseDouble(spl[0]) : -1;
        }
        else {
            return 0;
        }
    }

    public static CropValues getSelectedCrop() {
        return selectedCrop;
    }

    /**
     * Clears the object and the id together, so a later load cannot restore a crop from the old
     * id.
     */
    public static void clearSelectedCrop()
    {
        selectedCrop = null;
        selectedCropId = null;
    }

    public static FieldValues getSelectedField() {
        return selectedField;
    }

    public static void clearSelectedField()
    {
        selectedField = null;
        selectedFieldId = null;
    }

    /**
     * Linear search that returns the first crop whose id equals cropId, or null when none matches
     * or the list is empty.
     */
    public static CropValues getCropById(String cropId) {
        for (int i = 0; i < mCropsList.size(); i++) {
            if (mCropsList.get(i).getId().equals(cropId)) {
                return mCropsList.get(i);
            }
        }

        return null;
    }

    /**
     * Refreshes the crop subtitle from the current selection and marks the button selected, with
     * dark background and light text.
     */
    private void cropButtonClicked(Button but)
    {
        Log.e(TAG, "CROP BUTTON SELECTED: " + but.isSelected());

        CropInfoInputFragment.setCropSubLabel(cropSubtitle, selectedCrop);

        but.setBackgroundColor(mContext.getResources().getColor(R.color.colorTextDark));
        but.setTextColor(mContext.getResources().getColor(R.color.colorTextLight));
        but.setSelected(true);
    }

    /**
     * Joins the present parts with " · ": variety, "<volume> kg/m3", "<price> <currency>/kg",
     * "<weight>t". Zero or negative numbers are left out. For example, variety "-", volume 0,
     * price 2.5 EUR and weight 12.0 give "2.5 EUR/kg · 12.0t". A null crop leaves the label as it
     * was.
     */
    public static void setCropSubLabel(TextView cropSubtitle, CropValues selectedCrop)
    {
        if (selectedCrop != null)
        {
            String volumeweightText = "";
            String priceText = "";
            String weight_tText = "";

            // The condition comes down to a non-null, non-empty variety.
            String cropSubStr = (selectedCrop.getVariety() != null && (selectedCrop.getVariety()==null || !selectedCrop.getVariety().isEmpty())) ? selectedCrop.getVariety() : "";
            // A variety of "-" counts as none.
            if (cropSubStr.isEmpty() || cropSubStr.equals("-")) {
                cropSubStr = "";
            }
            if (selectedCrop.getVolumeWeight() > 0) {
                volumeweightText = selectedCrop.getVolumeWeight() + " kg/m3";
            }
            if (!volumeweightText.isEmpty()) {
                if (cropSubStr.isEmpty()) {
                    cropSubStr = volumeweightText;
                }
                else {
                    cropSubStr += " · " + volumeweightText;
                }
            }
            if (selectedCrop.getPricePerKg() > 0) {
                priceText = selectedCrop.getPricePerKg() + " " + selectedCrop.getCurrencyCode() + "/kg";
            }
            if (!priceText.isEmpty()) {
                if (cropSubStr.isEmpty()) {
                    cropSubStr = priceText;
                }
                else {
                    cropSubStr += " · " + priceText;
                }
            }
            if (selectedCrop.getWeight_t() > 0) {
                weight_tText = selectedCrop.getWeight_t() + "";
            }
            // Unlike the other units, the tonne suffix is appended with no space.
            if (!weight_tText.isEmpty()) {
                if (cropSubStr.isEmpty()) {
                    cropSubStr = weight_tText + "t";
                }
                else {
                    cropSubStr += " · " + weight_tText + "t";
                }
            }
            cropSubtitle.setText(cropSubStr);
            cropSubtitle.setTypeface(null, Typeface.NORMAL);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the facility's crops first and starts the field request from the crop callback, so
     * mCropsList is ready when getCommonFields resolves the crop. Without a network only a toast
     * appears, and isEditing stays true.
     */
    public void getCommonCrops()
    {
        isEditing = true;
        if (HelperClass.isNetworkAvailable(mContext))
        {
            RequestTask task = new RequestTask()
            {
                @Override
                protected void onPostExecute(String jsonResult)
                {
                    mCropsList.clear();
                    // The fill result replaces the list reference, so clearing it first only
                    // empties the old object.
                    mCropsList = CropValues.fillCropValue(jsonResult, mContext, null, currency);
                    // The field request runs asynchronously, so the checks below see selectedField
                    // from the previous load, or null after setSelectedFieldId cleared it.
                    getCommonFields();
                    if (selectedField != null && selectedField.getCropRef() != null) {
                        // An explicit crop id that differs from the field's own crop wins.
                        // Otherwise the field's crop is used, so cropRef "C1" with selectedCropId
                        // null selects C1.
                        if (selectedCropId != null && !selectedCropId.equals(selectedField.getCropRef())) {
                            selectedCrop = getCropById(selectedCropId);
                        }
                        else {
                            selectedCrop = getCropById(selectedField.getCropRef());
                        }
                        if (selectedCrop != null) {
                            setSelectedCropId(selectedCrop.getId());
                        }
                    }
                    isEditing = false;
                }
            };

            // Authenticates with a Basic header built from the stored username and password, and
            // scopes the request to the selected facility.
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "valuesetFacilityCropWeight/" + facilityId });
        }
        else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Loads the facility's fields and fills both rows. It is only started from the getCommonCrops
     * callback, which guarantees the crop list is already loaded.
     */
    private void getCommonFields()
    {

        if (HelperClass.isNetworkAvailable(mContext))
        {
            RequestTask task = new RequestTask()
            {
                @Override
                protected void onPostExecute(String jsonResult)
                {
                    mFieldsList.clear();
                    mFieldsList = FieldValues.fillFieldValue(jsonResult, mContext, null);

                    // Three outcomes: no fields gives "no field available"; no selected id gives
                    // both placeholders; otherwise the id is resolved.
                    if (mFieldsList.size() > 0)
                    {
                        if (selectedFieldId != null && !selectedFieldId.isEmpty())
                        {
                            Log.e(TAG, "Selected field id: " + selectedFieldId);

                            selectedField = getFieldById(selectedFieldId);
                            if (selectedField != null)
                            {
                                String fieldHeaderStr = HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_field")) + ": " + selectedField.getName();

                                fieldHeader.setText(fieldHeaderStr);
                                CropInfoInputFragment.setFieldSubLabel(fieldSubtitle, selectedField);

                                // Here any selectedCropId beats the field's cropRef, even one
                                // equal to it, so the crop the user chose stays after the field
                                // reload.
                                selectedCrop = getCropById((selectedCropId != null) ? selectedCropId : selectedField.getCropRef());
                                if (selectedCrop != null)
                                {
                                    setSelectedCropId(selectedCrop.getId());
                                    Log.e(TAG, "Selected field crop id: " + selectedCrop.getId());
                                    cropIconView.setImageResource(ImageManager.getCropIcon(selectedCrop.getIconCode()));
                                    String cropHeaderStr = HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")) + ": " + selectedCrop.getName();
                                    cropHeader.setText(cropHeaderStr);
                                    CropInfoInputFragment.setCropSubLabel(cropSubtitle, selectedCrop);
                                }
                                else
                                {
                                    Log.e(TAG, "Selected field crop is NULL: " + selectedField.getCropRef());
                                    // A field whose crop is unknown gets the generic "OTHER" icon
                                    // and the italic no-crop text.
                                    cropIconView.setImageResource(ImageManager.getCropIcon("OTHER"));
                                    cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_selected"));
                                    cropSubtitle.setTypeface(null, Typeface.ITALIC);
                                }
                            }
                        }
                        else
                        {
                            fieldSubtitle.setText(TranslationManager.getTranslation(mContext, "no_field_selected"));
                            fieldSubtitle.setTypeface(null, Typeface.ITALIC);

                            cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_selected"));
                            cropSubtitle.setTypeface(null, Typeface.ITALIC);
                        }
                    }
                    else
                    {
                        fieldSubtitle.setText(TranslationManager.getTranslation(mContext, "no_field_available"));
                        fieldSubtitle.setTypeface(null, Typeface.ITALIC);
                    }

                    // Resolves the field again after the list is replaced; with an empty list this
                    // sets selectedField to null.
                    if (selectedFieldId != null && !selectedFieldId.isEmpty()) {
                        selectedField = getFieldById(selectedFieldId);
                    }

                    // Cleared only after a field response, so a load that never answers keeps
                    // hasChanges true for the next onResume.
                    hasChanges = false;
                }
            };

            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "valuesetFacilityFields/" + facilityId });
        }
        else
        {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasChanges) {
            cropHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
            cropSubtitle.setText(TranslationManager.getTranslation(mContext, "progress_loading") + "...");

            fieldHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_field")));
            fieldSubtitle.setText(TranslationManager.getTranslation(mContext, "progress_loading") + "...");

            getCommonCrops();
        }
    }

    /**
     * Drops the old field and crop so the new field's own crop is chosen on reload, unless
     * setSelectedCropId is called afterwards.
     */
    public static void setSelectedFieldId(String selectedFieldId) {
        hasChanges = true;
        CropInfoInputFragment.clearSelectedField();
        CropInfoInputFragment.clearSelectedCrop();
        CropInfoInputFragment.selectedFieldId = selectedFieldId;
        isEditing = true;
    }

    /**
     * Only stores the id; the crop object is resolved on the next load.
     */
    public static void setSelectedCropId(String selectedCropId) {
        CropInfoInputFragment.selectedCropId = selectedCropId;
    }

    /**
     * Same first-match linear search as getCropById, over the loaded fields.
     */
    public static FieldValues getFieldById(String fieldId) {
        for (int i = 0; i < mFieldsList.size(); i++) {
            if (mFieldsList.get(i).getId().equals(fieldId)) {
                return mFieldsList.get(i);
            }
        }

        return null;
    }

    /**
     * Builds "owner · <area> ha" from the parts that exist. For example, an empty owner with area
     * 3.5 gives "3.5 ha". A null field only logs and leaves the label unchanged.
     */
    public static void setFieldSubLabel(TextView fieldSubtitle, FieldValues selectedField)
    {
        if (selectedField != null)
        {
            String areaText = "";
            String fieldSubStr = (selectedField.getOwner() != null && (selectedField.getOwner()==null || !selectedField.getOwner().isEmpty())) ? selectedField.getOwner() : "";
            if (fieldSubStr.isEmpty()) {
                fieldSubStr = "";
            }
            if (selectedField.getArea_ha() > 0) {
                areaText = selectedField.getArea_ha() + " ha";
            }
            if (!areaText.isEmpty()) {
                if (fieldSubStr.isEmpty()) {
                    fieldSubStr = areaText;
                }
                else {
                    fieldSubStr += " · " + areaText;
                }
            }
            fieldSubtitle.setText(fieldSubStr);
            fieldSubtitle.setTypeface(null, Typeface.NORMAL);
        }
        else {
            Log.e(TAG, "setfieldSubLabel selectedField null!!!");
        }
    }

    /**
     * Forwards to the host only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
