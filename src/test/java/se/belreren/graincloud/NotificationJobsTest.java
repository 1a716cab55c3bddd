/*
 * Drives the notification flows under Robolectric against BackendStandIn, reading the result back
 * from the backend's stored data. Each test starts the backend, logs in through AppDriver and
 * hands the messaging service a device token. The first test opens the notifications screen from
 * the drawer, checks the switch states and toggles the first row. The second test checks that the
 * token is registered, then feeds the service two kinds of message and checks the notifications
 * posted. device() reads a device's stored value and returns -1 when the device is absent.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import se.belreren.graincloud.notifications.GCFirebaseMessagingService;

/** Notification settings and receiving push notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * JUnit runs this after every test, failing ones included, so BackendStandIn.settle is reached
     * even when an assertion throws.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    /** Hands the messaging service a new device token, as the push host does. */
    static GCFirebaseMessagingService receiveToken(String token) {
        // Building the service through Robolectric's controller runs create() first, so onNewToken
        // sees a created service.
        GCFirebaseMessagingService service = Robolectric.buildService(GCFirebaseMessagingService.class).create().get();
        service.onNewToken(token);
        return service;
    }

    @Test
    public void notificationSettingsShowTheDevicesTypesAndSaveAChange() throws Exception {
        Backend backend = BackendStandIn.start();
        AppDriver.grant(backend, "F1", "PLC");
        MainActivity main = AppDriver.login();
        receiveToken("dev:49");
        // The stored value is polled, not asserted at once: device returns -1 until the id exists,
        // so > 0 means it was stored with a nonzero value.
        BackendStandIn.waitFor(() -> device(backend, "dev:49") > 0);

        AppDriver.drawer(main, R.id.nav_notifications);
        // This is the view of whichever fragment the drawer selection put into content_frame.
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        RecyclerView list = AppDriver.rows(screen, R.id.list, 4);
        assertTrue(((Switch) screen.findViewById(R.id.allNotificationsSwitch)).isChecked());
        Switch alarm = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notificationsSwitch);
        Switch loading = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.notificationsSwitch);
        assertFalse(alarm.isChecked());
        assertTrue(loading.isChecked());

        // Marks the switch pressed, as a real touch would, before clicking it.
        alarm.setPressed(true);
        alarm.performClick();
        // The expected stored value after the click is 1 + 2 + 16 = 19.
        BackendStandIn.waitFor(() -> device(backend, "dev:49") == 1 + 2 + 16);
    }

    @Test
    public void aNewTokenIsRegisteredAndAReceivedMessageIsShown() throws Exception {
        Backend backend = BackendStandIn.start();
        AppDriver.login();
        GCFirebaseMessagingService service = receiveToken("dev:50");
        assertEquals("dev:50", new SessionManager().getPreferences(service, "deviceid"));
        // Waits until the backend holds the same settings value that the service computes locally.
        BackendStandIn.waitFor(() -> device(backend, "dev:50") == GCFirebaseMessagingService.getCurrentNotificationsSettings(service));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle notification = new Bundle();
        // Keys with the gcm.n. prefix give the RemoteMessage a notification part.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.title", "Alarm");
        notification.putString("gcm.n.body", "Dryer 1 stopped");
        service.onMessageReceived(new RemoteMessage(notification));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alarm", shadowOf(shown).getContentTitle().toString());
        assertEquals("Dryer 1 stopped", shadowOf(shown).getContentText().toString());

        // These keys have no gcm.n. prefix, so this message carries only data.
        Bundle data = new Bundle();
        data.putString("title", "Drying finished");
        data.putString("body", "Wheat in dryer 1");
        data.putString("notificationId", "n7");
        service.onMessageReceived(new RemoteMessage(data));
        // Looks the notification up by "n7".hashCode(), so the service must post it under the hash
        // of its notificationId.
        shown = shadowOf(manager).getNotification("n7".hashCode());
        assertEquals("Drying finished", shadowOf(shown).getContentTitle().toString());
        // A count of two means the second message did not replace the first.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
    }

    static long device(Backend backend, String id) {
        JsonObject devices = backend.data().getAsJsonObject("notificationDevices");
        // Returns -1 when the id is missing, so callers can tell an unregistered device from any
        // stored value.
        return devices.has(id) ? devices.get(id).getAsLong() : -1;
    }
}
