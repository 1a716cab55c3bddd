/*
 * Tests remote control: the machine groups page from the drawer, a group's machines, and a
 * machine's detail screen, whose button, text fields, switch and bin picker send changes to the
 * backend. Each change is checked twice: in the backend's "remotes" JSON, polled with
 * BackendStandIn.waitFor, and on a fresh screen from reopen(), which reads the machine anew. The
 * helpers chain groups, group, machines and machine to reach a screen, and rows() lays its list
 * out so view holders exist at each asserted position. Two @After methods wait for pending replies
 * and for remoteDetailsFragment.loading to clear.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/**
 * Remote control (PLC): machine groups, the machines of a group, and starting, stopping and setting
 * a machine remotely, each change seen in the machine's next read.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {

    /**
     * Calls BackendStandIn.settle after each test so replies still in flight arrive first.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    /**
     * The current test's backend; remote() and facility() hand out its JSON objects, and editing
     * them changes what the app reads.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        // Grants facility F1 PLC access before each test.
        AppDriver.grant(backend, "F1", "PLC");
    }

    @After
    public void takeTheLastReplies() throws Exception {
        // a request's loading flag (static) holds the machine screens' 10 s re-read until its reply
        BackendStandIn.waitFor(() -> !remoteDetailsFragment.loading);
    }

    @Test
    public void remoteHandlingShowsTheTwoMachineGroups() throws Exception {
        MainActivity main = AppDriver.login();
        RecyclerView groups = groups(main);
        // Two groups, and the message view stays hidden while F1 has remote control.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.message).getVisibility());
        tap(groups, 1);
        // peekNextStartedActivity reads the intent without removing it from the queue.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(RemoteEquipmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TRANSPORT", next.getStringExtra("selected_type"));
    }

    @Test
    public void aGroupListsItsMachines() throws Exception {
        RemoteEquipmentActivity fans = group(AppDriver.login(), 0);
        // The first group, fans, has two machines; the first is Aeration fan 1 with id R1.
        RecyclerView list = machines(fans, 2);
        assertEquals("Aeration fan 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        tap(list, 0);
        Intent next = shadowOf(fans).peekNextStartedActivity();
        assertEquals(RemoteDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", next.getStringExtra("selected_remote_equipment"));
        assertEquals("FAN", next.getStringExtra("selected_type"));
    }

    @Test
    public void aFanIsStartedAndItsMaxRuntimeSet() throws Exception {
        RemoteDetailsActivity fan = machine(group(AppDriver.login(), 0), 2, 0);
        // Row 0 of a fan holds its start/stop button and row 1 its max runtime field.
        rows(fan, 3).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        // Waits until the backend's R1 record is Running.
        BackendStandIn.waitFor(() -> remote("R1").get("Running").getAsBoolean());

        EditText runtime = rows(fan, 3).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editText);
        runtime.setText("45");
        // IME_ACTION_DONE on the field is what sends the value.
        runtime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BackendStandIn.waitFor(() -> remote("R1").get("RuntimeMinutes").getAsInt() == 45);

        // the next read shows both
        RecyclerView rows = rows(reopen(fan), 3);
        // On the new read the button shows the translated STOP, since the fan runs, and the
        // runtime reads "45 min".
        assertEquals(TranslationManager.getTranslation(fan, "STOP"), buttonText(rows, 0));
        assertEquals("45 min", subtext(rows, 1));
    }

    @Test
    public void aTransportTakesABinPickedInTheBinListAndWarnsBeforeMixingCrops() throws Exception {
        RemoteDetailsActivity transport = machine(group(AppDriver.login(), 1), 1, 0);
        // A transport has five rows: 0 its start button, 2 the destination bin, 3 the runtime, 4
        // the low-level switch.
        RecyclerView rows = rows(transport, 5);
        assertEquals("Flat store", subtext(rows, 2));

        // destination: Silo 1 (wheat) instead of the empty flat store
        tap(rows, 2);
        SelectBinActivity bins = (SelectBinActivity) AppDriver.follow(transport);
        RecyclerView binList = rows(bins, 4);
        tap(binList, 1); // by name: Flat store, Silo 1, Silo 2, Wet hopper
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(bins::isFinishing);
        // back on the machine's screen the pick is sent, and the next read shows it
        rows(reopen(transport), 5);
        // ParamDestination keeps its value in ValuePLC as a string, so it is compared with equals.
        BackendStandIn.waitFor(() -> "1".equals(remote("R3").getAsJsonObject("ParamDestination").get("ValuePLC").getAsString()));
        Activity again = reopen(transport);
        assertEquals("Silo 1", subtext(rows(again, 5), 2));

        // a start from Silo 2 (barley) into Silo 1 (wheat) asks first; cancel sends nothing
        rows(again, 5).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(TranslationManager.getTranslation(transport, "grain_mix_warning"), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        BackendStandIn.waitFor(() -> !warning.isShowing());
        // After cancel, R3 is still not running.
        assertFalse(remote("R3").get("Running").getAsBoolean());
        rows(again, 5).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(() -> remote("R3").get("Running").getAsBoolean());
    }

    @Test
    public void aTransportTakesItsRuntimeAndRunsToLowLevel() throws Exception {
        RemoteDetailsActivity transport = machine(group(AppDriver.login(), 1), 1, 0);
        EditText runtime = rows(transport, 5).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.editText);
        runtime.setText("90");
        runtime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Transport parameters hold their value in ValuePLC as a string, here "90".
        BackendStandIn.waitFor(() -> "90".equals(remote("R3").getAsJsonObject("ParamRuntime").get("ValuePLC").getAsString()));
        ((Switch) rows(transport, 5).findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.switch1)).setChecked(true);
        BackendStandIn.waitFor(() -> "true".equals(remote("R3").getAsJsonObject("ParamLowLevel").get("ValuePLC").getAsString()));

        RecyclerView rows = rows(reopen(transport), 5);
        assertEquals("90 min", subtext(rows, 3));
        assertTrue(((Switch) rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void aTransportWithoutARuntimeParameterTakesATypedRuntime() throws Exception {
        // ParamRuntime is set to JSON null, so the machine has no runtime parameter object when
        // the screen loads.
        remote("R3").add("ParamRuntime", JsonNull.INSTANCE);
        RemoteDetailsActivity transport = machine(group(AppDriver.login(), 1), 1, 0);
        EditText runtime = rows(transport, 5).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.editText);
        runtime.setText("60");
        runtime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The backend then holds a ParamRuntime object carrying the typed value.
        BackendStandIn.waitFor(() -> remote("R3").get("ParamRuntime").isJsonObject());
        assertEquals("60", remote("R3").getAsJsonObject("ParamRuntime").get("ValuePLC").getAsString());
    }

    @Test
    public void aRuntimeThatGetsNoReplyLetsTheScreenKeepReadingTheMachine() throws Exception {
        RemoteDetailsActivity transport = machine(group(AppDriver.login(), 1), 1, 0);
        EditText runtime = rows(transport, 5).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.editText);
        // the backend refuses the post, so the request gives no reply
        backend.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("password", "changed elsewhere");
        runtime.setText("90");
        runtime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test passes once the loading flag clears even though the post got no reply.
        BackendStandIn.waitFor(() -> !remoteDetailsFragment.loading);
    }

    @Test
    public void onlyMachinesWithFullAccessOpen() throws Exception {
        // R1 is marked READONLY: tapping it starts nothing, while R2 still opens.
        remote("R1").addProperty("AccessType", "READONLY");
        RemoteEquipmentActivity fans = group(AppDriver.login(), 0);
        RecyclerView list = machines(fans, 2);
        tap(list, 0);
        assertNull(shadowOf(fans).getNextStartedActivity());
        tap(list, 1);
        assertEquals("R2", shadowOf(fans).getNextStartedActivity().getStringExtra("selected_remote_equipment"));
    }

    @Test
    public void withoutRemoteControlTheGroupsStayHidden() throws Exception {
        // Turns off remote control for F1 in the backend before login.
        facility("F1").addProperty("remoteControl", false);
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_remote);
        TextView message = main.findViewById(R.id.message);
        BackendStandIn.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(TranslationManager.getTranslation(main, "remotehandling_noaccess"), message.getText().toString());
        // The list is given no adapter at all.
        assertNull(((RecyclerView) main.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void anEmptyMaxRuntimeIsNotSent() throws Exception {
        RemoteDetailsActivity fan = machine(group(AppDriver.login(), 0), 2, 0);
        EditText runtime = rows(fan, 3).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editText);
        // An empty field is submitted with DONE like a real value.
        runtime.setText("");
        runtime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BackendStandIn.waitFor(() -> true);
        // R1 keeps its RuntimeMinutes and update time, so nothing was posted.
        assertEquals(120, remote("R1").get("RuntimeMinutes").getAsInt());
        assertEquals("2025-09-01T08:00:00Z", remote("R1").get("RuntimeMinutesUpdatedUTC").getAsString());
        // and the screen keeps reading the machine every 10 s
        assertFalse(remoteDetailsFragment.loading);
    }

    private static RecyclerView groups(MainActivity main) throws Exception {
        AppDriver.drawer(main, R.id.nav_remote);
        Fragment remote = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The groups page is expected to show two rows.
        return AppDriver.rows(remote.getView(), R.id.list, 2);
    }

    private static RemoteEquipmentActivity group(MainActivity main, int position) throws Exception {
        tap(groups(main), position);
        return (RemoteEquipmentActivity) AppDriver.follow(main);
    }

    private static RecyclerView machines(RemoteEquipmentActivity group, int count) throws Exception {
        return rows(group, count);
    }

    /**
     * The screen's list, laid out anew: its second load may have replaced the rows, and a reply that
     * changes a row's texts lays the list out at the window's height, which leaves its last rows out.
     */
    private static RecyclerView rows(Activity screen, int count) throws Exception {
        return AppDriver.rows(screen.findViewById(R.id.fragment_container), R.id.list, count);
    }

    private static RemoteDetailsActivity machine(RemoteEquipmentActivity group, int count, int position) throws Exception {
        tap(machines(group, count), position);
        return (RemoteDetailsActivity) AppDriver.follow(group);
    }

    /** Opens the machine's screen again, as coming back to it does: it reads the machine anew. */
    private static Activity reopen(Activity details) {
        return Robolectric.buildActivity(RemoteDetailsActivity.class, details.getIntent()).setup().get();
    }

    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers lay the list out through rows() first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String subtext(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.subtext)).getText().toString();
    }

    private static String buttonText(RecyclerView rows, int position) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.button)).getText().toString();
    }

    private JsonObject remote(String id) {
        // Linear search by "Id"; Gson hands back the live objects, so callers' edits land in the
        // backend's data; null when no remote matches.
        for (JsonElement m : backend.data().getAsJsonArray("remotes")) {
            if (m.getAsJsonObject().get("Id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject facility(String id) {
        // Facilities use a lowercase "id" key, unlike remotes.
        for (JsonElement f : backend.data().getAsJsonArray("facilities")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(id)) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }
}
