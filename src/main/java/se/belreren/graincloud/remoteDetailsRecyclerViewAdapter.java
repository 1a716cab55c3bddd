/*
 * Binds one row per Remote in a RecyclerView list, where the row's meaning comes from the item's
 * type code and its list position rather than from the item's content. A FAN item gets a
 * start/stop row, a max-runtime input row and a runtime-left row. A TRANSPORT subtype gets
 * start/stop, source bin, destination bin, runtime and a TOM level switch. Each user action shows
 * a progress text and spinner, caches the pending value through RemoteHelper and posts a
 * hand-built JSON body through a RequestTask, with remoteDetailsFragment.setLoading around the
 * request; the parsed response is then compared with that cache to decide whether a value is still
 * saving or has settled. Credentials and the facility id are read from SessionManager into shared
 * fields during binding and reused by the click and callback handlers.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.Helpers.RemoteHelper;
import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.Remote;
import se.belreren.graincloud.model.RemoteParam;
import se.belreren.graincloud.service.RequestTask;

/**
 * Row setup methods set the visibility of the widgets they use explicitly, because a single
 * inflated layout serves every row kind and a recycled holder keeps whatever its previous position
 * left.
 */
public class remoteDetailsRecyclerViewAdapter extends RecyclerView.Adapter<remoteDetailsRecyclerViewAdapter.ViewHolder> {

    /**
     * Items in list order; for FAN and TRANSPORT items the index, not the item, decides which row
     * the item becomes.
     */
    private final List<Remote> mValues;
    /**
     * May be null; both tap paths check it before acting, and the transport bin row opens bin
     * selection only when it is set.
     */
    private final remoteDetailsFragment.OnListFragmentInteractionListener mListener;
    /**
     * Log tag used by every Log.e call here.
     */
    public static final String TAG = remoteDetailsRecyclerViewAdapter.class.getSimpleName();
    /**
     * Source of the stored username, password and selected facility, read with getPreferences
     * during binding or on a click.
     */
    public SessionManager manager;
    /**
     * Shared across all rows and overwritten on every read; setupTransport fills it during
     * binding, so doTransport, doSelectBin and the transport parameter posts use whatever the
     * latest transport bind loaded.
     */
    private String username;
    private String password;
    /**
     * Plant id sent as PlantId in transport posts; only setupTransport loads it, so it is null
     * until a transport row has been bound, and in the bin, runtime and level bodies cleanNull
     * then writes it as a JSON null.
     */
    private String facilityId;

    //Intent extras for bin selection
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_DIRECTION = "selected_direction";
    private static final String ARG_SELECTED_NAME = "selected_name";
    /**
     * Carries the row's current ValuePLC, read from the RemoteParam at tap time.
     */
    private static final String ARG_SELECTED_BIN_ID = "selected_bin_id";

    /**
     * Keeps the caller's list reference rather than a copy, so getItemCount and binding read the
     * list as it is at that moment; each adapter creates its own SessionManager.
     */
    public remoteDetailsRecyclerViewAdapter(List<Remote> items, remoteDetailsFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        manager = new SessionManager();
    }

    /**
     * Every row uses the same fragment_remotedetails layout regardless of viewType; passing false
     * leaves attaching to the RecyclerView, and the parent is used only for layout parameters.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.fragment_remotedetails, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Shows the spinner for transitional codes and hides it otherwise. Callers pass either a
     * current state code or, on a button press, the next state code, so both kinds appear in the
     * list; the comparison is case-sensitive, and callers upper-case the code first.
     */
    private void setupLoader(final ViewHolder holder, String currentState) {
        Log.e(TAG, "STATUS: " + currentState);

        // Example: "STARTING" or "STOPREQUESTED" gives VISIBLE, while any code not listed, such as
        // "STARTED", gives GONE.
        boolean showLoader = currentState.equals("START") ||
                             currentState.equals("STARTING") ||
                             currentState.equals("STOPPING") ||
                             currentState.equals("STOP") ||
                             currentState.equals("STARTREQUESTED") ||
                             currentState.equals("STOPREQUESTED")|| currentState.equals("CANCEL");
        if (showLoader) {
            holder.mStartStopProgress.setVisibility(View.VISIBLE);
        }else {
            holder.mStartStopProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the row icon purple with SRC_IN, which replaces the icon's colour while keeping its
     * alpha shape; only the colour changes, and it is used for the started and stopping fan
     * states.
     */
    private void rotateIcon(final ViewHolder holder) {
        holder.mIconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(),
                                                                R.color.colorPurple),
                                         PorterDuff.Mode.SRC_IN);
    }


    /**
     * Styles the fan start/stop row from the item's state codes, upper-cased so the case labels
     * match whatever case the server sends.
     */
    private void setupControls(final ViewHolder holder, Remote remoteItem) {
        String currentState = remoteItem.getCurrentStateCode() != null ?
                remoteItem.getCurrentStateCode().toUpperCase() :
                null;
        String nextState = remoteItem.getNextStateCode() != null ? remoteItem.getNextStateCode()
                                                                             .toUpperCase() : null;

        // Both codes are needed: without either, the button is made invisible and the spinner
        // hidden, so the row offers no action.
        if (currentState != null && nextState != null) {
            // The current state sets the running indication; codes with no case here leave the
            // colours as they already were.
            switch (currentState) {
                case "STARTING":
                    holder.mButton.setBackgroundColor(holder.mButton.getContext()
                                                                    .getResources()
                                                                    .getColor(R.color.colorPrimary));
                    break;
                case "STARTED":
                    holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                        R.color.colorPurple));
                    rotateIcon(holder);
                    break;
                case "STOPPING":
                    rotateIcon(holder);
                    break;
            }

