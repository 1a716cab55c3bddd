/*
 * Drives the intake screens end to end under Robolectric against a Backend that BackendStandIn
 * starts for each test, then reads the backend's JSON data to see what the app posted. Each test
 * logs in through AppDriver, opens a screen by clicking a menu item, types into views by id and
 * clicks. Replies arrive asynchronously, so the tests use BackendStandIn.waitFor before asserting.
 * The private helpers share the per-test backend field: intakes reads its "intakes" array,
 * lastIntake waits for that array to grow past its starting entries, and intake finds one entry by
 * ID.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Register an intake (the form from the main menu, and the quick intake sheet of the
 * intake list), fill the form from the intake history, and edit a registered intake.
 */
@RunWith(RobolectricTestRunner.class)
public class IntakeJobsTest {

    /**
     * Runs after each test, failed ones included, and waits in BackendStandIn.settle for replies
     * still under way before the next test starts its own backend.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    /**
     * Set anew by start() before each test; the helpers at the bottom read its data().
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
    }

    @Test
    public void theNewIntakeFormPostsTheIntake() throws Exception {
        MainActivity main = AppDriver.login();
        Fragment list = openIntakeList(main);
        // The row count is read once the list has loaded. Keeping it lets the last wait tell when
        // one more row has appeared after the save.
        int shown = AppDriver.rows(list.getView(), R.id.list, 4).getAdapter().getItemCount();
        IntakeEditActivity edit = openForm(main);
        type(edit, R.id.intakeCropAutoCompleteTextView, "Oats");
        type(edit, R.id.intakeVarietiesAutoCompleteTextView, "Gigant");
        type(edit, R.id.intakeFieldAutoCompleteTextView, "Norrgärdet");
        // The weight is typed in tonnes: 8.4 is posted as 8400 kg, as asserted below.
        type(edit, R.id.intakeWeightEdit, "8.4");
        type(edit, R.id.intakeWaterEdit, "15.5");
        edit.findViewById(R.id.saveButton).performClick();
        // The form closes itself after the save. Waiting on isFinishing keeps the reads of the
        // backend from running before that point.
        BackendStandIn.waitFor(edit::isFinishing);

        JsonObject intake = lastIntake();
        assertEquals("F1", intake.get("PlantRef").getAsString());
        assertEquals("Oats", intake.get("Crop").getAsString());
        assertEquals("Norrgärdet", intake.get("Field").getAsString());
        assertEquals(8400, intake.get("Weight").getAsDouble(), 0.001);
        assertEquals(15.5, intake.get("WaterContent_Percent").getAsDouble(), 0.001);
        // back on the intake list, the new intake shows without a pull to refresh
        AppDriver.back(main);
        // shown was captured before the save, so the wait ends as soon as the adapter holds more
        // rows than it did then.
        BackendStandIn.waitFor(() -> list.getView().<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > shown);
    }

    @Test
    public void theQuickIntakeSheetPostsANewIntakeOfTheLatestCropAndField() throws Exception {
        MainActivity main = AppDriver.login();
        View root = openIntakeList(main).getView();
        AppDriver.rows(root, R.id.list, 4);
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_sheet).getVisibility());
        // the sheet starts from the latest intake (barley, 9.8 t at 18.1 %)
        assertEquals("9.8 t", text(root, R.id.bt_weight_value));
        assertEquals("18.1 %", text(root, R.id.bt_water_value));
        // the weight picker writes into the sheet
        root.findViewById(R.id.bt_weight_layout).performClick();
        // The picker is a DialogFragment added under the tag "decimal picker weight". The test
        // waits until it is attached before casting it and taking its dialog.
        BackendStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("decimal picker weight") != null);
        AlertDialog picker = (AlertDialog) ((DecimalInputFragment) main.getSupportFragmentManager().findFragmentByTag("decimal picker weight")).getDialog();
        ((TextView) picker.findViewById(R.id.inputText)).setText("6.5");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(() -> !picker.isShowing());
        assertEquals("6.5 t", text(root, R.id.bt_weight_value));
        root.findViewById(R.id.bt_save_button).performClick();

        // the list reads the intakes again and shows the new one first
        AppDriver.rows(root, R.id.list, 5);
        JsonObject intake = lastIntake();
        assertEquals("Barley", intake.get("Crop").getAsString());
        assertEquals("Backen", intake.get("Field").getAsString());
        // 6.5 t from the picker is posted as 6500 kg. The water content 18.1 comes unchanged from
        // the latest intake the sheet started from.
        assertEquals(6500, intake.get("Weight").getAsDouble(), 0.001);
        assertEquals(18.1, intake.get("WaterContent_Percent").getAsDouble(), 0.001);
    }

    @Test
    public void aHistoryRowFillsTheIntakeFormFromTheMainMenuAndFromTheForm() throws Exception {
        MainActivity main = AppDriver.login();
        // from the main menu no form is open: the row opens one, filled in
        shadowOf(main).clickMenuItem(R.id.action_history_intake);
        IntakeHistoryActivity history = (IntakeHistoryActivity) AppDriver.follow(main);
        // Tapping the first history row closes the history screen and starts a filled-in form. The
        // form is therefore followed from history, not from main.
        tap(AppDriver.rows(history.findViewById(R.id.fragment_container), R.id.list, 3), 0);
        assertTrue(history.isFinishing());
        IntakeEditActivity edit = waitForForm((IntakeEditActivity) AppDriver.follow(history));
        assertEquals("Barley", text(edit, R.id.intakeCropAutoCompleteTextView));
        assertEquals("Spring barley", text(edit, R.id.intakeVarietiesAutoCompleteTextView));
        assertEquals("Backen", text(edit, R.id.intakeFieldAutoCompleteTextView));

        // from the form's own menu the row fills the open form
        type(edit, R.id.intakeCropAutoCompleteTextView, "");
        shadowOf(edit).clickMenuItem(R.id.action_history_intake);
        history = (IntakeHistoryActivity) AppDriver.follow(edit);
        // No new screen is followed here: the row fills the form that is already open, in place.
        tap(AppDriver.rows(history.findViewById(R.id.fragment_container), R.id.list, 3), 2);
        assertEquals("Wheat", text(edit, R.id.intakeCropAutoCompleteTextView));
        assertEquals("Winter wheat", text(edit, R.id.intakeVarietiesAutoCompleteTextView));
    }

    @Test
    public void aRegisteredIntakeIsEditedFromTheIntakeList() throws Exception {
        MainActivity main = AppDriver.login();
        tap(AppDriver.rows(openIntakeList(main).getView(), R.id.list, 4), 2); // row 0 is the header
        IntakeDetailsActivity details = (IntakeDetailsActivity) AppDriver.follow(main);
        assertEquals("Wheat", text(details, R.id.updateBinCropAutoCompleteTextView));
        type(details, R.id.updateBinWaterContentEditText, "15.2");
        type(details, R.id.updateBinProteinContentEditText, "12.9");
        shadowOf(details).clickMenuItem(R.id.storage_action_save);

        // The edit is posted asynchronously, so the test waits until intake 2 holds the new water
        // content. The weight of 11000 kg must stay as it was.
        BackendStandIn.waitFor(() -> intake(2).get("WaterContent_Percent").getAsDouble() == 15.2);
        assertEquals(12.9, intake(2).get("ProteinContent_Percent").getAsDouble(), 0.001);
        assertEquals(11000, intake(2).get("Weight").getAsDouble(), 0.001);
        BackendStandIn.waitFor(details::isFinishing);
    }

    @Test
    public void volumeWeightAndVolumeDeriveWhicheverIsUnlocked() throws Exception {
        MainActivity main = AppDriver.login();
        tap(AppDriver.rows(openIntakeList(main).getView(), R.id.list, 4), 2);
        IntakeDetailsActivity details = (IntakeDetailsActivity) AppDriver.follow(main);
        // all three values are stored, so the volume weight (780) starts locked
        assertFalse(details.findViewById(R.id.updateBinVolumeWeightEditText).isEnabled());
        // a new volume gives the weight: 20 m3 x 780 kg/m3 = 15.6 t
        details.findViewById(R.id.updateBinVolumeEditText).requestFocus();
        // The weight is worked out when focus leaves the volume field, hence the focus moves. 20 ×
        // 780 = 15600 kg, which shows as "15.600" tonnes with three decimals.
        type(details, R.id.updateBinVolumeEditText, "20");
        details.findViewById(R.id.updateBinWeightEditText).requestFocus();
        assertEquals("15.600", text(details, R.id.updateBinWeightEditText));
        // with the volume locked, a new weight leaves it and only checks the volume weight:
        // 20 t over 20 m3 = 1000 kg/m3 is out of range, so the form will not save
        details.findViewById(R.id.volumeLockButton).performClick();
        assertFalse(details.findViewById(R.id.updateBinVolumeEditText).isEnabled());
        details.findViewById(R.id.updateBinWeightEditText).requestFocus();
        type(details, R.id.updateBinWeightEditText, "20");
        // Moving focus off the weight triggers the check. With the volume locked it stays "20",
        // and the error lands on the volume weight field instead.
        details.findViewById(R.id.updateBinWaterContentEditText).requestFocus();
        assertEquals("20", text(details, R.id.updateBinVolumeEditText));
        assertNotNull(((TextView) details.findViewById(R.id.updateBinVolumeWeightEditText)).getError());
        shadowOf(details).clickMenuItem(R.id.storage_action_save);
        // The refused save leaves the screen open, and the backend still holds the old 11000 kg.
        assertFalse(details.isFinishing());
        assertEquals(11000, intake(2).get("Weight").getAsDouble(), 0.001);
    }

    @Test
    public void withoutNetworkTheFormKeepsTheIntake() throws Exception {
        IntakeEditActivity edit = openForm(AppDriver.login());
        type(edit, R.id.intakeCropAutoCompleteTextView, "Oats");
        ConnectivityManager net = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection when the save is pressed.
        shadowOf(net).setActiveNetworkInfo(null);
        int before = intakes().size();
        edit.findViewById(R.id.saveButton).performClick();
        // The condition is already true; the call only gives the save attempt a chance to run
        // before the checks.
        BackendStandIn.waitFor(() -> true);
        assertFalse(edit.isFinishing());
        // An unchanged count plus the no_internet toast show that nothing was posted, and the form
        // stays open with its input.
        assertEquals(before, intakes().size());
        assertEquals(TranslationManager.getTranslation(edit, "no_internet"), ShadowToast.getTextOfLatestToast());
    }

    private static IntakeEditActivity openForm(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_edit_intake);
        // The form is returned only after waitForForm, so callers can type into it straight away.
        return waitForForm((IntakeEditActivity) AppDriver.follow(main));
    }

    /** The form takes its labels and listeners once the crop list has arrived. */
    private static IntakeEditActivity waitForForm(IntakeEditActivity edit) throws Exception {
        TextView date = edit.findViewById(R.id.date_value);
        // The date label stays empty until the crop list has arrived, so a non-empty date marks
        // the form as ready.
        BackendStandIn.waitFor(() -> date.getText().length() > 0);
        return edit;
    }

