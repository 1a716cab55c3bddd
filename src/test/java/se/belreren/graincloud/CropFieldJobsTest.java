/*
 * Runs crop, field and harvest-year jobs end to end against the backend from BackendStandIn, each
 * test from login through the drawer as a user would. fromSettings opens a settings row,
 * fragmentIn finds a screen's list fragment and save submits a form, while row and rowView from
 * StorageJobsTest find list rows. AppDriver.follow picks up the activity a tap started and
 * AppDriver.back returns to the earlier screen. Every screen test calls BackendStandIn.start
 * first, and the @After hook lets late replies land before the next test; the last test checks,
 * without screens, how CropValues and FieldValues read JSON nulls.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.belreren.graincloud.StorageJobsTest.row;
import static se.belreren.graincloud.StorageJobsTest.rowView;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Backend;
import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.FieldValues;

/** The facility's crops and fields, picked or edited, and the next harvest year. */
@RunWith(RobolectricTestRunner.class)
public class CropFieldJobsTest {

    /**
     * Runs after every test, failed ones too, so requests still running finish while this test's
     * views exist.
     */
    @After
    public void letTheLastRepliesArrive() throws Exception {
        BackendStandIn.settle();
    }

    @Test
    public void aCropSavedFromTheSettingsShowsInTheCropList() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Activity list = fromSettings(main, R.id.cropsLayout);
        Fragment crops = fragmentIn(list);
        // Used as a wait for the loaded list, as at the edited row further down.
        row(crops, "MALTING BARLEY - PLANET");
        // only the facility's own crops can be edited, not the shared ones
        assertEquals(View.GONE, rowView(crops, "WHEAT - WINTER WHEAT").findViewById(R.id.editButton).getVisibility());

        // settings_new opens an empty CropSettingsFormActivity, which follow picks up.
        shadowOf(list).clickMenuItem(R.id.settings_new);
        CropSettingsFormActivity form = (CropSettingsFormActivity) AppDriver.follow(list);
        form.<EditText>findViewById(R.id.cropNameTv).setText("Triticale");
        form.<EditText>findViewById(R.id.waterContentTv).setText("14");
        form.findViewById(R.id.iv10Layout).performClick();
        save(form);
        AppDriver.back(list);
        // The new row is found by its name in capitals and shows the water content with one
        // decimal: 14 typed becomes "14.0%".
        assertTrue(row(crops, "TRITICALE").contains("14.0%"));

