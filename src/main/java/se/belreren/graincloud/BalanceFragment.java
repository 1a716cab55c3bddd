/*
 * Loads the grain balance of the selected facility and shows it as a list, one item per card of
 * the returned sheet, below a first row holding the dried/not dried choice. onCreateView reads
 * facility and credentials from SessionManager, builds the list and calls refresh. refresh
 * requests "balance/<facility>/<driedOnly>" on the thread pool; on the reply it rebuilds mBalances
 * through fillBalance and sets a new adapter. driedOnly and current are static: every instance
 * shares the choice, and setDriedOnly reloads whichever view registered itself last.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Balance;
import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.Content;
import se.belreren.graincloud.model.Section;
import se.belreren.graincloud.service.RequestTask;

/**
 * The Balance tab of the storage screen: the grain balance of the selected facility as cards
 * (BalanceRecyclerViewAdapter), for dried grain only or for grain not dried. The first row is the
 * dried/not dried choice, which reloads the list through setDriedOnly.
 */
public class BalanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    public static final String TAG = BalanceFragment.class.getSimpleName();
    private int mColumnCount = 1;
    /**
     * Static, so the choice outlives the fragment and each new instance starts its first request
     * with the last choice made.
     */
    private static boolean driedOnly = false;
    // the shown tab, reloaded when the dried choice changes
    private static BalanceFragment current;
    private ArrayList<Balance> mBalances = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swipeLayout;
    private Context mContext;
    public SessionManager manager;
    private String facilityId;
    private String username;
    private String password;

    public BalanceFragment() {
    }

    public static BalanceFragment newInstance(int columnCount) {
        BalanceFragment fragment = new BalanceFragment();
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
        View view = inflater.inflate(R.layout.fragment_balance_list, container, false);
        mContext = view.getContext();

        manager = new SessionManager();
        facilityId = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");

        mRecyclerView = view.findViewById(R.id.list);
        // A column count of 1 or less, including the default when no arguments are given, gives a
        // vertical list. 2 or more gives a grid of that many columns.
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        mProgressBar = view.findViewById(R.id.progress_bar);
        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        // Registering before the first refresh lets setDriedOnly reload this view as soon as it
        // exists.
        current = this;
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pointer only if it still refers to this instance, so tearing down an older
        // view cannot unregister a newer one.
        if (current == this) current = null;
    }

    public static boolean getDriedOnly() {
        return driedOnly;
    }

    public static void setDriedOnly(boolean dried) {
        // Setting the same value again sends no request. A change with no live view only updates
        // the flag, which the next view uses in its first refresh.
        if (driedOnly != dried) {
            driedOnly = dried;
            if (current != null) current.refresh();
        }
    }

    private void setAdapter() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // A new adapter each time, over the same mBalances list that the reply has just rebuilt.
        mRecyclerView.setAdapter(new BalanceRecyclerViewAdapter(mBalances));
    }

    private void refresh() {
        // Without a network only a toast is shown and the swipe spinner is stopped; mBalances and
        // the shown list stay as they were.
        if (!HelperClass.isNetworkAvailable(mContext)) {
            HelperClass.showNoInternetToast(mContext);
            swipeLayout.setRefreshing(false);
            return;
        }
        RequestTask task = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                final Activity activity = getActivity();
                // A reply that arrives after the fragment has left its activity is dropped before
                // any view is touched.
                if (activity == null) return;

                mBalances.clear();
                // Row 0 is the dried/not dried choice
                Balance choice = new Balance();
                choice.setContext(mContext);
                mBalances.add(choice);
                // A null result still leaves the choice row, so the user can switch the choice and
                // try again.
                if (result != null) {
                    fillBalance(result);
                }
                setAdapter();
                swipeLayout.setRefreshing(false);
            }
        };
        task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // The path ends in the boolean itself, e.g. balance/<facility>/true for dried grain only.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "balance/" + facilityId + "/" + driedOnly);
    }

    /**
     * The reply is a sheet (Sections of Cards). Each card becomes one Balance: its chart content
     * gives series and unit, its other contents the two text lines.
     */
    private void fillBalance(String json) {
        try {
            Balance sheet = Balance.fillBalalance(new JSONObject(json));
            if (sheet.getSections() == null) return;
            for (Section section : sheet.getSections()) {
                for (Card card : section.getCards()) {
                    Balance item = new Balance();
                    item.setContext(mContext);
                    // The card's own header wins, and a card without one takes its section's
                    // header. With neither, the item has no title.
                    if (card.getHeader() != null && card.getHeader().getHeader() != null) {
                        item.setTitle(TranslationManager.getTranslation(mContext, card.getHeader().getHeader()));
                    } else if (section.getHeader() != null) {
                        item.setTitle(TranslationManager.getTranslation(mContext, section.getHeader()));
                    }
                    if (card.getContent() != null) {
                        for (Content content : card.getContent()) {
                            // The match ignores case and takes substrings, so "chart" or
                            // "BarChart" both count. A later chart content in the same card
                            // replaces the series and unit of an earlier one.
                            if (content.getType() != null && content.getType().toUpperCase().contains("CHART")) {
                                item.setSeries(content.getSeries());
                                item.setUnit(content.getUnit());
                            } else {
                                String text = ReportDetailFragment.getFancyLabel(content, mContext);
                                if (content.getHeader() != null) {
                                    text = TranslationManager.getTranslation(mContext, content.getHeader()) + ": " + text;
                                }
                                // The first text content fills the subtitle and every later one
                                // goes to subtitle2, so with three text contents the third
                                // overwrites the second.
                                if (item.getSubtitle() == null) {
                                    item.setSubtitle(text);
                                } else {
                                    item.setSubtitle2(text);
                                }
                            }
                        }
                    }
                    mBalances.add(item);
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON object ends here with only a log entry, and the list then
            // shows just the choice row.
            Log.e(TAG, "Balance: " + e.getMessage());
        }
    }

    @Override
    public void onRefresh() {
        // The swipe already shows the spinner; setting it keeps it on for refresh, which turns it
        // off after the reply or in the no-network case.
        swipeLayout.setRefreshing(true);
        refresh();
    }
}