    /** Takes the intake list from the main menu and returns its one page, NewIntakeFragment. */
    private static Fragment openIntakeList(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_intakes);
        // The list fragment replaces content_frame asynchronously, and its child page is added
        // later still, hence the two waits.
        BackendStandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof IntakeFragment);
        Fragment intake = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        BackendStandIn.waitFor(() -> !intake.getChildFragmentManager().getFragments().isEmpty());
        return intake.getChildFragmentManager().getFragments().get(0);
    }

    private static void tap(RecyclerView list, int position) {
        // Needs the row to be laid out. findViewHolderForAdapterPosition gives null for a position
        // with no bound holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonArray intakes() {
        return backend.data().getAsJsonArray("intakes");
    }

    private JsonObject lastIntake() throws Exception {
        BackendStandIn.waitFor(() -> intakes().size() > 3); // the stand-in starts with 3
        // The newest posted intake is the last entry of the array.
        return intakes().get(intakes().size() - 1).getAsJsonObject();
    }

    private JsonObject intake(int id) {
        // Scans for the entry whose ID matches and returns null when none does.
        for (int i = 0; i < intakes().size(); i++) {
            if (intakes().get(i).getAsJsonObject().get("ID").getAsInt() == id) {
                return intakes().get(i).getAsJsonObject();
            }
        }
        return null;
    }
}
