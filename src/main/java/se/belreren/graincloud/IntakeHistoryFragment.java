/*
 * Shows the latest intake records for the facility saved in session preferences as a list.
 * onCreateView reads the facility id and credentials through SessionManager and calls refresh.
 * refresh starts a RequestTask on the thread pool for the plant's latest loading data, with an
 * auth header made from the stored username and password. When the response arrives, fillIntakes
 * turns the JSON array into StorageDetail objects in historyList, and setAdapter hands that list
 * to a new IntakeHistoryRecyclerViewAdapter. The host activity has to implement
 * OnListFragmentInteractionListener, which onAttach enforces, and row taps are reported to it.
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
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.service.RequestTask;

public class IntakeHistoryFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Stays 1, giving a single-column list, when the fragment is created without arguments.
     */
    private int mColumnCount = 1;

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is passed to each adapter that
     * setAdapter builds.
     */
    private OnListFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * One instance is kept so setAdapter can remove it before adding it again, which leaves a
     * single divider set after repeated refreshes.
     */
    public DividerItemDecoration itemDecoration;

    /**
     * Replaced by a fresh list on each response rather than filled in place, which is why the
     * adapter is rebuilt each time.
     */
    public ArrayList<StorageDetail> historyList;

    private TextView tipTv;

    private String TAG = IntakeHistoryFragment.class.getSimpleName();

    /**
     * These are read from SessionManager preferences in onCreateView; facilityId becomes part of
     * the request path in refresh.
     */
    private String farmId;
    private String facilityId;
    private String username;
    private String password;
    public SessionManager manager;

    private Context mContext;
    private FragmentActivity mActivity;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public IntakeHistoryFragment() {
    }

    /**
     * Puts the column count in the argument bundle so the count survives when the fragment manager
     * recreates the fragment.
     */
    public static IntakeHistoryFragment newInstance(int columnCount) {
        IntakeHistoryFragment fragment = new IntakeHistoryFragment();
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intakehistory_list, container, false);
        mContext = view.getContext();
        manager = new SessionManager();
        farmId = manager.getPreferences(mContext, "farm_id");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        // The response comes back through onPostExecute on the main thread after this method has
        // returned, so the recycler view, progress bar and list assigned below are already set
        // when setAdapter runs.
        refresh();

        itemDecoration = new DividerItemDecoration(getContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null));

        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_history);


        historyList = new ArrayList<>();

        tipTv = (TextView) view.findViewById(R.id.tipTv);
        tipTv.setText(TranslationManager.getTranslation(mContext, "intake_tip"));

        return view;
    }

    public void setAdapter(){

        // Returns early when the response arrives after the fragment's view has been destroyed.
        if (getView() == null)
            return;

        // Swaps the loading spinner for the list once data is present.
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // Removing first keeps the same decoration from being added twice when refresh runs more
        // than once.
        mRecyclerView.removeItemDecoration(itemDecoration);

        mRecyclerView.addItemDecoration(itemDecoration);

        // A count of 1 or less gives a vertical list; a count of 3 gives a grid with three
        // columns.
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }

        // The adapter keeps a reference to historyList, so a new adapter is built for each list a
        // response produces.
        IntakeHistoryRecyclerViewAdapter adapterFeatures = new IntakeHistoryRecyclerViewAdapter(
                historyList, mListener);

        mRecyclerView.setAdapter(adapterFeatures);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host activity does not implement the listener, since row taps are
        // delivered to it.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Turns the response body into StorageDetail objects, one per element of a JSON array. Null
     * input, or a body containing "temporarily unavailable", gives an empty list. Weight becomes
     * -1 when it is absent or not numeric. A JSONException is logged, and the entries read before
     * it are returned: for a three-element array whose third element is not an object, the list
     * holds two records.
     */
    private ArrayList<StorageDetail> fillIntakes(String json){

        ArrayList<StorageDetail> list = new ArrayList<>();

        if (json != null){
            try {

                if (json.contains("temporarily unavailable"))
                    return list;

                JSONArray array = new JSONArray(json);

                for (int i = 0; i < array.length(); i++){

                    JSONObject object = array.getJSONObject(i);

                    StorageDetail st = new StorageDetail();

                    st.setField(HelperClass.setNullableString(object, "Field"));
                    st.setCrop(HelperClass.setNullableString(object, "Crop"));
                    st.setSpecies(HelperClass.setNullableString(object, "Species"));
                    st.setWeight(object.optDouble("Weight", -1));
                    st.setSignature(HelperClass.setNullableString(object, "Signature"));
                    st.setStorageDate(HelperClass.setNullableString(object, "StorageDate"));
                    st.setOwner(HelperClass.setNullableString(object, "Owner"));

                    list.add(st);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    private void refresh() {

        // Without a network connection no request is made and only a toast is shown.
        if (HelperClass.isNetworkAvailable(mContext)) {

            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {

                    // getActivity returns null once the fragment is detached; in that case the
                    // result is dropped.
                    Activity activity = getActivity();

                    //Check if we are on screen from onPostExecute
                    if (activity != null) {
                        historyList.clear();
                        historyList = fillIntakes(result);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                            }
                        });
                    }

                }
            };

            // The header is built from the credentials read in onCreateView, so refresh has to run
            // after they are loaded.
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Runs on the shared thread pool, so this request does not queue behind other
            // AsyncTasks on the default serial executor.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata/getByPlantId/" + facilityId + "/all/latest");



        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters already created keep the listener they were given; only adapters built after
        // this point receive null.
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
         * Receives the record bound to the tapped row.
         */
        void onListFragmentInteraction(StorageDetail item);
    }
}