            // The next state decides the button colour: green to request a start, dark accent to
            // request a stop, primary for cancel.
            switch (nextState) {
                case "STARTREQUESTED":
                    holder.mButton.setBackgroundColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                             R.color.colorGreen));
                    break;
                case "STOPREQUESTED":
                    holder.mButton.setBackgroundColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                             R.color.colorDarkAccent));
                    break;
                case "CANCEL":
                    holder.mButton.setBackgroundColor(holder.mButton.getContext()
                                                                    .getResources()
                                                                    .getColor(R.color.colorPrimary));
                    break;
            }
            // The loader follows the current code, so the spinner stays up while the machine
            // reports STARTING or STOPPING.
            setupLoader(holder, currentState);

            // Subtext and button labels come from the translated readable states, not from the
            // codes used for styling. Example: current STARTED with next STOPREQUESTED gives a
            // purple subtext, a tinted icon, a dark accent button and no spinner.
            holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                      remoteItem.getCurrentState()));
            holder.mButton.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                     remoteItem.getNextState()));


        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.mButton.setVisibility(View.INVISIBLE);
            holder.mStartStopProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the field's text to the per-remote cache as max_runtime and carries over the stored
     * is_setting value, so that key survives when the cached object is replaced.
     */
    private void saveMaxRuntime(Remote item, String minutes) {
        //Save last used minutes to cache
        JSONObject jsonObject = null;
        try {
            String savedIsSetting = RemoteHelper.getIsSetting(item.getId());
            // The text uses unquoted keys, which the org.json parser accepts; with minutes 30 the
            // object gets max_runtime 30 plus the stored is_setting. If the string cannot be
            // parsed, saveRemoteValues is skipped and the cache keeps its previous contents.
            jsonObject = new JSONObject(
                    "{max_runtime:" + minutes + ", is_setting:" + savedIsSetting + "}");
            RemoteHelper.saveRemoteValues(item.getId(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user confirms the max-runtime field: caches the text and shows the setting
     * progress, then, only if the field has text, marks the fragment as loading and posts the new
     * runtime.
     */
    private void setupMaxRuntime(final ViewHolder holder) {
        // Cached before the emptiness check, so an empty field is cached as well.
        saveMaxRuntime(holder.mItem, holder.mEditText.getText().toString());
        holder.mProgressText.setText(TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                       "remotehandling_setting") + "...");
        holder.mProgressText.setVisibility(View.VISIBLE);
        holder.mStartStopProgress.setVisibility(View.VISIBLE);

        //If it is not empty we have a value to send.
        if (!holder.mEditText.getText().toString().isEmpty()) {
            // Set only for a request, whose reply clears it: left set, it would stop the 10 s
            // re-read of the machine for good.
            remoteDetailsFragment.setLoading(true);
            // Credentials are read again at submit time, so the post uses the login currently
            // stored.
            username = manager.getPreferences(holder.mItem.getContext(), "username");
            password = manager.getPreferences(holder.mItem.getContext(), "password");

            // Shows the same setting text and spinner already set just above.
            setMaxRuntimeSettingLoader(holder);

            // The callback only logs the response and clears the loading flag; it does not update
            // the row.
            RequestTask postRequestTask = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    Log.e(TAG, "REMOTE POST RESPONSE SET RUNTIME: " + response);
                    remoteDetailsFragment.setLoading(false);
                }
            };

            postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Both values are sent as JSON strings; for Id 17 and field text 30 the body is {"Id":
            // "17", "RuntimeMinutes": "30"}.
            String postData = "{\n" +
                              "    \"Id\": \"" +
                              holder.mItem.getId() +
                              "\",\n" +
                              "    \"RuntimeMinutes\": \"" +
                              holder.mEditText.getText() +
                              "\"\n" +
                              "}";

            // THREAD_POOL_EXECUTOR lets this request run in parallel with others instead of
            // queuing on AsyncTask's default serial executor; the first argument is the endpoint
            // path and the second the body.
            postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                              "remotehandling/onoffmachineupdate",
                                              postData);
        }
    }

    /**
     * Reflects a runtime change that the server reports as still pending: a positive target shows
     * the saving text and spinner, and zero or less hides both. It runs last in the max-runtime
     * row setup, so its spinner state replaces the earlier GONE.
     */
    private void setupMaxRuntimeLoader(final ViewHolder holder, int runtimeMinutesUpdatingTo) {
        if (runtimeMinutesUpdatingTo > 0) {
            holder.mProgressText.setText(TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                           "remotehandling_saving") + "...");
            holder.mProgressText.setVisibility(View.VISIBLE);
            holder.mStartStopProgress.setVisibility(View.VISIBLE);
        } else {
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStartStopProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Same progress text and spinner that setupMaxRuntime shows before its check; called again
     * once the field is known to have text.
     */
    private void setMaxRuntimeSettingLoader(final ViewHolder holder) {
        holder.mProgressText.setText(TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                       "remotehandling_setting") + "...");
        holder.mProgressText.setVisibility(View.VISIBLE);
        holder.mStartStopProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the row setup from the item's type and subtype codes.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Set first because the setup methods read the context through holder.mItem.
        holder.mItem = mValues.get(position);

        final Remote remoteItem = mValues.get(position);

        // Type FAN is checked before subtype TRANSPORT, so an item that matches both gets the fan
        // rows, and an item that matches neither gets no setup.
        if (remoteItem.getTypeCode().toUpperCase().equals("FAN")) {
            //handle type "FAN"
            setupFan(holder, remoteItem, position);

        } else if (remoteItem.getSubtypeCode().toUpperCase().equals("TRANSPORT")) {
            //Transport subtype
            setupTransport(holder, remoteItem, position);
        }
    }

    /**
     * Fan rows: position 0 is the start/stop control, 1 the max-runtime input and 2 the runtime
     * left; positions 3 and above get only their title and click listeners. Both listeners are
     * attached for every position, but the button is hidden on rows 1 and 2.
     */
    private void setupFan(final ViewHolder holder, final Remote remoteItem, int position) {
        holder.mTitle.setText(remoteItem.getName());

        // State fan
        if (position == 0) {
            // Shows the icon and button and hides the edit, switch and progress text views that a
            // recycled holder may have left visible.
            holder.mIconImage.setVisibility(View.VISIBLE);
            holder.mButton.setVisibility(View.VISIBLE);
            setupControls(holder, remoteItem);
            holder.mEditLayout.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mDividerView.setVisibility(View.VISIBLE);
            holder.mSwitchLayout.setVisibility(View.GONE);
            // Max runtime
        }else if (position == 1) {

            // The item's context is cast to RemoteDetailsActivity, so this row requires the Remote
            // to carry that activity as its context.
            HelperClass.hideKeyboard((RemoteDetailsActivity) holder.mItem.getContext());

            holder.mTitle.setTextSize(12f);
            holder.mEditLayout.setVisibility(View.VISIBLE);
            holder.mIconImage.setVisibility(View.GONE);
            holder.mButton.setVisibility(View.GONE);
            holder.mSwitchLayout.setVisibility(View.GONE);

            // The current max runtime from the server is shown as "<n> min", so 45 shows "45 min";
            // zero or less hides the subtext.
            if (holder.mItem.getRuntimeMinutes() > 0){
                holder.mSubtext.setText(holder.mItem.getRuntimeMinutes() + " min");
                holder.mSubtext.setVisibility(View.VISIBLE);
            } else {
                holder.mSubtext.setVisibility(View.GONE);
            }

            //Get last saved
            String lastMaxRuntime = RemoteHelper.getRemoteMaxRuntime(holder.mItem.getId());
            Log.e(TAG, "lastMaxRuntime: " + lastMaxRuntime);
            // Prefills the field with the cached last-entered runtime; this happens before this
            // bind adds its text watcher.
            if (lastMaxRuntime != null){
                holder.mEditText.setText(lastMaxRuntime);
            }

            // Hidden here, then set by setupMaxRuntimeLoader at the end of this branch.
            holder.mStartStopProgress.setVisibility(View.GONE);

            // setOnEditorActionListener replaces any listener from a previous bind, so this holder
            // submits only for the item it now shows.
            holder.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Covers soft keyboards, which send an IME action with a null event, and
                    // hardware keyboards, which send an Enter key-down event.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                         actionId == EditorInfo.IME_ACTION_DONE ||
                         event != null &&
                         event.getAction() == KeyEvent.ACTION_DOWN &&
                         event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        // Shift+Enter is not a submit; it falls through to false so the key is
                        // passed on.
                        if (event == null || !event.isShiftPressed()) {
                            // the user is done typing.
                            Log.e(TAG, "RM enter pressed!");
                            setupMaxRuntime(holder);

                            return true; // consume.
                        }
                    }
                    return false; // pass on to other listeners.
                }
            });

            // Caches the text after each edit, so the field's last value is kept for later binds
            // even if it was never submitted; only afterTextChanged does work.
            holder.mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the field rather than the Editable; both hold the same text at this
                    // point.
                    saveMaxRuntime(holder.mItem, holder.mEditText.getText().toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // A positive getRuntimeMinutesUpdatingTo means the server still has a runtime change
            // in progress.
            setupMaxRuntimeLoader(holder, holder.mItem.getRuntimeMinutesUpdatingTo());

        } else if (position == 2){
            // The runtime-left row is read-only, so the edit layout, icon, button and switch are
            // hidden.
            holder.mTitle.setTextSize(12f);
            holder.mEditLayout.setVisibility(View.GONE);
            holder.mIconImage.setVisibility(View.GONE);
            holder.mButton.setVisibility(View.GONE);
            holder.mSwitchLayout.setVisibility(View.GONE);

            // Same rule as the max-runtime row: a positive value shows "<n> min", otherwise the
            // subtext is hidden.
            if (holder.mItem.getRuntimeMinutesLeft() > 0){
                holder.mSubtext.setText(holder.mItem.getRuntimeMinutesLeft() + " min");
                holder.mSubtext.setVisibility(View.VISIBLE);
            } else {
                holder.mSubtext.setVisibility(View.GONE);
            }

            holder.mStartStopProgress.setVisibility(View.GONE);
        }

        // START/STOP Button pressed
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is set before the request and cleared in onPostExecute, so it spans the
                // whole round trip.
                remoteDetailsFragment.setLoading(true);
                // Shows the spinner from the next code (STARTREQUESTED shows it, for example) and
                // sets the subtext to the translated next state before the server answers.
                String nextState = remoteItem.getNextStateCode() != null ? remoteItem.getNextStateCode()
                                                                                     .toUpperCase() : null;
                setupLoader(holder, nextState);
                holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                          remoteItem.getNextState()));

                Log.e(TAG, "BUTTON CLICKED DO ->" + holder.mItem.getNextStateCode());

                // Credentials are re-read from preferences at click time into the shared fields.
                username = manager.getPreferences(holder.mItem.getContext(), "username");
                password = manager.getPreferences(holder.mItem.getContext(), "password");

                RequestTask postRequestTask = new RequestTask() {
                    @Override
                    protected void onPostExecute(String response) {
                        remoteDetailsFragment.setLoading(false);
                        Log.e(TAG, "REMOTE POST RESPONSE START/STOP: " + response);
                    }
                };

                postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
                // The requested next state is sent as CurrentStateCode; for Id 17 and next code
                // STARTREQUESTED the body is {"Id": "17", "CurrentStateCode": "STARTREQUESTED"}.
                // The code is sent in the case the item holds, not in the upper-cased copy used
                // above.
                String postData = "{\n" +
                                  "    \"Id\": \"" +
                                  holder.mItem.getId() +
                                  "\",\n" +
                                  "    \"CurrentStateCode\": \"" +
                                  holder.mItem.getNextStateCode() +
                                  "\"\n" +
                                  "}";
                // Same endpoint as the max-runtime post; the two differ in which field the body
                // carries.
                postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                  "remotehandling/onoffmachineupdate",
                                                  postData);
            }
        });

        // Reports the whole item to the listener on a row tap, if a listener is set.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    /**
     * Transport rows: loads credentials and the selected facility first, because the bin, runtime
     * and level handlers read these fields later, then dispatches on positions 0 to 4; positions
     * above 4 get no setup.
     */
    private void setupTransport(ViewHolder holder, Remote remoteItem, int position) {

        username = manager.getPreferences(holder.mItem.getContext(), "username");
        password = manager.getPreferences(holder.mItem.getContext(), "password");
        facilityId = manager.getPreferences(holder.mItem.getContext(), "selected_facility");

        // Bin rows pass the source or destination parameter with FROM or TO, which
        // setupTransportBin maps to the from_bin or to_bin cache keys.
        if (position == 0) {
            setupStartStop(holder, remoteItem);
        } else if (position == 1) {
            //in-bin
            setupTransportBin(holder, remoteItem, remoteItem.getParamSource(), "FROM");
        } else if (position == 2) {
            //out-bin
            setupTransportBin(holder, remoteItem, remoteItem.getParamDestination(), "TO");
        } else if (position == 3) {
            //Runtime
            setupTransportTime(holder, remoteItem, remoteItem.getParamRuntime());
        } else if (position == 4) {
            //Run to low level
            setupTransportNiva(holder, remoteItem, remoteItem.getParamLowLevel(), "TOM");
        }

    }

    /**
     * Start/stop row for transports, with the ic_move icon and a visible button.
     */
    private void setupStartStop(ViewHolder holder, final Remote remoteItem) {

        //Title
        holder.mTitle.setText(remoteItem.getName());
        holder.mIconImage.setImageResource(R.drawable.ic_move); //default
        holder.mIconImage.setVisibility(View.VISIBLE);
        holder.mButton.setVisibility(View.VISIBLE);
        holder.mSwitchLayout.setVisibility(View.GONE);
        holder.mEditLayout.setVisibility(View.GONE);
        holder.mProgressText.setVisibility(View.GONE);
        holder.mDividerView.setVisibility(View.VISIBLE);
        // The right arrow is shown only by the bin rows, so it is hidden here.
        holder.mIvRight.setVisibility(View.GONE);

        // Colours and labels come from setupTransportControls, which also checks that both bins
        // are set.
        setupTransportControls(holder, remoteItem);

        // START/STOP Button pressed
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A press starts the transport directly unless checkCropMix finds that the source
                // and destination crops differ; in that case the user must confirm in a warning
                // dialog first.
                Log.e(TAG, "BUTTON CLICKED DO ->" + holder.mItem.getNextStateCode());

                //Check for grain-mix
                if (!checkCropMix(remoteItem)) {
                    doTransport(holder, remoteItem);
                } else {
                    showMixWarningDialog(remoteItem.getContext(), holder, remoteItem);
                }
            }
        });
    }

    /**
     * Sends the requested state together with all four transport parameters, so the server
     * receives source, destination, runtime and level in one body.
     */
    private void doTransport(ViewHolder holder, Remote remoteItem) {
        remoteDetailsFragment.setLoading(true);
        // Same immediate display as the fan button: the spinner follows the next code, and the
        // translated next state becomes the subtext.
        String nextState = remoteItem.getNextStateCode() != null ? remoteItem.getNextStateCode()
                                                                             .toUpperCase() : null;
        setupLoader(holder, nextState);
        holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                  remoteItem.getNextState()));

        RequestTask postRequestTask = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {
                remoteDetailsFragment.setLoading(false);
                Log.e(TAG, "REMOTE POST RESPONSE START/STOP: " + response);
            }
        };

        // Uses the credentials and facility id loaded by the latest setupTransport; they are not
        // re-read here.
        postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));

        // Parameters go in through cleanNull, so a value is quoted and a null becomes a bare JSON
        // null: ValuePLC "12" with ValueUpdatingTo null gives "ValuePLC": "12", "ValueUpdatingTo":
        // null. PlantId and CurrentStateCode are quoted directly instead.
        String postData = "{\n" +
                          "    \"Id\": \"" +
                          remoteItem.getId() +
                          "\",\n" +
                          "    \"PlantId\": \"" +
                          facilityId +
                          "\",\n" +
                          "    \"CurrentStateCode\": \"" +
                          holder.mItem.getNextStateCode() +
                          "\",\n" +
                          "    \"ParamSource\": {\n" +
                          "        \"ValuePLC\": " +
                          cleanNull(remoteItem.getParamSource().getValuePLC()) +
                          ",\n" +
                          "        \"ValueUpdatingTo\": " +
                          cleanNull(remoteItem.getParamSource().getValueUpdatingTo()) +
                          "\n" +
                          "    },\n" +
                          "    \"ParamDestination\": {\n" +
                          "        \"ValuePLC\": " +
                          cleanNull(remoteItem.getParamDestination().getValuePLC()) +
                          ",\n" +
                          "        \"ValueUpdatingTo\": " +
                          cleanNull(remoteItem.getParamDestination().getValueUpdatingTo()) +
                          "\n" +
                          "        },\n" +
                          "    \"ParamRuntime\": {\n" +
                          "        \"ValuePLC\": " +
                          cleanNull(remoteItem.getParamRuntime().getValuePLC()) +
                          ",\n" +
                          "        \"ValueUpdatingTo\": " +
                          cleanNull(remoteItem.getParamRuntime().getValueUpdatingTo()) +
                          "\n" +
                          "    },\n" +
                          "    \"ParamLowLevel\": {\n" +
                          "        \"ValuePLC\": " +
                          cleanNull(remoteItem.getParamLowLevel().getValuePLC()) +
                          ",\n" +
                          "        \"ValueUpdatingTo\": " +
                          cleanNull(remoteItem.getParamLowLevel().getValueUpdatingTo()) +
                          "\n" +
                          "    }\n" +
                          "}";

        // State changes go to transportupdatestate; single-parameter changes go to
        // transportupdateparam.
        postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                          "remotehandling/transportupdatestate",
                                          postData);
    }

    /**
     * Returns true only when a start is being requested and both resolved bins have a known crop
     * that differs, or the same crop with different species. Any other next state, a bin that
     * cannot be found, or a crop of "" or "-" gives false.
     */
    private boolean checkCropMix(Remote rm) {
        boolean hasMix = false;

        //Check if any remote value is saved in cache.
        String remoteInBinName = RemoteHelper.getRemoteValue(rm.getId(),
                                                                  "from_bin", rm.getContext());
        // These are the names cached for the user's bin picks; they may not yet appear in the
        // server's parameters.
        String remoteOutBinName = RemoteHelper.getRemoteValue(rm.getId(),
                                                                   "to_bin", rm.getContext());

        // Only a start request is checked; other next states return false.
        if (rm.getNextStateCode().toUpperCase().equals("STARTREQUESTED")) {

            //FROM
            String inBinName = specialValueFriendlyName("from_bin", rm, rm.getParamSource());
            BinOverview inBin;
            // If nothing is cached, or the server's current name already contains the cached name,
            // the bin is looked up by the server's pending name, falling back to the current name;
            // otherwise the cached pick is used.
            if (remoteInBinName == null || remoteInBinName.equals("") ||
                inBinName.contains(remoteInBinName)) {

                // Example: cached "Bin 3" with server name "Bin 3" resolves through
                // ValueUpdatingToFriendlyName if set, else "Bin 3"; cached "Bin 5" with server
                // name "Bin 3" resolves "Bin 5".
                inBin = RemoteFragment.getBinByContainerName(rm.getParamSource().getValueUpdatingToFriendlyName() != null ?
                                                             rm.getParamSource().getValueUpdatingToFriendlyName() :
                                                             inBinName);
            } else inBin = RemoteFragment.getBinByContainerName(remoteInBinName);

            //TO
            String outBinName = specialValueFriendlyName("to_bin", rm, rm.getParamDestination());
            BinOverview outBin;
            // Same resolution for the destination, using to_bin and ParamDestination.
            if (remoteOutBinName == null || remoteOutBinName.equals("") ||
                outBinName.contains(remoteOutBinName)) {
                outBin = RemoteFragment.getBinByContainerName(rm.getParamDestination().getValueUpdatingToFriendlyName() != null ?
                                                              rm.getParamDestination().getValueUpdatingToFriendlyName() :
                                                              outBinName);
            } else outBin = RemoteFragment.getBinByContainerName(remoteOutBinName);

            //Analyze inbin & outbin
            if (inBin != null &&
                outBin != null) {  //Check if anything is selected from Plan
                // "" and "-" count as no crop, so a bin without a crop never raises a mix warning.
                if (!inBin.getCrop()
                          .equals("") && !inBin.getCrop().equals("-")) { //Do check FROM
                    if (!outBin.getCrop()
                               .equals("") && !outBin.getCrop().equals("-")) { //Do check TO

                        // Crops compare case-insensitively after trimming, so "Wheat " and "WHEAT"
                        // match; only when the crops match are the species compared the same way.
                        if (!inBin.getCrop()
                                  .toUpperCase()
                                  .trim()
                                  .equals(outBin.getCrop().toUpperCase().trim())) {
                            hasMix = true;
                        } else if (!inBin.getSpecies()
                                         .toUpperCase()
                                         .trim()
                                         .equals(outBin.getSpecies().toUpperCase().trim())) {
                            hasMix = true;
                        }
                    }
                }
            }
        }
        return hasMix;
    }

    /**
     * Asks the user to confirm a start that would mix crops; cancel or dismissing sends nothing,
     * and yes runs doTransport.
     */
    private void showMixWarningDialog(Context context,
                                      final ViewHolder holder,
                                      final Remote remoteItem) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(TranslationManager.getTranslation(context, "warning_header"));
        // The back key closes the dialog without starting the transport.
        dialog.setCancelable(true);
        dialog.setMessage(TranslationManager.getTranslation(context, "grain_mix_warning"));
        // Button labels are translated and then upper-cased.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                         TranslationManager.getTranslation(context, "update_cancel")
                                           .toUpperCase(),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();

                                 Log.e(TAG, "CANCEL DIALOG");
                             }
                         });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                         TranslationManager.getTranslation(context, "answer_yes").toUpperCase(),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();

                                 doTransport(holder, remoteItem);

                             }
                         });
        dialog.show();
    }

    /**
     * Quotes a value for the JSON bodies, so 7 becomes "7"; null returns null, which string
     * concatenation writes as the word null, giving a JSON null.
     */
    private String cleanNull(String txt) {
        if (txt == null) return null;
        return "\"" + txt + "\"";
    }

    /**
     * Source or destination bin row. It shows the parameter's name and current bin, reports any
     * pending setting or saving, posts a cached pick the server has not taken yet, and opens bin
     * selection on tap. Direction FROM maps to cache key from_bin, TO to to_bin.
     */
    private void setupTransportBin(final ViewHolder holder,
                                   final Remote remoteItem,
                                   final RemoteParam rp,
                                   final String direction) {

        // Shows the right arrow; the edit field, switch, button and divider are hidden on this
        // row.
        holder.mIvRight.setVisibility(View.VISIBLE);
        holder.mSwitchLayout.setVisibility(View.GONE);
        holder.mEditLayout.setVisibility(View.GONE);
        holder.mButton.setVisibility(View.GONE);
        holder.mSubtext.setVisibility(View.VISIBLE);
        holder.mDividerView.setVisibility(View.GONE);

        // With no parameter, only the visibility and the tap listener are set.
        if (rp != null) {

            //Compile post data
            String type = "from_bin";
            // The cached source bin name and container reference; the reference is what gets
            // posted as ValueUpdatingTo.
            String remoteBinName = RemoteHelper.getRemoteValue(remoteItem.getId(), type, remoteItem.getContext());
            String remoteContainerRef = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                                    "from_bin_containerref",
                                                                    remoteItem.getContext());

            // Source body: ValuePLC is the current value and ValueUpdatingTo the cached container
            // reference, each through cleanNull, so a missing cache entry becomes null.
            String postData = "{\n" +
                              "    \"Id\": " +
                              cleanNull(remoteItem.getId()) +
                              ",\n" +
                              "    \"PlantId\": " +
                              cleanNull(facilityId) +
                              ",\n" +
                              "    \"ParamSource\": {\n" +
                              "        \"ValuePLC\": " +
                              cleanNull(rp.getValuePLC()) +
                              ",\n" +
                              "        \"ValueUpdatingTo\": " +
                              cleanNull(remoteContainerRef) +
                              "\n" +
                              "    }\n" +
                              "}";

            // For TO, the type key, the cached values and the body are all replaced with their
            // destination versions under ParamDestination.
            if (direction.equals("TO")) {
                type = "to_bin";
                remoteBinName = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                            type, remoteItem.getContext());
                remoteContainerRef = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                                 "to_bin_containerref",
                                                                 remoteItem.getContext());
                postData = "{\n" +
                           "    \"Id\": " +
                           cleanNull(remoteItem.getId()) +
                           ",\n" +
                           "    \"PlantId\":" +
                           cleanNull(facilityId) +
                           ",\n" +
                           "    \"ParamDestination\": {\n" +
                           "        \"ValuePLC\": " +
                           cleanNull(rp.getValuePLC()) +
                           ",\n" +
                           "        \"ValueUpdatingTo\": " +
                           cleanNull(remoteContainerRef) +
                           "\n" +
                           "    }\n" +
                           "}";
            }

            final String postBody = postData;

            // Current name for the subtext: the friendly name if present, else the raw ValuePLC.
            String name = specialValueFriendlyName(type, remoteItem, rp);
            holder.mTitle.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                    rp.getName()));
            holder.mSubtext.setText(name);

            /********* SETTING & SAVING *****************/

            handleSettingAndSaving(remoteBinName, type, holder, remoteItem, rp);

            // remoteBinName was read before handleSettingAndSaving ran, so the check below uses
            // the value cached at the start of this bind.
            final String binValue = type;

            //Check if during posting
            String isSavingBin = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                             binValue + "_saving",
                                                             remoteItem.getContext());

            //Check if setting/not currently saved
            if (remoteBinName != null &&
                !remoteBinName.equals("") &&
                (isSavingBin == null || isSavingBin.equals("")) &&
                !name.contains(remoteBinName)) {

                // Posts when a bin name is cached, no post is marked as running, and the displayed
                // name does not contain the cached name. Example: cached "Bin 5" shown as "Bin 3"
                // with no _saving flag triggers a post; shown as "Bin 5", it does not.
                doSelectBin(remoteItem, binValue, remoteBinName, holder, direction, postBody);

            } else {
                // Otherwise the _saving flag is removed, including when it was set, so a flag
                // lasts until the next bind of this row.
                RemoteHelper.removeRemoteValue(remoteItem.getId(),
                                               binValue + "_saving",
                                               remoteItem.getContext());
            }
        }


        // A tap opens SelectBinActivity only if a listener is set; the listener itself is not
        // called here.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {

                    // Re-derived from the direction inside the click, because the row's earlier
                    // locals are out of scope here.
                    String binValue = "from_bin";
                    if (direction.equals("TO")) binValue = "to_bin";

                    String name = specialValueFriendlyName(binValue, remoteItem, rp);

                    Log.e(TAG, "Select bin from clicked TRANSPORT ID: " + remoteItem.getId());

                    //Open bin selection
                    Intent intent = new Intent(v.getContext(), SelectBinActivity.class);
                    // The extras give the selection screen the remote id, the FROM or TO
                    // direction, the current ValuePLC and the current display name.
                    intent.putExtra(ARG_SELECTED_ID, remoteItem.getId());
                    intent.putExtra(ARG_SELECTED_DIRECTION, direction);
                    intent.putExtra(ARG_SELECTED_BIN_ID, rp.getValuePLC());
                    intent.putExtra(ARG_SELECTED_NAME, name);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Same confirmation as showMixWarningDialog, but it ends in doSelectBin with the values given;
     * yes passes them on unchanged and cancel sends nothing.
     */
    private void showMixWarningDialogSelectBin(final Remote remoteItem,
                                               final String isSavingBin,
                                               final String remoteBinName,
                                               final ViewHolder holder,
                                               final String direction,
                                               final String postBody) {
        Context context = remoteItem.getContext();
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(TranslationManager.getTranslation(context, "warning_header"));
        dialog.setCancelable(true);
        dialog.setMessage(TranslationManager.getTranslation(context, "grain_mix_warning"));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                         TranslationManager.getTranslation(context, "update_cancel")
                                           .toUpperCase(),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();

                                 Log.e(TAG, "CANCEL DIALOG");
                             }
                         });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                         TranslationManager.getTranslation(context, "answer_yes").toUpperCase(),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();

                                 doSelectBin(remoteItem,
                                             isSavingBin,
                                             remoteBinName,
                                             holder,
                                             direction,
                                             postBody);
                             }
                         });
        dialog.show();
    }

    /**
     * Posts a bin pick. The isSavingBin argument is the cache type key (from_bin or to_bin at its
     * call sites), so the flag key becomes from_bin_saving or to_bin_saving. Setting it to "1"
     * before the request stops setupTransportBin from posting the same pick again while this one
     * runs.
     */
    private void doSelectBin(final Remote remoteItem, String isSavingBin,
                             String remoteBinName, final ViewHolder holder,
                             final String direction, String postBody) {
        //Add temp value
        RemoteHelper.saveRemoteValue(remoteItem.getId(),
                                     isSavingBin + "_saving",
                                     "1",
                                     remoteItem.getContext());

        // Loading spans the request and is cleared in the callback.
        remoteDetailsFragment.setLoading(true);
        // Shows "setting <bin name>..." and rewrites the cached bin name under the type key.
        handleInstantSetting(remoteBinName, isSavingBin, holder, remoteItem);

        // On response, parses the returned Remote and passes its source or destination parameter,
        // chosen by direction, to update the row; remoteItem is kept for its id and context.
        RequestTask postRequestTask = new RequestTask() {
            @Override
            protected void onPostExecute(String response) {
                //Set bin to value updating.
                Log.e(TAG, "REMOTE POST BIN: " + response);
                // Loading is cleared before parsing, so it ends even when the response cannot be
                // parsed.
                remoteDetailsFragment.setLoading(false);
                try {
                    Remote remote = Remote.fillRemote(new JSONObject(response),
                                                      remoteItem.getContext());
                    RemoteParam rp;
                    String value = "from_bin";
                    if (direction.equals("TO")) {
                        rp = remote.getParamDestination();
                        value = "to_bin";
                    } else rp = remote.getParamSource();

                    handleSettingAndSavingAfterPost(value, holder, remoteItem, rp);

                } catch (Exception e) {
                    // A null or unparsable response ends here, leaving the progress text shown and
                    // the cache entries in place.
                    e.printStackTrace();
                }
            }
        };

        // Uses the shared credentials last loaded by setupTransport.
        postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));

        postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                          "remotehandling/transportupdateparam",
                                          postBody);
    }

    /**
     * Runtime row for transports: the edit field takes a runtime value, which is cached under
     * "time" while it is being set and posted as ParamRuntime on submit.
     */
    private void setupTransportTime(final ViewHolder holder, final Remote remoteItem, final RemoteParam rp) {

        // Same cast as the fan max-runtime row, so the context must be a RemoteDetailsActivity.
        HelperClass.hideKeyboard((RemoteDetailsActivity) holder.mItem.getContext());

        holder.mEditLayout.setVisibility(View.VISIBLE);
        holder.mIvRight.setVisibility(View.GONE);
        holder.mSwitchLayout.setVisibility(View.GONE);
        holder.mButton.setVisibility(View.GONE);
        holder.mDividerView.setVisibility(View.VISIBLE);

        // Cache key for this row; handleInstantSetting stores the typed value under it, and it is
        // removed once the server reports no pending value.
        final String binValue = "time";
        // A non-empty cached value means a submit is still being tracked, which
        // handleSettingAndSaving turns into a setting or saving message.
        String isSavingBin = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                         binValue,
                                                         remoteItem.getContext());

        // Without a parameter, the title and status are skipped, but the submit listener is still
        // attached.
        if (rp != null) {
            holder.mTitle.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                    rp.getName()));
            handleSettingAndSaving(isSavingBin, binValue, holder, remoteItem, rp);

        }

        holder.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                     actionId == EditorInfo.IME_ACTION_DONE ||
                     event != null &&
                     event.getAction() == KeyEvent.ACTION_DOWN &&
                     event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Shift+Enter does not submit.
                    if (event == null || !event.isShiftPressed()) {

                        // Save setting
                        final String value = holder.mEditText.getText().toString();
                        // Focus is cleared and the keyboard hidden before posting, so the field
                        // stops taking input.
                        holder.mEditText.clearFocus();

                        remoteDetailsFragment.setLoading(true);

                        //Hide keyboard
                        HelperClass.hideKeyboardFragment(remoteItem.getContext(), v);

                        // Shows "setting <value>..." and caches the typed value under "time"
                        // before the request.
                        handleInstantSetting(value, binValue, holder, remoteItem);

                        // ValueUpdatingTo is the typed text as a JSON string, so 20 becomes
                        // "ValueUpdatingTo":"20" and an empty field sends "".
                        String postData = "{\n" +
                                          "    \"Id\":" +
                                          cleanNull(remoteItem.getId()) +
                                          ",\n" +
                                          "    \"PlantId\":" +
                                          cleanNull(facilityId) +
                                          ",\n" +
                                          "    \"ParamRuntime\": {\n" +
                                          "        \"ValuePLC\":" +
                                          cleanNull(rp != null ? rp.getValuePLC() : null) +
                                          ",\n" +
                                          "        \"ValueUpdatingTo\":" +
                                          cleanNull(value) +
                                          "\n" +
                                          "    }\n" +
                                          "}";

                        // the user is done typing.
                        //Do post request here with specific ValueUpdatingTo data

                        RequestTask postRequestTask = new RequestTask() {
                            // The rp inside this callback is a new local taken from the response,
                            // shadowing the row's parameter.
                            @Override
                            protected void onPostExecute(String response) {

                                // Loading is cleared whatever the outcome; only a non-null
                                // response updates the row.
                                remoteDetailsFragment.setLoading(false);
                                if (response != null) {
                                    try {
                                        Remote remote = Remote.fillRemote(new JSONObject(response),
                                                                          remoteItem.getContext());

                                        RemoteParam rp = remote.getParamRuntime();

                                        handleSettingAndSavingAfterPost(binValue,
                                                                        holder,
                                                                        remoteItem,
                                                                        rp);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };

                        postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username,
                                                                                      password));

                        // Same parameter endpoint as the bin rows; the ParamRuntime object in the
                        // body marks which parameter changes.
                        postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                          "remotehandling/transportupdateparam",
                                                          postData);

                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });

    }

    /**
     * Level switch row: unchecked means runtime and checked means low level, with the label of the
     * active side in bold. A flip caches the choice, posts it as ParamLowLevel and updates the row
     * from the response.
     */
    private void setupTransportNiva(final ViewHolder holder,
                                    final Remote remoteItem,
                                    final RemoteParam rp,
                                    String direction) {

        // The switch layout takes the place of the edit field and button on this row.
        holder.mIvRight.setVisibility(View.GONE);
        holder.mSwitchLayout.setVisibility(View.VISIBLE);
        holder.mEditLayout.setVisibility(View.GONE);
        holder.mButton.setVisibility(View.GONE);
        holder.mDividerView.setVisibility(View.VISIBLE);

        if (rp != null) {
            // Only "true", in any case, counts as on; any other ValuePLC leaves the switch off.
            Boolean parameterNiva = rp.getValuePLC().toLowerCase().equals("true");

            holder.mTitle.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                    rp.getName()) + "");
            // The initial state follows the PLC value; bold marks the active side, left for
            // runtime and right for low level. The previous bind's listener is removed first, so
            // these setChecked calls post nothing.
            holder.mSwitch.setOnCheckedChangeListener(null);
            if (parameterNiva) { //On-state
                holder.mSwitch.setChecked(true);
                holder.mSwitchTextLeft.setTypeface(Typeface.DEFAULT);
                holder.mSwitchTextRight.setTypeface(Typeface.DEFAULT_BOLD);
            } else { //Off-State
                holder.mSwitch.setChecked(false);
                holder.mSwitchTextLeft.setTypeface(Typeface.DEFAULT_BOLD);
                holder.mSwitchTextRight.setTypeface(Typeface.DEFAULT);
            }
            holder.mSwitchTextLeft.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                             "remotectrl_runtime"));
            holder.mSwitchTextRight.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                              "remotectrl_lowlevel"));

            // The only call passes TOM, so this row uses tom_niva; full_niva applies to any other
            // direction.
            String binValue = "full_niva";
            if (direction.equals("TOM")) binValue = "tom_niva";

            final String storedValueName = binValue;

            // The cached "true" or "false" from a flip that has not settled yet.
            String isSavingBin = RemoteHelper.getRemoteValue(remoteItem.getId(),
                                                             binValue,
                                                             remoteItem.getContext());

            handleSettingAndSaving(isSavingBin, binValue, holder, remoteItem, rp);

            // Installed after the initial setChecked calls above.
            holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton circuit, final boolean isChecked) {

                    // Shows "setting <runtime or low level>..." and caches "true" or "false" under
                    // the row key.
                    handleInstantSetting(isChecked + "", storedValueName, holder, remoteItem);

                    //false = runtime, true = low level
                    if (!isChecked) {
                        // Sets again the state the user chose; CompoundButton does not call the
                        // listener again when the state is unchanged. In the runtime case the
                        // highlight colour is also set to green.
                        holder.mSwitch.setChecked(false);
                        holder.mSwitch.setHighlightColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                                R.color.colorGreen));
                        holder.mSwitchTextLeft.setTypeface(Typeface.DEFAULT_BOLD);
                        holder.mSwitchTextRight.setTypeface(Typeface.DEFAULT);

                    } else {
                        holder.mSwitch.setChecked(true);
                        holder.mSwitchTextLeft.setTypeface(Typeface.DEFAULT);
                        holder.mSwitchTextRight.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    // ValuePLC is the value from when the row was bound, and ValueUpdatingTo is
                    // the new choice as a string, such as "true" for low level.
                    String postData = "{\n" +
                                      "    \"Id\": " +
                                      cleanNull(remoteItem.getId()) +
                                      ",\n" +
                                      "    \"PlantId\": " +
                                      cleanNull(facilityId) +
                                      ",\n" +
                                      "    \"ParamLowLevel\": {\n" +
                                      "        \"ValuePLC\": " +
                                      cleanNull(rp.getValuePLC()) +
                                      ",\n" +
                                      "        \"ValueUpdatingTo\":" +
                                      cleanNull(isChecked + "") +
                                      "\n" +
                                      "    }\n" +
                                      "}";

                    RequestTask postRequestTask = new RequestTask() {
                        @Override
                        protected void onPostExecute(String response) {

                            // A null response leaves the row unchanged; this row sets no loading
                            // flag before its post.
                            if (response != null) {
                                remoteDetailsFragment.setLoading(false);
                                try {
                                    Remote remote = Remote.fillRemote(new JSONObject(response),
                                                                      remoteItem.getContext());

                                    // The level parameter comes from the parsed response, so the
                                    // row shows the server's view.
                                    RemoteParam rp = remote.getParamLowLevel();

                                    handleSettingAndSavingAfterPost(storedValueName,
                                                                    holder,
                                                                    remoteItem,
                                                                    rp);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    postRequestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username,
                                                                                  password));
                    // One post is sent for each flip.
                    postRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                      "remotehandling/transportupdateparam",
                                                      postData);
                }
            });
        }
    }

    /**
     * Transport version of setupControls; it also requires both the source and destination
     * ValuePLC to differ from "0", where "0" marks a bin that is not set.
     */
    private void setupTransportControls(ViewHolder holder, final Remote remoteItem) {
        String currentState = remoteItem.getCurrentStateCode() != null ?
                remoteItem.getCurrentStateCode().toUpperCase() :
                null;
        String nextState = remoteItem.getNextStateCode() != null ? remoteItem.getNextStateCode()
                                                                             .toUpperCase() : null;

        // Example: current STARTED, next STOPREQUESTED and both bins set gives a dark accent
        // button; a source ValuePLC of "0" goes to the no-bins branch whatever the state.
        if (currentState != null && nextState != null &&
            !remoteItem.getParamSource().getValuePLC().equals("0") &&
            !remoteItem.getParamDestination().getValuePLC().equals("0")) {
            // Same colouring as the fan row, with the icon tint written out inline.
            switch (currentState) {
                case "STARTING":
                    holder.mButton.setBackgroundColor(holder.mButton.getContext()
                                                                    .getResources()
                                                                    .getColor(R.color.colorPrimary));
                    break;
                case "STARTED":
                    holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                        R.color.colorPurple));
                    holder.mIconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(),
                                                                            R.color.colorPurple),
                                                     PorterDuff.Mode.SRC_IN);

                    break;
                case "STOPPING":
                    holder.mIconImage.setColorFilter(ContextCompat.getColor(holder.mItem.getContext(),
                                                                            R.color.colorPurple),
                                                     PorterDuff.Mode.SRC_IN);
                    break;
            }

            switch (nextState) {
                case "STARTREQUESTED":
                    holder.mButton.setBackgroundColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                             R.color.colorGreen));
                    break;
                case "STOPREQUESTED":
                    holder.mButton.setBackgroundColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                             R.color.colorDarkAccent));
                    break;
                case "CANCEL":
                    holder.mButton.setBackgroundColor(holder.mButton.getContext()
                                                                    .getResources()
                                                                    .getColor(R.color.colorPrimary));
                    break;
            }
            // The spinner follows the current code, as in the fan row.
            setupLoader(holder, currentState);
            holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                      remoteItem.getCurrentState()));
            holder.mButton.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                     remoteItem.getNextState()));


        } else {

            // At least one bin is not set: the button keeps the visibility it got in
            // setupStartStop and shows the primary colour and the server's labels.
            if (remoteItem.getParamSource().getValuePLC().equals("0") ||
                remoteItem.getParamDestination().getValuePLC().equals("0")) {
                //No bins set
                holder.mButton.setBackgroundColor(holder.mButton.getContext()
                                                                .getResources()
                                                                .getColor(R.color.colorPrimary));
                holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                          remoteItem.getCurrentState()));
                holder.mButton.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                         remoteItem.getNextState()));
            } else {
                // Both bins are set but a state code is missing: the button is hidden and the
                // spinner shown, whereas the fan row hides the spinner in this case.
                holder.mSubtext.setText(TranslationManager.getTranslation(remoteItem.getContext(),
                                                                          remoteItem.getCurrentState()));
                holder.mButton.setVisibility(View.INVISIBLE);
                holder.mStartStopProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Immediate feedback for a user change: shows "<setting> <display value>..." with the spinner
     * and caches the raw value under binValue, so later binds and specialSaving can read it. For
     * tom_niva with "true", the text uses the lower-cased low level translation.
     */
    private void handleInstantSetting(String value,
                                      String binValue,
                                      ViewHolder holder,
                                      Remote remoteItem) {
        String appendTxt = TranslationManager.getTranslation(holder.mItem.getContext(),
                                                             "remotehandling_setting");
        // specialSetting maps only tom_niva; other keys show the value as given.
        String valueFriendlyName = specialSetting(binValue, value, remoteItem);

        holder.mProgressText.setText(appendTxt + " " + valueFriendlyName + "...");
        holder.mProgressText.setVisibility(View.VISIBLE);
        holder.mStartStopProgress.setVisibility(View.VISIBLE);

        //Save to cache
        RemoteHelper.saveRemoteValue(remoteItem.getId(), binValue, value, remoteItem.getContext());
    }

    /**
     * Decides the row's status from the cached value and the server parameter. A cached value with
     * a non-empty ValueUpdatingTo means the server is still saving; a cached value without one
     * means the change has settled, so the cache is cleared; no cached value shows the current
     * name.
     */
    private void handleSettingAndSaving(String isSavingBin,
                                        String binValue,
                                        ViewHolder holder,
                                        Remote remoteItem,
                                        RemoteParam rp) {

        String appendTxt = TranslationManager.getTranslation(holder.mItem.getContext(),
                                                             "remotehandling_setting");
        String appendTxtSave = TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                 "remotehandling_saving");
        // Computed from the cached value before the null check below.
        String valueFriendlyName = specialSetting(binValue, isSavingBin, remoteItem);

        // The current name, shown when nothing is pending.
        String name = specialValueFriendlyName(binValue, remoteItem, rp);

        // ValuePLC "0" shows the invalid selection warning; the settled and no-cache branches
        // below then replace the subtext with the name, so the warning stays only while saving.
        if (rp.getValuePLC().equals("0")) {
            holder.mSubtext.setText(TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                      "remotectrl_invalid_selection"));
            holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                R.color.colorDarkAccent));
            holder.mSubtext.setVisibility(View.VISIBLE);
        }

        // The setting text goes first and is replaced by the saving text if the server reports a
        // pending value.
        if (isSavingBin != null && !isSavingBin.equals("")) { //handle "SETTING"

            holder.mProgressText.setText(appendTxt + " " + valueFriendlyName + "...");
            holder.mProgressText.setVisibility(View.VISIBLE);
            holder.mStartStopProgress.setVisibility(View.VISIBLE);

            //Check if any other state we are setting from current.
            if (rp.getValueUpdatingTo() != null &&
                !rp.getValueUpdatingTo().equals("")) { //handle "SAVING"

                // For bins this is the cached bin name, for tom_niva the translated choice, and
                // otherwise the pending friendly name or raw value.
                String valueSavingFriendlyName = specialSaving(binValue, remoteItem, rp);

                //Check if FriendlyName is not null
                if (rp.getValueUpdatingToFriendlyName() != null) {
                    valueSavingFriendlyName = appendTxtSave + " " + valueSavingFriendlyName + "...";
                } else
                    valueSavingFriendlyName = appendTxtSave + " " + valueSavingFriendlyName + "...";

                holder.mProgressText.setText(valueSavingFriendlyName);
                holder.mProgressText.setVisibility(View.VISIBLE);
                holder.mStartStopProgress.setVisibility(View.VISIBLE);

            } else {

                //Remove cache when we done
                holder.mEditText.setText("");
                // Settled: the edit field is emptied, and the subtext returns to the current name
                // in the normal text colour.
                holder.mEditText.clearFocus();
                holder.mSubtext.setText(name);
                holder.mSubtext.setVisibility(View.VISIBLE);
                holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                    R.color.colorTextDark));
                holder.mProgressText.setVisibility(View.GONE);
                holder.mStartStopProgress.setVisibility(View.GONE);
                // Removing the entry ends tracking; bin rows, whose keys contain "_bin", also drop
                // their _saving flag so a later pick can be posted.
                RemoteHelper.removeRemoteValue(remoteItem.getId(), binValue, remoteItem.getContext());

                //Special for BIN
                if (binValue.contains("_bin")) RemoteHelper.removeRemoteValue(remoteItem.getId(),
                                                                              binValue + "_saving",
                                                                              remoteItem.getContext());
            }
        } else {
            // No pending change: the current name is shown in the normal colour.
            holder.mSubtext.setText(name);
            holder.mSubtext.setVisibility(View.VISIBLE);
            holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                R.color.colorTextDark));
        }
    }

    /**
     * Same status logic as handleSettingAndSaving, but driven by a response instead of the cache:
     * a non-empty ValueUpdatingTo in the returned parameter shows saving, and otherwise the change
     * counts as settled and the cache entries are cleared. remote is the row's item, used for its
     * id and context, while rp comes from the response.
     */
    private void handleSettingAndSavingAfterPost(String value,
                                                 ViewHolder holder,
                                                 Remote remote,
                                                 RemoteParam rp) {
        // A parameter missing from the response leaves the row unchanged.
        if (remote != null && rp != null) {

            String appendTxtSave = TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                     "remotehandling_saving");
            String name = specialValueFriendlyName(value, remote, rp);

            // Same invalid selection warning as during binding.
            if (rp.getValuePLC().equals("0")) {
                holder.mSubtext.setText(TranslationManager.getTranslation(holder.mItem.getContext(),
                                                                          "remotectrl_invalid_selection"));
                holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                    R.color.colorDarkAccent));
                holder.mSubtext.setVisibility(View.VISIBLE);
            }

            // The name texts use the returned parameter, so a settled row shows the new value.
            if (rp.getValueUpdatingTo() != null && !rp.getValueUpdatingTo().equals("")) {

                String valueSavingFriendlyName = specialSaving(value, remote, rp);

                //Check if we have ToName
                if (rp.getValueUpdatingToFriendlyName() != null) {
                    valueSavingFriendlyName = appendTxtSave + " " + valueSavingFriendlyName + "...";
                } else
                    valueSavingFriendlyName = appendTxtSave + " " + valueSavingFriendlyName + "...";

                holder.mProgressText.setText(valueSavingFriendlyName);
                holder.mProgressText.setVisibility(View.VISIBLE);
                holder.mStartStopProgress.setVisibility(View.VISIBLE);

            } else {

                //Remove cache when we done
                holder.mEditText.setText("");
                holder.mEditText.clearFocus();
                holder.mSubtext.setText(name);
                holder.mSubtext.setVisibility(View.VISIBLE);
                holder.mSubtext.setTextColor(ContextCompat.getColor(holder.mItem.getContext(),
                                                                    R.color.colorTextDark));
                holder.mProgressText.setVisibility(View.GONE);
                holder.mStartStopProgress.setVisibility(View.GONE);
                // Here the bin keys are matched exactly, from_bin or to_bin, to drop the _saving
                // flag.
                RemoteHelper.removeRemoteValue(remote.getId(), value, remote.getContext());

                //Special for BIN
                if (value.equals("from_bin") || value.equals("to_bin"))
                    RemoteHelper.removeRemoteValue(remote.getId(),
                                                   value + "_saving",
                                                   remote.getContext());

            }
        }
    }

    /**
     * Display name of a parameter's current value. tom_niva maps "true" to the low level text and
     * anything else to the runtime text; every other key uses the friendly name, falling back to
     * the raw ValuePLC.
     */
    private String specialValueFriendlyName(String binValue, Remote remote, RemoteParam rp) {
        String nameString;
        switch (binValue) {
            case "tom_niva":
                if (rp.getValuePLC().toLowerCase().equals("true")) { //handle low level
                    nameString = TranslationManager.getTranslation(remote.getContext(),
                                                                   "remotectrl_lowlevel");
                } else { //handle runtime level
                    nameString = TranslationManager.getTranslation(remote.getContext(),
                                                                   "remotectrl_runtime");
                }
                break;
            default:
                if (rp.getValuePLCFriendlyName() != null) {
                    nameString = rp.getValuePLCFriendlyName();
                } else nameString = rp.getValuePLC();
                break;
        }
        return nameString;
    }

    /**
     * Display name of the value being saved. For bins it returns the cached pick rather than the
     * server's pending value, so the saving text names the bin the user chose, and it returns null
     * when no pick is cached.
     */
    private String specialSaving(String value, Remote remote, RemoteParam rp) {
        String saveString;
        switch (value) {
            // tom_niva reads ValueUpdatingTo, which both callers have checked is non-empty, and
            // lower-cases the label so it fits inside the progress sentence.
            case "tom_niva":
                if (rp.getValueUpdatingTo().toLowerCase().equals("true")) { //handle low level
                    saveString = TranslationManager.getTranslation(remote.getContext(),
                                                                   "remotectrl_lowlevel");
                } else { //handle runtime level
                    saveString = TranslationManager.getTranslation(remote.getContext(),
                                                                   "remotectrl_runtime");
                }
                saveString = saveString.toLowerCase();
                break;
            case "from_bin":
                String inBinCache = RemoteHelper.getRemoteValue(remote.getId(),
                                                                "from_bin",
                                                                remote.getContext());
                saveString = inBinCache;
                break;
            case "to_bin":
                String outBinCache = RemoteHelper.getRemoteValue(remote.getId(),
                                                                 "to_bin",
                                                                 remote.getContext());
                saveString = outBinCache;
                break;
            // Other keys, such as time, use the pending friendly name or the raw pending value.
            default:
                if (rp.getValueUpdatingToFriendlyName() != null) {
                    saveString = rp.getValueUpdatingToFriendlyName();
                } else saveString = rp.getValueUpdatingTo();
                break;
        }
        return saveString;
    }

    /**
     * Display form of a value the user has just set; only tom_niva is mapped, to a lower-cased
     * runtime or low level label, so "false" becomes the runtime label.
     */
    private String specialSetting(String binValue, String value, Remote remote) {
        String settingString;
        switch (binValue) {
            case "tom_niva":
                if (value.toLowerCase().equals("true")) { //handle low level
                    settingString = TranslationManager.getTranslation(remote.getContext(),
                                                                      "remotectrl_lowlevel");
                } else { //handle runtime level
                    settingString = TranslationManager.getTranslation(remote.getContext(),
                                                                      "remotectrl_runtime");
                }
                settingString = settingString.toLowerCase();
                break;
            default:
                settingString = value;
                break;
        }
        return settingString;
    }

    /**
     * The row count is the list size; rows beyond the fixed positions bind with little or no
     * setup.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds every widget that any row kind can use; rows differ only in which widgets are visible
     * and filled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitle;
        public final TextView mSubtext;
        public final Button mButton;
        public final TextView mProgressText;
        public final ProgressBar mStartStopProgress;
        public final ImageView mIconImage; //Fan or Transport
        public final LinearLayout mEditLayout;
        public final EditText mEditText;
        public final ImageView mEditTextIcon;
        public final Switch mSwitch;
        public final ImageView mIvRight;
        public final View mDividerView;
        public final LinearLayout mMainLayout;
        public final LinearLayout mSwitchLayout;
        public final TextView mSwitchTextLeft;
        public final TextView mSwitchTextRight;

        /**
         * The item this holder is bound to, set at the start of onBindViewHolder; listeners that
         * read holder.mItem see the item from the latest bind.
         */
        public Remote mItem;

        /**
         * Looks up every child once, so binding does not search the view tree again.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitle = (TextView) view.findViewById(R.id.title);
            mSubtext = (TextView) view.findViewById(R.id.subtext);
            mButton = (Button) view.findViewById(R.id.button);
            mProgressText = (TextView) view.findViewById(R.id.progressText);
            mStartStopProgress = (ProgressBar) view.findViewById(R.id.startStopProgress);


            mIconImage = (ImageView) view.findViewById(R.id.iconImage);

            mEditLayout = (LinearLayout) view.findViewById(R.id.editLayout);
            mEditText = (EditText) view.findViewById(R.id.editText);
            mEditTextIcon = (ImageView) view.findViewById(R.id.editTextIcon);

            // The layout's switch1 id is the level switch used by the TOM row.
            mSwitch = (Switch) view.findViewById(R.id.switch1);
            mIvRight = (ImageView) view.findViewById(R.id.ivRight);

            mDividerView = view.findViewById(R.id.dividerView);

            mMainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            mSwitchLayout = (LinearLayout) view.findViewById(R.id.switchLayout);
            mSwitchTextLeft = (TextView) view.findViewById(R.id.switchTextLeft);
            mSwitchTextRight = (TextView) view.findViewById(R.id.switchTextRight);

        }
    }
}
