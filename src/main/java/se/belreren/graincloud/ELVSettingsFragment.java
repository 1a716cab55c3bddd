/*
 * Edits the scale settings stored on the backend for one transaction type of the selected
 * facility. onCreateView reads facility and credentials and calls refresh, which fetches
 * "storedsettings/<facility>/<type>". The reply fills storedSettings, and showSettings sets the
 * auto-detect switch and adds a child crop block: CropInfoInputFragment for IN,
 * CropSimpleInputFragment for any other type. Saving reads the choices back through those
 * fragments' static getters, builds a JSON body by hand and posts it. On success the three
 * loadings tabs are flagged as changed and the activity closes.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.model.StoredSettings;
import se.belreren.graincloud.service.RequestTask;

/**
 * The elevator scale's defaults for new loadings of one transaction type (IN, OUT, UNDEFINED):
 * crop, field and water content (IN, CropInfoInputFragment) or crop (CropSimpleInputFragment),
 * and whether the scale detects the transaction type itself. Read from and saved to the backend
 * as StoredSettings.
 * Activities that contain this fragment must implement the
 * {@link ELVSettingsFragment.OnFragmentInteractionListener} interface and the listeners of the
 * two crop fragments.
 */
public class ELVSettingsFragment extends Fragment {

    public static final String TAG = ELVSettingsFragment.class.getSimpleName();
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";
    private static final String AUTODETECT = "AUTODETECT";

    /**
     * Stays empty when no transaction_type argument is given; the request path then ends in a
     * slash and the simple crop block is used.
     */
    private String transactionType = "";
    /**
     * Null until the first reply has arrived; the save menu item checks this.
     */
    private StoredSettings storedSettings;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    public SessionManager manager;
    private String facilityId;
    private String username;
    private String password;

    private ScrollView settingsScroll;
    private ProgressBar settingsProgress;
    private Switch autoDetectSwitch;

