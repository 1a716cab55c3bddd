/*
 * Shows the details of one storage container in a RecyclerView. onCreate takes the container
 * reference from the arguments as the request id. onCreateView sets up the list with a divider and
 * a linear layout. Each onResume hides the list, shows the progress bar and calls refresh. refresh
 * requests "equipment/<id>" with a basic auth header built from the saved credentials, parses the
 * response with StorageDetail.fillStorageDetails, and installs a new
 * StorageDetailRecyclerViewAdapter that gets the host's listener.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class StorageBinDetailFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_SELECTED_BIN_FACILITYREF = "selected_bin_facilityref";
    /**
     * Must have the same string value as the key the hosting activity writes the container
     * reference under.
     */
    private String ARG_SELECTED_BIN_CONTAINERREF = "selected_bin_containerref";
    private static final String ARG_SELECTED_BIN_NAME = "selected_bin_name";

    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Stays null when the fragment has no arguments, which makes the request path end in "null".
     */
    private String mId;
    private ProgressBar mProgressBar;
    private Context mContext;
    private String TAG = StorageBinDetailFragment.class.getSimpleName();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StorageBinDetailFragment() {
    }

    @SuppressWarnings("unused")
    public static StorageBinDetailFragment newInstance(int columnCount) {
        StorageBinDetailFragment fragment = new StorageBinDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments;
        super.onCreate(savedInstanceState);
        arguments = getArguments();

        if (getArguments() != null) {
            mId = getArguments().getString(ARG_SELECTED_BIN_CONTAINERREF);
            String test = getArguments().getString(ARG_SELECTED_BIN_NAME);
            Log.e(TAG, "ARG_SELECTED_BIN_CONTAINERREF: "+getArguments().getString(ARG_SELECTED_BIN_CONTAINERREF));
            Log.e(TAG, "ARG_SELECTED_BIN_NAME: "+getArguments().getString(ARG_SELECTED_BIN_NAME));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storagedetail_list, container, false);

        mContext = view.getContext();

        DividerItemDecoration dividerItemDecoration =  new DividerItemDecoration(getContext(), ResourcesCompat.getDrawable(getResources(), R.drawable.divider, null));
        // Set the adapter
        mRecyclerView = (RecyclerView)view.findViewById(R.id.list);
        mRecyclerView.removeItemDecoration(dividerItemDecoration);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this screen fetches the details again.
        super.onResume();

        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        refresh();
    }

    private void refresh(){
        if(HelperClass.isNetworkAvailable(mContext)) {
            final View view = getView();

            // Without a view there is nothing to show the result in
            if (view == null) {
                return;
            }

            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    StorageDetail details = new StorageDetail();

                    // A null result still installs an adapter, over an empty StorageDetail.
                    if (result != null) {
                        details = StorageDetail.fillStorageDetails(result);
                    }
                    //pass context to each item
                    details.setCtx(StorageBinDetailFragment.this.getContext());

                    //stop showing progressBar
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);

                    mRecyclerView.setAdapter(new StorageDetailRecyclerViewAdapter(details, mListener));
                }
            };

            SessionManager manager = new SessionManager();
            // The credentials are read from preferences on every refresh, so changes to them apply
            // to the next request.
            task.setAuthHeader(HelperClass.getBase64AuthHeader(manager.getPreferences(StorageBinDetailFragment.this.getContext(), "username"), manager.getPreferences(StorageBinDetailFragment.this.getContext(), "password")));

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "equipment/"+mId);
        }else{
            // With no network the list is revealed without a new adapter, and the progress bar is
            // hidden.
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails as soon as it attaches. onDetach
        // clears the reference, so an adapter built after that gets a null listener.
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
        /**
         * Called with the StorageDetail the user interacted with.
         */
        void onListFragmentInteraction(StorageDetail item);
    }
}
