/*
 * Shows the bins on the facility's drain way with their content, as a list or a grid depending on
 * the column count argument. onCreateView reads the facility id and credentials from preferences
 * and calls refresh, which fetches a JSON array of bins and fills binList from it. setAdapter then
 * displays binList with a divider decoration. A listener from the hosting activity, required at
 * attach time, is passed to the adapter.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
public class OverviewMovingFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onCreate reads.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value above 1 selects a grid with that many columns; 1 or less selects a linear list.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    public SessionManager manager;
    private String farmId;
    private String facilityId;
    private String username;
    private String password;
    private Context mContext;
    public ArrayList<BinOverview> binList;
    private String TAG = OverviewMovingFragment.class.getSimpleName();

    public DividerItemDecoration itemDecoration;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OverviewMovingFragment() {
    }

    /**
     * Stores the column count in the fragment's arguments, so the value survives when the fragment
     * manager recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static OverviewMovingFragment newInstance(int columnCount) {
        OverviewMovingFragment fragment = new OverviewMovingFragment();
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
        View view = inflater.inflate(R.layout.fragment_overviewmoving_list, container, false);
        mContext = view.getContext();
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_moving);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        manager = new SessionManager();
        farmId = manager.getPreferences(mContext, "farm_id");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        // A new list for each view; refresh clears and refills it on every reply.
        binList = new ArrayList<>();

        // Kept in a field so setAdapter can remove this same instance before adding it again.
        itemDecoration = new DividerItemDecoration(getContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null));

        refresh();

        return view;
    }

    /**
     * Returns early when the view is gone, so a late reply touches no views. Otherwise it swaps
     * the progress bar for the list and sets a new adapter over binList.
     */
    public void setAdapter() {
        if (getView() == null) {
            return;
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // Removing before adding keeps repeated refreshes from stacking several dividers.
        mRecyclerView.removeItemDecoration(itemDecoration);
        mRecyclerView.addItemDecoration(itemDecoration);

        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        mRecyclerView.setAdapter(new OverviewMovingRecyclerViewAdapter(binList, mListener));
    }

    /**
     * True only for a connected active network; getActivity must not be null when this runs.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void refresh() {
        if (isNetworkAvailable()) {
            RequestTask request = new RequestTask() {
                @Override
                protected void onPostExecute(String json) {
                    final Activity ctx = getActivity();
                    // A reply that arrives after the fragment has detached is dropped.
                    if (ctx != null) {
                        binList.clear();
                        try {
                            // Expects a top-level JSON array. ID, Owner, Name, Crop and Species
                            // are required: a missing one throws and stops the loop, keeping the
                            // bins parsed so far. The numeric fields default to -1.
                            JSONArray arr = new JSONArray(json);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jsonObj = arr.getJSONObject(i);
                                BinOverview bin = new BinOverview();
                                bin.setContainerRef(jsonObj.getString("ID"));
                                bin.setOwner(jsonObj.getString("Owner"));
                                bin.setBinName(jsonObj.getString("Name"));
                                bin.setCrop(jsonObj.getString("Crop"));
                                bin.setSpecies(jsonObj.getString("Species"));
                                bin.setProteinContentPercent(jsonObj.optDouble("ProteinContent_Percent", -1));
                                bin.setWaterContentPercent(jsonObj.optDouble("WaterContent_Percent", -1));
                                bin.setVolume(jsonObj.optDouble("Volume", -1));
                                bin.setAmountPercent(jsonObj.optInt("Amount_Percent", -1));
                                binList.add(bin);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is set even after a parse error, so a partial or empty list
                        // still replaces the progress bar.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                            }
                        });
                    }
                }
            };
            String auth = HelperClass.getBase64AuthHeader(username, password);
            request.setAuthHeader(auth);
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getDrainWayHoppers/" + facilityId + "/content");

        } else {
            // Without a network, setAdapter is never called, so the progress bar stays visible.
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener, or attaching fails with a
        // RuntimeException.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(BinOverview item);
    }
}
