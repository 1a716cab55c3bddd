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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.ReportDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FacilityDetailFragment extends Fragment {
    private String TAG = FacilityDetailFragment.class.getSimpleName();

    private static final String ARG_SELECTED_EQUIPMENT = "selected_equipment";
    private static final String ARG_SELECTED_EQUIPMENT_NAME = "selected_equipment_name";

    private Context mContext;
    private FragmentActivity mActivity;

    // The equipmentId of the selected equipment.
    private String mId;

    private ArrayList<ReportDetail> detailsBySections;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public FacilityDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the equipmentId of the selected equipment
        if (getArguments() != null) {
            mId = getArguments().getString(ARG_SELECTED_EQUIPMENT);
            Log.e(TAG, "ARG_SELECTED_EQUIPMENT_NAME:" + getArguments().getString(ARG_SELECTED_EQUIPMENT_NAME));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facilitydetail_list, container, false);
        Context context = view.getContext();
        mContext = context;

        // Set up the list of section of the equipment
        mRecyclerView = view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mProgressBar = view.findViewById(R.id.progress_bar);

        // Refresh the section details on the selected equipment
        refreshNew();

        return view;
    }

    public void setAdapter() {
        // check if view is available
        if (getView() == null) return;

        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setAdapter(new FacilityDetailRecyclerViewAdapter(detailsBySections, mListener));
    }

    /**
     * This method fetching all the details for the selected equipment.
     */
    private void refreshNew() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String jsonObject) {
                    Log.e("RETURN", "J:" + jsonObject);
                    try {
                        ReportDetail reportDetails = ReportDetail.fillReportDetailsSheetNew(new JSONObject(jsonObject));
                        detailsBySections = ReportDetailFragment.setupDetailsBySection(reportDetails, mContext);
                        setAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            mProgressBar.setVisibility(View.GONE);
                            HelperClass.showNoInternetToast(mContext);
                        }
                    }
                }
            };
            SessionManager manager = new SessionManager();
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(manager.getPreferences(getContext(), "username"), manager.getPreferences(getContext(), "password")));
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getoverviewdetailssheet/" + mId + "/equipment");
        } else {
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        void onListFragmentInteraction(ArrayList<ReportDetail> item);
    }
}
