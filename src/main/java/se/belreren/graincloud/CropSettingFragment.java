/*
 * Shows the selected facility's crops in a swipe-to-refresh list, reloading them from the server
 * when the view is created, on a swipe, or on resume after setHasChanges(true) has been called.
 * refresh() sends an authenticated RequestTask whose response replaces the shared static crop
 * list, then installs a new CropSettingRecyclerViewAdapter over it on the UI thread. The crop
 * list, the change flag and the edit flag are static, so getCropById and isEditCrop answer for the
 * most recent load and the most recently created fragment. The host context must implement
 * OnListFragmentInteractionListener, and row taps reach it through the adapter.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class CropSettingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_ONLY_WITH_WEIGHT = "only_with_weight";
    private static final String ARG_EDIT_CROP = "edit_crop";
    private static final String TAG = CropSettingFragment.class.getSimpleName();
    /**
     * Static so the adapter can read it through isEditCrop() without a fragment reference; each
     * onCreate overwrites it, so the last created instance decides for all.
     */
    private static boolean editCrop;
    /**
     * Shared by every instance and by getCropById; each successful load assigns a new list rather
     * than filling this one in place.
     */
    private static ArrayList<CropValues> mCropsList = new ArrayList<>();
    public static Boolean hasChanges = false;
    ArrayList<CropValues> cropList = new ArrayList<>();
    private OnListFragmentInteractionListener mListener;
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private FragmentActivity mActivity;
    private String selectedCropId;
    private boolean showOnlyWithWeight;
    private SwipeRefreshLayout swipeLayout;
    private String facilityId;
    private String currency;
    private String username;
    private String password;
    private Context mContext;
    public SessionManager manager;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CropSettingFragment() {
    }

    @SuppressWarnings("unused")
    public static CropSettingFragment newInstance(int columnCount) {
        CropSettingFragment fragment = new CropSettingFragment();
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
            selectedCropId = getArguments().getString(ARG_SELECTED_ID);
            // Only the exact string "true" turns the filter on; a missing argument or any other
            // text leaves it false. The value becomes the last segment of the request path.
            showOnlyWithWeight = getArguments().getString(ARG_ONLY_WITH_WEIGHT) != null && getArguments().getString(ARG_ONLY_WITH_WEIGHT).equals("true");
            // A missing key yields false, which puts the adapter in selection mode instead of edit
            // mode.
            editCrop = getArguments().getBoolean(ARG_EDIT_CROP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cropsetting_list, container, false);
        mContext = view.getContext();
        manager = new SessionManager();
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        currency = manager.getPreferences(mContext, "currency") != null ? manager.getPreferences(mContext, "currency") : "";
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mActivity = getActivity();
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        // Called last because refresh() reads mContext, the credentials, facilityId and
        // swipeLayout assigned above.
        refresh();
        return view;
    }

    /**
     * Linear scan of the last loaded list that returns the first crop whose id equals the
     * argument, or null when none matches or nothing has loaded yet.
     */
    public static CropValues getCropById(String id) {
        for (int i = 0; i < mCropsList.size(); i++) {
            if (mCropsList.get(i).getId().equals(id)) {
                return mCropsList.get(i);
            }
        }
        return null;
    }

    private void setAdapter() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // The adapter keeps the list object and listener held at this moment; later loads build a
        // new adapter here instead of notifying this one.
        CropSettingRecyclerViewAdapter adapter = new CropSettingRecyclerViewAdapter(mCropsList, mListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void refresh() {

        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    // Clearing empties the list the current adapter still shows, so its rows go
                    // empty until setAdapter installs an adapter over the new list.
                    mCropsList.clear();
                    mCropsList = CropValues.fillCropValue(result, mContext, selectedCropId, currency);
                    // Skipped when no activity was attached at view creation; then neither the
                    // adapter nor the refresh spinner is updated.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Example: facility "F1" with the filter off requests
            // "valuesetFacilityCropWeight/F1/false".
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetFacilityCropWeight/" + facilityId + "/" + String.valueOf(showOnlyWithWeight));
        } else {
            HelperClass.showNoInternetToast(mContext);
            // Stops the spinner that onRefresh or onResume started, since no response will arrive
            // to stop it.
            swipeLayout.setRefreshing(false);
        }
    }

    public static void setHasChanges(boolean newValue) {
        hasChanges = newValue;
    }

    public static boolean isEditCrop() {
        return editCrop;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasChanges) {
            // The flag is cleared before reloading so one reported change causes a single reload.
            setHasChanges(false);
            swipeLayout.setRefreshing(true);
            refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Thrown at attach time, so a host without the listener fails at once instead of on
            // the first row tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // An adapter built earlier keeps its own listener reference; adapters built after this
        // point get null and ignore row taps.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        refresh();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CropValues item);
    }
}
