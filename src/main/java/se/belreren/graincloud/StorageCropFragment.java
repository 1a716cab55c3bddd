/*
 * Lists the crops stored at the selected facility, grouped either by owner or by crop according to
 * a stored list order. onCreateView reads the facility and credentials and starts refresh. Its
 * RequestTask fetches the list for that order, fillCrop parses the reply into mCrops with a marker
 * entry before each group, and setAdapter shows the result. The menu switches the order and
 * reloads, a swipe reloads, and the static hasChanges flag lets other screens ask for a reload on
 * the next resume. The static manager and context are shared so that the static getListOrder can
 * read the preference.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.CropDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class StorageCropFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * This is static so that getListOrder can read preferences without an instance; it is assigned
     * in onCreateView.
     */
    private static Context mContext;
    private String facilityId;
    private String username;
    private String password;
    private SwipeRefreshLayout swipeLayout;
    private String TAG = StorageCropFragment.class.getSimpleName();
    /**
     * The same list object is cleared and refilled on every reply, and a new adapter wraps it each
     * time.
     */
    private ArrayList<CropDetail> mCrops = new ArrayList<>();
    /**
     * Assigned in onCreateView; until then getListOrder returns its default.
     */
    public static SessionManager manager;
    /**
     * Read in onResume; it is cleared before the reload so that one request for changes causes
     * only one reload.
     */
    public static Boolean hasChanges = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StorageCropFragment() {
    }

    @SuppressWarnings("unused")
    public static StorageCropFragment newInstance(int columnCount) {
        StorageCropFragment fragment = new StorageCropFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storagecrop_list, container, false);

        manager = new SessionManager();
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        Log.d(TAG, "From storage crop fragment: " + facilityId);


        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_storage_crop);
        // Without this, the sort menu items would not appear for this fragment.
        setHasOptionsMenu(true);

        // The host must be a MainActivity, or this cast throws.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();

        }

        // refresh starts before swipeLayout is assigned below. Its callback, which uses
        // swipeLayout, runs only when the request finishes, after this method has returned.
        refresh(username, password, facilityId);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        return view;
    }

    public static void setHasChanges(boolean val)
    {
        hasChanges = val;
    }
    /**
     * The order is persisted rather than kept in a field, so refresh, getListOrder and the detail
     * screen all see the same value.
     */
    private  void setListOrder(String p_listOrder) {
        manager.setPreferences(mContext, "storage_selected_croporder", p_listOrder);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The initial load happens in onCreateView, so a plain resume does not fetch again.
        if(hasChanges) {
            setHasChanges(false);
            refresh(username, password, facilityId);
        }
    }

    /**
     * Skips the work if the view is gone, because the reply can arrive after the view is
     * destroyed. It builds a new layout manager and adapter every time.
     */
    public void setAdapter() {
        View view = getView();
        if (null == view) return;
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        mRecyclerView.setAdapter(new StorageCropRecyclerViewAdapter(mCrops, mListener));

    }

    /**
     * Builds one group list per key: the owner in owner order, or the crop name otherwise. Each
     * group starts with a marker CropDetail that holds the key in its owner field and a weight of
     * -1000, followed by the crops in reply order, and groups keep the order in which their key
     * first appears. Example in owner order: A/Wheat, B/Barley, A/Oats gives marker A, Wheat,
     * Oats, marker B, Barley. A JSONException anywhere skips the final copy, so mCrops stays
     * empty.
     */
    private void fillCrop(String responseString) {
        JSONArray jsonArray;
        ArrayList<ArrayList<CropDetail>> multipleArrays = new ArrayList<>();

        Boolean added = false;
        try {
            jsonArray = new JSONArray(responseString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jO = jsonArray.getJSONObject(i);
                CropDetail crop = new CropDetail();

                // The value returned here is both shown and used as the grouping key.
                String owner = HelperClass.getOwner(jO.getString("Owner"), getContext());
                crop.setOwner(owner);

                crop.setCrop(jO.getString("Crop"));
                crop.setSpecies(jO.getString("Species"));
                crop.setQuality(jO.getString("Quality"));
                crop.setVariety(jO.getString("Variety"));
                // Unlike the detail screen, missing volume or weight throws here and ends parsing
                // for the whole reply.
                crop.setVolume(jO.getDouble("VolumeInSqM"));
                crop.setWeight(jO.getDouble("WeightInKg"));
                crop.setCtx(mContext);


                // The order is read again for every item; any value containing "owner", in any
                // case, groups by owner.
                if (getListOrder().toUpperCase().contains("OWNER")) {
                    if (multipleArrays.size() == 0) {        //If the arraylists list is empty, we need to add both a new ArrayList and a cropdetail for the owner.
                        ArrayList<CropDetail> ownerArray = new ArrayList<>();
                        CropDetail ownerDetail = new CropDetail();
                        ownerDetail.setOwner(owner);
                        ownerDetail.setWeight(-1000.0);
                        ownerArray.add(ownerDetail);
                        ownerArray.add(crop);
                        multipleArrays.add(ownerArray);
                    } else {                                //If the arraylist list is not empty, we need to search for a list of crops already present by the name.
                        added = false;
                        // The loop does not break, but a group is created only when no existing
                        // group has the key, so keys are unique and each crop lands in exactly one
                        // group.
                        for (int y = 0; y < multipleArrays.size(); y++) {
                            if (multipleArrays.get(y).get(0).getOwner().equals(owner)) {
                                multipleArrays.get(y).add(crop);
                                added = true;
                            }
                        }
                        // If none was found we add an ArrayList and a cropdetail for the given owner. (only one cropdetail should be added to the list at this point)
                        if (added == false) {
                            ArrayList<CropDetail> ownerArray = new ArrayList<>();
                            CropDetail ownerDetail = new CropDetail();
                            ownerDetail.setOwner(owner);
                            ownerDetail.setWeight(-1000.0);
                            ownerArray.add(ownerDetail);
                            ownerArray.add(crop);
                            multipleArrays.add(ownerArray);
                        }
                    }
                } else {
                    if (multipleArrays.size() == 0) {        //If the arraylists list is empty, we need to add both a new ArrayList and a cropdetail for the crop.
                        ArrayList<CropDetail> cropArray = new ArrayList<>();
                        CropDetail cropDetail = new CropDetail();
                        // The crop name goes into the owner field so that the search below can
                        // compare every marker through getOwner.
                        cropDetail.setOwner(crop.getCrop());
                        cropDetail.setWeight(-1000.0);
                        cropArray.add(cropDetail);
                        cropArray.add(crop);
                        multipleArrays.add(cropArray);
                    } else {                                //If the arraylist list is not empty, we need to search for a list of crops already present by the name.
                        added = false;
                        for (int y = 0; y < multipleArrays.size(); y++) {
                            if (multipleArrays.get(y).get(0).getOwner().equals(crop.getCrop())) {
                                multipleArrays.get(y).add(crop);
                                added = true;
                            }
                        }
                        // If none was found we add an ArrayList and a cropdetail for the given crop. (only one cropdetail should be added to the list at this point)
                        if (added == false) {
                            ArrayList<CropDetail> cropArray = new ArrayList<>();
                            CropDetail cropDetail = new CropDetail();
                            cropDetail.setOwner(crop.getCrop());
                            cropDetail.setWeight(-1000.0);
                            cropArray.add(cropDetail);
                            cropArray.add(crop);
                            multipleArrays.add(cropArray);
                        }
                    }
                }
            }

            //Loop all the ArrayLists and add all the individual cropdetail objects to mCrops
            for (int z = 0; z < multipleArrays.size(); z++) {
                mCrops.addAll(multipleArrays.get(z));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "owner,crop" when the session manager is not yet created or the stored value is null
     * or empty. Being static, it can be read without an instance.
     */
    public static String getListOrder() {
        String listorder = "owner,crop";
        if (manager != null)
        {
            String temp= manager.getPreferences(mContext, "storage_selected_croporder");
            if (temp != null && !temp.isEmpty())
                listorder=temp;

        }

        return listorder;
    }

    private void refresh(String name, String pass, String facilityId) {
        // Without a network the request is skipped and the current list is kept.
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            return;
        }
        RequestTask t = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {

                // The reply may arrive after the fragment has detached, and then it is dropped.
                final Activity activity = getActivity();
                if (null == activity) return;

                // The list is cleared before parsing so that old crops never mix with new ones; a
                // null reply leaves it empty.
                mCrops.clear();
                if (response != null) {
                    fillCrop(response);
                }

                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // immediately.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Get is done, populate recycler");
                        setAdapter();
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        };

        t.setAuthHeader(HelperClass.getBase64AuthHeader(name, pass));
        // Example: facility 12 in the default order requests "crop/GetByPlantId/12/owner,crop".
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "crop/GetByPlantId/" + facilityId + "/" + getListOrder());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_crops:
                // "crop,species" contains no "owner", so fillCrop groups by crop name.
                setListOrder("crop,species");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_crop_success"), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_crops_owner:
                setListOrder("owner,crop");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_owner_success"), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The titles come from translations at display time, replacing those in the menu resource.
        menu.findItem(R.id.action_crops).setTitle(TranslationManager.getTranslation(mContext, "sort_crop_success"));
        menu.findItem(R.id.action_crops_owner).setTitle(TranslationManager.getTranslation(mContext, "sort_owner_success"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The existing items are cleared first so that only this fragment's sort entries appear.
        menu.clear();
        inflater.inflate(R.menu.storage_crop_menu, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity cannot receive crop clicks.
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
        mListener = null;
    }

    @Override
    public void onRefresh() {
        refresh(username, password, facilityId);
        // The spinner is turned off by setAdapter's caller when the reply has been shown.
        swipeLayout.setRefreshing(HelperClass.isNetworkAvailable(mContext));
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
