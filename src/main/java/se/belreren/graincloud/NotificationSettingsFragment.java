/*
 * Shows the user's push-notification settings as one master switch above a list of per-type
 * switches, all tied to a bitmask sum stored in preferences under "notifications". When the view
 * is created it reads the stored credentials and device id and starts a background request for the
 * settings list. The JSON reply is parsed into notificationsRaw and filtered into notifications
 * for the adapter, and the sum of the enabled items' values is stored back. Bit 1 of the sum
 * drives the master switch, and toggling the switch re-registers push with the sum changed by one
 * and then reloads the list. The host must implement OnListFragmentInteractionListener and be a
 * MainActivity.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Notification;
import se.belreren.graincloud.notifications.GCFirebaseMessagingService;
import se.belreren.graincloud.service.RequestTask;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link NotificationSettingsFragment.OnListFragmentInteractionListener} interface.
 */
public class NotificationSettingsFragment extends Fragment {

  /**
   * Argument key read in onCreate; a value above 1 makes setAdapter use a grid instead of a single
   * column.
   */
  private static final String ARG_COLUMN_COUNT = "column-count";
  /**
   * Menu index passed to MainActivity.selectMenu so this screen's entry is highlighted.
   */
  private final static int NAV_NOTIFICATIONS = 11;
  private static final String TAG = NotificationSettingsFragment.class.getSimpleName();
  private LinearLayout mMainLayout;
  private RecyclerView mRecyclerView;
  private TextView mHeader;
  private TextView mAllNotificationsLabel;
  private Switch mAllNotificationsSwitch;
  private ProgressBar mProgressBar;

  private int mColumnCount = 1;
  private OnListFragmentInteractionListener mListener;

  /**
   * Rows shown by the adapter, rebuilt from notificationsRaw by setupNotifications; this same list
   * instance is handed to every adapter created.
   */
  private ArrayList<Notification> notifications = new ArrayList<>();
  /**
   * Every item parsed from the latest server response, in response order; cleared before each
   * parse.
   */
  private ArrayList<Notification> notificationsRaw = new ArrayList<>();
  private Context mContext;

  private Notification allowNotifications;

  private SessionManager manager;

  private FragmentActivity mActivity;
  private long notificationPref;
  private String username;
  private String password;
  private String dId;

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public NotificationSettingsFragment() {
  }

  /**
   * Puts the column count in the argument bundle so the value survives when the fragment manager
   * re-creates the fragment.
   */
  @SuppressWarnings("unused")
  public static NotificationSettingsFragment newInstance(int columnCount) {
    NotificationSettingsFragment fragment = new NotificationSettingsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_COLUMN_COUNT, columnCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fragment made without arguments keeps the default of one column.
    if (getArguments() != null) {
      mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notificationsettings_list,
        container, false);

    // Context from the inflated view, used by every later call, including the request callback and
    // the switch listeners.
    mContext = view.getContext();
    manager = new SessionManager();

    notificationPref = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);

    mMainLayout = view.findViewById(R.id.mainLayout);
    mRecyclerView = view.findViewById(R.id.list);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    mProgressBar = view.findViewById(R.id.progress_bar_notification_settings);
    mHeader = view.findViewById(R.id.header);
    mHeader.setText(TranslationManager.getTranslation(mContext, "notification_menu"));

    mAllNotificationsLabel = view.findViewById(R.id.allNotificationsLabel);
    mAllNotificationsLabel.setText(TranslationManager.getTranslation(mContext, "notifications_on"));

    mAllNotificationsSwitch = view.findViewById(R.id.allNotificationsSwitch);

    long notificationPref = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
    // Bit 1 of the stored sum means notifications are on overall; for example a stored 5 (binary
    // 101) checks the switch and a stored 4 leaves it off.
    boolean currentNotificationsSettings = (notificationPref & 1) != 0;
    // The switch is set before setupAllSwitch attaches its listener, so this first state never
    // triggers a registration.
    mAllNotificationsSwitch.setChecked(currentNotificationsSettings);

