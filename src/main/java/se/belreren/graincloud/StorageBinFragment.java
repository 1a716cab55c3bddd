/*
 * Shows the storage bins of the facility saved in preferences as a list, fetched from the server
 * and sorted in an order the user picks. onCreateView reads the saved facility and credentials,
 * then calls refresh. refresh sends a request; its response is cleared into mPlantBins, parsed by
 * fillStorageList into two heading rows, a totals row and one row per bin, and displayed by
 * setAdapter. Swipe-to-refresh, the sort menu and onResume all go back through refresh, and
 * onResume reloads only when the static hasChanges flag was raised elsewhere. The host activity
 * must implement OnListFragmentInteractionListener and be a MainActivity.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class StorageBinFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = StorageBinFragment.class.getSimpleName();
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Passed to MainActivity.selectMenu on every resume so the navigation menu highlights the
     * storage entry.
     */
    private static final int NAV_STORAGE = 1; // Storage entry in the main menu
    private String username;
    private String password;
    private String facilityId;
    /**
     * Stays 1 unless newInstance supplied a count; a value above 1 makes setAdapter use a grid
     * with that many columns.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private ProgressBar mProgressBar;
    /**
     * Shared by reference with every adapter that setAdapter builds; refresh clears it and
     * fillStorageList refills it, so its order is the display order.
     */
    private ArrayList<BinOverview> mPlantBins = new ArrayList<>();
    public SessionManager manager;
    private SwipeRefreshLayout swipeLayout;
    private FragmentActivity mActivity;
    public static Activity activity;
    /**
     * Static, so one flag serves all instances; any code may raise it through setHasChanges(true)
     * to make the next onResume reload the list.
     */
    public static Boolean hasChanges = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StorageBinFragment() {
    }

    @SuppressWarnings("unused")
    public static StorageBinFragment newInstance(int columnCount) {
        StorageBinFragment fragment = new StorageBinFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mActivity).selectMenu(NAV_STORAGE);
        if(hasChanges){
            // The flag is lowered before refresh is called, so the reload runs once per change and
            // not on every later resume.
            setHasChanges(false);
            if(mActivity != null){
                ActionBarManager.setImageAndTitle(mContext,mActivity, null);
            }
            refresh(username, password, facilityId);
        }
    }

    public static void setHasChanges(boolean newVal){
        hasChanges = newVal;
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
        View view = inflater.inflate(R.layout.fragment_storagebin_list, container, false);

        manager = new SessionManager();

        // Credentials and facility are read only here, once per view creation, and every later
        // refresh reuses them, so a facility chosen elsewhere takes effect only when the view is
        // rebuilt.
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        Log.d(TAG, "From facility fragment: " + facilityId);

        activity = getActivity();

        // Set up the list
        mContext = view.getContext();
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        mProgressBar = view.findViewById(R.id.progress_bar_facility);
        // Set Title
        mActivity = getActivity();
        if(mActivity != null){
            ActionBarManager.setImageAndTitle(mContext,getActivity(), null);
            setHasOptionsMenu(true);
        }

        // The callback that uses swipeLayout runs only after the request finishes, by which time
        // the assignment below has run.
        refresh(username, password, facilityId);

        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    private void setListOrder(String order) {
        manager.setPreferences(mContext, "storage_selected_listorder", order);
    }

    /**
     * Returns the saved sort key, or "name" when nothing is saved or manager is still null, which
     * is the case before onCreateView has run.
     */
    private String getListOrder() {
        String listOrder = "name";
        if(manager != null){
            String orderByType = manager.getPreferences(getContext(), "storage_selected_listorder");
            if(orderByType != null && !orderByType.isEmpty()){
                listOrder = orderByType;
            }
        }

        return listOrder;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Titles use the same translation keys as the confirmation toasts in
        // onOptionsItemSelected, so each menu entry reads like its toast.
        MenuItem latest = menu.findItem(R.id.action_latest);
        if(latest != null){
            latest.setTitle(TranslationManager.getTranslation(mContext, "sort_latest_success"));
        }
        MenuItem type = menu.findItem(R.id.action_type);
        if(type != null){
            type.setTitle(TranslationManager.getTranslation(mContext, "sort_type_success"));
        }
        MenuItem alpha = menu.findItem(R.id.action_alpha);
        if(alpha != null){
            alpha.setTitle(TranslationManager.getTranslation(mContext, "sort_name_success"));
        }
        MenuItem amount = menu.findItem(R.id.action_amount);
        if(amount != null){
            amount.setTitle(TranslationManager.getTranslation(mContext, "sort_weight_success"));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the sort actions from
        // storage_sort_menu are shown.
        menu.clear();
        inflater.inflate(R.menu.storage_sort_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_latest:
                // Each choice is saved before refresh because refresh reads the order back through
                // getListOrder to build the request path; for example "weight" gives
                // "grainquantity/GetByPlantId/<facility>/weight".
                setListOrder("latest");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_latest_success"), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_type:
                setListOrder("type");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_type_success"), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_alpha:
                setListOrder("name");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_name_success"), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_amount:
                setListOrder("weight");
                refresh(username, password, facilityId);
                Toast.makeText(getContext(), TranslationManager.getTranslation(mContext, "sort_weight_success"), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setAdapter() {
        // Returns without touching views when the response arrives after the fragment's view is
        // gone, since mRecyclerView and mProgressBar belong to that view.
        if(getView() == null){
            return;
        }
        // On every completed request the list replaces the progress bar, whether rows arrived or
        // not.
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // Bin tile adapter
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        // A new adapter wraps the same mPlantBins list each time, so the whole list is rebound
        // after every refresh.
        StorageBinRecyclerViewAdapter adapter = new StorageBinRecyclerViewAdapter(mPlantBins, mListener);
        if(hasChanges) {
            adapter.notifyDataSetChanged();
        }
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Expects mPlantBins to be empty, as refresh clears it just before, so that index 1 below is
     * the totals row. Rows 0 and 2 are headings typed HEAD with a bin volume of -1, row 1 is typed
     * TOTAL, and the adapter picks its layouts from these types.
     */
    private void fillStorageList(String res) {
        try {
            BinOverview total = new BinOverview();
            total.setBinName("TOTAL");
            total.setBinVolume(-1);
            total.setType("HEAD");
            mPlantBins.add(total);

            BinOverview totalProgress = new BinOverview();
            totalProgress.setCtx(mContext);
            totalProgress.setType("TOTAL");
            mPlantBins.add(totalProgress);

            BinOverview bins = new BinOverview();
            bins.setBinName(TranslationManager.getTranslation(mContext, "equipment_group_bins"));
            bins.setBinVolume(-1);
            bins.setType("HEAD");
            mPlantBins.add(bins);
            // Sums take in only bins reporting positive values; fields missing from the JSON fall
            // back to -1 through optInt and optDouble and are left out.
            int totalBinVolume = 0;
            Double totalVolume = 0D;

            // A missing string field makes getString throw and jumps to the catch: rows already
            // added stay in the list and the totals row gets no sums.
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                BinOverview bin = new BinOverview();
                bin.setBinName(obj.getString("BinName"));
                bin.setType(obj.getString("type"));
                bin.setSubtype(obj.getString("subType"));
                bin.setTypeCode(obj.getString("typeCode"));
                bin.setSubTypeCode(obj.getString("subTypeCode"));
                bin.setContainerRef(obj.getString("ContainerRef"));
                bin.setFacilityRef(obj.getString("PlantRef"));
                bin.setWeight(obj.optDouble("Weight", -1));
                bin.setWeightUnit(obj.getString("WeightUnit"));
                bin.setAmountPercent(obj.optInt("Amount_Percent", -1));
                bin.setStorageDate(obj.getString("StorageDate"));
                bin.setOwner(obj.getString("Owner"));
                bin.setCrop(obj.getString("Crop"));
                bin.setSpecies(obj.getString("Species"));
                bin.setVariety(obj.getString("Variety"));
                bin.setQuality(obj.getString("Quality"));
                bin.setSeason(obj.getString("Season"));

                Double volume = obj.optDouble("Volume", -1);
                if(volume > 0){
                    totalVolume = totalVolume + volume;
                }
                bin.setVolume(volume);
                bin.setVolumeWeight(obj.optInt("VolumeWeight", -1));
                bin.setWaterContentPercent(obj.optDouble("WaterContent_Percent",-1));
                bin.setProteinContentPercent(obj.optDouble("ProteinContent_Percent",-1));

                bin.setProteinContentDatetime(obj.getString("ProteinContentDatetime"));
                bin.setWaterContentDatetime(obj.getString("WaterContentDatetime"));

                bin.setStorageDate(obj.getString("StorageDate"));

                int binVolume = obj.optInt("BinVolume", -1);
                if (binVolume > 0) {
                    totalBinVolume = totalBinVolume + binVolume;
                }
                bin.setBinVolume(binVolume);
                bin.setAccessType(obj.getString("accessType"));
                // The totals row takes the access type of each bin in turn and so ends with the
                // last bin's; with no bins it is never set and the adapter leaves the totals panel
                // unfilled.
                totalProgress.setAccessType(obj.getString("accessType"));
                bin.setCtx(mContext);

                mPlantBins.add(bin);
            }
            // Example: bins holding 30.0 and 15.0 m3 with capacities of 100 and 80 m3 give 45.0 /
            // 180 = 0.25, stored as 25 percent; with no positive capacity the percent stays 0.
            mPlantBins.get(1).setBinVolume(totalBinVolume);
            mPlantBins.get(1).setVolume(totalVolume);
            Double percent = 0D;
            if(totalBinVolume > 0){
                percent = totalVolume / ((double) totalBinVolume);
            }
            mPlantBins.get(1).setAmountPercent((int) Math.round(percent*100));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * username and password are made into an auth header, and facilityId is the facility id
     * placed in the request path ahead of the current sort order. Without a network no request is
     * sent and a toast is shown instead.
     */
    private void refresh(String username, String password, String facilityId) {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String res) {
                    Activity act = getActivity();
                    // A detached fragment has no activity; the result is then dropped and the list
                    // stays as it was.
                    if (act != null) {
                        // Clearing happens for every response, so a null result leaves an empty
                        // list and setAdapter shows no rows.
                        mPlantBins.clear();
                        if (res != null) {
                            fillStorageList(res);
                        }
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            };
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username,password));
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "grainquantity/GetByPlantId/" + facilityId + "/" + getListOrder());
        } else {
            HelperClass.showNoInternetToast(mContext);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener fails at once, so while attached the adapter
        // is always given a non-null listener.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        if (activity == getActivity()) {
            activity = null;
        }
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on before the request starts; the request callback turns it off
        // once the list is rebuilt, and refresh turns it off when no request is sent.
        swipeLayout.setRefreshing(true);
        refresh(username, password, facilityId);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(BinOverview item);
    }
}
