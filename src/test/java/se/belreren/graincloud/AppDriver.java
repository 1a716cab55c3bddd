package se.belreren.graincloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import backend.Backend;

/**
 * Test glue that drives the app the way a user does: log in through LoginActivity, take the
 * drawer, tap list rows and follow the activity each tap starts. Capabilities (paid features)
 * are granted here, in test data only.
 */
public final class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private AppDriver() {
    }

    /** Gives a facility of the stand-in's data capabilities such as "PLC" or "ELEVSCALE". */
    public static void grant(Backend backend, String facilityId, String... capabilities) {
        for (JsonElement facility : backend.data().getAsJsonArray("facilities")) {
            JsonObject f = facility.getAsJsonObject();
            if (f.get("id").getAsString().equals(facilityId)) {
                JsonArray caps = new JsonArray();
                for (String c : capabilities) {
                    caps.add(c);
                }
                f.add("capabilities", caps);
            }
        }
    }

    /** Logs in through the login screen and returns the main screen it starts, with its first page shown. */
    public static MainActivity login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(BackendStandIn.EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(BackendStandIn.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        BackendStandIn.waitFor(login::isFinishing);
        MainActivity main = (MainActivity) follow(login);
        BackendStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // on a device the first frame (and with it the options menu) comes before any reply; here the
        // stand-in may answer during setup, so the screen's requests leave only once it is shown
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        }
    }

    /** Leaves a screen that follow started and comes back to it, as when a screen it started has finished. */
    public static void back(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
    }

    /** Takes a drawer item, as a tap on it does. */
    public static void drawer(MainActivity main, int itemId) throws Exception {
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        BackendStandIn.waitFor(() -> true);
    }

    /** Waits until the list shows at least the given number of rows, and lays them out. */
    public static RecyclerView rows(View root, int listId, int atLeast) throws Exception {
        RecyclerView list = root.findViewById(listId);
        BackendStandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
