/*
 * Shows the selected facility's grain intake history in a pull-to-refresh list and offers a
 * collapsible bottom sheet for quickly recording a new intake. refresh() fetches every intake for
 * the facility with a basic-auth header, refills a shared static list with a header item followed
 * by the parsed entries, prefills the sheet's weight and water fields from the first returned
 * entry, and rebinds the adapter. Saving builds a JSON body with getSelections(), hands it to a
 * RequestTask, and refreshes again when that task finishes. A static hasChanges flag, set from
 * outside through setHasChanges, makes onResume reload the list. The hosting context must
 * implement OnListFragmentInteractionListener, and that listener is passed on to each adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import org.joda.time.DateTime;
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
public class NewIntakeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private String TAG = NewIntakeFragment.class.getSimpleName();
    // Facility specific data
    public SessionManager manager;
    private String name;
    /**
     * Facility id from the "selected_facility" preference; it forms part of the request path in
     * refresh() and is the PlantRef value in the saved JSON.
     */
    private String plantRef;

    // User specific data
    private String username;
    /**
     * Together with username, encoded by getBase64AuthHeader into the auth header of every request
     * this fragment sends.
     */
    private String password;

    /**
     * Values of 1 or less give a single-column linear list in setAdapter; larger values give a
     * grid with that many columns.
     */
    private int mColumnCount = 1;
    /**
     * Assigned in onAttach, cleared in onDetach, and handed to each new adapter.
     */
    private OnListFragmentInteractionListener mListener;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private Context mContext;
    /**
     * Static, so every instance of this fragment shares it. It is either empty or holds the header
     * item at index 0 followed by at least one parsed intake, and getSelections and getIntakeById
     * depend on that shape.
     */
    private static ArrayList<StorageDetail> newIntakeList = new ArrayList<>();
    private SwipeRefreshLayout swipeLayout;

    /**
     * Set by findLatestIntakeByUser: true only when the last response held at least one element,
     * and it decides whether the bottom sheet is visible.
     */
    private boolean hasLatestIntake; // Use previous or default

    private ImageView chevronButton;
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * getSelections expects this text to be an hour and a minute separated by a colon.
     */
    private TextView timeValueTv;
    /**
     * Shows the weight in tonnes; getSelections strips the unit and converts the number to
     * kilograms.
     */
    private TextView weightValueTv;
    private TextView waterValueTv;
    private TextView intakeInfoTv;
    private View bottomSheet;
    private static final String ARG_DIALOG_TITLE = "dialog_title";
    /**
     * Static and public, so other screens can flag that the data changed; onResume reloads only
     * while this is true.
     */
    public static Boolean hasChanges = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewIntakeFragment() {
    }

    /**
     * Keeps the column count in the arguments Bundle so that it survives recreation by the
     * fragment manager.
     */
    @SuppressWarnings("unused")
    public static NewIntakeFragment newInstance(int columnCount) {
        NewIntakeFragment fragment = new NewIntakeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_intake, container, false);

        // Kept for helpers and listeners that run later, after the view exists.
        mContext = view.getContext();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_new_intake);
        // Facility and credentials must be read before refresh(), which builds the request path
        // and auth header from them.
        manager = new SessionManager();
        plantRef = manager.getPreferences(getContext(), "selected_facility");
        name = manager.getPreferences(mContext, "name");
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        // refresh() runs before setupBottomSheet and before swipeLayout is assigned. Its online
        // callback touches those views only in onPostExecute, which runs after this method
        // returns. Its offline branch null-checks swipeLayout for this reason.
        refresh();
        setupBottomSheet(view);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);
        return view;
    }

    private void setupBottomSheet(View view) {
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        // Stays hidden until a refresh finds at least one intake.
        bottomSheet.setVisibility(View.GONE);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mContext = view.getContext();

        ConstraintLayout headerLayout = view.findViewById(R.id.borderLayout);
        TextView borderTitleTv = view.findViewById(R.id.borderTitle);
        borderTitleTv.setText(TranslationManager.getTranslation(mContext, "intake_quick_intake"));
        chevronButton = view.findViewById(R.id.chevronButton);

        intakeInfoTv = view.findViewById(R.id.intakeInfo);

        // Tapping the header expands a collapsed sheet and collapses it from any other state.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // React to state change
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        // Each expansion resets the shown time to the current time, replacing any
                        // time picked before.
                        if (timeValueTv != null) {
                            timeValueTv.setText(DateManager.getCurrentTime());
                        }
                        chevronButton.setImageResource(R.drawable.ic_chevron_down);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        chevronButton.setImageResource(R.drawable.ic_chevron_up);
                        break;
                    }
                    // Dragging, settling and hidden states need no action.
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        // Layout for time
        ConstraintLayout timeLayout = view.findViewById(R.id.bt_time_layout);
        TextView timeLabelTv = view.findViewById(R.id.bt_time_label);
        timeLabelTv.setText(TranslationManager.getTranslation(mContext, "detailheader_time"));
        timeValueTv = view.findViewById(R.id.time_value);
        // Starts with the current time, so a save without picking a time uses the time the sheet
        // was set up or last expanded.
        timeValueTv.setText(DateManager.getCurrentTime());

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker receives its localized title through ARG_DIALOG_TITLE.
                TimePickerFragment newFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putString(ARG_DIALOG_TITLE, TranslationManager.getTranslation(mContext, "intake_select_time"));
                newFragment.setArguments(args);
                newFragment.show(getActivity().getSupportFragmentManager(), "time picker");
            }
        });

        // Layout for weight
        ConstraintLayout weightLayout = view.findViewById(R.id.bt_weight_layout);
        TextView weightLabelTv = view.findViewById(R.id.bt_weight_label);
        weightLabelTv.setText(TranslationManager.getTranslation(mContext, "detailheader_weight"));
        weightValueTv = view.findViewById(R.id.bt_weight_value);
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets a title with the unit in brackets, the id of the target TextView
                // as a string, and the current text, so it can open with that value filled in.
                final String title = TranslationManager.getTranslation(mContext, "select_weight") + " (t)";
                String unit = "t";
                String textViewId = String.valueOf(R.id.bt_weight_value);
                String value = weightValueTv.getText().toString();
                DecimalInputFragment.newInstance(title, unit, textViewId, value).show(getActivity().getSupportFragmentManager(), "decimal picker weight");
            }
        });

        // Layout for water
        ConstraintLayout waterLayout = view.findViewById(R.id.bt_water_layout);
        TextView waterLabelTv = view.findViewById(R.id.bt_water_label);
        waterLabelTv.setText(TranslationManager.getTranslation(mContext, "detailheader_watercontent"));
        waterValueTv = view.findViewById(R.id.bt_water_value);
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the weight picker, with percent as the unit and the water
                // TextView's id.
                final String title = TranslationManager.getTranslation(mContext, "select_water_content") + " (%)";
                String unit = "%";
                String textViewId = String.valueOf(R.id.bt_water_value);
                String value = waterValueTv.getText().toString();
                DecimalInputFragment.newInstance(title, unit, textViewId, value).show(getActivity().getSupportFragmentManager(), "decimal picker water");
            }
        });

        Button saveButton = view.findViewById(R.id.bt_save_button);
        saveButton.setText(TranslationManager.getTranslation(mContext, "update_save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the sheet first, then sends only if a network is available and
                // otherwise shows a toast.
                Log.e(TAG, "Add new quick intake");
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (HelperClass.isNetworkAvailable(mContext)) {
                    // Ignores the response body and reloads the list so the saved intake shows up.
                    RequestTask task = new RequestTask() {
                        @Override
                        protected void onPostExecute(String response) {
                            refresh();
                        }
                    };
                    task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
                    // Sends the body built from the sheet's current values together with the
                    // "loadingdata" path.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "loadingdata", getSelections());
                } else {
                    HelperClass.showNoInternetToast(mContext);
                }
            }
        });

        Button cancelButton = view.findViewById(R.id.bt_cancel_button);
        cancelButton.setText(TranslationManager.getTranslation(mContext, "update_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Builds the body for a new intake. Time, weight and water come from the sheet, while field,
     * crop, species and owner are copied from list index 1, the same entry findLatestIntakeByUser
     * used. Returns null when the list is empty.
     */
    public String getSelections() {
        String date = null;
        String field = null;
        String owner = null;
        String crop = null;
        String species = null;

        String weightUnit = "kg";

        Double weight = 0.0;
        Double waterContent = 0.0;

        // A non-empty list always has the header plus at least one entry, so index 1 exists.
        if (newIntakeList.size() > 0) {
            // The weight text is in tonnes, so it is multiplied by 1000 to give kilograms. For
            // example, "2.5 t" gives 2500.0.
            weight = 1000 * HelperClass.getValueWithoutUnit(weightValueTv.getText().toString());

            StorageDetail latest = newIntakeList.get(1); // 0 is the history header

            field = latest.getField().toString().trim();
            crop = latest.getCrop().toString().trim();
            species = latest.getSpecies().toString().trim();
            owner = latest.getOwner().toString().trim();

            waterContent = HelperClass.getValueWithoutUnit(waterValueTv.getText().toString());

            // For example, "14:30" gives hour 14 and minute 30.
            String timeString = timeValueTv.getText().toString();
            String[] split = timeString.split(":");
            int hour = Integer.parseInt(split[0]);
            int min = Integer.parseInt(split[1]);

            // Today's date and time in the default zone, with only the hour and minute replaced.
            // Seconds and milliseconds of now are kept, and toString gives ISO-8601 text with the
            // offset.
            DateTime dt = new DateTime();
            dt = dt.withHourOfDay(hour).withMinuteOfHour(min);
            date = dt.toString();

            // Values are concatenated into the text as they stand. Weight is written unquoted, and
            // any weight of 0 or less becomes the literal null.
            String json = "{\n" +
                    "\"PlantRef\": \"" + plantRef + "\",\n" +
                    "\"Field\": \"" + field + "\",\n" +
                    "\"Crop\": \"" + crop + "\",\n" +
                    "\"Species\": \"" + species + "\",\n" +
                    "\"Weight\": " + (weight > 0 ? weight : null) + ",\n" +
                    "\"WeightUnit\": \"" + weightUnit + "\",\n" +
                    "\"WaterContent_Percent\": " + waterContent + ",\n" +
                    "\"Owner\":\"" + owner + "\",\n" +
                    "\"StorageDate\":\"" + date + "\",\n" +
                    "}";
            return json;
        } else {
            return null;
        }

    }

    /**
     * Lets other screens request a reload the next time this fragment resumes.
     */
    public static void setHasChanges(boolean flag) {
        hasChanges = flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "RESUME, UPDATE INTAKE VALUES");

        // Reloads only if a list was loaded before and changes are flagged, showing the progress
        // bar in place of the list until setAdapter runs.
        if (newIntakeList.size() > 0 && hasChanges) {
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // Cleared before the reload, so setAdapter sees the flag as false on this path.
            setHasChanges(false);
            refresh();
        }
    }

    /**
     * Rebinds the list to a new adapter over the shared static list. Returns early once the
     * fragment has no view, for example when a response arrives after the view is gone.
     */
    public void setAdapter() {
        View view = getView();
        if (view == null) {
            return;
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        // Set the adapter
        if (mColumnCount <= 1) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }

        NewIntakeRecyclerViewAdapter adapter = new NewIntakeRecyclerViewAdapter(newIntakeList, mListener);

        if (hasChanges) {
            adapter.notifyDataSetChanged();
        }

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Turns the response array into StorageDetail entries. A missing Weight, Volume, VolumeWeight
     * or estimate becomes -1, while missing protein or water content becomes 0. Text that isn't a
     * JSON array yields an empty list.
     */
    private ArrayList<StorageDetail> fillPreviousIntakes(String data) {
        ArrayList<StorageDetail> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                StorageDetail tempStorageDetail = new StorageDetail();
                JSONObject json = jsonArray.getJSONObject(i);
                tempStorageDetail.setId(HelperClass.setNullableString(json, "ID"));
                tempStorageDetail.setPlantRef(HelperClass.setNullableString(json, "PlantRef"));
                tempStorageDetail.setWeight(json.optDouble("Weight", -1));
                tempStorageDetail.setWeightUnit(HelperClass.setNullableString(json, "WeightUnit"));
                tempStorageDetail.setStorageDate(HelperClass.setNullableString(json, "StorageDate"));
                tempStorageDetail.setOwner(HelperClass.setNullableString(json, "Owner"));
                tempStorageDetail.setVolume(json.optDouble("Volume", -1));
                tempStorageDetail.setVolumeweight(json.optInt("VolumeWeight", -1));
                tempStorageDetail.setCrop(HelperClass.setNullableString(json, "Crop"));
                tempStorageDetail.setSpecies(HelperClass.setNullableString(json, "Species"));
                tempStorageDetail.setProteinContet(json.optDouble("ProteinContent_Percent", 0));
                tempStorageDetail.setWaterContent(json.optDouble("WaterContent_Percent", 0));
                // Unlike the other fields, Quality uses getString, so a missing key throws. The
                // loop then stops and the entries parsed so far are returned.
                tempStorageDetail.setQuality(json.getString("Quality"));
                tempStorageDetail.setField(HelperClass.setNullableString(json, "Field"));
                tempStorageDetail.setSignature(HelperClass.setNullableString(json, "Signature"));
                tempStorageDetail.setApportionRef(HelperClass.setNullableString(json, "ApportionRef"));
                tempStorageDetail.setTransportationProcessRef(HelperClass.setNullableString(json, "TransportationProcessRef"));
                tempStorageDetail.setType(HelperClass.setNullableString(json, "type"));
                tempStorageDetail.setWeightEstimated(json.optDouble("WeightEstimated", -1));
                tempStorageDetail.setVolumeEstimated(json.optDouble("VolumeEstimated", -1));

                tempStorageDetail.setCtx(mContext);
                list.add(tempStorageDetail);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Takes element 0 of the response without filtering by user, copies its crop, field, species,
     * weight, water content and owner, and tags the result with signature "NEW".
     */
    private StorageDetail findLatestIntakeByUser(String data) {
        StorageDetail latest = new StorageDetail();
        try {
            // If parsing throws here, hasLatestIntake keeps its previous value, and an empty
            // StorageDetail is returned.
            JSONArray jsonArray = new JSONArray(data);
            hasLatestIntake = false;
            if (jsonArray.length() > 0) {
                // Only use the latest
                JSONObject json = jsonArray.getJSONObject(0);
                hasLatestIntake = true;

                Log.e(TAG, "FOUND LATEST");
                latest.setCrop(HelperClass.setNullableString(json, "Crop"));
                latest.setField(HelperClass.setNullableString(json, "Field"));
                latest.setSpecies(HelperClass.setNullableString(json, "Species"));
                latest.setWeight(json.optDouble("Weight", -1));
                latest.setWaterContent(json.optDouble("WaterContent_Percent", -1));
                latest.setOwner(HelperClass.setNullableString(json, "Owner"));

                latest.setSignature("NEW");
                latest.setCtx(mContext);
            }
            // For an empty array, placeholders "-" and zero values are used, and the sheet stays
            // hidden because hasLatestIntake is false.
            if (!hasLatestIntake) {
                // Use default
                Log.e(TAG, "No latest intake found, use default");
                latest.setCrop("-");
                latest.setField("-");
                latest.setSpecies("-");
                latest.setWeight(0.0);
                latest.setWaterContent(0.0);
                latest.setOwner("-");

                latest.setSignature("NEW");
                latest.setCtx(mContext);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return latest;
    }

    /**
     * The history header carries only a translated name and sits at index 0 of the list.
     */
    private StorageDetail getHeaderItem() {
        StorageDetail header = new StorageDetail();
        header.setName(TranslationManager.getTranslation(mContext, "intake_history"));
        return header;
    }

    /**
     * Prefills the sheet from the given entry and shows both values in the accent color.
     */
    private void setPreviousWeightAndWaterContent(StorageDetail latest) {
        String weightString = HelperClass.getWeightOneDecimal(latest.getWeight());
        weightValueTv.setText(weightString);
        weightValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        String waterContentString;

        // A positive water content is shown with its unit, for example 14.5 becomes "14.5 %". Zero
        // or the -1 used for a missing value becomes "0.0 %".
        if (latest.getWaterContent() > 0) {
            waterContentString = latest.getWaterContent() + " %";
        } else {
            waterContentString = "0.0 %";
        }
        waterValueTv.setText(waterContentString);
        waterValueTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
    }

    /**
     * Scans the shared list in order and returns the first entry whose id equals the given id, or
     * null if none does. The header item has no id and is skipped.
     */
    public static StorageDetail getIntakeById(String id) {
        for (int i = 0; i < newIntakeList.size(); i++) {
            StorageDetail temp = newIntakeList.get(i);
            if (temp.getId() != null && temp.getId().equals(id)){
                return temp;
            }
        }
        return null;
    }

    /**
     * Requests every intake for plantRef with the stored credentials. Offline, it shows a toast,
     * stops the swipe spinner and leaves the list unchanged.
     */
    private void refresh() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask requestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    // Once the fragment is detached, the whole result is dropped, including
                    // stopping the spinner.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        Log.e(TAG, "Intakes:" + result);
                        // Clearing first means an empty or unparsable response leaves the list
                        // empty. The header is added only when at least one entry was parsed.
                        newIntakeList.clear();

                        ArrayList<StorageDetail> list = fillPreviousIntakes(result);
                        if (list.size() > 0) {
                            newIntakeList.add(getHeaderItem());
                            newIntakeList.addAll(list);
                        }
                        setPreviousWeightAndWaterContent(findLatestIntakeByUser(result));
                        // The sheet is shown only when the response held at least one element.
                        bottomSheet.setVisibility(hasLatestIntake ? View.VISIBLE : View.GONE);

                        // onPostExecute already runs on the UI thread, so runOnUiThread runs
                        // setAdapter right away.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter();
                            }
                        });

                        swipeLayout.setRefreshing(false);
                    }
                }
            };
            String auth = HelperClass.getBase64AuthHeader(username, password);
            requestTask.setAuthHeader(auth);
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "graindata/getByPlantId/" + plantRef + "/all");
        } else {
            HelperClass.showNoInternetToast(mContext);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner; both branches of refresh() stop it again, the online one only if the
        // fragment is still attached.
        swipeLayout.setRefreshing(true);
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener the adapter needs.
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
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(StorageDetail item);
    }
}
