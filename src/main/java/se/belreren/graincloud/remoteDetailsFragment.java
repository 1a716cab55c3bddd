/*
 * Shows remote-control rows for one fan or transport machine and reloads them from the server
 * every ten seconds while the fragment is visible. onCreate reads the machine id and upper-cased
 * type from the arguments; onCreateView reads credentials from SessionManager and makes the first
 * request, onResume requests again and starts a polling thread, and onPause interrupts it. Each
 * reply is parsed into one Remote with fillRemote, and copies of chosen fields from it are added
 * as extra rows: three rows in all for a fan and five for a transport machine. The rows go to
 * remoteDetailsRecyclerViewAdapter together with the host activity, which must implement
 * OnListFragmentInteractionListener.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import se.belreren.graincloud.model.Remote;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class remoteDetailsFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_SELECTED_REMOTE_EQUIPMENT = "selected_remote_equipment";
    /**
     * When arguments are given they must include this key, because onCreate upper-cases its value.
     */
    private static String ARG_SELECTED_TYPE = "selected_type";

    private Context mContext;
    public static final String TAG = remoteDetailsFragment.class.getSimpleName();
    private String facilityId;
    private String username;
    private String password;
    private String mId;
    private String selectedType;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    public SessionManager manager;
    /**
     * Static, so every instance shares it; changed from outside through setLoading, and while it
     * is true the poll loop does not schedule a refresh.
     */
    public static boolean loading = false;

    private LinearLayoutManager llm;
    private int scrollPosition;
    private int topView;

    /**
     * One column gives a linear list and more give a grid; see setAdapter.
     */
    private int mColumnCount = 1;
    /**
     * Polling thread made by createLoop; a new one is created on each onResume and interrupted in
     * onPause.
     */
    private Thread t;

    /**
     * Cleared and rebuilt on each successful reply; index 0 is always the parsed machine, and the
     * later rows copy fields from it.
     */
    private ArrayList<Remote> remoteHandlingList = new ArrayList<>();

    private OnListFragmentInteractionListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public remoteDetailsFragment() {
    }

    /**
     * Stores only the column count; the machine id and type are read in onCreate from arguments
     * set elsewhere.
     */
    public static remoteDetailsFragment newInstance(int columnCount) {
        remoteDetailsFragment fragment = new remoteDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mId = getArguments().getString(ARG_SELECTED_REMOTE_EQUIPMENT);
            // Upper-cased so refresh can compare it with FAN and TRANSPORT.
            selectedType = getArguments().getString(ARG_SELECTED_TYPE).toUpperCase();
            Log.e(TAG, "selectedType: " + selectedType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remotedetails_list, container, false);
        mContext = view.getContext();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        llm = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(llm);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        manager = new SessionManager();
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        // onResume runs after this and calls refresh again.
        refresh();
        Log.e(TAG, "SELECTED REMOTE EQUIP!" + mId);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting ends the loop either through the isInterrupted check or through the
        // InterruptedException thrown by sleep, which run catches.
        t.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
        createLoop();
    }

    public static void setLoading(boolean load){
        Log.e(TAG, "setLoading: " + load);
        loading = load;
    }

    /**
     * Starts a thread that, until interrupted and while loading is false, waits ten seconds and
     * then runs refresh on the UI thread, since refresh touches views and starts a request. If the
     * fragment has no activity at that moment, that round's refresh is skipped.
     */
    public void createLoop(){

        t = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Log.e(TAG, "LOADING: " + loading);

                        if(!loading){
                            // 10000 ms, so a refresh at most every ten seconds.
                            Thread.sleep(10000);
                            if (getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Log.e(TAG, "LOOP!");
                                        refresh();
                                    }
                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Timer catch: " + e.getMessage());
                }
            }
        };

        t.start();
    }


    /**
     * Reinstalls the list while keeping the user's scroll place: the old layout manager's state is
     * saved, a new manager and adapter are set, and the saved state is restored on the new
     * manager. Returns early once the fragment's view is gone.
     */
    public void setAdapter() {
        if (this.getView() == null) return;
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        RecyclerView.LayoutManager oldLayout = mRecyclerView.getLayoutManager();
        Parcelable layoutState = oldLayout != null ? oldLayout.onSaveInstanceState() : null;
        // Set the adapter
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        // A new adapter is created on each refresh, over the same list instance.
        mRecyclerView.setAdapter(new remoteDetailsRecyclerViewAdapter(remoteHandlingList, mListener));
        if (layoutState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }

    }

    /**
     * Empties the list so rows from an earlier load are not shown, and shows the no-internet toast
     * only while the view still exists.
     */
    private void showLoadError(Exception e) {
        Log.e(TAG, "Could not load remote details", e);
        remoteHandlingList.clear();
        setAdapter();
        if (getView() != null) {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Types other than FAN and TRANSPORT send no request. Without a network connection only a
     * toast is shown.
     */
    private void refresh(){
        if (HelperClass.isNetworkAvailable(mContext)) {
            if (selectedType.toUpperCase().equals("FAN")){
                getOnOffDetails();

            } else if (selectedType.toUpperCase().equals("TRANSPORT")) {
                getTransportdetails();
            }
        } else HelperClass.showNoInternetToast(mContext);
    }

    /**
     * Loads an on/off machine and builds three rows: the full parsed machine; a runtime row with
     * its id, type, next state, runtime fields and context under the translated runtime title; and
     * a runtime-left row holding only the type, title and minutes left.
     */
    private void getOnOffDetails(){
        RequestTask r = new RequestTask() {

            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject jObj;

                    Log.e(TAG, "J:" + response);
                    remoteHandlingList.clear();
                    Remote remote;

                    // A malformed reply throws here, and the catch clears the list and shows the
                    // error.
                    jObj = new JSONObject(response);
                    remote = Remote.fillRemote(jObj, mContext);



                    //OVERVIEW
                    remoteHandlingList.add(remote);

                    remote = new Remote();
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setId(remoteHandlingList.get(0).getId());
                    remote.setNextStateCode(remoteHandlingList.get(0).getNextStateCode());
                    // Row titles are translated and upper-cased; the first row keeps whatever name
                    // fillRemote gave it.
                    remote.setName(TranslationManager.getTranslation(mContext, "remotehandling_runtime").toUpperCase());
                    remote.setRuntimeMinutes(remoteHandlingList.get(0).getRuntimeMinutes());
                    remote.setRuntimeMinutesUpdatedUTC(remoteHandlingList.get(0).getRuntimeMinutesUpdatedUTC());
                    remote.setRuntimeMinutesUpdatingTo(remoteHandlingList.get(0).getRuntimeMinutesUpdatingTo());
                    remote.setContext(remoteHandlingList.get(0).getContext());
                    remoteHandlingList.add(remote);

                    remote = new Remote();
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setName(TranslationManager.getTranslation(mContext, "remotehandling_runtimeleft").toUpperCase());
                    remote.setRuntimeMinutesLeft(remoteHandlingList.get(0).getRuntimeMinutesLeft());
                    remoteHandlingList.add(remote);


                    // The null check skips the list update once the fragment is no longer attached
                    // to an activity.
                    Activity act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                setAdapter();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError(e);
                }
            }
        };
        String authHeader = HelperClass.getBase64AuthHeader(username, password);
        r.setAuthHeader(authHeader);
        // The machine id from the arguments is appended to the endpoint path.
        String url = "remotehandling/onoffmachine/" + mId;
        r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Loads a transport machine and builds five rows from the parsed one: the machine itself, an
     * overview and alarm row and a manual on/off row with the same id, next state, type, subtype,
     * source and destination, a timed runtime row with the runtime parameter, and a threshold row
     * with the low level.
     */
    private void getTransportdetails(){
        RequestTask r = new RequestTask() {

            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject jObj;

                    Log.e(TAG, "REMOTE TRANSPORT DETAILS:" + response);
                    remoteHandlingList.clear();

                    Remote remote;

                    jObj = new JSONObject(response);
                    remote = Remote.fillRemote(jObj, mContext);

                    remoteHandlingList.add(remote);

                    // OVERVIEW & ALARM WITHOUT PARAMRUNTIME
                    remote = new Remote();
                    remote.setId(remoteHandlingList.get(0).getId());
                    remote.setNextStateCode(remoteHandlingList.get(0).getNextStateCode());
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setSubtypeCode(remoteHandlingList.get(0).getSubtypeCode());
                    remote.setParamSource(remoteHandlingList.get(0).getParamSource());
                    remote.setParamDestination(remoteHandlingList.get(0).getParamDestination());
                    // Unlike the fan rows, these rows take the fragment's own context and not the
                    // one stored in the parsed machine.
                    remote.setContext(mContext);
                    remoteHandlingList.add(remote);

                    // ON AND OFF MANUALLY
                    remote = new Remote();
                    remote.setId(remoteHandlingList.get(0).getId());
                    remote.setNextStateCode(remoteHandlingList.get(0).getNextStateCode());
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setSubtypeCode(remoteHandlingList.get(0).getSubtypeCode());
                    remote.setParamDestination(remoteHandlingList.get(0).getParamDestination());
                    remote.setParamSource(remoteHandlingList.get(0).getParamSource());
                    remote.setContext(mContext);
                    // This row carries the same fields as the one before it, so the two differ
                    // only by their position in the list.
                    remoteHandlingList.add(remote);

                    // TIMED RUNTIME
                    remote = new Remote();
                    remote.setId(remoteHandlingList.get(0).getId());
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setSubtypeCode(remoteHandlingList.get(0).getSubtypeCode());
                    remote.setParamRuntime(remoteHandlingList.get(0).getParamRuntime());
                    remote.setContext(mContext);
                    remoteHandlingList.add(remote);

                    // THRESHOLD VALUE
                    remote = new Remote();
                    remote.setId(remoteHandlingList.get(0).getId());
                    remote.setTypeCode(remoteHandlingList.get(0).getTypeCode());
                    remote.setSubtypeCode(remoteHandlingList.get(0).getSubtypeCode());
                    remote.setParamLowLevel(remoteHandlingList.get(0).getParamLowLevel());
                    remote.setContext(mContext);
                    remoteHandlingList.add(remote);

                    Activity act = getActivity();
                    if (act != null) {
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                setAdapter();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError(e);
                }
            }
        };
        String authHeader = HelperClass.getBase64AuthHeader(username, password);
        r.setAuthHeader(authHeader);
        String url = "remotehandling/transportmachine/" + mId;
        r.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host activity does not implement the
        // listener that setAdapter passes to the adapter.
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
        // Cleared on detach to drop the reference to the host activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity; it receives the Remote for a row, passed along through the
     * adapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Remote item);
    }
}
