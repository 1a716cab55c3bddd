/*
 * Shows the plant overview for the selected facility as a list of status rows fetched from the
 * server and grouped into sections. refresh() checks for a network, sends an authenticated request
 * for the facility's overview status, and on reply clears the shared list, rebuilds it in
 * fillOverviewList and hands it to a new adapter in setAdapter. A background thread started in
 * onResume calls refresh every minute until onPause interrupts it, and a swipe gesture calls it on
 * demand. Views, credentials, the facility id and the status list are held in static fields, so
 * the static methods use whatever the most recent onCreateView stored there.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Status;
import se.belreren.graincloud.service.RequestTask;

public class OverviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Index passed to MainActivity.selectMenu so the navigation highlights this screen.
     */
    private static final int NAV_OVERVIEW = 0;
    /**
     * Static so that setAdapter can pass it to the adapter; set in onAttach and cleared in
     * onDetach.
     */
    private static OnListFragmentInteractionListener mListener;
    public static final String TAG = OverviewFragment.class.getSimpleName();
    private static View mView;
    public static RecyclerView mRecyclerView;
    public SessionManager manager;
    private static int mColumnCount = 1;
    /**
     * Rows shown by the list, shared by every instance; refresh's reply handler clears it before
     * fillOverviewList appends to it.
     */
    private static ArrayList<Status> mPlantStatus = new ArrayList<>();
    /**
     * When true, onResume runs an immediate refresh and resets the flag; other classes set it
     * through setHasChanges.
     */
    public static Boolean hasChanges = false;

    private static SwipeRefreshLayout swipeLayout;
    private static ProgressBar mProgressBar;
    private String facilityName;
    private static String facilityId;
    private static String username;
    private static String password;
    public static Context mContext;
    private FragmentActivity mActivity;
    /**
     * Polling thread made by createLoop; a new one is started on each onResume and interrupted in
     * onPause.
     */
    private Thread t;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OverviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview_list, container, false);
        setHasOptionsMenu(true);

        // Kept statically because refresh's reply handler takes its Activity from this view's
        // context.
        mView = view;
        mContext = view.getContext();
        //Set up RecycleView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_overview);

        // The facility id and credentials read here become the request path and auth header in
        // refresh; the name becomes the action bar title in onResume.
        manager = new SessionManager();
        facilityName = manager.getPreferences(getContext(), "selected_facility_name");
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        mActivity = getActivity();
        // The cast below assumes the host activity is MainActivity.
        if (mActivity != null) {
            ((MainActivity) getActivity()).selectMenu(NAV_OVERVIEW);
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            ActionBarManager.setActionBarColor(getActivity(), mContext, R.color.colorPrimary);
            setHasOptionsMenu(true);
        }

        // The fragment itself is the refresh listener, so a pull gesture calls onRefresh.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);


        // Loads data as soon as the view exists; the progress bar is still visible then, so
        // refresh keeps the swipe spinner off.
        refresh();

        return view;
    }



    /**
     * Starts a thread that sleeps 60 seconds and then runs refresh on the UI thread, repeating
     * until interrupted. An interrupt during the sleep raises InterruptedException, which is
     * logged and ends the thread.
     */
    public void createLoop() {
        t = new Thread(){

            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(60000);
                        // getActivity returns null once the fragment is detached; such ticks are
                        // skipped, but the loop keeps running.
                        if(getActivity() != null) {
                            // refresh touches views, so it is posted to the UI thread instead of
                            // running on this background thread.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    refresh();
                                }
                            });
                        }
                    }
                }
                catch (InterruptedException e){
                    Log.e(TAG, "Timer catch: " + e.getMessage());
                }
            }
        };

        t.start();
    }

    public static void setHasChanges(boolean changed) {
        hasChanges = changed;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops polling while the screen is not in front; onResume starts a fresh thread.
        t.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasChanges){
            Log.e(TAG, "Changes! Make update!");
            setHasChanges(false);
            refresh();
        }

        // A new polling thread on each resume pairs with the interrupt in onPause.
        createLoop();
        ((MainActivity) getActivity()).setActionBarTitle(facilityName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The filter action is consumed with no further handling; every other item goes to the
        // superclass.
        switch (id){
            case R.id.action_filter_overview:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clearing first removes items already in the menu, so only the overview menu's items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.overview_menu, menu);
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
    public void onRefresh() {
        // Shows the spinner for a refresh the user started; refresh's reply handler turns it off.
        swipeLayout.setRefreshing(true);
        refresh();
    }

    /**
     * Shows the list, hides the progress bar, then builds a new adapter over mPlantStatus and
     * mListener and attaches it with a fresh linear layout manager. Any exception, such as one
     * from views not yet created, is logged instead of thrown.
     */
    public static void setAdapter(){
        try{
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            OverviewRecyclerViewAdapter adapter = new OverviewRecyclerViewAdapter(mPlantStatus, mListener);

            if (hasChanges){
                adapter.notifyDataSetChanged();
            }

            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        }catch (Exception e){
            Log.e(TAG, "Error in setAdapter: " + e.getMessage());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Status item);
    }

    /**
     * Turns the overview JSON into rows appended to mPlantStatus: one PLC status row, then alarm,
     * ongoing, queue, service, done and inactive sections. Each section starts with a translated
     * header row and is added only if it holds at least one item besides that header. The caller
     * clears mPlantStatus; a JSONException stops parsing and keeps the rows added so far.
     */
    private static void fillOverviewList(String json){
        try{
            ArrayList<Status> listAlarm = new ArrayList<>();
            Status topAlarm = new Status();
            topAlarm.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_larm"));
            topAlarm.setStatus_type("ALARM");
            topAlarm.setCtx(mContext);
            listAlarm.add(topAlarm);

            // MULTI row that groups alarms after the first one; it is placed directly after the
            // first alarm.
            Status multi = new Status();
            List<Status> sublist = new ArrayList<>();
            multi.setType("MULTI");

            ArrayList<Status> listOngoing = new ArrayList<>();
            Status topOngoing = new Status();
            topOngoing.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_ongoing"));
            listOngoing.add(topOngoing);

            ArrayList<Status> listInQueue = new ArrayList<>();
            Status topQueue = new Status();
            topQueue.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_queue"));
            listInQueue.add(topQueue);

            ArrayList<Status> listService = new ArrayList<>();
            Status topService = new Status();
            topService.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_service"));
            listService.add(topService);

            ArrayList<Status> listDone = new ArrayList<>();
            Status topDone = new Status();
            topDone.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_done"));
            listDone.add(topDone);

            // MULTI row that groups done items after the fifth one.
            Status multi2 = new Status();
            List<Status> subList2 = new ArrayList<>();
            multi2.setType("MULTI");

            ArrayList<Status> listOther = new ArrayList<>();
            Status topOther = new Status();
            topOther.setCurrentStatus(TranslationManager.getTranslation(mContext, "overview_inactive"));
            listOther.add(topOther);

            // Invalid JSON adds nothing, so the list stays empty after the caller's clear.
            if (HelperClass.isJSONValid(json)) {
                JSONObject jsonPlantStatus = new JSONObject(json);

                Status plcStatus = new Status();

                // The PLC row is always added, but its name, timestamp and icon are set only when
                // MainActivity.hasPLC. ELV fields are set only when hasELV is true and the key is
                // present.
                if(MainActivity.hasPLC) {
                    plcStatus.setName(TranslationManager.getTranslation(mContext, "status_plc"));
                    String statusTimestamp = HelperClass.setNullableString(jsonPlantStatus, "status_timestamp");
                    plcStatus.setStatusTimestamp(statusTimestamp);
                    String statusIcon = HelperClass.setNullableString(jsonPlantStatus, "status_icon");
                    plcStatus.setStatusIcon(statusIcon);
                }
                if(MainActivity.hasELV){
                    if(jsonPlantStatus.has("ELVPingTimestamp")){
                        String ELVPingTimestamp = HelperClass.setNullableString(jsonPlantStatus, "ELVPingTimestamp");
                        plcStatus.setELVPingTimestamp(ELVPingTimestamp);
                    }

                    if(jsonPlantStatus.has("ELVLastRun")){
                        String elvLastRun = HelperClass.setNullableString(jsonPlantStatus, "ELVLastRun");
                        plcStatus.setELVLastRun(elvLastRun);;
                    }

                    if (jsonPlantStatus.has("ELVColor")){
                        String elvColor = HelperClass.setNullableString(jsonPlantStatus, "ELVColor");
                        plcStatus.setELVColor(elvColor);
                    }
                }
                plcStatus.setType("STATUS");
                plcStatus.setCtx(mContext);

                mPlantStatus.add(plcStatus);

                // getJSONArray throws JSONException when "overview_list" is absent, which ends the
                // method after the PLC row.
                JSONArray jsonOverviewStatus = jsonPlantStatus.getJSONArray("overview_list");

                if (jsonOverviewStatus != null) {
                    for (int i = 0; i < jsonOverviewStatus.length(); i++) {

                        JSONObject jsonObj = jsonOverviewStatus.getJSONObject(i);
                        Status status = new Status();
                        // id and status_type are required, and getString throws for a missing key,
                        // ending the whole parse; the other fields go through setNullableString.
                        status.setId(jsonObj.getString("id"));
                        String status_type = jsonObj.getString("status_type");
                        status.setStatus_type(status_type);
                        String process_type = HelperClass.setNullableString(jsonObj, "process_type");
                        status.setProcess_type(process_type);
                        String type = HelperClass.setNullableString(jsonObj, "type");
                        status.setType(type);
                        String typeCode = HelperClass.setNullableString(jsonObj, "typeCode");
                        status.setTypeCode(typeCode);
                        String subType = HelperClass.setNullableString(jsonObj, "subType");
                        status.setSubtype(subType);
                        String subTypeCode = HelperClass.setNullableString(jsonObj, "subTypeCode");
                        status.setSubTypeCode(subTypeCode);
                        String label = HelperClass.setNullableString(jsonObj, "label");
                        status.setLabel(label);
                        String sublabel = HelperClass.setNullableString(jsonObj, "sublabel");
                        status.setSublabel(sublabel);
                        String statusCode = HelperClass.setNullableString(jsonObj, "status");
                        status.setStatus(statusCode);
                        String status_sub = HelperClass.setNullableString(jsonObj, "status_sub");
                        status.setStatus_sub(status_sub);
                        String status_label = HelperClass.setNullableString(jsonObj, "status_label");
                        status.setStatus_label(status_label);

                        if(jsonObj.has("prio")){
                            String prio = HelperClass.setNullableString(jsonObj, "prio");
                            status.setPrio(prio);
                        }

                        // Runtime hours, minutes and start/stop totals fall back to -1 when their
                        // numeric fields are missing.
                        if (!jsonObj.isNull("runTimeDetails")) {
                            JSONObject runTimeDetails = jsonObj.getJSONObject("runTimeDetails");
                            if (!runTimeDetails.isNull("RuntimeMinutes")) {
                                JSONObject runtimeDetails = runTimeDetails.getJSONObject("RuntimeMinutes");
                                status.setRuntimeTotalMinutes(runtimeDetails.optInt("total", -1));
                                status.setRuntimeTotalHours(runtimeDetails.optInt("totalHoursRounded", -1));
                            }
                            if (!runTimeDetails.isNull("StartStop")) {
                                JSONObject startStopDetails = runTimeDetails.getJSONObject("StartStop");
                                status.setStartStopTotal(startStopDetails.optInt("total", -1));
                            }
                        }

                        // Trimming and upper-casing lets " alarm " match ALARM; unknown types join
                        // the inactive section, as NOT_RUNNING does.
                        switch (status_type.trim().toUpperCase()) {
                            case "ALARM":
                                // listAlarm starts with only its header. With three alarms, the
                                // first makes the size 2, so multi is appended (size 3); the
                                // second and third find a size above 2 and go to subList2.
                                if (listAlarm.size() > 2){
                                    subList2.add(status);
                                    break;
                                }
                                listAlarm.add(status);
                                if (listAlarm.size() == 2) {
                                    listAlarm.add(multi);
                                }
                                break;
                            case "RUNNING":
                                listOngoing.add(status);
                                break;
                            case "ONGOING":
                                listOngoing.add(status);
                                break;
                            case "QUEUE":
                                listInQueue.add(status);
                                break;
                            case "SERVICE":
                                listService.add(status);
                                break;
                            case "DONE":
                                // listDone starts at size 1 with its header. The fifth done item
                                // brings it to 6, so multi2 is appended (size 7), and the sixth
                                // and later items go to sublist. Five done items are therefore
                                // listed and the rest are grouped.
                                if (listDone.size() > 6){
                                    sublist.add(status);
                                    break;
                                }
                                listDone.add(status);
                                if (listDone.size() == 6) {
                                    listDone.add(multi2);
                                }
                                break;
                            case "NOT_RUNNING":
                                listOther.add(status);
                                break;
                            default:
                                listOther.add(status);
                                break;
                        }

                        status.setCtx(mContext);
                    }
                    // A single overflow alarm is listed directly after the multi row instead of
                    // grouped; two or more become multi's sublist. For example, two alarms give
                    // header, alarm 1, multi, alarm 2.
                    if(subList2.size() >= 1) {
                        if (subList2.size() == 1) {
                            listAlarm.add(subList2.get(0));
                        } else {
                            multi.setSublist(subList2);
                        }
                    }
                    // A size above 1 means the section has at least one item besides its header.
                    if(listAlarm.size() > 1) {
                        mPlantStatus.addAll(listAlarm);
                    }
                    if(listOngoing.size() > 1) {
                        mPlantStatus.addAll(listOngoing);
                    }
                    if(listInQueue.size() > 1) {
                        mPlantStatus.addAll(listInQueue);
                    }
                    if(listService.size() > 1) {
                        mPlantStatus.addAll(listService);
                    }
                    if(listDone.size() > 1) {
                        mPlantStatus.addAll(listDone);
                    }
                    // multi2 is already in mPlantStatus through listDone, so setting its sublist
                    // here still reaches the displayed row.
                    if(sublist.size() > 0) {
                        multi2.setSublist(sublist);
                    }
                    if(listOther.size() > 1) {
                        mPlantStatus.addAll(listOther);
                    }
                }
            }


        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the facility's overview status with the stored credentials; the reply handler
     * clears mPlantStatus, rebuilds it and sets a new adapter. Without a network it shows a toast
     * and stops the spinner.
     */
    public static void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            // While the initial progress bar is visible, the swipe spinner stays off so only one
            // indicator shows.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                swipeLayout.setRefreshing(false);
            } else {
                swipeLayout.setRefreshing(true);
            }
            RequestTask request = new RequestTask() {
                @Override
                protected void onPostExecute(String json) {
                    try {
                        // The stored view's context is cast to Activity so the adapter update can
                        // be posted to its UI thread.
                        final Activity ctx = (Activity) mView.getContext();

                        // A null reply leaves the current list untouched and only hides both
                        // indicators.
                        if ((ctx != null) && (json != null)) {
                            mPlantStatus.clear();
                            fillOverviewList(json);

                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAdapter();
                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        } else {
                            swipeLayout.setRefreshing(false);
                            mProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Basic auth header built from the stored username and password.
            String auth = HelperClass.getBase64AuthHeader(username, password);
            request.setAuthHeader(auth);
            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them serially.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/getoverviewstatus/" + facilityId);
        } else {
            HelperClass.showNoInternetToast(mContext);
            swipeLayout.setRefreshing(false);
        }
    }

}