    public ELVSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString(ARG_TRANSACTION_TYPE) != null) {
            transactionType = getArguments().getString(ARG_TRANSACTION_TYPE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elvsettings, container, false);
        mContext = view.getContext();

        manager = new SessionManager();
        facilityId = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        settingsScroll = view.findViewById(R.id.elvSettingsScroll);
        settingsProgress = view.findViewById(R.id.elvSettingsProgress);
        TextView header = view.findViewById(R.id.transactionTypeHeader);
        header.setText(TranslationManager.getTranslation(mContext, "transaction_type"));
        autoDetectSwitch = view.findViewById(R.id.autoDetectSwitch);
        autoDetectSwitch.setText(TranslationManager.getTranslation(mContext, "details_auto"));

        refresh();
        return view;
    }

    private void refresh() {
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                Log.e(TAG, "STORED SETTINGS: " + result);
                // A reply for a fragment no longer attached is dropped before any view or child
                // fragment is touched.
                if (!isAdded()) return;
                // No settings stored yet: the literal null
                storedSettings = result != null ? StoredSettings.fillStoredSettings(result) : new StoredSettings();
                showSettings();
            }
        };
        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "storedsettings/" + facilityId + "/" + transactionType);
    }

    private void showSettings() {
        String defaultType = storedSettings.getDefaultTransactionType();
        // The switch is on when no default is stored or the stored default is AUTODETECT. Any
        // other stored value, such as IN, turns it off.
        autoDetectSwitch.setChecked(defaultType == null || defaultType.equals(AUTODETECT));

        Fragment cropFragment;
        if (transactionType.equals("IN")) {
            // A water content of 0 or less counts as unset and reaches the block as an empty
            // string.
            String waterContent = storedSettings.getWatercontent() > 0 ? "" + storedSettings.getWatercontent() : "";
            cropFragment = CropInfoInputFragment.newInstance(storedSettings.getField(), storedSettings.getCrop(), waterContent, false);
        } else {
            cropFragment = CropSimpleInputFragment.newInstance(storedSettings.getCrop(), transactionType, false);
        }
        // replace rather than add, so the container holds a single crop block.
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentCropContainer, cropFragment).commit();

        // The form becomes visible only now, after the settings have arrived.
        settingsProgress.setVisibility(View.GONE);
        settingsScroll.setVisibility(View.VISIBLE);
    }

    private String getSettingsSelections() {
        CropValues crop;
        FieldValues field = null;
        // -1 stands for no water content. It stays -1 for the non-IN types and when the entered
        // text is not a number.
        double waterContent = -1;
        if (transactionType.equals("IN")) {
            crop = CropInfoInputFragment.getSelectedCrop();
            field = CropInfoInputFragment.getSelectedField();
            try {
                waterContent = CropInfoInputFragment.getSelectedWaterContent();
            } catch (NumberFormatException e) {
                waterContent = -1;
            }
        } else {
            crop = CropSimpleInputFragment.getSelectedCrop();
        }
        // A missing value is concatenated as the word null, which JSON reads as null. Ids are put
        // between quotes as they are, while the time goes through JSONObject.quote, which escapes
        // it.
        String id = storedSettings.getId() != null ? "\"" + storedSettings.getId() + "\"" : null;
        String cropId = crop != null ? "\"" + crop.getId() + "\"" : null;
        String fieldId = field != null ? "\"" + field.getId() + "\"" : null;
        String time = storedSettings.getTime() != null ? JSONObject.quote(storedSettings.getTime()) : null;
        // With the switch on, the default type sent is AUTODETECT; otherwise it is the fragment's
        // own type, e.g. OUT.
        String defaultType = autoDetectSwitch.isChecked() ? AUTODETECT : transactionType;

        // The watercontent term is a Double or null, so 14.5 is written as 14.5 and -1 as null.
        return "{" +
                "\"Id\": " + id + ", " +
                "\"plantRef\": \"" + facilityId + "\", " +
                "\"crop\": " + cropId + ", " +
                "\"field\": " + fieldId + ", " +
                "\"watercontent\": " + (waterContent > 0 ? waterContent : null) + ", " +
                "\"time\": " + time + ", " +
                "\"transactionType\": \"" + transactionType + "\", " +
                "\"defaultTransactionType\": \"" + defaultType + "\"" +
                "}";
    }

    private void save() {
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }
        // Shown from the post until its reply, whether it succeeds or not.
        settingsProgress.setVisibility(View.VISIBLE);
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                settingsProgress.setVisibility(View.GONE);
                boolean success = false;
                try {
                    // Success needs a JSON object whose success flag is true. A null result, other
                    // text or a missing flag all count as failure and show the fail dialog.
                    success = result != null && new JSONObject(result).optBoolean("success", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                    // The ACTION cards of the loadings show these settings
                    LoadingsTab1Fragment.setHasChanges(true);
                    LoadingsTab2Fragment.setHasChanges(true);
                    LoadingsTab3Fragment.setHasChanges(true);
                    FragmentActivity activity = getActivity();
                    // getActivity is null once the fragment is detached; the settings are then
                    // saved but nothing is closed.
                    if (activity != null) activity.finish();
                } else {
                    HelperClass.showSimpleOkDialog("update_save_fail", mContext);
                }
            }
        };
        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // Unlike refresh, this call passes the JSON body as a second argument after the path.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "storedsettings", getSettingsSelections());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save item comes from the storage detail menu; onPrepareOptionsMenu replaces its
        // title with the translated text.
        inflater.inflate(R.menu.storage_detail_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem saveMenuitem = menu.findItem(R.id.storage_action_save);
        if (saveMenuitem != null) {
            saveMenuitem.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.storage_action_save) {
            // Not before the settings and the crop block have loaded
            boolean cropLoading = transactionType.equals("IN") ? CropInfoInputFragment.isEditing : CropSimpleInputFragment.isEditing;
            if (storedSettings != null && !cropLoading) {
                save();
            }
            // The tap counts as handled even when saving is skipped.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at once with a
        // RuntimeException when attached.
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
        // Drops the reference to the host once the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
