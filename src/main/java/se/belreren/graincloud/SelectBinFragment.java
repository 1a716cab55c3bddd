/*
 * Shows the storage bins already held in RemoteFragment.mPlantBins as a selectable list and
 * reports a tapped bin to the hosting activity. The process id and currently chosen bin id from
 * the arguments, read in onCreate, are applied to the shared BinOverview objects in onCreateView
 * before SelectBinRecyclerViewAdapter is built over the same list. The host must implement
 * OnListFragmentInteractionListener, checked in onAttach, and that listener receives each click.
 * Pull-to-refresh calls RemoteFragment.getStorageBins with the view's context.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import se.belreren.graincloud.model.BinOverview;

public class SelectBinFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_NAME = "selected_name";
    private static final String ARG_SELECTED_BIN_ID = "selected_bin_id";

    private ProgressBar mProgressBar;
    private Context mContext;
    private ArrayList<BinOverview> mPlantBins = new ArrayList<BinOverview>();
    private RecyclerView mRecyclerView;
    public SessionManager manager;
    private String username;
    private String password;
    private String facilityId;

    /**
     * Static handle to the last activity that created this fragment's view; onDetach clears it
     * only while it still points to this fragment's own activity, so a newer fragment's activity
     * is left in place.
     */
    public static Activity activity;

    private String mId;
    private String mName;
    private String mBinId;

    private FragmentActivity mActivity;
    private SwipeRefreshLayout swipeLayout;
    private static final String TAG = SelectBinFragment.class.getSimpleName();


    public SelectBinFragment() {
    }

    @SuppressWarnings("unused")
    public static SelectBinFragment newInstance(int columnCount) {
        SelectBinFragment fragment = new SelectBinFragment();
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
            // Any of the three string arguments that was not put into the bundle comes back null,
            // which later leaves process ids untouched and no bin preselected.
            mId = getArguments().getString(ARG_SELECTED_ID);
            mName = getArguments().getString(ARG_SELECTED_NAME);
            mBinId = getArguments().getString(ARG_SELECTED_BIN_ID);
            Log.e(TAG,"TRANSPORT ID: " + mId + ", NAME: " + mName + ", BIN ID: " + mBinId);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectbin_list, container, false);


        // Facility and credentials are read from SessionManager preferences on every view
        // creation, so values saved elsewhere are picked up when the view is rebuilt.
        manager = new SessionManager();
        facilityId = manager.getPreferences(getContext(),"selected_facility");
        username = manager.getPreferences(getContext(),"username");
        password = manager.getPreferences(getContext(),"password");
        Log.d(TAG,"From facility fragment: " + facilityId);


        activity = getActivity();

        // Set the adapter
            mContext = view.getContext();
            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_facility);

        mActivity = getActivity();
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
            // The fragment adopts the list object held statically by RemoteFragment rather than a
            // copy, so the flag changes below are visible wherever that list is used.
            mPlantBins = RemoteFragment.mPlantBins;


        // Every bin gets its selected flag recomputed, which clears flags left from an earlier
        // selection: with mBinId "B7" and bins whose queue slot ids are "B3" and "B7", only the
        // second ends up selected. A null mBinId deselects all.
        for(int i = 0; i < mPlantBins.size(); i++){
            BinOverview bo = mPlantBins.get(i);
            if(mId != null){
                bo.setProcessId(mId);
            }
            if(mBinId != null && mBinId.equals(bo.getQueueslotid())) {
                bo.setSelected(true);
            }else{
                bo.setSelected(false);

            }
        }
        setAdapter(view);




        return view;
    }




    /**
     * Builds a new adapter over the shared list and the attached listener, then swaps the progress
     * bar for the list; it relies on mRecyclerView, mProgressBar and mContext having been set in
     * onCreateView.
     */
    public void setAdapter(View view){
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        SelectBinRecyclerViewAdapter adapter = new SelectBinRecyclerViewAdapter(mPlantBins, mListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));


    }

    /**
     * Returns the stored list order preference, falling back to "name" when there is no session
     * manager yet or nothing is stored.
     */
    private String getListOrder() {
        String order = "name";
        if (manager != null) {
            String storedOrder = manager.getPreferences(getContext(), "storage_selected_listorder");
            if (storedOrder != null) {
                return storedOrder;
            }
        }
        return order;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(BinOverview item);
    }


    private void refresh(String facilityId, String username, String password){
        swipeLayout.setRefreshing(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException, so bin clicks have a receiver while attached.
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
        if (activity == mActivity) {
            activity = null;
        }
    }

    /**
     * Shows the spinner, asks RemoteFragment to load storage bins for this context, then hides the
     * spinner once that call returns.
     */
    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        RemoteFragment.getStorageBins(mContext);
        swipeLayout.setRefreshing(false);
    }
}
