/*
 * Settings screen whose switch turns push notifications on or off for this device. The switch
 * starts from the stored "notifications" preference. Turning it on while the system has the app's
 * notifications disabled puts the switch back off and offers a dialog that opens the system
 * settings; otherwise turning it on registers through GCFirebaseMessagingService, and turning it
 * off unregisters. Creating the view also marks a menu entry in MainActivity and fetches this
 * device's notification settings into the notifications list.
 */
package se.belreren.graincloud;

import android.annotation.SuppressLint;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.model.Notification;
import se.belreren.graincloud.notifications.GCFirebaseMessagingService;
import se.belreren.graincloud.service.RequestTask;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SettingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private FragmentActivity mActivity;
    /**
     * Menu id passed to MainActivity.selectMenu when the view is created.
     */
    private static final int NAV_NOTIFICATIONS = 11;
    private String mParam1;
    private String mParam2;

    private Context mContext;
    /**
     * Only the stored value "on" starts the switch checked; any other value, including "", leaves
     * it unchecked.
     */
    private String notificationPref;
    private String username;
    private String password;
    /**
     * Device id from the "deviceid" preference, used for register and unregister calls and in the
     * settings request path.
     */
    private String dId;
    /**
     * Filled by fillNotifications from the settings response.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the empty constructor.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        mContext = view.getContext();

        TextView notificationsLabel = (TextView) view.findViewById(R.id.notificationsLabel);
        // The label text comes from a translation key, not from the layout.
        notificationsLabel.setText(TranslationManager.getTranslation(mContext, "notification_menu"));

        final SessionManager manager = new SessionManager();

        notificationPref = manager.getPreferences(mContext, "notifications");
        final Switch notificationsSwitch = (Switch) view.findViewById(R.id.notificationsSwitch);

        // The initial state is set before the listener is attached below, so restoring the switch
        // does not register or unregister anything.
        if (notificationPref != null && notificationPref.equals("on")) {
            notificationsSwitch.setChecked(true);
        } else {
            notificationsSwitch.setChecked(false);
        }

        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        dId = manager.getPreferences(mContext, "deviceid");

        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Whether the system currently allows notifications for this app, separate from
                // the switch state.
                boolean state = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
                Log.e("TAG", "CHECK NOTIFICATION: " + state );
                Log.e("DID" ,  dId);

                // Turning the switch on while the system blocks notifications.
                if (isChecked && !state) {
                    // The listener is detached while the switch is turned back off; otherwise
                    // setChecked(false) would call this method again and run the unregister
                    // branch.
                    buttonView.setOnCheckedChangeListener(null);
                    notificationsSwitch.setChecked(false);
                    buttonView.setOnCheckedChangeListener(this);
                    Log.e("TAG", "NOTIFICATION: notifications are disabled, and you try to enable app notification");

                    AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.setTitle(TranslationManager.getTranslation(mContext, "notification_menu"));
                    dialog.setMessage(TranslationManager.getTranslation(mContext, "notification_msg"));
                    // The neutral button sends the user to the notification settings screen, built
                    // differently for each platform level.
                    dialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, TranslationManager.getTranslation(mContext, "notification_settings"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                            //for Android 5-7
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                intent.putExtra("app_package", mContext.getPackageName());
                                intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                            }
                            // for Android 8 and above
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                            } else {
                                // Below API 21 the general settings screen opens instead, and the
                                // return skips the startActivity call below.
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    dialog.show();

                } else if (isChecked && state) {
                    // The system allows notifications, so registration goes ahead with the value
                    // read from getCurrentNotificationsSettings.
                    long notificationSettings = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);
                    GCFirebaseMessagingService.registerPushNotifications(username, password, dId, mContext, notificationSettings);
                    Log.e("TAG", "NOTIFICATION: notifications are enabled, and you try to enable app notification. Everything OK");
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();

                } else{
                    // Any switch-off reaches this branch, including one made by hand from the
                    // checked state.
                    GCFirebaseMessagingService.unRegisterPushNotifications(username, password, dId, mContext);
                    Log.e("TAG", "NOTIFICATION: turn off notifications");
                    Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "update_save_success"), Toast.LENGTH_SHORT).show();
                }
            }
        });



        mActivity = getActivity();

        // Casts the host to MainActivity, so a host of any other type fails here with a
        // ClassCastException.
        if (mActivity != null) {
            ((MainActivity) mActivity).selectMenu(NAV_NOTIFICATIONS);
        }

        // Started after the credentials and device id are read, because the request needs them.
        getNotifications();
        return view;
    }

    /**
     * Each object must have "Code" and "Local"; a missing key throws JSONException, which is
     * caught and leaves only the entries parsed before it. "Value" defaults to 0 and "Notify" to
     * false, so {"Code":"c","Local":"l"} yields value 0 and notify false.
     */
    private void fillNotifications(String response) {
        try {
            JSONArray array = new JSONArray(response);
            // Cleared only after the response has parsed as an array, so a response that does not
            // parse keeps the previous entries.
            notifications.clear();

            for (int i = 0; i < array.length(); i++) {

                JSONObject notificationJson = array.getJSONObject(i);
                Notification notification = new Notification();

                notification.setCode(notificationJson.getString("Code"));
                notification.setLocal(notificationJson.getString("Local"));
                notification.setValue(notificationJson.optLong("Value", 0));
                notification.setNotify(notificationJson.optBoolean("Notify", false));

                notifications.add(notification);
            }
            Log.e("ALARM", notifications.size() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void getNotifications() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask task = new RequestTask() {
                @Override
                protected void onPostExecute(String response) {
                    try {
                        Log.e("SettingsFragment", "J:" + response);
                        // A null response is skipped, leaving the list unchanged.
                        if (response != null) {
                            fillNotifications(response);
                        }

                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            task.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            // Every ":" in the device id is replaced with the literal x¤y before it goes into the
            // path; for example, "a:b" becomes "ax¤yb".
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "notificationSettings/" + dId.replace(":", "x¤y") + "/FCM");
        } else {
            // Without a network only a toast is shown, and no settings are fetched.
            HelperClass.showNoInternetToast(mContext);
        }
    }


    /**
     * Passes the uri to the host when a listener is attached, and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface makes the attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
