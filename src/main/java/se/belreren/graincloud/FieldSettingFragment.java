/*
 * Lists the fields of the selected facility, loading them from the server with the user's stored
 * credentials. Loading runs in two steps: getCommonCrops fetches the facility's crops into a
 * static list, and its completion calls refresh, which fetches the fields into another static list
 * and then builds a FieldSettingRecyclerViewAdapter over it. Both lists are static, so every
 * instance and the row adapter share them through getCropById and getFieldById. Crops are loaded
 * first so rows can find their crop when bound. A swipe, or an onResume while hasChanges is true,
 * repeats only the field request.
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
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FieldSettingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    // id of the preselected field
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_EDIT_FIELD = "edit_field";
    private static final String TAG = FieldSettingFragment.class.getSimpleName();
    /**
     * Replaced by a new list object on each field load; getFieldById searches whichever list is
     * current.
     */
    private static ArrayList<FieldValues> mFieldsList = new ArrayList<FieldValues>();
    /**
     * When true at onResume, the fields are reloaded once and the flag is reset.
     */
    public static Boolean hasChanges = false;
    private static ArrayList<CropValues> mCropsList = new ArrayList<>();
    public SessionManager manager;
    private String username;
    private String password;
    private String facilityId;
    private String selectedFieldId;
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private FragmentActivity mActivity;

    /**
     * Static so the row adapter can read the mode through isEditField without a fragment
     * reference; the most recently created fragment sets it for all.
     */
    private static boolean editField;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FieldSettingFragment() {
    }

    /**
     * @return A new instance of fragment FieldSettingFragment.
     */
    @SuppressWarnings("unused")
    public static FieldSettingFragment newInstance(int columnCount) {
        FieldSettingFragment fragment = new FieldSettingFragment();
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
            // The selected id and edit flag are present only when the caller adds them;
            // newInstance puts just the column count, so they default to null and false.
            selectedFieldId = getArguments().getString(ARG_SELECTED_ID);
            editField = getArguments().getBoolean(ARG_EDIT_FIELD);
        }
    }

    public static void setHasChanges(boolean hasChanges) {
        FieldSettingFragment.hasChanges = hasChanges;
    }

    public static boolean isEditField() {
        return editField;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasChanges) {
            // The flag is cleared before the request starts, so another resume during loading does
            // not start a second reload.
            setHasChanges(false);
            swipeLayout.setRefreshing(true);
            refresh();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fieldsetting_list, container, false);
        mContext = view.getContext();
        // Username, password and facility id come from stored preferences; each request below
        // builds a Base64 auth header from the credentials.
        manager = new SessionManager();

        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = view.findViewById(R.id.progress_bar);
        mActivity = getActivity();

        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        // Starts the crop request, whose completion in turn loads the fields; setAdapter later
        // shows the list and hides the progress bar.
        getCommonCrops();

        return view;
    }



    /**
     * Linear search returning the first field whose id equals the given one, or null when none
     * matches or no field load has finished yet.
     */
    public static FieldValues getFieldById(String id) {
        for (int i = 0; i < mFieldsList.size(); i++) {
            if (mFieldsList.get(i).getId().equals(id))
                return mFieldsList.get(i);
        }

        return null;
    }

    private void setAdapter() {
        // Shows the list and hides the progress bar, then wraps the current static field list in a
        // new adapter with the attached activity's listener.
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        FieldSettingRecyclerViewAdapter adapter = new FieldSettingRecyclerViewAdapter(mFieldsList, mListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    public void getCommonCrops() {

        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    mCropsList.clear();
                    // The parsed crops replace the list before refresh starts, so by the time
                    // field rows bind, getCropById can find their crops.
                    mCropsList = CropValues.fillCropValue(result, mContext, null, "");
                    refresh();
                }
            };

            requestTask.setAuthHeader(
                    HelperClass.getBase64AuthHeader(username, password)
            );


            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetFacilityCropWeight/" + facilityId);
        } else {
            // Without a network the field request never starts either, so the list is not filled
            // on this path.
            HelperClass.showNoInternetToast(mContext);
        }

    }

    /**
     * Same first-match search as getFieldById, over the crop list; the row adapter calls it to
     * build each row's subtitle.
     */
    public static CropValues getCropById(String id) {
        for (int i = 0; i < mCropsList.size(); i++) {
            if (mCropsList.get(i).getId().equals(id))
                return mCropsList.get(i);
        }
        return null;
    }

    private void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    mFieldsList.clear();
                    mFieldsList = FieldValues.fillFieldValue(result, mContext, selectedFieldId);
                    // UI work is skipped when no activity was captured in onCreateView, which
                    // leaves the refresh spinner running.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            };

            requestTask.setAuthHeader(
                    HelperClass.getBase64AuthHeader(username, password)
            );

            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "valuesetFacilityFields/" + facilityId);
        } else {
            HelperClass.showNoInternetToast(mContext);
            // Stops the spinner that onRefresh or onResume turned on, since no response will
            // arrive.
            swipeLayout.setRefreshing(false);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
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

    @Override
    public void onRefresh() {
        // Shows the spinner before the request; the field load turns it off after a response, and
        // so does the no-network branch.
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
        void onListFragmentInteraction(FieldValues item);
    }
}
