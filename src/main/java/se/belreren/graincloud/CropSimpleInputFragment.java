/*
 * Shows a summary card for the chosen crop and lets the user open CropsSettingsActivity to pick
 * another. When created with a crop id, getCommonCrops fetches the facility's crops into a static
 * list, finds that id, and fills the header, icon and subtitle. Without an id the card shows a "no
 * crop selected" state. A new choice is reported through the static setSelectedCropId, which marks
 * the state changed so the next onResume reloads and redraws the card. Because the selected id,
 * crop, list and flags are static, getSelectedCrop and getCropById answer for the last loaded data
 * whichever instance loaded it.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.service.RequestTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CropSimpleInputFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CropSimpleInputFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CropSimpleInputFragment extends Fragment {
    public static final String TAG = CropSimpleInputFragment.class.getSimpleName();
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_ONLY_WITH_WEIGHT = "only_with_weight";
    private static final String ARG_CROP_ID = "cropid";
    private static final String ARG_EDIT_CROP = "edit_crop";
    /**
     * True while a new selection has not been applied or a load is pending. It is cleared only in
     * the response handler, so it stays true when no network was available.
     */
    public static boolean isEditing = false;
    public SessionManager manager;
    private static CropValues selectedCrop;
    private static ArrayList<CropValues> mCropsList = new ArrayList<>();
    /**
     * Set only by setSelectedCropId and consumed by onResume, which reloads once and clears it.
     */
    private static boolean hasChanges = false;

    /**
     * Static so setSelectedCropId can change it from another screen before this fragment resumes.
     */
    private static String selectedCropId;
    private boolean showOnlyWeight;
    private TextView cropSubtitle;
    private TextView cropHeader;
    private ImageView cropIconView;
    private ImageButton changeCropButton;
    private static ArrayList<Button> cropSelectionButtons = new ArrayList<>();
    private LinearLayout cropLayout;
    private String username;
    private String password;
    private String facilityId;
    private boolean editCrop = false;
    private Context mContext;
    private View view;
    private String currency;

    private OnFragmentInteractionListener mListener;

    public CropSimpleInputFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment CropSimpleInputFragment.
     */
    public static CropSimpleInputFragment newInstance(String selectedCropId, String facilityTypeKey, boolean editCrop) {
        CropSimpleInputFragment fragment = new CropSimpleInputFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CROP_ID, selectedCropId);
        args.putBoolean(ARG_EDIT_CROP, editCrop);
        // Holds the string "true" only when the facility type key is exactly "OUT"; a null or any
        // other key gives "false". gotoCropsList forwards it as a string extra, and onCreate
        // compares it with "true".
        args.putString(ARG_ONLY_WITH_WEIGHT, "" + (facilityTypeKey != null && facilityTypeKey.equals("OUT")));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedCropId = getArguments().getString(ARG_CROP_ID);
            showOnlyWeight = getArguments().getString(ARG_ONLY_WITH_WEIGHT) != null && getArguments().getString(ARG_ONLY_WITH_WEIGHT).equals("true");
            editCrop = getArguments().getBoolean(ARG_EDIT_CROP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_crop_simple_input, container, false);

        mContext = view.getContext();

        manager = new SessionManager();
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        currency = manager.getPreferences(mContext, "currency") != null ? manager.getPreferences(mContext, "currency") : "";

        // Must run before the branch below, which writes to the icon and subtitle views that
        // setupControls looks up.
        setupControls();
        if (selectedCropId != null && !selectedCropId.isEmpty()) {
            getCommonCrops();
        } else {
            Log.e(TAG, "New unloading, don't get crops or field");
            // Clearing through setSelectedCropId also sets hasChanges, so the following onResume
            // calls getCommonCrops. With no id, that response ends in the "no_crop_selected" or
            // "no_crop_available" state.
            CropSimpleInputFragment.setSelectedCropId(null);
            CropSimpleInputFragment.selectedCrop = null;
            cropIconView.setImageResource(ImageManager.getCropIcon("OTHER"));
            cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_selected"));
            cropSubtitle.setTypeface(null, Typeface.ITALIC);
        }
        return view;
    }

    private void setupControls() {
        cropSelectionButtons.clear();

        cropLayout = view.findViewById(R.id.cropLayout);
        cropIconView = view.findViewById(R.id.cropIconView);

        cropHeader = view.findViewById(R.id.cropHeader);
        cropHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));

        changeCropButton = view.findViewById(R.id.changeCropButton);

        changeCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCropsList();
            }
        });

        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCropsList();
            }
        });

        cropSubtitle = view.findViewById(R.id.cropSubtitle);
        // This loading text stays until a getCommonCrops response replaces it.
        cropSubtitle.setText(TranslationManager.getTranslation(mContext,"progress_loading") + "...");
    }

    private void gotoCropsList() {
        Intent cropsSettingsIntent = new Intent(mContext, CropsSettingsActivity.class);
        // The current crop's id is sent only once a crop has been loaded. The weight filter and
        // edit flag are always sent, under the same key strings CropSettingFragment reads from its
        // arguments.
        if (CropSimpleInputFragment.selectedCrop != null) {
            cropsSettingsIntent.putExtra(ARG_SELECTED_ID, CropSimpleInputFragment.selectedCrop.getId());
        }
        cropsSettingsIntent.putExtra(ARG_ONLY_WITH_WEIGHT, "" + showOnlyWeight);
        cropsSettingsIntent.putExtra(ARG_EDIT_CROP, editCrop);
        startActivity(cropsSettingsIntent);
    }

    public static CropValues getSelectedCrop() {
        return selectedCrop;
    }

    //GET COMMON CROPS FROM API STORAGE IN X FACILITY
    private void getCommonCrops() {
        // Marks a load in progress; the response handler resets it after the card is updated.
        isEditing = true;
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    mCropsList.clear();
                    // No selected id is passed here; the crop is looked up by id once the list is
                    // built.
                    mCropsList = CropValues.fillCropValue(result, mContext, null, currency);
                    //SETUP SELECTED CROP
                    if (mCropsList.size() > 0) {
                        if (selectedCropId != null && !selectedCropId.isEmpty()) {
                            Log.e(TAG, "Selected crop id: " + selectedCropId);
                            selectedCrop = getCropById(selectedCropId);
                            if (selectedCrop != null) {
                                cropIconView.setImageResource(ImageManager.getCropIcon(selectedCrop.getIconCode()));
                                String cropHeaderString = HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop"))
                                        + ": "
                                        + selectedCrop.getName();
                                cropHeader.setText(cropHeaderString);
                                // setCropSubLabel switches the subtitle back to normal type,
                                // undoing the italics of the empty states.
                                setCropSubLabel(cropSubtitle, selectedCrop);
                            } else {
                                cropIconView.setImageResource(ImageManager.getCropIcon("OTHER"));
                                cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_found"));
                                cropSubtitle.setTypeface(null, Typeface.ITALIC);
                            }
                        } else {
                            cropIconView.setImageResource(ImageManager.getCropIcon("OTHER"));
                            cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_selected"));
                            cropSubtitle.setTypeface(null, Typeface.ITALIC);
                        }
                    } else {
                        cropIconView.setImageResource(ImageManager.getCropIcon("OTHER"));
                        cropSubtitle.setText(TranslationManager.getTranslation(mContext, "no_crop_available"));
                        cropSubtitle.setTypeface(null, Typeface.ITALIC);
                    }
                    isEditing = false;
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Unlike the list screen, no weight-filter segment is appended, so the path is
            // "valuesetFacilityCropWeight/<facilityId>".
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetFacilityCropWeight/" + facilityId);
        } else {
            // The card keeps its loading text, and isEditing stays true from the assignment above.
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Searches the list last loaded by this fragment type, which is separate from
     * CropSettingFragment's list. It returns the first crop with an equal id, or null.
     */
    public static CropValues getCropById(String id) {
        for (int i = 0; i < mCropsList.size(); i++) {
            if (mCropsList.get(i).getId().equals(id)) {
                return mCropsList.get(i);
            }
        }
        return null;
    }

    /**
     * Joins variety, volume weight, price and weight with " · ", putting a separator only between
     * non-empty parts. A null or empty variety and numbers that are not positive are skipped.
     * Example: variety "Spring", no volume weight, price p in currency c and weight w give "Spring
     * · p c/kg · wt". A null crop only logs and leaves the label as it was.
     */
    private void setCropSubLabel(TextView cropSubtitle_, CropValues crop_) {
        if (crop_ != null) {
            String cropSubString = "";
            String variety = "";
            String volumeWeight = "";
            String price = "";
            String weight = "";
            if (crop_.getVariety() != null) {
                if (crop_.getVariety() != null && crop_.getVariety().isEmpty()) {
                    variety = "";
                } else {
                    variety = crop_.getVariety();
                }
            }
            if (!variety.isEmpty()) {
                cropSubString = variety;
            }
            //Volume weight
            if (crop_.getVolumeWeight() > 0) {
                volumeWeight = crop_.getVolumeWeight() + " kg/m3";
            }
            if (!volumeWeight.isEmpty()) {
                if (cropSubString.isEmpty()) {
                    cropSubString = volumeWeight;
                } else {
                    cropSubString += " · " + volumeWeight;
                }
            }
            //Price
            if (crop_.getPricePerKg() > 0) {
                price = crop_.getPricePerKg() + " " + crop_.getCurrencyCode() + "/kg";
            }
            if (!price.isEmpty()) {
                if (cropSubString.isEmpty()) {
                    cropSubString = price;
                } else {
                    cropSubString += " · " + price;
                }
            }
            //Weight
            if (crop_.getWeight_t() > 0) {
                weight = "" + crop_.getWeight_t();
            }
            if (!weight.isEmpty()) {
                if (cropSubString.isEmpty()) {
                    cropSubString = "";
                } else {
                    cropSubString += " · ";
                }
                // The weight gets "t" with no space, unlike the " t" used in the list rows.
                cropSubString += "" + weight + "t";
            }
            cropSubtitle_.setText(cropSubString);
            cropSubtitle_.setTypeface(null, Typeface.NORMAL);
        } else {
            Log.e(TAG, "setCropSubLabel selectedcrop null!!!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasChanges) {
            // Resets the card to its loading state before the reload so the previous crop is not
            // shown while the request runs.
            cropHeader.setText(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "detailheader_crop")));
            cropSubtitle.setText(TranslationManager.getTranslation(mContext, "progress_loading") + "...");
            getCommonCrops();
            hasChanges = false;
        } else {
            Log.e(TAG,"onResume no changes");
        }
    }

    /**
     * Records a new selection for whichever instance resumes next. That onResume sees hasChanges
     * and reloads, and isEditing stays true until the reload's response has been applied.
     */
    public static void setSelectedCropId(String newSelectedId) {
        selectedCropId = newSelectedId;
        hasChanges = true;
        isEditing = true;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null after onDetach, so the URI is forwarded only while the fragment is
        // attached.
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
            // Thrown when attaching to a host without the listener, so the mismatch shows up at
            // once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
