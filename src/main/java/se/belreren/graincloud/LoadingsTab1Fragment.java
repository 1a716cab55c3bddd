/*
 * Shows a facility's intake loadings in a scrolling list, loading more pages as the user scrolls
 * down, and lets the user multi-select loadings and update their crop, field and water content
 * together. `refresh()` and `refreshPaging()` fetch report text, turn it into `Card` objects in
 * the shared static `mAutoReportsList`, and hand that list to `LoadingsTab1RecyclerViewAdapter`.
 * The static `isMultiSelect` flag drives `toggleIsMultiSelect` and `handleBottomPadding`, which
 * hide or show a bottom sheet. When the sheet is expanded, it hosts a `CropInfoInputFragment`
 * whose selections are read when Save is pressed. The save button turns the selected cards into a
 * `MultiLoadings` payload that `save()` posts before starting a full refresh.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.util.ArrayList;

import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;
import se.belreren.graincloud.model.IntakeDetail;
import se.belreren.graincloud.model.MultiLoadings;
import se.belreren.graincloud.service.RequestTask;

/**
 * Registered in `onCreateView` as the swipe listener, so the pull-to-refresh gesture lands in
 * `onRefresh()`. That gesture only works while `toggleIsMultiSelect` has left the swipe layout
 * enabled.
 */
