/*
 * Shows a short list of remote-control entries for the selected facility once the server confirms
 * that remote control is enabled, and shows a no-access message when it does not. On view creation
 * it reads the facility id and credentials from stored preferences into static fields. It then
 * starts two background requests at once: one for the facility's bins and one asking whether
 * remote control is enabled. Swipe-to-refresh repeats only the enabled check. On a "true" answer,
 * setAdapter builds two fixed entries from translated strings and hands them, with the activity
 * listener captured in onAttach, to RemoteRecyclerViewAdapter. Fetched bins go into a static list
 * that getBinByContainerName searches by name.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.Remote;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class RemoteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = RemoteFragment.class.getSimpleName();
	public SessionManager manager;
    private Context mContext;

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Passed to MainActivity.selectMenu so the navigation menu marks this screen as the selected
     * entry.
     */
    private static final int NAV_REMOTE = 8;
    /**
     * Static because the static getStorageBins builds its auth header and request path from them.
     * They are set in onCreateView just before it calls getStorageBins, so any other caller gets
     * whatever values the most recent onCreateView stored.
     */
    private static String facilityId, username, password;

    private OnListFragmentInteractionListener mListener;

    /**
     * Defaults to 1 when no argument is given; setAdapter uses a linear list for values up to 1
     * and a grid with this many columns above that.
     */
    private int mColumnCount = 1;

    private  RecyclerView mRecyclerView;
    private FragmentActivity mActivity;
    private TextView messageTv;
    /**
     * Cleared by each enabled-check response before setAdapter appends its two entries, so a
     * successful check leaves exactly two entries rather than piling up across refreshes.
     */
    private ArrayList<Remote> remoteList = new ArrayList<Remote>();
    private SwipeRefreshLayout swipeLayout;
    private ProgressBar mProgressBar;
    /**
     * Shared by every instance and by static callers; each bins response replaces it with a new
     * list, and an empty response leaves it cleared.
     */
    public static ArrayList<BinOverview> mPlantBins = new ArrayList<>();

    @SuppressWarnings("unused")
    public static RemoteFragment newInstance(int columnCount) {
        RemoteFragment fragment = new RemoteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; mColumnCount then
        // keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_list, container, false);
        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A layout manager is set at once so the list can lay out before the enabled check
        // answers; setAdapter replaces it according to the column count.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_remote);
        messageTv = (TextView)view.findViewById(R.id.message);
        mActivity = getActivity();
        // The cast requires the host activity to be a MainActivity; action bar styling and the
        // options menu are only set up while attached.
        if(mActivity != null) {
        	((MainActivity)mActivity).selectMenu(NAV_REMOTE);
            ActionBarManager.setImageAndTitle(mContext, mActivity, null);
            ActionBarManager.setActionBarColor(mActivity, mContext, R.color.colorPurple);
            setHasOptionsMenu(true);
        }
        manager = new SessionManager();
        facilityId =  manager.getPreferences(getContext(), "selected_facility");
        username =  manager.getPreferences(getContext(), "username");
        password =  manager.getPreferences(getContext(), "password");
        // Both requests go to the thread pool and run side by side, so their responses may arrive
        // in either order; the bins result does not affect this screen's list.
        getStorageBins(view.getContext());
        refresh(username, password, facilityId);
        // The refresh listener is assigned after the first refresh has started. The offline branch
        // of refresh null-checks swipeLayout for this reason, while response callbacks run later
        // on the main thread, after this line.
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        return view;
    }
	
    public void setAdapter() {
        // Returns early once the fragment's view is gone, so a late response does not touch views
        // that no longer exist.
        if (getView() == null) return;
        // Set the adapter
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // For example, a column count of 3 gives a GridLayoutManager with three columns, and 0 or
        // 1 gives a single-column list.
        if (mColumnCount <= 1) {
        	mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
        	mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        // The first entry has type code ON/OFF and the second TRANSPORT. Their name and state
        // texts come from translation keys and their next state is left empty.
        Remote remote = new Remote();
        remote.setName(TranslationManager.getTranslation(mContext, "remotehandling_on") +"/" + TranslationManager.getTranslation(mContext, "remotehandling_off") );
        remote.setCurrentState(HelperClass.toTitleCase(TranslationManager.getTranslation(mContext, "equipment_group_fans")));
        remote.setNextState("");
        remote.setTypeCode("ON/OFF");
        remote.setImgRef(R.drawable.ic_power);
        remoteList.add(remote);
        Remote remote1 = new Remote();
        remote1.setName(TranslationManager.getTranslation(mContext, "detail_moving"));
        remote1.setCurrentState(TranslationManager.getTranslation(mContext, "Key17") + ", " + TranslationManager.getTranslation(mContext, "detail_unloading") + ", " + TranslationManager.getTranslation(mContext, "transportation_manual"));
        remote1.setNextState("");
        remote1.setTypeCode("TRANSPORT");
        remote1.setImgRef(R.drawable.ic_move);
        remoteList.add(remote1);
        // A new adapter is built on every successful check, bound to the current listener, which
        // is null after onDetach.
        mRecyclerView.setAdapter(new RemoteRecyclerViewAdapter(remoteList, mListener));
    }
	
	 /**
	  * The response replaces the static bin list on the main thread. The old list is cleared
	  * first, so a null response leaves no bins. Without a network connection only a toast is
	  * shown and the list keeps its previous contents.
	  */
	 public static void getStorageBins(final Context context) {
	        if (HelperClass.isNetworkAvailable(context)) {
	            RequestTask task = new RequestTask() {
	                @Override
	                protected void onPostExecute(String res) {
	                    mPlantBins.clear();
	                    if (res != null) {
	                        mPlantBins = BinOverview.fillBinOverview(res, context);
	                    }
	                }
	            };
	            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
	            // The thread-pool executor lets this request run at the same time as the enabled
	            // check instead of waiting behind it.
	            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cropcontainer/GetByPlantId/"+ facilityId);
	        } else {
	            HelperClass.showNoInternetToast(context);
	        }
	 }
	 /**
	  * Returns the first bin whose name appears anywhere inside containerName, or null if
	  * containerName is null or nothing matches. With bins "Bin 1" then "Bin 12", the name "Bin
	  * 12" returns "Bin 1", because it is checked first and is a substring.
	  */
	 public static BinOverview getBinByContainerName(String containerName) {
	        for (int i = 0; i < mPlantBins.size(); i++) {
	            if (containerName != null && containerName.contains(mPlantBins.get(i).getBinName())) {
	                return mPlantBins.get(i);
	            }
	        }
	        return null;
	 }
		
	/**
	 * Asks the server whether remote control is enabled for the facility and shows either the two
	 * remote entries or the no-access message; offline, it only shows a toast and stops the
	 * refresh indicator.
	 */
	private void refresh(String authUser, String authPassword, String facility){
		 if (HelperClass.isNetworkAvailable(mContext)) {
             RequestTask task = new RequestTask() {
                 @Override
                 protected void onPostExecute(String res) {
                     try {
                         // Result
                         Log.e(TAG, "J:" + res);
                         // Cleared before the answer is examined, so setAdapter always starts from
                         // an empty list.
                         remoteList.clear();
                         // Only the exact text "true" shows the list; the adapter setup runs only
                         // while the fragment is still attached to an activity.
                         if (res != null && res.equals("true")) {
                			 messageTv.setVisibility(View.GONE);
		                     final Activity activity = getActivity();
		                     if (activity != null) {
		                    	 activity.runOnUiThread(new Runnable() {
		                             @Override
		                             public void run() {
		                            	 setAdapter();
				                		 swipeLayout.setRefreshing(false);
		                             }
		                         });
		                     }
                		 } else if (res != null && res.equals("false") || res == null) {
                			 // Reached for "false" or a null response. The list is shown empty,
                			 // since it was just cleared, together with the translated no-access
                			 // message.
                			 mRecyclerView.setVisibility(View.VISIBLE);
         	                 mProgressBar.setVisibility(View.GONE);
                			 messageTv.setVisibility(View.VISIBLE);
                			 messageTv.setText(TranslationManager.getTranslation(mContext, "remotehandling_noaccess"));
                			 swipeLayout.setRefreshing(false);
		                 }
                     } catch (Exception e) {
                         // Any exception while updating the views, for example after they are
                         // gone, is printed and not rethrown.
                         e.printStackTrace();
                     }
                 }
             };
             task.setAuthHeader(HelperClass.getBase64AuthHeader(authUser, authPassword));
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant/remotecontrolenabled/" + facility);
         } else {
             HelperClass.showNoInternetToast(mContext);
             // Null on the first call from onCreateView, which runs before swipeLayout is
             // assigned.
             if (swipeLayout != null) {
                 swipeLayout.setRefreshing(false);
             }
         }
	}
	
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
        // RuntimeException.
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
        // Cleared so adapters built later get a null listener and their click handler does
        // nothing.
        mListener = null;
    }

    @Override
    public void onRefresh() {
       // Only the enabled check is repeated here; the bin list is fetched once per view creation.
       swipeLayout.setRefreshing(true);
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
         * Receives the Remote row that was tapped, with the type code set in setAdapter.
         */
        void onListFragmentInteraction(Remote item);
    }
}