    // Credentials and device id are read once here; the master switch listener and the request
    // both use these copies.
    username = manager.getPreferences(mContext, "username");
    password = manager.getPreferences(mContext, "password");
    dId = manager.getPreferences(mContext, "deviceid");

    // The listener goes on only after the first setChecked; getNotifications then loads
    // asynchronously, and the adapter is attached only when a reply arrives, through
    // fillNotifications and setupNotifications.
    setupAllSwitch();

    // NOTIFICATIONS LIST
    getNotifications();

    mActivity = this.getActivity();
    // getActivity returns null when the fragment is not attached; the cast assumes the host is a
    // MainActivity.
    if (mActivity != null) {
      ((MainActivity)mActivity).selectMenu(NAV_NOTIFICATIONS);
      ActionBarManager.setImageAndTitle(mContext, mActivity,
          TranslationManager.getTranslation(mContext, "notification_menu"));
    }

    return view;
  }

  /**
   * Shows the main layout, hides the progress bar and attaches a new adapter over notifications;
   * runs after every reload, so each reload replaces the previous adapter.
   */
  public void setAdapter() {

    mMainLayout.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);

    // Set the adapter
    if (mColumnCount <= 1) {
      mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    } else {
      mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
    }
    NotificationSettingsRecyclerViewAdapter adapter = new NotificationSettingsRecyclerViewAdapter(notifications, mListener);
    mRecyclerView.setAdapter(adapter);
  }

  /**
   * Acts only while the switch reports being pressed, which filters out setChecked calls made
   * outside a touch. Turning the switch on while the system blocks this app's notifications
   * reverts it and offers a path to system settings. Turning it on while allowed registers the
   * stored sum plus 1, and turning it off registers the sum minus 1. Both of those branches then
   * reload the list.
   */
  private void setupAllSwitch() {
    mAllNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The system-level permission for this app, which is separate from the stored sum.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();

        Log.e(TAG, "CHECK NOTIFICATION: " + areNotificationsEnabled);

        long currentNotificationsSettings = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);

        Log.e(TAG, dId);

        boolean isPressed = buttonView.isPressed();

        if (isChecked && !areNotificationsEnabled && isPressed) {
          mAllNotificationsSwitch.setChecked(false);

          Log.e(TAG, "NOTIFICATION: notifications are disabled, and you try to enable app notification");

          AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
          alertDialog.setTitle(TranslationManager.getTranslation(mContext, "notification_menu"));
          alertDialog.setMessage(TranslationManager.getTranslation(mContext, "notification_msg"));
          alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, TranslationManager.getTranslation(mContext, "notification_settings"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              Intent intent = new Intent();
              // The settings screen depends on the API level: 21 to 24 get the app notification
              // settings with package and uid extras, 26 and above get the app details page, and
              // anything else gets general settings.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                      && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", mContext.getPackageName());
                intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
              } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + mContext.getPackageName());
                intent.setData(uri);
              } else {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                return;
              }
              startActivity(intent);
            }
          });
          alertDialog.show();
        } else if (isChecked && areNotificationsEnabled && isPressed) {
          // Adds 1 to set the master bit; for example a stored 6 is registered as 7.
          GCFirebaseMessagingService
                  .registerPushNotifications(
                          username
                          , password
                          , dId
                          , mContext
                          , currentNotificationsSettings + 1
                  );
          Log.e(TAG, "NOTIFICATION: notifications are enabled, and you try to enable app notification. Everything OK");

          Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
          // The reload parses the server's reply again and stores a newly computed sum.
          getNotifications();
        } else if (isPressed) {
          // Reached when the user switches it off; subtracting 1 clears the master bit, so a
          // stored 7 is registered as 6.
          GCFirebaseMessagingService
                  .registerPushNotifications(
                          username
                          , password
                          , dId
                          , mContext
                          , currentNotificationsSettings - 1
                  );
          Log.e(TAG, "NOTIFICATION: turn off notifications");

          Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
          getNotifications();
        }
      }
    });
  }

  /**
   * While bit 1 of the stored sum is clear the list is left empty and only the master switch
   * shows. Otherwise every raw item except the one with code "NotificationsOn" is listed.
   * setAdapter runs in both cases, even when the list is empty.
   */
  private void setupNotifications() {
    long currentNotificationsSettings = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
    boolean notificationsOn = (currentNotificationsSettings & 1) != 0;

    Notification item = null;

    notifications.clear();
    if (notificationsOn) {
      for (int i = 0; i < notificationsRaw.size(); i++) {
        item = notificationsRaw.get(i);
         if (!item.getCode().equals("NotificationsOn")) {
           notifications.add(notificationsRaw.get(i));
         }
      }
    }
    setAdapter();
  }

  private Notification getNotificationByCode(String code) {

    for (int i = 0; i < notificationsRaw.size(); i++) {
      if (notificationsRaw.get(i).getCode().equals(code)) {
        return notificationsRaw.get(i);
      }
    }
    return null;
  }

  /**
   * Parses a JSON array of objects whose "Code" and "Local" are required and whose "Value"
   * (default 0) and "Notify" (default false) are optional. The values of items with Notify set are
   * added into the new stored sum; for example values 1 (on), 2 (off) and 4 (on) store 5. A
   * missing required field throws JSONException, which leaves notificationsRaw partly filled and
   * the preference unchanged. setupNotifications runs before the new sum is written, so its filter
   * reads the sum that was stored before this response.
   */
  private void fillNotifications(String data) {
    try {
      JSONObject obj;
      notificationsRaw.clear();

      JSONArray response = new JSONArray(data);

      long calculatedNotificationValue = 0;

      for (int x = 0; x < response.length(); x++) {
        obj = response.getJSONObject(x);
        Notification notification = new Notification();
        notification.setCode(obj.getString("Code"));
        notification.setLocal(obj.getString("Local"));
        notification.setValue(obj.optLong("Value", 0));
        notification.setNotify(obj.optBoolean("Notify", false));

        if (notification.getNotify())
          calculatedNotificationValue += notification.getValue();

        notificationsRaw.add(notification);
      }

      setupNotifications();

      long notificationPref = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
      Log.e(TAG, "Stored sum: " + notificationPref + " , api sum: " + calculatedNotificationValue);
      new SessionManager().setPreferences(mContext, "notifications", calculatedNotificationValue + "");

    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  /**
   * Fetches notificationSettings/<device id>/FCM on the thread-pool executor with a basic auth
   * header built from the stored credentials; onPostExecute runs on the UI thread. When offline it
   * only shows a toast, and the list and adapter stay as they were.
   */
  private void getNotifications() {

    if (HelperClass.isNetworkAvailable(mContext)) {

      RequestTask requestTask = new RequestTask() {
        @Override
        protected void onPostExecute(String result) {
          try {

            Log.e(TAG, "Notifications from API:" + result);
            // A null result skips parsing, so the previous list and adapter stay in place.
            if (result != null)
              fillNotifications(result);

            Activity activity = getActivity();
            if (activity == null)
              return;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
              }
            });
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      };

      requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));

      Log.e(TAG, dId + ": ----" + username);

      // Colons in the device id are replaced for the path; for example "ab:cd" becomes "ab___cd".
      String fullPath = "notificationSettings/" + dId.replace(":", "___") + "/FCM";
      requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullPath);
    } else {
      HelperClass.showNoInternetToast(mContext);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener contract is enforced at attach time by throwing; the listener is passed to each
    // new adapter.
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
    // Cleared on detach, so the adapter's null check skips row-tap callbacks after that.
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
     * Called by the adapter when a row is tapped, with the item bound to that row.
     */
    void onListFragmentInteraction(Notification item);
  }
}
