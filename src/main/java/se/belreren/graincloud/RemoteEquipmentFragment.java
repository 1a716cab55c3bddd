/*
 * Loads the remote equipment for the facility stored in the session preferences and shows it as a
 * list with pull-to-refresh. The category from the arguments chooses one of two endpoints. Each
 * request runs on the thread pool, and its JSON array response becomes Remote objects with a
 * category icon. These are stored in remoteList and handed to a new adapter. onCreateView reads
 * the credentials and the facility before the first load, and onResume and swipes load again. Taps
 * in the list reach the host activity through the listener captured in onAttach.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.Remote;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 */
public class RemoteEquipmentFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG = RemoteEquipmentFragment.class.getSimpleName();

    /**
     * Only newInstance sets this key. Without it the count falls back to a single-column linear
     * list.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    /**
     * Set in onCreateView from the inflated view. It is used for network checks, for parsing
     * Remote objects and for building layout managers.
     */
    private static Context mContext;
    private static String ARG_SELECTED_TYPE = "selected_type";
    private String selectedType;
    private static final int NAV_REMOTE = 8;
    public SessionManager manager;

    private String facilityId, username, password;

    /**
     * The adapter receives this same list instance, so each response clears and refills it in
     * place rather than replacing it.
     */
    private ArrayList<Remote> remoteList = new ArrayList<Remote>();

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeLayout;
    private ProgressBar mProgressBar;
    private FragmentActivity mActivity;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RemoteEquipmentFragment() {
    }

    @SuppressWarnings("unused")
    public static RemoteEquipmentFragment newInstance(int columnCount) {
        RemoteEquipmentFragment fragment = new RemoteEquipmentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, as when the activity passes only
            // selected_type. Since 0 <= 1, setAdapter then picks a linear layout.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            selectedType = getArguments().getString(ARG_SELECTED_TYPE);
            Log.e(TAG, "selectedType:"+selectedType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remoteequipment_list, container, false);

        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // This is a starting layout manager; setAdapter replaces it based on mColumnCount.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_remote);


        manager = new SessionManager();
        facilityId = manager.getPreferences(getContext(), "selected_facility");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        // The first load starts here. onResume also calls refresh right after the view is created,
        // so the first display issues two requests.
        refresh(username, password, facilityId);

        /* swipe refresh */
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    public void setAdapter(){
        // getView is null before the view exists or after it is destroyed, and a response arriving
        // then is not shown.
        if(getView() == null){
            return ;
        }
        // The progress bar is hidden once a response, or a failure, has been handled.
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        // A new adapter is built each time with the current listener. That listener is null after
        // onDetach, and the adapter checks for null before calling it.
        mRecyclerView.setAdapter(new RemoteEquipmentRecyclerViewAdapter(remoteList, mListener));
    }

    private void refresh(String user, String pw, String machineId){
        // Without a network only a toast appears and no request is sent. A selectedType other than
        // the two known values also sends nothing.
        if(HelperClass.isNetworkAvailable(mContext)){
            if(selectedType.equals("ON/OFF")){
                getOnOffEquipment();
            }else if(selectedType.equals("TRANSPORT")){
                getTransportEquipment();
            }
        }else{
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /* get all transport equipments for facility */
    private void getTransportEquipment(){
        // The response is handled in onPostExecute, which receives the raw body string or null.
        RequestTask post = new RequestTask(){
            @Override
            protected void onPostExecute(String result) {
                try {
                    Log.e(TAG, "TRANSPORT EQUIPMENTS:" + result);
                    // Clearing happens before parsing, so a null result leaves the list empty.
                    remoteList.clear();
                    if (result != null) {
                        // The body is parsed as a JSON array. A parse error jumps to the catch
                        // block, which keeps whatever items were already added.
                        JSONArray j = new JSONArray(result);
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject object = j.getJSONObject(i);
                            Remote rem = Remote.fillRemote(object, mContext);
                            // Every transport item gets the move icon, whatever the server data
                            // says.
                            rem.setImgRef(R.drawable.ic_move);

                            remoteList.add(rem);
                        }
                    }
                    // The list is shown only while the fragment is attached to an activity.
                    // Otherwise the data is stored but not displayed.
                    Activity activity = getActivity();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    setAdapter();
                    swipeLayout.setRefreshing(false);
                }
            }
        };
        // The Basic auth header is built from the stored username and password, and the facility
        // id is appended to the endpoint path.
        post.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "remotehandling/transportmachines/"+facilityId);
    }

    /* get all onoff equipments for facility */
    private void getOnOffEquipment(){
        // This works the same way as getTransportEquipment, but uses the on/off endpoint and gives
        // each item the fan icon.
        RequestTask post = new RequestTask(){
            @Override
            protected void onPostExecute(String result) {
                try {
                    Log.e(TAG, "J:" + result);
                    remoteList.clear();
                    if (result != null) {
                        JSONArray j = new JSONArray(result);
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject object = j.getJSONObject(i);
                            Remote rem = Remote.fillRemote(object, mContext);
                            rem.setImgRef(R.drawable.ic_fan);

                            remoteList.add(rem);
                        }
                    }
                    Activity activity = getActivity();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    setAdapter();
                    swipeLayout.setRefreshing(false);
                }
            }
        };
        post.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "remotehandling/onoffmachines/"+facilityId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener causes a RuntimeException when the
        // fragment attaches.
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
        // Clearing the listener stops later taps from reaching an activity that has been detached.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        refresh(username,password,facilityId);
        // The spinner stays on only when a request was sent, and the response callback turns it
        // off. When offline it is turned off at once.
        swipeLayout.setRefreshing(HelperClass.isNetworkAvailable(mContext));
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.e(TAG, "ON RESUME, LOAD LIST...");
        // The list reloads on every resume, for example when returning from the detail screen.
        refresh(username, password, facilityId);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the tapped Remote from the adapter's click handler.
         */
        void onListFragmentInteraction(Remote item);
    }
}