public class LoadingsTab1Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";
    private static final String ARG_SELECTED_ID = "selected_id";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private static final String TAG = LoadingsTab1Fragment.class.getSimpleName();
    /**
     * Static, so every instance and the static `toggleSelected` share one list. A full refresh
     * replaces its contents and paging appends to it.
     */
    private static ArrayList<Card> mAutoReportsList = new ArrayList<>();
    LinearLayoutManager mLayoutManager;

    /**
     * Rebuilt by `setAdapter()` after each full refresh, and only notified after paging. Static so
     * that `toggleSelected` can reach it.
     */
    static LoadingsTab1RecyclerViewAdapter mAdapter;
    /**
     * Set in `onCreateView` and `setupBottomSheet`. The static `toggleSelected` needs it to look
     * up the translated title.
     */
    public static Context mContext;
    private String username;
    private String password;
    /**
     * Empty until the first full load returns at least one card. After that it is derived from the
     * start time of the last card and used as a path segment in `refreshPaging`.
     */
    private String pagingDate = "";
    /**
     * Scroll metrics written by the scroll listener just before the end-of-list check.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Set from outside through `setHasChanges`. `onResume` consumes it and clears it, starting one
     * full refresh.
     */
    public static Boolean hasChanges = false;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    public static TextView borderTitle;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ProgressBar progressBarBottomSheet;
    private LinearLayout buttonsLayout;
    private String facilityId;
    private SwipeRefreshLayout swipeLayout;
    private ImageView chevronButton;
    private TextView intakeInfoTv;
    private FrameLayout fragmentCropContainer;
    /**
     * True while the list is in multi-select mode. It decides the bottom margin in
     * `handleBottomPadding` and is flipped by the multi-edit menu item, by cancel and by a
     * successful save.
     */
    public static boolean isMultiSelect = false;
    public SessionManager manager;

    private FragmentActivity mActivity;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LoadingsTab1Fragment() {
    }

    /**
     * The column count travels in the arguments bundle so that it survives re-creation of the
     * fragment; `onCreate` reads it back.
     */
    @SuppressWarnings("unused")
    public static LoadingsTab1Fragment newInstance(int columnCount) {
        LoadingsTab1Fragment fragment = new LoadingsTab1Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, `mColumnCount` keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadingstab1_list, container, false);
        mContext = view.getContext();
        manager = new SessionManager();
        // Credentials and facility must be read before `refresh()` at the end of this method,
        // because every request builds its auth header and path from them.
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");
        facilityId = manager.getPreferences(mContext, "selected_facility");
        mRecyclerView = view.findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging. Upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Fires when the last item is on screen. For example, 5 visible children
                    // starting at position 15 gives 20, which is at least an item count of 20.
                    // `refreshPaging` sets refreshing to true at once, so further scroll events do
                    // not start a second page while one is loading.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && !swipeLayout.isRefreshing()) {
                        refreshPaging();
                    }
                }
            }
        });

        mProgressBar = view.findViewById(R.id.progress_bar);
        mActivity = getActivity();

        // Menu setup needs a host activity. `mActivity` is also kept for posting list updates back
        // from the request callbacks.
        if (mActivity != null){
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            setHasOptionsMenu(true);
        }

        swipeLayout = view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        // Order matters: the bottom sheet and swipe layout must exist before `handleBottomPadding`
        // and `refresh`, whose callbacks touch both.
        setupBottomSheet(view);
        handleBottomPadding();
        refresh();
        return view;
    }

    private void setupBottomSheet(View view) {
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        // The sheet stays hidden until multi-select mode shows it through
        // `toggleIsMultiSelect(false)`.
        bottomSheet.setVisibility(View.GONE);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mContext = view.getContext();
        progressBarBottomSheet = view.findViewById(R.id.progressBarBottomSheet);
        fragmentCropContainer = view.findViewById(R.id.fragmentCropContainer);
        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        buttonsLayout.setVisibility(View.GONE);
        fragmentCropContainer.setVisibility(View.GONE);
        progressBarBottomSheet.setVisibility(View.VISIBLE);
        ConstraintLayout borderLayout = view.findViewById(R.id.borderLayout);
        borderTitle = view.findViewById(R.id.borderTitle);
        // The title always shows the selected count in parentheses and starts at 0.
        // `toggleSelected` and `clearSelected` rewrite it in the same format.
        borderTitle.setText(TranslationManager.getTranslation(mContext, "update_selected_loadings") + " (" + 0 + ")");
        chevronButton = view.findViewById(R.id.chevronButton);
        intakeInfoTv = view.findViewById(R.id.intakeInfo);

        borderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //toggle visibility of the card when it's clicked
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    // When collapsed, the form and buttons are hidden and the spinner is shown
                    // again, so the next expand starts from the loading look.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        buttonsLayout.setVisibility(View.GONE);
                        fragmentCropContainer.setVisibility(View.GONE);
                        progressBarBottomSheet.setVisibility(View.VISIBLE);
                        chevronButton.setImageResource(R.drawable.ic_chevron_up);
                        break;
                    // Every expand builds a fresh `CropInfoInputFragment`, so earlier form choices
                    // do not carry over to a new expand.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        setupCropInfoFragment();
                        chevronButton.setImageResource(R.drawable.ic_chevron_down);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        Button button = view.findViewById(R.id.bt_save_button);
        button.setText(TranslationManager.getTranslation(mContext, "update_save"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "SAVE!");

                MultiLoadings multiLoadings = new MultiLoadings();
                multiLoadings.setPlantRef(facilityId);
                // The form's current choices are read through static getters at click time. A null
                // crop or field, or a water content of 0 or less, means that value was not chosen.
                double cropWaterContent = CropInfoInputFragment.getSelectedWaterContent();
                CropValues selectedCrop = CropInfoInputFragment.getSelectedCrop();
                FieldValues selectedField = CropInfoInputFragment.getSelectedField();
                String cropId = null;
                String fieldId = null;

                if (selectedCrop != null) {
                    cropId = selectedCrop.getId();
                }

                if (selectedField != null) {
                    fieldId = selectedField.getId();
                }

                ArrayList<IntakeDetail> intakeList = new ArrayList<>();

                for (int i = 0; i < mAutoReportsList.size(); i++) {
                    // Only selected cards with a non-empty id are sent, the same rule
                    // `toggleSelected` uses for the count.
                    if (mAutoReportsList.get(i).getId() != null && !mAutoReportsList.get(i).getId().equals("") && mAutoReportsList.get(i).isSelected()) {
                        IntakeDetail intakeDetail = new IntakeDetail();
                        intakeDetail.setId(mAutoReportsList.get(i).getId());
                        intakeDetail.setStatus(mAutoReportsList.get(i).getLoadingType());

                        // A value chosen in the form overrides every selected card. Otherwise each
                        // card keeps its own crop and field.
                        if (cropId != null) {
                            intakeDetail.setCrop(cropId);
                        } else {
                            intakeDetail.setCrop(mAutoReportsList.get(i).getCropId());
                        }

                        if (fieldId != null) {
                            intakeDetail.setField(fieldId);
                        } else {
                            intakeDetail.setField(mAutoReportsList.get(i).getFieldId());
                        }

                        // The form value wins only when it is positive. Otherwise the card's own
                        // text value is used.
                        if (cropWaterContent > 0) {
                            intakeDetail.setWaterContent(cropWaterContent);
                        } else {
                            // The card text such as "14.5%" becomes "14.5" and is parsed to 14.5.
                            // An empty value or "-" leaves the water content unset.
                            String elvWc = mAutoReportsList.get(i).getWaterContent().replace("%", "");

                            if (elvWc != null && !elvWc.isEmpty() && !elvWc.equals("-")) {
                                intakeDetail.setWaterContent(Double.parseDouble(elvWc));
                            }
                        }

                        intakeDetail.setPlantRef(facilityId);
                        intakeList.add(intakeDetail);
                    }
                }

                multiLoadings.setETRs(intakeList);
                save(multiLoadings);
                // The sheet collapses as soon as the request is started, without waiting for the
                // response.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        Button cancelButton = view.findViewById(R.id.bt_cancel_button);
        cancelButton.setText(TranslationManager.getTranslation(mContext, "update_cancel"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the sheet, clears all selections, and leaves multi-select mode.
                // `toggleIsMultiSelect(true)` then hides the sheet and re-enables pull-to-refresh.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                clearSelected();
                setMultiSelect(false);
                toggleIsMultiSelect(!getMultiSelect());
            }
        });
    }

    private void save(MultiLoadings multiLoadings) {
        if (HelperClass.isNetworkAvailable(mContext)) {
            final Gson gson = new Gson();

            final RequestTask postMultiLoadings = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.e(TAG, "POST INTAKE RES:" + result);

                        // A null result or any response text containing "failed" counts as an
                        // error and shows a dialog. Everything else counts as success.
                        if (result != null && !result.contains("failed")) {
                            Log.e(TAG, "SUCCESS MULTI SAVE!");
                            setMultiSelect(false);
                            toggleIsMultiSelect(!getMultiSelect());
                            handleBottomPadding();

                            if(mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                            // Leaves multi-select mode, then reloads the whole list so the saved
                            // values appear, with the spinner shown until the load finishes.
                            refresh();
                            swipeLayout.setRefreshing(true);
                            borderTitle.setText(TranslationManager.getTranslation(mContext, "update_selected_loadings") + " (0)");
                        } else {
                            Log.e(TAG, "POST INTAKE FAILED: " + result);
                            HelperClass.showSimpleOkDialog("register_failed", mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            postMultiLoadings.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            String loadingsJson = gson.toJson(multiLoadings);
            // The match is on exact text, so any `WaterContent` that Gson writes as -1.0 is sent
            // as JSON null. It relies on Gson's compact output, which has no spaces after colons.
            String json = loadingsJson.replace("\"WaterContent\":-1.0", "\"WaterContent\":null");
            Log.e(TAG, json);
            // The first argument is the endpoint path and the second is the JSON body.
            postMultiLoadings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "postloadingdatalist", json);
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    private void setupCropInfoFragment() {
        CropInfoInputFragment cropInfoInputFragment = CropInfoInputFragment.newInstance(null, null, "", false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        // If a child fragment already exists from an earlier expand, it is replaced so that the
        // container holds only one form.
        if (getChildFragmentManager().getFragments().size() > 0) {
            ft.replace(R.id.fragmentCropContainer, cropInfoInputFragment).commit();
        } else {
            ft.add(R.id.fragmentCropContainer, cropInfoInputFragment).commit();
        }

        // Stops any swipe spinner and shows the form and buttons in place of the sheet's progress
        // bar.
        swipeLayout.setRefreshing(false);
        fragmentCropContainer.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        progressBarBottomSheet.setVisibility(View.GONE);
    }

    public static void setHasChanges(boolean status) {
        hasChanges = status;
    }

    public static void setMultiSelect(boolean status) {
        isMultiSelect = status;
    }

    public static boolean getMultiSelect() {
        return isMultiSelect;
    }

    /**
     * Creates a new adapter over the shared list each time, passing the host activity's listener
     * obtained in `onAttach`.
     */
    private void setAdapter() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new LoadingsTab1RecyclerViewAdapter(mAutoReportsList, mListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Resets the title to 0 and unselects every card, notifying the adapter so the checkboxes
     * redraw.
     */
    private void clearSelected() {
        borderTitle.setText(TranslationManager.getTranslation(mContext, "update_selected_loadings") + " (" + 0 + ")");

        for (int i = 0; i < mAutoReportsList.size(); i++) {
            mAutoReportsList.get(i).setSelected(false);

            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Marks every card whose id equals the given card's id. It then recounts all selected cards
     * with non-empty ids for the title, so three checked loadings show "(3)".
     */
    public static void toggleSelected(boolean isChecked, Card card) {
        for (int i = 0; i < mAutoReportsList.size(); i++) {
            if(mAutoReportsList.get(i).getId() != null && mAutoReportsList.get(i).getId().equals(card.getId())) {
                mAutoReportsList.get(i).setSelected(isChecked);

                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        int selectedItems = 0;

        for (int i = 0; i < mAutoReportsList.size(); i++) {
            if (mAutoReportsList.get(i).getId() != null && !mAutoReportsList.get(i).getId().equals("") && mAutoReportsList.get(i).isSelected()) {
                selectedItems++;
            }
        }

        borderTitle.setText(TranslationManager.getTranslation(mContext, "update_selected_loadings") + " (" + selectedItems + ")");
    }

    private void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            final RequestTask getIntakes = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    // A full refresh replaces the list rather than appending, so pulling to
                    // refresh never duplicates cards.
                    mAutoReportsList.clear();
                    ArrayList<Card> cards = Card.fillELVReportCards(result, mContext, false, "IN");
                    mAutoReportsList.addAll(cards);

                    // The adapter and spinner are only touched when a host activity is known.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }

                    // The last card's start time marks where the next page begins. An empty result
                    // leaves the previous paging date unchanged.
                    if (mAutoReportsList.size() > 0) {
                        pagingDate = DateManager.getPagingDate(mAutoReportsList.get(mAutoReportsList.size() - 1).getStarttime());
                    }
                }
            };
            getIntakes.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            getIntakes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata/getByPlantIdAsSheet/" + facilityId);
        } else {
            swipeLayout.setRefreshing(false);
            HelperClass.showNoInternetToast(mContext);
        }
    }

    private void refreshPaging() {
        // Setting refreshing first is what blocks the scroll listener from starting a second page
        // request.
        swipeLayout.setRefreshing(true);

        if (HelperClass.isNetworkAvailable(mContext)) {
            final RequestTask getIntakes = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    // The `true` flag passed here differs from the full load in `refresh()`. The
                    // new cards are appended after the existing ones, and the adapter is only
                    // notified, not rebuilt.
                    ArrayList<Card> cards = Card.fillELVReportCards(result, mContext, true, "IN");
                    mAutoReportsList.addAll(cards);

                    if (mAutoReportsList.size() > 0) {
                        pagingDate = DateManager.getPagingDate(mAutoReportsList.get(mAutoReportsList.size() - 1).getStarttime());
                    }

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }
            };

            getIntakes.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // The path is built from the facility, the current paging date and the fixed count 10.
            getIntakes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata/getByPlantIdAsSheet/" + facilityId + "/" + pagingDate + "/" + 10);
        } else {
            swipeLayout.setRefreshing(false);
            HelperClass.showNoInternetToast(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This brings the sheet and the swipe gesture back into line with the current mode: swipe
        // is enabled and the sheet hidden when not multi-selecting.
        toggleIsMultiSelect(!isMultiSelect);

        // One reload per flag set, since the flag is cleared before loading.
        if (hasChanges) {
            setHasChanges(false);
            swipeLayout.setRefreshing(true);
            refresh();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_multi_edit).setTitle(TranslationManager.getTranslation(mContext, "action_multi_edit"));
        menu.findItem(R.id.action_loading_new).setTitle(TranslationManager.getTranslation(mContext, "action_new"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from `loadings_menu` in the menu.
        menu.clear();
        inflater.inflate(R.menu.loadings_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_loading_new) {
            Intent newLoadingIntent = new Intent(mContext, NewLoadingFormActivity.class);
            newLoadingIntent.putExtra(ARG_TRANSACTION_TYPE, "IN");
            startActivity(newLoadingIntent);
            return true;
        } else if(id == R.id.action_multi_edit) {
            // The old flag value is passed before flipping it. Starting from false,
            // `toggleIsMultiSelect(false)` shows the sheet and disables swipe, then the flag
            // becomes true and the list gets its 60dp bottom margin.
            boolean status = isMultiSelect;
            bottomSheet.scrollTo(0, 0);
            toggleIsMultiSelect(status);
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setMultiSelect(!isMultiSelect);
            handleBottomPadding();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * In multi-select mode the list gets a 60dp bottom margin so the bottom sheet's title bar does
     * not cover the last rows. Otherwise the margin is 0.
     */
    private void handleBottomPadding() {
        ConstraintLayout.LayoutParams newLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        if (isMultiSelect) {
            newLayoutParams.bottomMargin = HelperClass.dpToPx(mContext, 60);
        } else {
            newLayoutParams.bottomMargin = HelperClass.dpToPx(mContext, 0);
        }

        mRecyclerView.setLayoutParams(newLayoutParams);
    }

    /**
     * `status` true means normal mode: swipe is enabled and the sheet is hidden. False means
     * multi-select mode: swipe is disabled and the sheet is visible.
     */
    private void toggleIsMultiSelect(boolean status) {
        swipeLayout.setEnabled(status);

        if (status) {
            bottomSheet.setVisibility(View.GONE);
        } else {
            bottomSheet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails at once with a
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
        // Cleared here, so an adapter created after detach by `setAdapter` gets a null listener.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Starts the full reload and keeps the spinner visible until the callback turns it off.
        swipeLayout.setRefreshing(true);
        refresh();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Card item);
    }
}
