/*
 * Lists the latest intakes for the selected facility and lets the user reload them by swiping
 * down. onCreateView sets up the recycler view, progress bar and SwipeRefreshLayout, reads the
 * facility reference and credentials through SessionManager, and calls refresh; onRefresh calls it
 * again. Each refresh starts a RequestTask on the thread pool for the plant's latest loading data.
 * fillIntakes parses the JSON array into StorageDetail records that carry the fragment's context,
 * and setAdapter wraps intakeList in a new IntakeItemRecyclerViewAdapter. The host activity must
 * implement OnListFragmentInteractionListener, which onAttach checks, and row taps go to it.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class IntakeItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key shared by newInstance and onCreate for the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * The default of 1 gives a single-column list when no arguments were given.
     */
    private int mColumnCount = 1;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Kept as a field so setAdapter can remove and re-add the same divider instead of stacking
     * copies.
     */
    public DividerItemDecoration itemDecoration;

    /**
     * Read from session preferences in onCreateView; plantRef forms the request path, and username
     * and password form the auth header.
     */
    private String plantRef, name, username, password;
    public SessionManager manager;

    private Context mContext;
    private SwipeRefreshLayout swipeLayout;

    private OnListFragmentInteractionListener mListener;
    /**
     * Starts empty and is replaced by each parsed response.
     */
    private ArrayList<StorageDetail> intakeList = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public IntakeItemFragment() {
    }

    /**
     * Stores the column count in the argument bundle so it survives when the fragment manager
     * recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static IntakeItemFragment newInstance(int columnCount) {
        IntakeItemFragment fragment = new IntakeItemFragment();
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
        View view = inflater.inflate(R.layout.fragment_intakeitem_list, container, false);
        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_new_intake);
        itemDecoration = new DividerItemDecoration(getContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null));

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Swipe gestures call onRefresh on this fragment.
        swipeLayout.setOnRefreshListener(this);

        manager = new SessionManager();
        plantRef = manager.getPreferences(getContext(), "selected_facility");
        name = manager.getPreferences(mContext, "name");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        // refresh runs last so that the context and credentials are read first; its result comes
        // back on the main thread after this method returns.
        refresh();

        return view;
    }

    //SetAdapter
        public void setAdapter() {

            // Returns early if the view was destroyed before the response arrived.
            if (getView() == null)
                return;

            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            // Removing before adding keeps a single divider set across repeated refreshes.
            mRecyclerView.removeItemDecoration(itemDecoration);

            mRecyclerView.addItemDecoration(itemDecoration);

            // A column count of 2 gives a two-column grid; 0 or 1 gives a vertical list.
            if (mColumnCount <= 1) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
            }

            IntakeItemRecyclerViewAdapter adapterIntake = new IntakeItemRecyclerViewAdapter(
                    intakeList, mListener);

            mRecyclerView.setAdapter(adapterIntake);

        }

    /**
     * Builds one StorageDetail per element of a JSON array. Weight and WaterContent_Percent become
     * -1 when missing. Any JSONException, including one from a body that is not an array, logs the
     * trace, shows the no-internet toast and returns the entries parsed before the failure.
     */
    private ArrayList<StorageDetail> fillIntakes(String json){

        ArrayList<StorageDetail> list = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++){

                StorageDetail st = new StorageDetail();
                JSONObject object = array.getJSONObject(i);

                st.setSignature(HelperClass.setNullableString(object, "Signature"));
                st.setCrop(HelperClass.setNullableString(object, "Crop"));
                st.setField(HelperClass.setNullableString(object, "Field"));
                st.setSpecies(HelperClass.setNullableString(object, "Species"));
                st.setWeight(object.optDouble("Weight", -1));
                st.setWaterContent(object.optDouble("WaterContent_Percent", -1));
                st.setOwner(HelperClass.setNullableString(object, "Owner"));
                st.setStorageDate(HelperClass.setNullableString(object, "StorageDate"));
                // The adapter uses this context to convert dp to pixels and to look up colours, so
                // each record needs it.
                st.setCtx(mContext);

                list.add(st);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            HelperClass.showNoInternetToast(mContext);
        }

        return list;

    }

    private void refresh() {

        // When offline, no request is sent and only the toast appears.
        if (HelperClass.isNetworkAvailable(mContext)) {

            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {

                    // Null once the fragment is detached; the result is then discarded.
                    Activity activity = getActivity();

                    //Check if we are on screen from onPostExecute
                    if (activity != null) {
                        // A new list replaces the old one, so the adapter built next sees only
                        // this response.
                        intakeList = fillIntakes(result);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                            }
                        });
                    }

                }

            };

            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Uses the thread pool so this request runs alongside other AsyncTasks instead of
            // queueing behind them.
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata/getByPlantId/" + plantRef + "/all/latest");



        } else {
            HelperClass.showNoInternetToast(mContext);
        }



    }

    @Override
    public void onRefresh() {
        refresh();
        // refresh only starts the request, so the indicator is hidden before the response arrives;
        // the rows change later, when onPostExecute rebuilds the adapter.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host activity cannot receive row taps.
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
        // Existing adapters keep their own listener reference; only adapters built afterwards get
        // null.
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
         * Receives the record of the tapped row.
         */
        void onListFragmentInteraction(StorageDetail item);
    }
}
