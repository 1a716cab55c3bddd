/*
 * Shows PLC and elevator status entries for the selected facility in a RecyclerView with
 * pull-to-refresh. onCreateView reads the facility and credentials from SessionManager preferences
 * and then calls refresh. refresh starts a RequestTask on the thread pool for the facility's
 * overview status. When the response arrives, the shared list is cleared, refilled by
 * fillStatusList, and a new adapter is installed by setAdapter, which also reveals the list and
 * hides the progress bar. A swipe runs the same path.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of statuses.
 */
public class StatusListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Set from the arguments. A value of 1 or less gives a vertical list; anything larger gives a
     * grid with that many columns.
     */
    private int mColumnCount = 1;
    public static final String TAG = StatusListFragment.class
            .getSimpleName();
    /**
     * Filled by fillStatusList and handed to each new adapter by reference, which is why it is
     * cleared before every refill.
     */
    ArrayList<se.belreren.graincloud.model.Status> statusArrayList = new ArrayList<>();
    RecyclerView statusRecyclerView;
    Context mContext;
    View view;
    private String facilityName;
    private String facilityId;
    private String username;
    private String password;
    public SessionManager manager;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StatusListFragment() {
    }

    @SuppressWarnings("unused")
    public static StatusListFragment newInstance(int columnCount) {
        StatusListFragment fragment = new StatusListFragment();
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_status_item_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        statusRecyclerView = (RecyclerView)view.findViewById(R.id.list);

        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        mContext = view.getContext();
        // These preferences must be loaded before refresh is called, because the request needs the
        // facility id and the credentials.
        manager = new SessionManager();
        facilityName = manager.getPreferences(getContext(), "selected_facility_name");
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        // Because the request starts here, every time the view is created the status is fetched
        // again.
        refresh();

        return view;
    }

    /**
     * Builds a new adapter on every call. It is also how the progress bar shown at first gets
     * hidden.
     */
    public void setAdapter(){
        if (mColumnCount <= 1) {
            statusRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            statusRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }

        statusRecyclerView.setAdapter(new StatusListRecyclerViewAdapter(statusArrayList));

        //visa listan
        statusRecyclerView.setVisibility(View.VISIBLE);

        //gömm progress
        progressBar.setVisibility(View.GONE);
    }

    /*
    Send a status command
     */
    public void refresh() {
        if(HelperClass.isNetworkAvailable(mContext)) {

            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.e(TAG, String.valueOf(result));
                        Activity activity = (Activity) view.getContext();

                        // A null result leaves the list and adapter as they were; the finally
                        // block still stops the refresh spinner.
                        if (activity != null && result != null) {
                            statusArrayList.clear();

                            fillStatusList(result);
                            // The adapter rebuild is queued as a Runnable on the activity's UI
                            // thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    setAdapter();
                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Even after a failure the adapter is rebuilt from whatever the list
                        // holds, so the progress bar does not stay visible.
                        e.printStackTrace();
                        setAdapter();
                    } finally {
                        swipeLayout.setRefreshing(false);
                    }
                }
            };

            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The facility id is appended to the path, so it must have been loaded from
            // preferences first.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getoverviewstatus/"+facilityId);
        }else {
            // With no network only a toast is shown and the spinner stopped; the progress bar's
            // visibility is not changed here.
            HelperClass.showNoInternetToast(mContext);
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Text that is not valid JSON adds nothing. A PLC entry is added whenever MainActivity.hasPLC
     * is set. An elevator entry is added only when hasELV is set and the response has
     * ELVPingTimestamp. Each optional elevator field is copied only if its key is present.
     */
    public void fillStatusList(String result){
        try {
            JSONObject objectStatusInfo;

            if(HelperClass.isJSONValid(result)) {
                objectStatusInfo = new JSONObject(result);

                se.belreren.graincloud.model.Status s = new se.belreren.graincloud.model.Status();

                if(MainActivity.hasPLC) {
                    s.setName(TranslationManager.getTranslation(mContext, "status_plc"));
                    s.setStatusTimestamp(HelperClass.setNullableString(objectStatusInfo, "status_timestamp"));
                    s.setStatusIcon(HelperClass.setNullableString(objectStatusInfo, "status_icon"));
                    s.setTypeCode("PLC");
                    s.setType("STATUS");
                    s.setCtx(mContext);
                    statusArrayList.add(s);
                }

                if(MainActivity.hasELV && objectStatusInfo.has("ELVPingTimestamp")){
                    se.belreren.graincloud.model.Status s2 = new se.belreren.graincloud.model.Status();
                    if(objectStatusInfo.has("ELVPingTimestamp"))
                        s2.setELVPingTimestamp(HelperClass.setNullableString(objectStatusInfo, "ELVPingTimestamp"));
                    if(objectStatusInfo.has("ELVLastRun"))
                        s2.setELVLastRun(HelperClass.setNullableString(objectStatusInfo, "ELVLastRun"));
                    if(objectStatusInfo.has("ELVColor"))
                        s2.setELVColor(HelperClass.setNullableString(objectStatusInfo, "ELVColor"));
                    s2.setName(TranslationManager.getTranslation(mContext, "status_elv"));
                    s2.setTypeCode("ELV");
                    s2.setType("STATUS");
                    statusArrayList.add(s2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onRefresh() {
        // Shows the spinner right away; refresh or its callback turns it off again.
        swipeLayout.setRefreshing(true);
        refresh();
    }
}