        rowView(crops, "TRITICALE").findViewById(R.id.editButton).performClick();
        form = (CropSettingsFormActivity) AppDriver.follow(list);
        // The edit form loads the saved crop, so the typed 14 comes back as "14.0".
        assertEquals("14.0", form.<EditText>findViewById(R.id.waterContentTv).getText().toString());
        form.<EditText>findViewById(R.id.volumeWeightTv).setText("700");
        save(form);
        AppDriver.back(list);
        // the list reloads: wait for the edited row
        assertTrue(row(crops, "14.0% · 700 kg/m3").contains("TRITICALE"));
    }

    @Test
    public void aFieldSavedFromTheSettingsShowsInTheFieldList() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        Activity list = fromSettings(main, R.id.fieldsLayout);
        Fragment fields = fragmentIn(list);
        row(fields, "Storåkern");

        shadowOf(list).clickMenuItem(R.id.settings_new);
        FieldSettingsFormActivity form = (FieldSettingsFormActivity) AppDriver.follow(list);
        form.<EditText>findViewById(R.id.fieldNameTv).setText("Norra");
        form.<EditText>findViewById(R.id.fieldAreaTv).setText("10");
        form.<EditText>findViewById(R.id.fieldYieldTv).setText("6.5");
        // the field's crop, picked from the crop list
        BackendStandIn.waitFor(() -> form.findViewById(R.id.changeCropButton) != null);
        form.findViewById(R.id.changeCropButton).performClick();
        Activity picker = AppDriver.follow(form);
        // Tapping OATS in the picker chooses it; back returns to the form, which receives the
        // choice.
        rowView(fragmentIn(picker), "OATS").performClick();
        AppDriver.back(form);
        // Saves only after CropSimpleInputFragment holds the picked crop and has stopped editing;
        // both are static members, so they reflect the last form that used the fragment.
        BackendStandIn.waitFor(() -> CropSimpleInputFragment.getSelectedCrop() != null && !CropSimpleInputFragment.isEditing);
        save(form);
        AppDriver.back(list);
        // The row's summary joins crop, area and yield: 10 ha and 6.5 t/ha read "Oats · 10.0 ha ·
        // 6.5 t/ha".
        assertTrue(row(fields, "Norra").contains("Oats · 10.0 ha · 6.5 t/ha"));

        rowView(fields, "Norra").findViewById(R.id.editButton).performClick();
        FieldSettingsFormActivity edit = (FieldSettingsFormActivity) AppDriver.follow(list);
        assertEquals("6.5", edit.<EditText>findViewById(R.id.fieldYieldTv).getText().toString());
        edit.<EditText>findViewById(R.id.fieldAreaTv).setText("12");
        // Waits until the crop part of the edit form has stopped editing before saving.
        BackendStandIn.waitFor(() -> !CropSimpleInputFragment.isEditing);
        save(edit);
        AppDriver.back(list);
        // Only the area changed to 12, so the reloaded row keeps crop and yield: "Oats · 12.0 ha ·
        // 6.5 t/ha".
        assertTrue(row(fields, "Oats · 12.0 ha · 6.5 t/ha").contains("Norra"));
    }

    @Test
    public void aFieldPickedForANewIntakeComesBackToItsForm() throws Exception {
        Backend backend = BackendStandIn.start();
        // The capability is granted before login, so it is in place when the app first reads
        // facility F1.
        AppDriver.grant(backend, "F1", "ELEVSCALE");
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_loadings);
        shadowOf(main).clickMenuItem(R.id.action_loading_new);
        Activity form = AppDriver.follow(main);

        form.findViewById(R.id.changeFieldButton).performClick();
        Activity picker = AppDriver.follow(form);
        rowView(fragmentIn(picker), "Ängen").performClick();
        // A tapped row closes the picker by itself.
        assertTrue(picker.isFinishing());
        AppDriver.back(form);
        // The header text is set only after the form has handled the picked field, so this is the
        // wait before the crop header is read.
        BackendStandIn.waitFor(() -> "Field: Ängen".equals(form.<TextView>findViewById(R.id.fieldHeader).getText().toString()));
        // the field's own crop comes with it
        assertEquals("Crop: Malting barley", form.<TextView>findViewById(R.id.cropHeader).getText().toString());
    }

    @Test
    public void theNextHarvestYearCreatedIsTheCurrentOneOnTheNextVisit() throws Exception {
        BackendStandIn.start();
        MainActivity main = AppDriver.login();
        // The cast holds because the harvest-year row opens HarvestYearActivity.
        HarvestYearActivity year = (HarvestYearActivity) fromSettings(main, R.id.harvestYearLayout);
        TextView current = year.findViewById(R.id.harvestYearTv);
        BackendStandIn.waitFor(() -> "2025".equals(current.getText().toString()));

        // The completed switch is set before the create button, and the confirmation dialog's
        // positive button then sends the request.
        year.<android.widget.Switch>findViewById(R.id.completedSwitch).setChecked(true);
        year.findViewById(R.id.createHarvestYearButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same view updates to the next year, 2025 + 1 = 2026.
        BackendStandIn.waitFor(() -> "2026".equals(current.getText().toString()));

        // A second visit opens a new activity and reads the year from the backend again, so 2026
        // shows that the new year was stored.
        HarvestYearActivity again = (HarvestYearActivity) fromSettings(main, R.id.harvestYearLayout);
        BackendStandIn.waitFor(() -> "2026".equals(again.<TextView>findViewById(R.id.harvestYearTv).getText().toString()));
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------------

    @Test
    public void cropAndFieldValuesReadJsonNullsAsUnset() {
        // code, species, iconCode, volumeWeight and pricePerKg are JSON null; the arguments after
        // the JSON are the context, a crop Id and a currency code.
        List<CropValues> crops = CropValues.fillCropValue("[{\"Id\":\"C9\",\"code\":null,\"name\":\"Rye\",\"species\":null,"
                + "\"iconCode\":null,\"volumeWeight\":null,\"pricePerKg\":null,\"active\":true,\"plantRef\":\"F1\"}]",
                AppDriver.context(), "C9", "SEK");
        assertEquals("Rye", crops.get(0).getName());
        assertNull(crops.get(0).getVariety());
        assertNull(crops.get(0).getIconCode());
        // Numeric nulls read as -1 and text nulls as null.
        assertEquals(-1, crops.get(0).getVolumeWeight());
        assertEquals(-1, crops.get(0).getPricePerKg(), 0);
        // Selected because its Id equals the C9 passed in.
        assertTrue(crops.get(0).isSelected());

        // Fields follow the same rule: a null owner stays null, null area_ha and yield become -1.
        List<FieldValues> fields = FieldValues.fillFieldValue("[{\"Id\":\"FL9\",\"name\":\"Norra\",\"owner\":null,"
                + "\"cropRef\":\"C9\",\"plantRef\":\"F1\",\"area_ha\":null,\"yield\":null}]", AppDriver.context(), null);
        assertNull(fields.get(0).getOwner());
        assertEquals(-1, fields.get(0).getArea_ha(), 0);
        assertEquals(-1, fields.get(0).getYield(), 0);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Takes the drawer's settings and one of its rows, and returns the screen that opens. */
    private static Activity fromSettings(MainActivity main, int rowId) throws Exception {
        // Opens settings in the content frame, then clicks the row inside that fragment's view.
        AppDriver.drawer(main, R.id.nav_settings);
        main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(rowId).performClick();
        return AppDriver.follow(main);
    }

    private static Fragment fragmentIn(Activity screen) {
        // Screens opened from settings hold their list fragment in fragment_container.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void save(Activity form) throws Exception {
        // The form finishes only after the backend accepted the save, so finishing is the sign to
        // go on.
        shadowOf(form).clickMenuItem(R.id.storage_action_save);
        BackendStandIn.waitFor(form::isFinishing);
    }
}
