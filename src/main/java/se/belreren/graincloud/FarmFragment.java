/*
 * Lists the plants returned for the logged-in user. onCreateView reads credentials from session
 * preferences, styles the action bar by role and calls fillList. fillList fetches "plant" in the
 * background and turns each array element into a Plant through Plant.fillPlant, storing them in
 * mFacilities. setAdapter then shows them through a FarmRecyclerViewAdapter. Pull-to-refresh
 * repeats fillList, and row taps reach the host activity through
 * OnListFragmentInteractionListener, which onAttach requires.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.Plant;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FarmFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = FarmFragment.class.getSimpleName();

    // Navigation id
    private static final int NAV_FARM = 6;

    /**
     * Bundle key shared by newInstance and onCreate for the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * A value of 1 or less gives a vertical list in setAdapter, and anything larger gives a grid
     * with that many columns.
     */
    private int mColumnCount = 1;
    private Context mContext;

    private OnListFragmentInteractionListener mListener;

    /**
     * Cleared and refilled by each fillList response; each new adapter is given this same list.
     */
    public ArrayList<Plant> mFacilities = new ArrayList<>();
    private String username, password;
    private FragmentActivity mActivity;

    private SwipeRefreshLayout swipeLayout;
    private View view;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FarmFragment() {
    }

    /**
     * Puts the column count into the argument bundle, so it survives re-creation through the empty
     * constructor.
     */
    @SuppressWarnings("unused")
    public static FarmFragment newInstance(int columnCount) {
        FarmFragment fragment = new FarmFragment();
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
        View view = inflater.inflate(R.layout.fragment_farm_list, container, false);
        mContext = view.getContext();
        SessionManager manager = new SessionManager();
        // Used below to choose how the action bar is set up.
        String role = manager.getPreferences(mContext, "role");

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = view.findViewById(R.id.progress_plant);

        // These credentials feed the auth header of every fillList request.
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        // Set icon and title
        mActivity = getActivity();
        if(mActivity != null) {
            ((MainActivity) getActivity()).selectMenu(NAV_FARM);
            // Any role other than "ADM" gets the image and title with an empty string; "ADM" has
            // them hidden.
            if (!role.equals("ADM")) {
                ActionBarManager.setImageAndTitle(mContext, getActivity(), "");
            } else {
                ActionBarManager.hideImageAndTitle(getActivity());
            }
            ActionBarManager.setActionBarColor(getActivity(), mContext, R.color.colorPrimary);
            setHasOptionsMenu(true);
        }

        // Only warns here; fillList is called regardless and handles the offline case itself.
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
        }
        fillList();

        // Set up swiperefresh layout
        swipeLayout = view.findViewById(R.id.swiperefresh);
        // fillList's callback runs after this method returns, so swipeLayout is assigned before it
        // calls setRefreshing(false).
        swipeLayout.setOnRefreshListener(this);

        return view;
    }

    /**
     * Returns early if the response arrives after the view is gone. Otherwise it shows the list,
     * hides the progress bar, picks a linear or grid layout and attaches a new adapter over
     * mFacilities.
     */
    public void setAdapter() {
        if (getView() == null) {
            return;
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        FarmRecyclerViewAdapter adapter = new FarmRecyclerViewAdapter(mFacilities, mListener);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Fetches "plant" with an auth header built from the stored credentials, on the thread-pool
     * executor. The callback does nothing unless the fragment still has an activity; then it
     * clears mFacilities, adds one Plant per array element and rebuilds the adapter. A null
     * response shows a translated no-internet toast and still rebuilds the adapter over the now
     * empty list. A parse failure prints the stack trace and still rebuilds the adapter.
     */
    public void fillList() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask getPlantTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    try {
                        final Activity a = getActivity();
                        if (a != null) {
                            mFacilities.clear();
                            if (response != null) {
                                JSONArray array = new JSONArray(response);

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    if (obj != null) {
                                        Plant p = Plant.fillPlant(obj);
                                        mFacilities.add(p);
                                    }
                                }
                            } else {
                                Log.e(TAG, "Response null");
                                Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                            }

                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAdapter();
                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            setAdapter();
                            swipeLayout.setRefreshing(false);
                        }
                    }
                }
            };
            getPlantTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            getPlantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant");
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the listener throws. The listener is handed
        // to each adapter and set to null in onDetach.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                  + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * The sort item is consumed without further action here; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_farm_sort:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments before inflating farm_menu.
        menu.clear();
        inflater.inflate(R.menu.farm_menu, menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Triggered by the swipe gesture. The spinner is kept on only when a request starts, and is
     * turned off by its callback.
     */
    @Override
    public void onRefresh() {
        fillList();
        swipeLayout.setRefreshing(HelperClass.isNetworkAvailable(mContext));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the Plant of the tapped row.
         */
        void onListFragmentInteraction(Plant item);
    }
}
