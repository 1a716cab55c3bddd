/*
 * Fetches the details of one selected overview item and shows them as a single-item list. The host
 * passes the selection in the arguments, which onCreate reads. onCreateView sets up the list and
 * progress bar and calls refresh, which sends an authenticated request whose path depends on the
 * process type. The JSON response is parsed by the matching model into one OverviewDetail. That
 * item goes to OverviewDetailRecyclerViewAdapter together with the listener captured in onAttach,
 * and onAttach requires the host to implement OnListFragmentInteractionListener.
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

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Alarm;
import se.belreren.graincloud.model.Drying;
import se.belreren.graincloud.model.EquipmentDetail;
import se.belreren.graincloud.model.Moving;
import se.belreren.graincloud.model.OverviewDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class OverviewDetailFragment extends Fragment {

    /**
     * Only newInstance writes this key; when absent, getInt in onCreate yields 0.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * These strings must equal the keys OverviewDetailActivity puts into the arguments.
     */
    private String ARG_SELECTED_TYPE = "selected_type";
    private String ARG_SELECTED_PROCESS_ID = "selected_process_id";
    private String ARG_SELECTED_PROCESS_TYPE = "selected_process_type";
    private String ARG_SELECTED_STATUS_TYPE = "selected_status_type";
    private String ARG_SELECTED_STATUS_SUB = "selected_status_sub";
    private String ARG_SELECTED_LABEL = "selected_label";
    /**
     * Selection copied from the arguments in onCreate; null until then, and when no arguments were
     * set.
     */
    private String type;
    private String id;
    private String processType;
    private String statusType;
    private String statusSub;
    private String label;
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private Context mContext;
    private String TAG = OverviewDetailFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OverviewDetailFragment() {
    }

    /**
     * Sets only the column count, so a fragment made here carries no selection.
     */
    public static OverviewDetailFragment newInstance(int columnCount) {
        OverviewDetailFragment fragment = new OverviewDetailFragment();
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
            type = getArguments().getString(ARG_SELECTED_TYPE);
            id = getArguments().getString(ARG_SELECTED_PROCESS_ID);
            statusType = getArguments().getString(ARG_SELECTED_STATUS_TYPE);
            processType = getArguments().getString(ARG_SELECTED_PROCESS_TYPE);
            statusSub = getArguments().getString(ARG_SELECTED_STATUS_SUB);
            label = getArguments().getString(ARG_SELECTED_LABEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overviewdetail_list, container, false);

        // The view's context is reused for the network check, the credential lookup and the model
        // parsers.
        mContext = view.getContext();

        // Set up the list
        mRecyclerView = view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar = view.findViewById(R.id.progress_bar);

        // The request is repeated each time the view is recreated, so the list always reflects a
        // fresh response.
        refresh();

        return view;
    }

    /**
     * Shows a no-internet toast and leaves the progress bar as it is when offline; otherwise it
     * starts one detail request.
     */
    private void refresh(){
        if (HelperClass.isNetworkAvailable(mContext)) {

            RequestTask detailTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    // Skips all view updates if the fragment is no longer attached when the
                    // response arrives.
                    if(getActivity() != null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            OverviewDetail item = new OverviewDetail();

                            // The comparisons here are case-sensitive. An empty process type with
                            // status NOT_RUNNING or RUNNING parses equipment details from the raw
                            // response string. Any other combination leaves the item without type
                            // or content, but it is still displayed.
                            if (processType.equals("ALARM")) {
                                Alarm alarm = Alarm.fillAlarm(result);
                                item.setType(processType);
                                item.setAlarm(alarm);
                            } else if (processType.equals("DRYING")) {
                                Drying drying = Drying.fillDrying(result, mContext);
                                item.setType(processType);
                                item.setDrying(drying);
                                // Drying and moving details take the selected label as their
                                // status instead of a value from the response.
                                item.getDrying().setStatus(label);
                            } else if (processType.equals("MOVING")) {
                                Moving moving = Moving.fillMoving(result, mContext);
                                item.setType(processType);
                                item.setMoving(moving);
                                item.getMoving().setStatus(label);
                            } else if (processType.equals("")) {
                                if (statusType.equals("NOT_RUNNING") || statusType.equals("RUNNING")){
                                    EquipmentDetail detail = EquipmentDetail.fillDetails(response, mContext);
                                    item.setType(statusType);
                                    item.setEquipment(detail);
                                }
                            }
                            // The list is shown and the progress bar hidden only after parsing
                            // succeeds; a JSON error hides just the progress bar.
                            item.setCtx(mContext);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.GONE);
                            // The adapter receives the single parsed item and the current
                            // listener.
                            mRecyclerView.setAdapter(new OverviewDetailRecyclerViewAdapter(item, mListener));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            };
            // Create AuthHeader
            SessionManager session = new SessionManager();
            // Same credential handling as the activity's resolve request: a Base64 header built
            // from stored username and password.
            String authHeader = HelperClass.getBase64AuthHeader(
                    session.getPreferences(mContext, "username"),
                    session.getPreferences(mContext, "password"));
            detailTask.setAuthHeader(authHeader);
            // E.g. id "17" with "DRYING" requests "plant/getoverviewdetails/17/drying", while any
            // other process type, including empty, requests
            // "plant/getoverviewdetails/17/equipment".
            if(processType.equals("ALARM") || processType.equals("DRYING") || processType.equals("MOVING")) {
                detailTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        "plant/getoverviewdetails/" + id + "/"  + processType.toLowerCase());
            } else {
                Log.e(TAG, "TEMP: " + statusType + ", EQUIPMENT");
                detailTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        "plant/getoverviewdetails/" + id + "/" + "equipment");
            }
        }else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface.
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
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * The hosting OverviewDetailActivity implements this with an empty body.
         */
        void onListFragmentInteraction(OverviewDetail item);
    }
}
