/*
 * Shows a pull-to-refresh, endlessly scrolling list of report cards for the facility selected in
 * the session, loaded from the server with the stored username and password. refresh fetches the
 * first page, replaces the shared static card list and installs a new adapter. refreshPaging
 * starts when the user scrolls down to the last row, fetches a page starting at pagingDate and
 * appends it. After each load pagingDate is set from the last card's start time, so the next page
 * continues where the list ends. A static hasChanges flag, set through setHasChanges, makes
 * onResume reload the list once.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.service.RequestTask;

public class LoadingsTab3Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String TAG = LoadingsTab3Fragment.class.getSimpleName();

    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";

    public static TextView borderTitle;
    private int mColumnCount = 1;
    private String facilityId;
    /**
     * Date string of the last loaded card, used as the start of the next page request; empty until
     * a load returns cards.
     */
    private String pagingDate = "";
    public SessionManager manager;
    private String username;
    private String password;
    private View bottomSheet;
    private TextView intakeInfoTv;
    private ImageView chevronButton;
    private ProgressBar progressBarBottomSheet;
    private LinearLayout buttonsLayout;
    private FrameLayout fragmentCropContainer;
    /**
     * Static and set in onCreateView; the request callbacks and menu code use it as their context.
     */
    public static Context mContext;
    LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Static like the list it wraps, so every instance of this fragment shares it; refreshPaging
     * notifies it after appending.
     */
    static LoadingsTab3RecyclerViewAdapter mAdapter;
    private OnListFragmentInteractionListener mListener;

    /**
     * Static and shared across instances; refresh clears and refills it, refreshPaging appends to
     * it, and the adapter reads it directly.
     */
    private static ArrayList<Card> mAutoReportsList = new ArrayList<>();
    private FragmentActivity mActivity;

    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Set through setHasChanges and consumed by onResume, which resets it before reloading.
     */
    public static Boolean hasChanges = false;

    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Scroll snapshot taken in onScrolled to decide when to load the next page.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;

    public LoadingsTab3Fragment() {
        // Required empty public constructor
    }

    /**
     * The column count is stored in the arguments so it survives fragment re-creation; onCreate
     * reads it back.
     */
    public static LoadingsTab3Fragment newInstance(int columnCount) {
        LoadingsTab3Fragment fragment = new LoadingsTab3Fragment();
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
        View view = inflater.inflate(R.layout.fragment_loadingstab3_list, container, false);
        mContext = view.getContext();
        manager = new SessionManager();
        // Credentials and facility id are read once per view creation; the auth header and request
        // paths below use these copies.
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Last row reached: e.g. 5 rows on screen, the first at position 15 and 20
                    // rows in total give 5 + 15 = 20, which meets the total, so the next page is
                    // requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // refreshPaging turns the spinner on first, so this check blocks a second
                        // page request while one is still loading.
                        if (!swipeLayout.isRefreshing()) {
                            refreshPaging();
                        }
                    }
                }
            }
        });

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mActivity = getActivity();


        if (mActivity != null) {
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            setHasOptionsMenu(true);
        }

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        refresh();

        return view;
    }

    /**
     * Called after each full refresh; builds a new adapter over the static list and shows the list
     * in place of the progress bar.
     */
    private void setAdapter() {
        // Set the adapter
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new LoadingsTab3RecyclerViewAdapter(mAutoReportsList, mListener);
        mRecyclerView.setAdapter(mAdapter);

    }




    private void refresh() {
        // Without a network a toast is shown and the spinner is stopped, so pull-to-refresh
        // doesn't stay spinning.
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {

                    // Cleared before adding, so a full refresh replaces all cards rather than
                    // appending.
                    mAutoReportsList.clear();
                    ArrayList<Card> reportsList = Card.fillELVReportCards(result, mContext, false, "UNDEFINED");
                    mAutoReportsList.addAll(reportsList);

                    // With no activity there is no UI update, but the list and pagingDate are
                    // still updated.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }

                    // Save last loading's date for paging
                    if (mAutoReportsList.size() > 0) {
                        // The last card's start time becomes the paging cursor via
                        // DateManager.getPagingDate; an empty result keeps the previous cursor.
                        pagingDate = DateManager.getPagingDate(mAutoReportsList.get(mAutoReportsList.size()-1).getStarttime());
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The first-page path ends with the facility id; the task runs on the shared
            // thread-pool executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"internaldata/getByPlantIdAsSheet/" + facilityId});
        } else {
            HelperClass.showNoInternetToast(mContext);
            swipeLayout.setRefreshing(false);
        }
    }

    private void refreshPaging() {
        // The spinner is turned on before the network check, and both branches turn it off again.
        swipeLayout.setRefreshing(true);
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {

                    // Parsed as in refresh but with the flag set to true; the new cards go after
                    // the existing ones.
                    ArrayList<Card> list = Card.fillELVReportCards(result, mContext, true, "UNDEFINED");
                    mAutoReportsList.addAll(list);

                    // Save last loading's date for paging
                    if (mAutoReportsList.size() > 0) {
                        pagingDate = DateManager.getPagingDate(mAutoReportsList.get(mAutoReportsList.size()-1).getStarttime());
                    }

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    // The adapter already wraps the static list, so notifying it
                                    // is enough to show the appended cards; with no adapter yet,
                                    // only the spinner stops.
                                    mAdapter.notifyDataSetChanged();
                                }
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The paging path adds the cursor date and a fixed last segment after the facility id.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"internaldata/getByPlantIdAsSheet/" + facilityId + "/" + pagingDate + "/10"});
        } else {
            HelperClass.showNoInternetToast(mContext);
            swipeLayout.setRefreshing(false);
        }
    }


    /**
     * Static, so other screens can mark the list as stale without a reference to this fragment.
     */
    public static void setHasChanges(boolean b) {
        hasChanges = b;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one setHasChanges(true) causes one reload.
        if (hasChanges) {
            setHasChanges(false);
            swipeLayout.setRefreshing(true);
            refresh();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.settings_new);
        // The new-item action gets a translated title but stays hidden in this tab.
        item.setTitle(TranslationManager.getTranslation(mContext, "action_new"));
        item.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items first, so only settings_menu's items appear.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.settings_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings_new:
                // Opens the new-loading form with transaction type "UNDEFINED", the same type this
                // tab passes when parsing cards.
                Intent order = new Intent(mContext, NewLoadingFormActivity.class);
                order.putExtra(ARG_TRANSACTION_TYPE, "UNDEFINED");
                startActivity(order);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context throws at
        // once.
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
        // Dropped on detach so the fragment stops holding the activity.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on here because refresh does not set it itself.
        swipeLayout.setRefreshing(true);
        refresh();
    }

    /**
     * Implemented by the host activity; receives the card of a tapped row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Card item);
    }
}
