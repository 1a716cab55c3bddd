/*
 * Shows one crop's totals and the bins holding it. On every resume it builds a request path from
 * the crop, species and owner in its arguments plus the stored facility, list order and
 * credentials, then runs a RequestTask on the thread pool. The task's callback parses the JSON
 * reply into a CropDetail with one BinOverview per bin and hands it to a
 * StorageCropDetailRecyclerViewAdapter. onCreateView must have run before refresh, because refresh
 * uses the context, list and progress bar set there. onAttach requires the host to be the click
 * listener, which the adapter calls.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.CropDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class StorageCropDetailFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_SELECTED_CROP = "selected_crop";
    private static final String ARG_SELECTED_SPECIES = "selected_species";
    private String ARG_SELECTED_OWNER = "selected_owner";
    /**
     * The empty defaults are replaced in onCreate whenever arguments exist; a missing key then
     * gives null rather than the empty string.
     */
    private String mSelectedCrop = "";
    private String mSelectedSpecies = "";
    private String mSelectedOwner = "";
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    private ProgressBar mProgressBar;
    private String TAG = StorageCropDetailFragment.class.getSimpleName();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StorageCropDetailFragment() {
    }

    /**
     * Only the column count is stored here; the crop, species and owner keys that onCreate reads
     * have to be put in the arguments by the caller.
     */
    @SuppressWarnings("unused")
    public static StorageCropDetailFragment newInstance(int columnCount) {
        StorageCropDetailFragment fragment = new StorageCropDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSelectedCrop = getArguments().getString(ARG_SELECTED_CROP);
            mSelectedSpecies = getArguments().getString(ARG_SELECTED_SPECIES);
            mSelectedOwner = getArguments().getString(ARG_SELECTED_OWNER);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning to this screen always fetches fresh bin
        // data.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storagecropdetail_list, container, false);

        // This context is the one refresh later uses for the network check and the translation
        // lookup.
        mContext = view.getContext();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        return view;
    }


    /**
     * Strings, the crop fields and the bin array are read with get methods, which throw when a key
     * is missing; numbers use opt methods with -1 as the missing value. Any exception is only
     * logged, and the crop filled so far is still returned.
     */
    private CropDetail fillCropDetail(String responseString) {
        CropDetail crop = new CropDetail();
        try {
            final ArrayList<BinOverview> bins;
            JSONObject jsonObject = new JSONObject(responseString);

            crop.setOwner(jsonObject.getString("Owner"));
            crop.setCrop(jsonObject.getString("Crop"));
            crop.setSpecies(jsonObject.getString("Species"));
            crop.setQuality(jsonObject.getString("Quality"));
            crop.setVariety(jsonObject.getString("Variety"));
            crop.setSeason(jsonObject.getString("Season"));
            crop.setVolume(jsonObject.optDouble("VolumeInSqM", -1));
            crop.setWeight(jsonObject.optDouble("WeightInKg", -1));

            bins = new ArrayList<BinOverview>();

            JSONArray binApportionsArray = jsonObject.getJSONArray("binapportions");

            for (int j = 0; j < binApportionsArray.length(); j++) {
                BinOverview binOverview = new BinOverview();

                JSONObject binApportionObject = binApportionsArray.getJSONObject(j);

                binOverview.setBinName(binApportionObject.getString("BinName"));
                binOverview.setTypeCode(binApportionObject.getString("typeCode"));
                binOverview.setSubTypeCode(binApportionObject.getString("subTypeCode"));
                // optInt truncates a fractional number; for example, 42.9 becomes 42.
                binOverview.setAmountPercent(binApportionObject.optInt("Amount_Percent", -1));
                binOverview.setCrop(binApportionObject.getString("Crop"));
                binOverview.setSpecies(binApportionObject.getString("Species"));
                binOverview.setVolume(binApportionObject.optDouble("Volume",-1));
                // VolumeWeight is read as an int, although the bin volume and weight are read as
                // doubles.
                binOverview.setWeight(binApportionObject.optDouble("Weight",-1));
                binOverview.setVolumeWeight(binApportionObject.optInt("VolumeWeight",-1));
                binOverview.setWaterContentPercent(binApportionObject.optDouble("WaterContent_Percent",-1));
                binOverview.setProteinContentPercent(binApportionObject.optDouble("ProteinContent_Percent",-1));
                binOverview.setWaterContentDatetime(binApportionObject.getString("WaterContentDatetime"));
                binOverview.setProteinContentDatetime(binApportionObject.getString("ProteinContentDatetime"));
                binOverview.setQuality(binApportionObject.getString("Quality"));
                binOverview.setOwner(binApportionObject.getString("Owner"));
                binOverview.setStorageDate(binApportionObject.getString("StorageDate"));
                binOverview.setVariety(binApportionObject.getString("Variety"));
                binOverview.setSeason(binApportionObject.getString("Season"));
                binOverview.setPercentageOfTotal(binApportionObject.optInt("PercentageOfTotal", -1));
                bins.add(binOverview);
            }
            // The list is attached only after every bin has parsed, so one bad bin entry leaves
            // the crop with no bins at all.
            crop.setBins(bins);
        } catch (Exception ex) {
            Log.e(TAG, "E:" + ex.getMessage());
        }


        // The context is set outside the try, so even a failed parse keeps it; the adapter needs
        // it for translated headers.
        crop.setCtx(getContext());

        return crop;
    }

    /**
     * Returns early without a network or once the view is gone, leaving the progress bar as it is.
     */
    private void refresh() {
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }
        View view = getView();
        if (null == view) return;


        SessionManager manager = new SessionManager();
        String facilityId = manager.getPreferences(getContext(), "selected_facility");
        String name = manager.getPreferences(getContext(), "username");
        String pass = manager.getPreferences(getContext(), "password");
        // onPostExecute runs on the UI thread, so it may touch the views directly. The reply is
        // compared with the literal text "null", which this endpoint evidently sends when it has
        // no data.
        RequestTask t = new  RequestTask(){
            @Override
            protected void onPostExecute(String response) {

                if(response != null && !response.equals("null")){
                    CropDetail detail = fillCropDetail(response);

                    // Both branches swap the progress bar for the list, so the spinner stops even
                    // when there is no data.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    StorageCropDetailRecyclerViewAdapter myItemRecyclerViewAdapter = new StorageCropDetailRecyclerViewAdapter(detail, mListener);
                    mRecyclerView.setAdapter(myItemRecyclerViewAdapter);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    Log.e(TAG, "Crop details is null");
                }
            }
        };
        // The stored order decides the path shape and must match the one the crop list used when
        // the user picked this crop.
        String listOrder = manager.getPreferences(getContext(), "storage_selected_croporder");

        // Example: crop Wheat with species Winter gives "/Wheat,Winter". In owner order, an owner
        // equal to the translated "own" label gives "/Wheat/own"; any other owner X gives
        // "/Wheat/X".
        String path = "/" + mSelectedCrop + "," + mSelectedSpecies;
        if (listOrder.toUpperCase().contains("OWNER")) {
            Log.e(TAG, "OWNER: " + mSelectedOwner);
            if (mSelectedOwner.equals(TranslationManager.getTranslation(mContext, "detailheader_own")))
                path = "/" + mSelectedCrop + "/own";
            else
                path = "/" + mSelectedCrop + "/" + mSelectedOwner;
        }

        t.setAuthHeader(HelperClass.getBase64AuthHeader(name, pass));
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "crop/" + facilityId + path);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity cannot receive item clicks.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach is why the adapter checks it for null before calling it.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CropDetail item);
    }
}
