/*
 * Registers and unregisters this device for push alerts with the backend, and shows incoming
 * Firebase messages as notifications. registerPushNotifications stores the chosen settings and
 * posts the device token with them. getCurrentNotificationsSettings reads those settings back, and
 * onNewToken uses both to re-register whenever Firebase issues a new token. Both network calls run
 * as RequestTask instances on the shared thread pool and only log the reply. onMessageReceived
 * makes sure the alert channel exists before posting each notification, which opens
 * LauncherActivity when tapped.
 */
package se.belreren.graincloud.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.LauncherActivity;
import se.belreren.graincloud.R;
import se.belreren.graincloud.SessionManager;
import se.belreren.graincloud.TranslationManager;
import se.belreren.graincloud.service.RequestTask;

public class GCFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = GCFirebaseMessagingService.class.getSimpleName();
    private static final String IMAGE_URL_EXTRA = "imageUrl";
    private static final String ADMIN_CHANNEL_ID = "admin_channel";
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    /**
     * Assigned anew for every received message; setupChannels depends on it being set first.
     */
    private NotificationManager notificationManager;

    /**
     * The setting is saved before the request is sent, so later token refreshes re-register with
     * this value even if this request fails.
     */
    public static void registerPushNotifications(String username, String password, String deviceId, Context context, long notifications) {
        SessionManager sessionManager = new SessionManager();
        sessionManager.setPreferences(context, "notifications", "" + notifications);

        String postData;
        postData = "{\n" +
                "        \"deviceId\": \""+ deviceId + "\",\n" +
                "        \"notificationSystem\": \"FCM\",\n" +
                "        \"settings\": " + notifications + "\n" +
                "}";
        Log.e(TAG, "Reg notification: " + postData);
        RequestTask requestTask = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                Log.e(TAG, "REG PUSH NOT RESPONSE: " + result);

            }
        };
        requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        // The thread pool executor lets this request run alongside other tasks instead of waiting
        // behind them on AsyncTask's default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "registerPushNotification/", postData);
    }

    /**
     * Sends the same body as registration but with settings 0, and leaves the stored preference
     * untouched, so getCurrentNotificationsSettings still returns the earlier value afterwards.
     */
    public static void unRegisterPushNotifications(String username, String password, String deviceId, Context context) {
        String postData;
        postData = "{\n" +
                "        \"deviceId\": \""+ deviceId + "\",\n" +
                "        \"notificationSystem\": \"FCM\",\n" +
                "        \"settings\": " + 0 + "\n" +
                "}";
        Log.e(TAG, "Unreg not: " + postData);
        RequestTask requestTask = new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                Log.e(TAG, "UNREG PUSH NOT RESPONSE: " + result);

            }
        };
        requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "unRegisterPushNotification/", postData);
    }

    public static long getCurrentNotificationsSettings(Context context) {
        SessionManager sessionManager = new SessionManager();
        // Default returned when no matching numeric setting has been stored.
        long current_settings = 16777168 + 1;
        String n = sessionManager.getPreferences(context,"notifications");
        if (n.matches("\\d+(?:\\.\\d+)?")) {
             current_settings = Long.parseLong(n);
        }
        return current_settings;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "onNewToken: " + token);
        SessionManager sessionManager = new SessionManager();
        // The token is saved first and then read back, so the registration below sends the stored
        // device ID together with the saved credentials.
        sessionManager.setPreferences(this,"deviceid", token);

        String deviceID = sessionManager.getPreferences(this, "deviceid");
        String username = sessionManager.getPreferences(this, "username");
        String password = sessionManager.getPreferences(this, "password");
        registerPushNotifications(username, password, deviceID, this, getCurrentNotificationsSettings(this));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and on those versions a notification
        // posted to a channel that was never created is not shown; creating an existing channel
        // again only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }
        // A notification message carries its texts in the notification part, a data message in its data
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // A data-only message with a "title" entry of "Alarm" gets the title "Alarm"; a missing
        // key leaves that text null.
        String title = notification != null ? notification.getTitle() : data.get("title");
        String body = notification != null ? notification.getBody() : data.get("body");
        String id = data.get(NOTIFICATION_ID_EXTRA);

        // Request code 0 with a plain intent, so every notification shares the same immutable
        // intent that opens LauncherActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LauncherActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alert)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A notificationId in the data is hashed, so a later message with the same ID replaces the
        // earlier notification; without one, the current time truncated to int gives each message
        // its own slot.
        notificationManager.notify(id != null ? id.hashCode() : (int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Uses the same translated text for the channel's name and its description.
     */
    private void setupChannels(){
        CharSequence adminChannelName = TranslationManager.getTranslation(this, "overview_larm");
        String adminChannelDescription = TranslationManager.getTranslation(this, "overview_larm");

        NotificationChannel adminChannel;
        adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
