/*
 * Shows a paged, pull-to-refresh list of "OUT" cards fetched from the server for the selected
 * facility. onCreateView reads credentials and the facility id from SessionManager, wires the
 * scroll and swipe listeners, then calls refresh, which loads the first page, replaces the shared
 * static list and builds a new adapter. Scrolling to the end calls refreshPaging, which requests
 * the page after pagingDate, appends it in place and notifies the adapter. Both requests run on
 * the thread pool and post UI work through the activity. Row taps go to the host activity, which
 * must implement the nested listener, and the static hasChanges flag lets other screens ask for a
 * reload on resume.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class LoadingsTab2Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

	private static final String ARG_COLUMN_COUNT = "column-count";
	private static final String ARG_TRANSACTION_TYPE = "transaction_type";
	private int mColumnCount = 1;
	private OnListFragmentInteractionListener mListener;
	private Context mContext;
	LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Static, so any screen can flag a change; onResume reads it.
	 */
	public static Boolean hasChanges = false;
	private FragmentActivity mActivity;
	private ProgressBar mProgressBar;
	/**
	 * Static, so every instance shares it and it outlives the fragment; the current adapter holds
	 * this same list.
	 */
	private static ArrayList<Card> mManualReportsList = new ArrayList<>();
	private static final String TAG = LoadingsTab2Fragment.class.getSimpleName();
	/**
	 * Empty until a page loads, then the paging date of the last card loaded; it is the date
	 * segment of the next page request.
	 */
	private String pagingDate = "";
	int visibleItemCount;
	int pastVisiblesItems;
	int totalItemCount;
	private LoadingsTab2RecyclerViewAdapter mAdapter;
	private String username;
	private String password;
	public SessionManager manager;
	private String facilityId;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public LoadingsTab2Fragment() {
	}

	@SuppressWarnings("unused")
	public static LoadingsTab2Fragment newInstance(int columnCount) {
		// The column count goes through arguments so it survives recreation; onCreate reads it
		// back.
		LoadingsTab2Fragment fragment = new LoadingsTab2Fragment();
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
		View view = inflater.inflate(R.layout.fragment_loadingstab2_list, container, false);
		mContext = view.getContext();
		manager = new SessionManager();
		// Credentials and facility are read once per view creation and reused for every request in
		// this view.
		username = (manager.getPreferences(getContext(), "username"));
		password = (manager.getPreferences(getContext(), "password"));
		facilityId = (manager.getPreferences(mContext, "selected_facility"));

		mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolls are checked: with 6 rows on screen, the first at position
				// 14 and 20 items in total, 6 + 14 >= 20 loads the next page.
				if(dy > 0) //check for scroll down
				{
					visibleItemCount = mLayoutManager.getChildCount();
					totalItemCount = mLayoutManager.getItemCount();
					pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

					if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
					{
						// refreshPaging turns the indicator on first, so this check stops a second
						// page request while one is still running.
						if (!swipeLayout.isRefreshing()){
							refreshPaging();
						}
					}
				}
			}
		});

		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);


		mActivity = getActivity();
		if (mActivity != null){
			setHasOptionsMenu(true);
		}

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		swipeLayout.setOnRefreshListener(this);

		// Each view creation loads the first page again.
		refresh();
		return view;
	}

	private void setAdapter(){
		mRecyclerView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// A new adapter is built over the current static list on each full refresh.
		mAdapter = new LoadingsTab2RecyclerViewAdapter(mManualReportsList, mListener);
		mRecyclerView.setAdapter(mAdapter);
		// the scroll listener reads mLayoutManager, so the list keeps that one
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	private void refresh() {
		if (HelperClass.isNetworkAvailable(mContext)) {
			RequestTask requestTask = new RequestTask() {
				@Override
				protected void onPostExecute(String result) {
					// The old list is emptied, then replaced by the newly parsed one, which
					// setAdapter then wraps.
					mManualReportsList.clear();
					mManualReportsList = Card.fillELVReportCards(result, mContext, false, "OUT");
					// the next page starts after the last card shown, as on the other tabs
					if (mManualReportsList.size() > 0) {
						pagingDate = DateManager.getPagingDate(mManualReportsList.get(mManualReportsList.size() - 1).getStarttime());
					}

					// UI changes run on the main thread through the activity; with no activity,
					// nothing is shown.
					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								setAdapter();
								swipeLayout.setRefreshing(false);
							}
						});
					}
				}
			};
			requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
			// The first page request has no date segment; later pages add pagingDate.
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "unloadingdata/getByPlantIdAsSheet/" + facilityId);
		} else {
			// Offline, the indicator is stopped so the swipe does not spin forever.
			HelperClass.showNoInternetToast(mContext);
			swipeLayout.setRefreshing(false);
		}

	}

	private void refreshPaging() {
		// Turning the indicator on also blocks the scroll listener from starting another page
		// load.
		swipeLayout.setRefreshing(true);
		if (HelperClass.isNetworkAvailable(mContext)) {
			RequestTask requestTask = new RequestTask() {
				@Override
				protected void onPostExecute(String result) {
					ArrayList<Card> moreItems = Card.fillELVReportCards(result, mContext, true, "OUT");
					// Appended in place, so the adapter already holding this list only needs
					// notifyDataSetChanged.
					mManualReportsList.addAll(moreItems);

					// An empty page leaves pagingDate unchanged, so the next scroll to the end
					// asks for the same page.
					if (moreItems.size() > 0) {
						pagingDate = DateManager.getPagingDate(moreItems.get((moreItems.size() - 1)).getStarttime());
					}

					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								// The adapter is null if a page arrives before the first refresh
								// has built one.
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								swipeLayout.setRefreshing(false);
							}
						});
					}
				}
			};
			requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
			// Page request path: facility id, then pagingDate, then "10" as the last segment.
			requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "unloadingdata/getByPlantIdAsSheet/" + facilityId + "/" + pagingDate + "/" + "10");
		} else {
			HelperClass.showNoInternetToast(mContext);
			swipeLayout.setRefreshing(false);
		}

	}

	public static void setHasChanges(boolean changesBool){
		hasChanges = changesBool;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each flagged change causes one reload.
		if (hasChanges) {
			setHasChanges(false);
			swipeLayout.setRefreshing(true);
			refresh();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The title is taken from the "action_new" translation each time the menu is prepared.
		MenuItem menuItem = menu.findItem(R.id.settings_new);
		String upperString = TranslationManager.getTranslation(mContext, "action_new");
		menuItem.setTitle(upperString);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes items already added, so only settings_menu's items are shown.
		menu.clear();
		inflater.inflate(R.menu.settings_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.settings_new:
				Intent intentNew = new Intent(mContext, NewLoadingFormActivity.class);
				// The form is opened with transaction type "OUT", matching the cards this list
				// loads.
				intentNew.putExtra(ARG_TRANSACTION_TYPE, "OUT");

				startActivity(intentNew);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails fast when the host cannot receive row taps.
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
		// Cleared so no callbacks reach a detached activity; adapter click handlers check for
		// null.
		mListener = null;
	}

	@Override
	public void onRefresh() {
		// Shows the indicator, then reloads the first page; refresh stops it when done.
		swipeLayout.setRefreshing(true);
		refresh();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(Card item);
	}
}
