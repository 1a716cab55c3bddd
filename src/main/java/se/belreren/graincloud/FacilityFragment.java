/*
 * Shows the equipment of the currently selected facility as a sectioned list. onCreateView reads
 * the facility id and credentials from SessionManager preferences and calls refresh, which fetches
 * the plant's equipment in the background. fillEquipmentList and fillEquipment parse that response
 * into mEquipments, grouped by type code under header entries, and setAdapter hands the list to a
 * FacilityRecyclerViewAdapter. Pull-to-refresh, and onResume when the static hasChanges flag is
 * set, repeat the same fetch. Item taps reach the host activity through
 * OnListFragmentInteractionListener, which onAttach requires.
 */
package se.belreren.graincloud;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Equipment;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link FacilityFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class FacilityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = FacilityFragment.class.getSimpleName();

    // Navigation id
    private static final int NAV_FACILITY = 2;

    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a vertical list in setAdapter, and anything larger gives a grid
     * with that many columns. It stays 1 when the fragment is created without arguments.
     */
    private int mColumnCount = 1;
    /**
     * Static, so getFragmentContext can return it without an instance. It holds the context of the
     * most recently created view.
     */
    private static Context mContext;

    private OnListFragmentInteractionListener mListener;
    public SessionManager manager;
    /**
     * Flattened list of section headers and equipment shown by the adapter. refresh clears and
     * refills it in place, and every new adapter is given this same list object.
     */
    private ArrayList<Equipment> mEquipments = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Read from session preferences in onCreateView. username and password build the auth header
     * in refresh, and facilityId becomes the last segment of the request path.
     */
    private String facilityId, username, password, role;
    private FragmentActivity mActivity;
    private TextView emptyTextTv;
    /**
     * Static flag read in onResume and setAdapter. When it is true, onResume clears it and reloads
     * the equipment list.
     */
    public static Boolean hasChanges = false; // Means there is no need to reload fragment

    private SwipeRefreshLayout swipeLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FacilityFragment() {
    }

    /**
     * Puts the column count into the argument bundle, so the value survives the fragment manager
     * re-creating the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static FacilityFragment newInstance(int columnCount) {
        FacilityFragment fragment = new FacilityFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    /**
     * Returns null until some FacilityFragment has created its view.
     */
    public static Context getFragmentContext() {
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facility_list, container, false);
        // The view's context is used for preferences, translations and the network check, and is
        // published through the static mContext.
        mContext = view.getContext();
        manager = new SessionManager();
        // The facility id comes from preferences, not from the fragment arguments.
        facilityId = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        role = manager.getPreferences(mContext, "role");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A linear layout manager is set right away so the list can lay out before data arrives.
        // setAdapter later replaces it according to mColumnCount.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_facility);

        // Set icon and title
        mActivity = getActivity();
        if (mActivity != null) {
            ((MainActivity) getActivity()).selectMenu(NAV_FACILITY);
            ActionBarManager.setImageAndTitle(mContext, mActivity, null);
            ActionBarManager.setActionBarColor(mActivity, mContext, R.color.colorBlue);
            // The options menu is shown except when MainActivity.hasPLC is true and
            // MainActivity.hasELV is false.
            setHasOptionsMenu(MainActivity.hasPLC && !MainActivity.hasELV ? false : true);
        }

        // Get and put equipments in listview
        refresh(username, password, facilityId);

        // Initialize swipeLayout
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // The fetch started above completes asynchronously, after this method returns, so
        // swipeLayout is already assigned when its callback calls setRefreshing(false).
        swipeLayout.setOnRefreshListener(this);

        // Show empty text if list is empty
        emptyTextTv = (TextView) view.findViewById(R.id.emptyTextTv);
        // The text is set once here; setAdapter toggles its visibility depending on whether
        // mEquipments is empty.
        emptyTextTv.setText(TranslationManager.getTranslation(mContext, "empty_equipment_list"));

        return view;
    }

    /**
     * Shows the list, hides the progress bar, picks a linear or grid layout from mColumnCount and
     * attaches a new adapter over mEquipments. It is called from the request callback, so it
     * returns early when the fragment's view has been destroyed in the meantime.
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

        // An empty list means no equipment with a known type code was returned, or the response
        // could not be parsed.
        if(mEquipments.size() > 0) {
            emptyTextTv.setVisibility(View.GONE);
        } else {
            emptyTextTv.setVisibility(View.VISIBLE);
        }

        FacilityRecyclerViewAdapter adapter = new FacilityRecyclerViewAdapter(mEquipments, mListener);

        if (hasChanges) {
            adapter.notifyDataSetChanged();
        }

        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Copies one equipment JSON object into an Equipment. The twelve main fields use getString, so
     * a missing key throws; the exception is caught and logged, and the partly filled Equipment is
     * still returned with the later fields unset. details, runtimeMinutes and startStop are
     * optional and are skipped when absent or JSON null.
     */
    private Equipment fillEquipment(JSONObject obj) {
        Equipment e = new Equipment();

        try {
            // Main values
            e.setId(obj.getString("id"));
            e.setName(obj.getString("name"));
            e.setDescription(obj.getString("description"));
            e.setType(obj.getString("type"));
            e.setSubtype(obj.getString("subtype"));
            e.setBrand(obj.getString("brand"));
            e.setModel(obj.getString("model"));
            e.setSubmodel(obj.getString("submodel"));
            e.setCtrlsysname(obj.getString("ctrlsysname"));
            e.setPlantRef(obj.getString("plantRef"));
            e.setTypeCode(obj.getString("typeCode"));
            e.setSubtypeCode(obj.getString("subtypeCode"));

            // Details (Optional)
            if (!obj.isNull("details")) {
                JSONObject objDetails = obj.getJSONObject("details");
                if (!objDetails.isNull("MotorModel")) {
                    e.setMotorModel(HelperClass.setNullableString(objDetails, "MotorModel"));
                }
                if (!objDetails.isNull("RatedPower")) {
                    // Each present detail value falls back to -1 when it is not a number, instead
                    // of failing the whole object.
                    e.setRatedPower(objDetails.optDouble("RatedPower", -1));
                }
                if (!objDetails.isNull("RatedCurrent")) {
                    e.setRatedCurrent(objDetails.optDouble("RatedCurrent", -1));
                }
                if (!objDetails.isNull("Length")) {
                    e.setLength(objDetails.optInt("Length", -1));
                }
                if (!objDetails.isNull("Volume")) {
                    e.setVolume(objDetails.optInt("Volume", -1));
                }
                if (!objDetails.isNull("Height")) {
                    e.setHeight(objDetails.optInt("Height", -1));
                }
            }

            // Status
            if (!obj.isNull("runtimeMinutes")) {
                JSONObject objRuntimeMinutes = obj.getJSONObject("runtimeMinutes");
                // Both runtime values fall back to -1 when missing or not numeric.
                e.setRuntimeTotalMinutes(objRuntimeMinutes.optInt("total", -1));
                e.setRuntimeTotalHours(objRuntimeMinutes.optInt("totalHoursRounded", -1));
            }

            if (!obj.isNull("startStop")) {
                JSONObject objStartStop = obj.getJSONObject("startStop");
                e.setStartStopTotal(objStartStop.optInt("total", -1));
            }
        } catch (Exception ex) {
            Log.e("EXCEPTION", "E:" + ex.getMessage());
        }
        // Set outside the try, so even an object that failed part-way carries the context.
        e.setCtx(mContext);
        return e;
    }

    /**
     * Appends the parsed equipment to mEquipments in sections with a fixed order: driers,
     * conveyors, fans, heating, bins, others. Each section starts with a header Equipment whose
     * only field is a translated group name in its type; the adapter draws entries with a null id
     * as headers. Example: one Fan and two Storage objects give [fans header, fan, bins header,
     * storage, storage]. The caller clears mEquipments first.
     */
    private void fillEquipmentList(String response) {
        try {
            ArrayList<Equipment> conveyorList = new ArrayList<>();
            Equipment emptyConveyorEquipment = new Equipment();
            emptyConveyorEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_conveyors"));
            conveyorList.add(emptyConveyorEquipment);

            ArrayList<Equipment> binList = new ArrayList<>();
            Equipment emptyBinEquipment = new Equipment();
            emptyBinEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_bins"));
            binList.add(emptyBinEquipment);

            ArrayList<Equipment> driersList = new ArrayList<>();
            Equipment emptyDriersEquipment = new Equipment();
            emptyDriersEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_driers"));
            driersList.add(emptyDriersEquipment);

            ArrayList<Equipment> fanList = new ArrayList<>();
            Equipment emptyFanEquipment = new Equipment();
            emptyFanEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_fans"));
            fanList.add(emptyFanEquipment);

            ArrayList<Equipment> heatingList = new ArrayList<>();
            Equipment emptyHeatingEquipment = new Equipment();
            emptyHeatingEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_heaters"));
            heatingList.add(emptyHeatingEquipment);

            ArrayList<Equipment> otherEquipList = new ArrayList<>();
            Equipment emptyOtherEquipEquipment = new Equipment();
            emptyOtherEquipEquipment.setType(TranslationManager.getTranslation(mContext, "equipment_group_others"));
            otherEquipList.add(emptyOtherEquipEquipment);

            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Equipment tmp = fillEquipment(obj);
                String equiptype = "";
                // getString throws if typeCode is missing, which ends the loop in the catch below.
                // Sections are copied into mEquipments only after the loop, so nothing from that
                // response is added in that case.
                equiptype = obj.getString("typeCode");
                switch (equiptype) {
                    // Elevators and conveyors share the conveyors section.
                    case "Elevator":
                        conveyorList.add(tmp);
                        break;
                    case "Conveyor":
                        conveyorList.add(tmp);
                        break;
                    case "Storage":
                        binList.add(tmp);
                        break;
                    case "Dryer":
                        driersList.add(tmp);
                        break;
                    case "Fan":
                        fanList.add(tmp);
                        break;
                    case "Heating":
                        heatingList.add(tmp);
                        break;
                    case "OtherEquipment":
                        otherEquipList.add(tmp);
                        break;
                    // Objects with any other type code are parsed but not shown.
                    default:
                        break;
                }
            }

            // Add Drier
            if (driersList.size() > 1) {
                mEquipments.addAll(driersList);
            }

            // Add Conveyors
            if (conveyorList.size() > 1) {
                mEquipments.addAll(conveyorList);
            }

            // Add Fan
            if (fanList.size() > 1) {
                mEquipments.addAll(fanList);
            }

            // Add Heating
            if (heatingList.size() > 1) {
                mEquipments.addAll(heatingList);
            }

            // Add Bins
            if (binList.size() > 1) {
                mEquipments.addAll(binList);
            }

            // Add Other Equipments
            if (otherEquipList.size() > 1) {
                mEquipments.addAll(otherEquipList);
            }
        } catch (JSONException ex) {
            Log.e("EXCEPTION", "E:" + ex.getMessage());
        }
    }

    /**
     * Static, so it can be set without a reference to a fragment instance; onResume reloads when
     * it is true.
     */
    public static void setHasChanges(boolean val) {
        hasChanges = val;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mActivity).selectMenu(NAV_FACILITY);
        // The flag is cleared before reloading, so later resumes don't reload again unless it is
        // set anew. The spinner is turned on before the request starts and turned off by the
        // request's callback, or by refresh when there is no network.
        if(hasChanges) {
            setHasChanges(false);
            if(mActivity != null) {
                ActionBarManager.setImageAndTitle(mContext, mActivity, null);
            }
            swipeLayout.setRefreshing(true);
            refresh(username, password, facilityId);
        }
    }

    /**
     * Requests "equipment/getByPlantId/all/" plus the facility id, with an auth header built from
     * username and password. For example, facilityId = "42" gives "equipment/getByPlantId/all/42". The task runs on
     * AsyncTask's thread-pool executor rather than its serial one. With no network, a toast is
     * shown, the spinner is stopped and mEquipments is left unchanged.
     */
    private void refresh(String username, String password, String facilityId) {
        String method = "equipment/getByPlantId/all/" + facilityId;

        if(HelperClass.isNetworkAvailable(mContext)) {
            RequestTask getEquipmentTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    // onPostExecute runs on the main thread. The list is cleared and refilled even
                    // when the fragment has lost its activity, but the adapter is rebuilt only
                    // while an activity is attached.
                    try {
                        // Clear list
                        mEquipments.clear();

                        // Fill list with new values
                        fillEquipmentList(response);

                        Activity a = getActivity();

                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Get is done, populate recycler");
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
            getEquipmentTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            getEquipmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, method);
        } else {
            HelperClass.showNoInternetToast(mContext);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Opens the bin or elevator registration form; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_bin:
                startActivity(new Intent(mContext, BinFormActivity.class));
                return true;
            case R.id.action_add_elevator:
                startActivity(new Intent(mContext, ElevatorFormActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on facility_menu, inflated in onCreateOptionsMenu, containing both items. The
        // elevator item is always made visible here.
        MenuItem addElevatorItem = menu.findItem(R.id.action_add_elevator);
        addElevatorItem.setTitle(TranslationManager.getTranslation(mContext, "register_add_elevator"));
        addElevatorItem.setVisible(true);

        MenuItem addBinItem = menu.findItem(R.id.action_add_bin);
        addBinItem.setTitle(TranslationManager.getTranslation(mContext, "register_add_silo"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.facility_menu, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the listener throws. The listener is passed
        // to each new adapter and set to null in onDetach, and the adapter checks for null before
        // calling it.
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
     * Called by the swipe gesture and reloads with the credentials read in onCreateView.
     */
    @Override
    public void onRefresh() {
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
         * Receives the Equipment bound to the tapped row; header rows get no click listener.
         */
        void onListFragmentInteraction(Equipment item);
    }
}
