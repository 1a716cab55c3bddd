/*
 * Shows the drying-process overviews for the facility saved in session preferences, loading them
 * when the view is created and again on each swipe-to-refresh. onCreateView reads the facility id
 * and credentials through SessionManager and calls refresh, which sends a RequestTask to
 * "plant/getdryingprocessoverview/<facilityId>" with an auth header built from those credentials.
 * The JSON reply becomes the processOverviews list, and setAdapter then swaps the progress bar for
 * the RecyclerView and binds a new ReportRecyclerViewAdapter. The host context must implement
 * OnListFragmentInteractionListener, which receives row taps passed on by the adapter.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.ProcessOverview;
import se.belreren.graincloud.service.RequestTask;

public class ReportFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key that newInstance writes and onCreate reads back as the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final int NAV_REPORTING 		= 9;

    /**
     * Static, and reassigned from the inflated view on every onCreateView; refresh, setAdapter and
     * the reply parsing all use it.
     */
    public static Context mContext;
    public static final String TAG = ReportFragment.class.getSimpleName();

    /**
     * Stays 1, which gives a single-column linear list, unless arguments set a larger value.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    public SessionManager manager;
    private SwipeRefreshLayout swipeLayout;

    private String facilityName;
    private String facilityId;
    private String username;
    private String password;

    /**
     * Null until the first reply is parsed; setAdapter is only called after it has been assigned.
     */
    private ArrayList<ProcessOverview> processOverviews;
    private FragmentActivity mActivity;


    public ReportFragment() {
    }

    @SuppressWarnings("unused")
    public static ReportFragment newInstance(int columnCount) {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the empty constructor there are no arguments, so mColumnCount keeps its default of
        // 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_list, container, false);
        mContext = view.getContext();

        mRecyclerView = view.findViewById(R.id.list);
        // Gives the list a layout manager before any data arrives; setAdapter replaces it to match
        // mColumnCount.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = view.findViewById(R.id.progress_bar);

        manager = new SessionManager();
        facilityName = manager.getPreferences(getContext(), "selected_facility_name");
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(),"username");
        password = manager.getPreferences(getContext(),"password");

        refresh(username, password, facilityId);

        //This is the swipe layout
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        mActivity = getActivity();
        // getActivity is null once the fragment is detached; when it is set, the cast requires the
        // host to be a MainActivity.
        if (mActivity != null) {
            ((MainActivity)getActivity()).selectMenu(NAV_REPORTING);
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            ActionBarManager.setActionBarColor(getActivity(), mContext, R.color.colorPrimary);
            setHasOptionsMenu(true);
        }

        return view;
    }

    public void setAdapter() {

        // The view can be destroyed before a reply arrives; returning here leaves the stale views
        // alone.
        if (getView() == null) {
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // A count of 0 or 1 gives a vertical list; 3 gives a grid three cells wide.
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }

        // A new adapter on every refresh, holding the current list and the current listener.
        ReportRecyclerViewAdapter adapter = new ReportRecyclerViewAdapter(processOverviews, mListener);
        mRecyclerView.setAdapter(adapter);

    }

    private void refresh(String username, String password, String facilityId) {

        // Without a network only a toast is shown and no request is sent.
        if (HelperClass.isNetworkAvailable(mContext)){
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(final String response) {
                    try {
                        final Activity activity = getActivity();
                        // A reply that arrives after the fragment is detached is dropped.
                        if (activity == null) return;
                        // A null reply keeps the previous list and ends the loading indicators.
                        if (response == null) {
                            endLoading();
                        } else {
                            JSONObject obj = new JSONObject(response);

                            processOverviews = ProcessOverview.fillProcessOverview(obj, mContext);

                            // Adapter binding and ending the refresh indicator are both view work,
                            // so they are posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() { setAdapter();swipeLayout.setRefreshing(false); }
                            });
                        }
                    } catch (Exception e) {
                        // A reply that fails to parse is printed and ends the loading indicators;
                        // processOverviews keeps its earlier value.
                        e.printStackTrace();
                        endLoading();
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The thread-pool executor lets this request run alongside other tasks instead of
            // waiting in a serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getdryingprocessoverview/" + facilityId);
        }else{
            HelperClass.showNoInternetToast(mContext);
            endLoading();
        }
    }

    private void endLoading() {
        if (getView() == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener interface throws, so mListener is always set
        // while attached.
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
        // Adapters built earlier keep their own copy of the listener reference.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Shows the spinner; it is cleared when the request ends or cannot be sent.
        swipeLayout.setRefreshing(true);
        refresh(username, password, facilityId);
    }


    /**
     * Implemented by the host to receive the ProcessOverview of a tapped process row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ProcessOverview item);
    }
}
