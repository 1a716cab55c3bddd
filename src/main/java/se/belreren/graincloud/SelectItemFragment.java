/*
 * Fetches a list of selectable items from the server and shows them in a RecyclerView, choosing
 * the endpoint by the selection type passed in the arguments. onAttach stores the host listener
 * and onCreate reads the arguments. onCreateView then loads the stored credentials and finds the
 * views before it starts one refresh method, because every request needs those fields. Each
 * refresh method runs a RequestTask with a basic auth header. Its response is parsed into the
 * shared mSelections list by fillList or fillElevatorValueSets, and setAdapter then swaps the
 * progress bar for a fresh adapter over that list.
 */
package se.belreren.graincloud;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.SelectItem;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class SelectItemFragment extends Fragment {

    /**
     * Argument key for the column count; newInstance is the only shown method that puts it, and
     * onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";

    /**
     * Keys read in onCreate: the type decides which refresh method onCreateView runs, and the
     * params are a slash-separated string that the elevator refresh methods split.
     */
    private static final String ARG_SELECTION_TYPE = "selection_type";
    private static final String ARG_SELECTION_PARAMS = "selection_params";

    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; setAdapter hands the current value to each adapter
     * it builds, so row taps reach the host.
     */
    private OnListFragmentInteractionListener mListener;
    private String selectionType;
    private String selectionParams;

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private FragmentActivity mActivity;
    private Context mContext;
    /**
     * Reused by every load: each parse clears it and refills it, and setAdapter passes this same
     * list to the adapter.
     */
    private ArrayList<SelectItem> mSelections = new ArrayList<>();
    private static final String TAG = SelectItemFragment.class.getSimpleName();
    public SessionManager manager;
    /**
     * Read from preferences in onCreateView; they hold "" when nothing is stored, and each request
     * builds its auth header from them.
     */
    private String username;
    private String password;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SelectItemFragment() {
    }

    /**
     * Puts only the column count, so the selection type and params come from arguments set
     * elsewhere.
     */
    @SuppressWarnings("unused")
    public static SelectItemFragment newInstance(int columnCount) {
        SelectItemFragment fragment = new SelectItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor, and the
        // fields then keep their defaults.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            selectionType = getArguments().getString(ARG_SELECTION_TYPE);
            selectionParams = getArguments().getString(ARG_SELECTION_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectitem_list, container, false);

        // Used later for network checks, translations and toasts, so it must be set before any
        // refresh method runs.
        mContext = view.getContext();

        manager = new SessionManager();
        // Loaded before the dispatch below, because each refresh method builds its auth header
        // from these values.
        username = manager.getPreferences(getContext(), "username");
        password = manager.getPreferences(getContext(), "password");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The progress bar stays up until setAdapter hides it or a missing network hides it.
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mActivity = getActivity();

        // Exact string match on the type; an unrecognised type starts no request and never calls
        // setAdapter.
        if (selectionType.equals("BIN_TYPE")) {
            refreshBinTypes();
        } else if (selectionType.equals("ELEVATOR_MODEL")) {
            refreshElevatorModels();
        } else if (selectionType.equals("ELEVATOR_CAPACITY")) {
            refreshElevatorCapacities();
        } else if (selectionType.equals("ELEVATOR_HEIGHT")) {
            refreshElevatorHeights();
        } else if (selectionType.equals("ELEVATOR_RATED_POWER")) {
            refreshElevatorRatedPowers();
        } else if (selectionType.equals("ELEVATOR_USAGE")) {
            refreshElevatorUsage();
        } else if (selectionType.equals("COUNTRY")) {
            refreshCountries();
        } else if (selectionType.equals("CURRENCY")) {
            refreshCurrencies();
        }

        return view;
    }

    /**
     * Runs after every load, even a failed one, so the progress bar is always replaced by the
     * list, which may be empty; a new adapter is built each time over the current contents of
     * mSelections.
     */
    private void setAdapter() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        SelectItemRecyclerViewAdapter adapter = new SelectItemRecyclerViewAdapter(mSelections, mListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Parses a JSON array of objects. An object with a "code" gets that code plus its translated
     * name; one without a code is still added, but with no name or code. "flagCode" is copied only
     * when the key is present. For example, [{"code":"A"},{"flagCode":"F"}] gives two items: the
     * first named by the translation of A, the second holding only the flag code.
     */
    @SuppressLint("StaticFieldLeak")
    private void fillList(String response) {
        try {
            Log.e(TAG, "SEL:" + response);

            // Cleared first so that a reload replaces the old entries instead of adding to them.
            mSelections.clear();
            String code;

            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++) {

                JSONObject jBin = array.getJSONObject(i);
                SelectItem selectItem = new SelectItem();

                code = HelperClass.setNullableString(jBin, "code");
                if (code != null) {
                    selectItem.setName(TranslationManager.getTranslation(mContext, code));
                    selectItem.setCode(code);
                }

                if (jBin.has("flagCode")) {
                    selectItem.setFlagCode(HelperClass.setNullableString(jBin, "flagCode"));
                }

                mSelections.add(selectItem);
            }

            // And then we can notify the adapter for changes
            Activity activity = getActivity();

            // With no attached activity the list is filled but never shown.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a null or non-array response, leaves an empty list, and
            // setAdapter still runs so the progress bar goes away.
            mSelections.clear();
            if (getActivity() != null) {
                setAdapter();
            }
        }
    }

    /**
     * Requests "elevatorvaluesets/" plus paramString. Only the objects whose "name" equals
     * listPart contribute, and each string in their "valueset" becomes an item whose name and code
     * are that same untranslated string. For example, with listPart "capacity" and a response of
     * [{"name":"model","valueset":["M1"]},{"name":"capacity","valueset":["10","20"]}], the list
     * becomes "10" and "20". If several objects match, their values are appended in order.
     */
    @SuppressLint("StaticFieldLeak")
    private void fillElevatorValueSets(final String listPart, final String paramString) {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask elevatorTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    Log.e(TAG, "ELV: " + response);
                    // Emptied before parsing, so when no object matches, the result is an empty
                    // list.
                    mSelections.clear();

                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jTerm = array.getJSONObject(i);
                            String name = HelperClass.setNullableString(jTerm, "name");
                            if (name != null && name.equals(listPart) ){

                                JSONArray termList = jTerm.getJSONArray("valueset");
                                for (int ii = 0; ii < termList.length(); ii++) {
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setName(termList.getString(ii));
                                    selectItem.setCode(termList.getString(ii));
                                    mSelections.add(selectItem);
                                }
                            }
                        }

                        // And then we can notify the adapter for changes
                        Activity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAdapter();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mSelections.clear();
                        if (getActivity() != null) {
                            setAdapter();
                        }
                    }
                }
            };
            // Header built from the credentials loaded in onCreateView.
            elevatorTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            Log.e(TAG, "ELV: elevatorvaluesets/" + paramString);
            elevatorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "elevatorvaluesets/" + paramString);
        } else {
            // Without a network no request is made; only the progress bar is hidden, and no
            // adapter is set.
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A model is the first choice, so no earlier values are added to the path.
     */
    private void refreshElevatorModels() {
        this.fillElevatorValueSets("model", "");
    }

    private void refreshElevatorCapacities() {
        // Each later field needs the earlier choices as path segments. For params "M1/10/5",
        // capacity uses "M1/", height "M1/10/" and power "M1/10/5/". With too few parts no request
        // is made, and setAdapter shows whatever mSelections already holds.
        String[] params = selectionParams.split("/");
        if (params.length > 0) {
            this.fillElevatorValueSets("capacity", params[0] + "/");
        } else setAdapter();
    }

    private void refreshElevatorHeights() {
        String[] params = selectionParams.split("/");
        if (params.length > 1) {
            this.fillElevatorValueSets("height", params[0] + "/" + params[1] + "/");
        } else setAdapter();
    }

    private void refreshElevatorRatedPowers() {
        String[] params = selectionParams.split("/");
        if (params.length > 2) {
            this.fillElevatorValueSets("power", params[0] + "/" + params[1] + "/" + params[2] + "/");
        } else setAdapter();
    }

    /**
     * Same flow as the other terminology lists: the response goes through fillList, so items get
     * translated names from their codes.
     */
    @SuppressLint("StaticFieldLeak")
    private void refreshElevatorUsage() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask countryTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    fillList(response);
                }
            };
            countryTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            countryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "terminologyvalueset/elevatorusage");
        } else {
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshCountries() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask countryTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    fillList(response);
                }
            };
            countryTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Country list requested with the "sv" path segment; currencies below use the same
            // segment, and bin types use "en".
            countryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "terminologycountries/sv/");
        } else {
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshCurrencies() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask currencyTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    fillList(response);
                }
            };
            currencyTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            currencyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "terminologycurrencies/sv/");
        } else {
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshBinTypes() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask binTypesTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    fillList(response);
                }
            };
            binTypesTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            binTypesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "terminologysubtypes/en/storage");
        } else {
            HelperClass.showNoInternetToast(mContext);
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * A host that does not implement the listener interface makes the attach fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Adapters built after this point get a null listener.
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
         * Called by the adapter with the item of the row that was tapped.
         */
        void onListFragmentInteraction(SelectItem item);
    }
}
