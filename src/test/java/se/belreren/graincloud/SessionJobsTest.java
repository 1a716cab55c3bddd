/*
 * Drives the app's session flows through Robolectric activities against a backend that is started
 * before each test, and checks both the screen reached and the values kept through SessionManager
 * or in the backend's JSON data. Each test begins from AppDriver.login() or from an activity
 * Robolectric builds. AppDriver.follow steps on to the activity that was started.
 * BackendStandIn.waitFor polls conditions that depend on replies arriving later. Tests that switch
 * the default locale rely on restoreLocale to put back the locale captured when the instance was
 * made, and settle is called after every test.
 */
package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The session area (start, translations, log in and out, password, start page, feedback, policy) and its rules; the settings rows are taken by CropFieldJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @After
    public void letTheLastRepliesArrive() throws Exception {
        // Called after every test, before the next test's @Before starts a backend again.
        BackendStandIn.settle();
    }
    /**
     * Captured when the instance is created, which JUnit 4 does once per test method. That happens
     * before any test body changes Locale.getDefault().
     */
    private final Locale deviceLocale = Locale.getDefault();
    /**
     * The tests change its JSON data through backend.data() before logging in or reopening the
     * app, for example by removing a facility, granting capabilities or dropping a user's title.
     * The app then reads the changed data on the screens that follow.
     */
    private Backend backend;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        // Started before every test, so each test has a backend to log in against.
        backend = BackendStandIn.start();
        context = AppDriver.context();
    }

    @After
    public void restoreLocale() {
        // Several tests make Swedish the default locale. Without this the next test in the same
        // JVM would start in Swedish and its translation lookups would differ.
        Locale.setDefault(deviceLocale);
    }

    // ---- one test per job ---------------------------------------------------------------------

    @Test
    public void startLoadsTheTerminologyOfTheDeviceLanguageAndOpensLogin() throws Exception {
        // The terminology checked below is the Swedish one, so sv-SE is made the default before
        // the launcher is created.
        Locale.setDefault(new Locale("sv", "SE"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher finishes itself once it has started the next screen, and follow gives that
        // started activity.
        assertTrue(launcher.isFinishing());
        assertTrue(AppDriver.follow(launcher) instanceof LoginActivity);

        // The terminology arrives later than setup, so the lookups wait until the Swedish set has
        // been stored.
        BackendStandIn.waitFor(() -> TranslationManager.checkIfTranslationExists(context, "sv"));
        assertEquals("Översikt", TranslationManager.getTranslation(context, "menu_overview"));
        assertEquals("Torkning klar", TranslationManager.getTranslation(context, "notify_drying"));
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainScreen() throws Exception {
        // Only the email and password are typed. The name, role and farm id stored below come from
        // the backend's user record in the login reply.
        AppDriver.login();
        SessionManager prefs = new SessionManager();
        assertEquals(BackendStandIn.EMAIL, prefs.getPreferences(context, "username"));
        assertEquals(BackendStandIn.PASSWORD, prefs.getPreferences(context, "password"));
        assertEquals("Anna Lindqvist", prefs.getPreferences(context, "name"));
        assertEquals("USR", prefs.getPreferences(context, "role"));
        assertEquals("F1", prefs.getPreferences(context, "farm_id"));
        // a stored login goes straight on to the main screen
        assertTrue(AppDriver.follow(Robolectric.buildActivity(LoginActivity.class).setup().get()) instanceof MainActivity);
    }

    @Test
    public void changePasswordIsSavedAtTheBackendAndKept() throws Exception {
        MainActivity main = AppDriver.login();
        // Registers a notification device so that logout later has one to unregister. device()
        // gives the stored number, and the test treats a value above 0 as registered and 0 as
        // unregistered.
        NotificationJobsTest.receiveToken("dev:3");
        BackendStandIn.waitFor(() -> device("dev:3") > 0);
        AppDriver.drawer(main, R.id.nav_settings);
        // The password row opens a dialog whose first two children are the new password and its
        // repeat. Both get the same text before the positive button is pressed.
        content(main).getView().findViewById(R.id.passwordLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("havre2026");
        ((EditText) fields.getChildAt(1)).setText("havre2026");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // First waits for the locally stored password to change. It then checks that the backend's
        // user record holds the same value, so both sides agree.
        BackendStandIn.waitFor(() -> "havre2026".equals(new SessionManager().getPreferences(context, "password")));
        assertEquals("havre2026", user().get("password").getAsString());
        // logging out afterwards still unregisters the phone, with the new password
        AppDriver.drawer(main, R.id.nav_logout);
        BackendStandIn.waitFor(() -> device("dev:3") == 0);
    }

    @Test
    public void mainScreenShowsTheFacilitiesAndTheUserInTheDrawer() throws Exception {
        MainActivity main = AppDriver.login();
        // With two facilities the main screen opens on the farm list. rows is asked for the list
        // with 2 entries, one per facility, in backend order.
        assertTrue(content(main) instanceof FarmFragment);
        RecyclerView list = AppDriver.rows(content(main).getView(), R.id.list, 2);
        assertEquals("Norrgården", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("Åkerby gård", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Norrgården", ((TextView) header.findViewById(R.id.nav_header_name)).getText().toString());
        assertEquals("Anna Lindqvist", ((TextView) header.findViewById(R.id.nav_header_email)).getText().toString());
        // No facility has been picked, so the first one is selected: its name heads the drawer and
        // its id is stored as selected_facility.
        assertEquals("F1", new SessionManager().getPreferences(context, "selected_facility"));
    }

    @Test
    public void logOutUnregistersTheDeviceForgetsTheLoginAndOpensLogin() throws Exception {
        MainActivity main = AppDriver.login();
        NotificationJobsTest.receiveToken("dev:5");
        BackendStandIn.waitFor(() -> device("dev:5") > 0);

        // The drawer's logout item starts the whole sequence checked below: unregister the device,
        // clear the login and go back to the login screen.
        AppDriver.drawer(main, R.id.nav_logout);

        BackendStandIn.waitFor(() -> device("dev:5") == 0);
        SessionManager prefs = new SessionManager();
        // Cleared keys read back as "", the same value a never-written key gives, as the
        // refused-login test shows for username. The key is passed as the assertion message, so a
        // failure names it.
        for (String key : new String[] {"username", "password", "name", "selected_facility", "deviceid"}) {
            assertEquals(key, "", prefs.getPreferences(context, key));
        }
        // back on the login screen does not return to the main screen
        assertTrue(main.isFinishing());
        // Robolectric records started activities instead of running them, so follow reads what the
        // finished main screen launched.
        assertTrue(AppDriver.follow(main) instanceof LoginActivity);
    }

    @Test
    public void feedbackOpensAMailToSupportWithTheDeviceDetails() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_feedback);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The condition is always true, so this waitFor adds no check of its own before the
        // started activity is read.
        BackendStandIn.waitFor(() -> true);

        // The neutral button of the feedback dialog starts a chooser that wraps a SENDTO mail
        // intent. Only the first recipient and the user line of the body are checked.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: " + BackendStandIn.EMAIL));
    }

    @Test
    public void privacyPolicyShowsTheBackendsPage() throws Exception {
        MainActivity main = AppDriver.login();
        AppDriver.drawer(main, R.id.nav_privacy_policy);
        assertTrue(content(main) instanceof WebViewFragment);
        WebView web = content(main).getView().findViewById(R.id.webView);
        // The page address is the backend's base url with "privacy" appended. The drawer marks the
        // policy item as checked while the page is shown.
        assertEquals(backend.url() + "privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.id.nav_privacy_policy, ((NavigationView) main.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }

    // ---- rules, branches and error paths --------------------------------------------------------

    @Test
    public void oneFacilityStartsOnThePageAndDrawerItsCapabilitiesAllow() throws Exception {
        // Removing the second facility leaves the user with one. That skips the farm list, so F1's
        // capabilities alone choose the start page and the drawer.
        backend.data().getAsJsonArray("facilities").remove(1);
        // The cases run in this order. No capability opens the facility page, with no PLC or
        // loadings items. ELEVSCALE opens the loadings page and shows its item. PLC opens the
        // overview page and shows its four items. The farm item stays hidden in every case because
        // there is one facility.
        String[][] capabilities = {{}, {"ELEVSCALE"}, {"PLC"}};
        Class<?>[] pages = {FacilityFragment.class, LoadingsFragment.class, OverviewFragment.class};
        for (int i = 0; i < pages.length; i++) {
            AppDriver.grant(backend, "F1", capabilities[i]);
            // Only the first round logs in. Later rounds reopen with the stored login, so the app
            // reads the capabilities granted just before.
            MainActivity main = i == 0 ? AppDriver.login() : reopen();
            assertEquals(pages[i], content(main).getClass());
            boolean plc = i == 2, elv = i == 1;
            assertDrawer(main, plc, elv, false);
        }
    }

    @Test
    public void severalFacilitiesStartOnTheFarmListAndThePickedOneOpensItsPage() throws Exception {
        // F1 gets PLC and F2 gets ELEVSCALE, so every pick between them changes the drawer in a
        // way the checks can see.
        AppDriver.grant(backend, "F1", "PLC");
        AppDriver.grant(backend, "F2", "ELEVSCALE");
        MainActivity main = AppDriver.login();
        assertTrue(content(main) instanceof FarmFragment);
        // the first facility's capabilities decide the drawer until another one is picked
        assertDrawer(main, true, false, true);

        // Tapping the second row picks F2. Since F2 has ELEVSCALE, the loadings page opens and F2
        // is stored as selected_facility.
        AppDriver.rows(content(main).getView(), R.id.list, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        BackendStandIn.waitFor(() -> content(main) instanceof LoadingsFragment);
        assertEquals("F2", new SessionManager().getPreferences(context, "selected_facility"));
        assertDrawer(main, false, true, true);
        // the next start keeps the picked facility
        MainActivity again = reopen();
        assertEquals("F2", new SessionManager().getPreferences(context, "selected_facility"));
        assertEquals("Åkerby gård", ((TextView) ((NavigationView) again.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString());
        assertDrawer(again, false, true, true);

        // The drawer item and the row tap act on the first main screen, not on the reopened one.
        // Picking F1 there brings back the overview and the PLC items.
        AppDriver.drawer(main, R.id.nav_farm);
        AppDriver.rows(content(main).getView(), R.id.list, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        BackendStandIn.waitFor(() -> content(main) instanceof OverviewFragment);
        assertDrawer(main, true, false, true);
    }

    @Test
    public void aFacilityWhoseUserLacksATitleKeepsItsCapabilitiesAndNoFacilityOpensTheFacilityPage() throws Exception {
        backend.data().getAsJsonArray("facilities").remove(1);
        AppDriver.grant(backend, "F1", "PLC");
        // The user's title is removed while PLC stays granted. The overview still opens, so the
        // capabilities do not depend on a title.
        user().remove("title");
        assertTrue(content(AppDriver.login()) instanceof OverviewFragment);

        // Replacing the facility's users with an empty array leaves the user unlisted on it. The
        // next start then opens the facility page, as it does with no capabilities.
        backend.data().getAsJsonArray("facilities").get(0).getAsJsonObject().add("users", new JsonArray());
        assertTrue(content(reopen()) instanceof FacilityFragment);
    }

    @Test
    public void aTranslationMissingInTheDeviceLanguageIsEnglishAndAnUnknownKeyItself() throws Exception {
        JsonArray terminology = backend.data().getAsJsonArray("terminology");
        // A Swedish value of "" and a Swedish value of the text "null" are both treated as absent,
        // so the English text is returned. A code with no entry at all comes back unchanged.
        terminology.add(term("t_empty", "Empty in Swedish", ""));
        terminology.add(term("t_null", "Null in Swedish", "null"));
        Locale.setDefault(new Locale("sv", "SE"));
        // The terminology is requested after the two terms were added. The test then waits for the
        // Swedish set before the lookups.
        TranslationManager.getTranslations(context);
        BackendStandIn.waitFor(() -> TranslationManager.checkIfTranslationExists(context, "sv"));

        assertEquals("Empty in Swedish", TranslationManager.getTranslation(context, "t_empty"));
        assertEquals("Null in Swedish", TranslationManager.getTranslation(context, "t_null"));
        assertEquals("no_such_key", TranslationManager.getTranslation(context, "no_such_key"));
    }

    @Test
    public void aRefusedLoginIsToldAndNothingIsStored() throws Exception {
        // Going through the launcher fetches the translations. The English set is awaited because
        // the failure message is compared with its translated text.
        LoginActivity login = (LoginActivity) AppDriver.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        BackendStandIn.waitFor(() -> TranslationManager.checkIfTranslationExists(context, "en"));
        ((EditText) login.findViewById(R.id.loginEmail)).setText(BackendStandIn.EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();

        // The login button is disabled while the request runs and enabled again once the refusal
        // has been handled. The wait keys on that change.
        BackendStandIn.waitFor(() -> login.findViewById(R.id.loginButton).isEnabled());
        AlertDialog told = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TranslationManager.getTranslation(context, "login_failed"), shadowOf(told).getMessage().toString());
        assertEquals("OK", told.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Nothing from the refused attempt is stored, no activity is started and the login screen
        // stays open.
        assertEquals("", new SessionManager().getPreferences(context, "username"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyPasswordIsToldAndNothingIsSent() {
        // The backend from @Before is running, but the empty password is caught on the form before
        // any request is made.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.loginEmail);
        EditText password = activity.findViewById(R.id.loginPassword);

        email.setText("farmer@farm.example");
        activity.findViewById(R.id.loginButton).performClick();

        // Only the password field gets an error, because an email was typed.
        assertNotNull(password.getError());
        assertNull(email.getError());
        // no request started: no spinner, button still enabled, no login stored, no main screen
        assertEquals(View.GONE, activity.findViewById(R.id.loginProgress).getVisibility());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
        assertEquals("", new SessionManager().getPreferences(activity, "username"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkLoginSendsNothingAndLogoutKeepsTheLoginUntilRetried() throws Exception {
        ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back later. A null active network info is how
        // Robolectric's ConnectivityManager reports no connection.
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(BackendStandIn.EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(BackendStandIn.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // Without a connection the login only shows the translated no-internet toast. The spinner
        // never appears and no activity starts.
        assertEquals(TranslationManager.getTranslation(context, "no_internet"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loginProgress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(net).setActiveNetworkInfo(online);
        MainActivity main = AppDriver.login();
        // The network drops again after login, so logout cannot reach the backend. A dialog
        // explains this and the stored username stays.
        shadowOf(net).setActiveNetworkInfo(null);
        AppDriver.drawer(main, R.id.nav_logout);
        AlertDialog offline = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TranslationManager.getTranslation(context, "feedback_logout_netrequired"), shadowOf(offline).getMessage().toString());
        assertEquals(BackendStandIn.EMAIL, new SessionManager().getPreferences(context, "username"));
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(net).setActiveNetworkInfo(online);
        // With the network back, the dialog's positive button retries the logout. This time it
        // clears the login and leads to the login screen.
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BackendStandIn.waitFor(() -> true);
        assertEquals("", new SessionManager().getPreferences(context, "username"));
        assertTrue(AppDriver.follow(main) instanceof LoginActivity);
    }

    @Test
    public void authHeaderIsBasicAndGivesTheUserBack() {
        // The expected value is the Basic scheme header for the user "user" and the password
        // "pass".
        assertEquals("Basic dXNlcjpwYXNz", HelperClass.getBase64AuthHeader("user", "pass"));
        // The password contains a colon, yet getEmailFromAuthHeader returns the whole email with
        // nothing from the password attached.
        String header = HelperClass.getBase64AuthHeader("anna@farm.example", "se:cret");
        assertEquals("anna@farm.example", HelperClass.getEmailFromAuthHeader(header));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Opens the app again with the login stored: the login screen goes straight on to the main screen. */
    private static MainActivity reopen() throws Exception {
        // With a login stored, LoginActivity goes on to MainActivity. The wait lasts until the
        // main screen has put a page into its content frame.
        MainActivity main = (MainActivity) AppDriver.follow(Robolectric.buildActivity(LoginActivity.class).setup().get());
        BackendStandIn.waitFor(() -> content(main) != null);
        return main;
    }

    private static Fragment content(MainActivity main) {
        // The page the main screen shows is the fragment in content_frame. It is null until one is
        // attached, which reopen waits on.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * plc gives the expected visibility of the four PLC items, elv that of the loadings item and
     * farm that of the farm list item. The last four items must be visible in every case. The PLC
     * checks carry the resource entry name as their message, so a failure names the item.
     */
    private static void assertDrawer(MainActivity main, boolean plc, boolean elv, boolean farm) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[] {R.id.nav_overview, R.id.nav_remote, R.id.nav_reporting, R.id.nav_notifications}) {
            assertEquals(main.getResources().getResourceEntryName(id), plc, menu.findItem(id).isVisible());
        }
        assertEquals(elv, menu.findItem(R.id.nav_loadings).isVisible());
        assertEquals(farm, menu.findItem(R.id.nav_farm).isVisible());
        for (int id : new int[] {R.id.nav_facility, R.id.nav_storage, R.id.nav_settings, R.id.nav_logout}) {
            assertTrue(menu.findItem(id).isVisible());
        }
    }

    private JsonObject user() {
        // The first entry of the backend's users array, returned as the live JsonObject. Edits
        // such as removing the title go into the backend data itself.
        return backend.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private long device(String id) {
        JsonObject devices = backend.data().getAsJsonObject("notificationDevices");
        // notificationDevices maps a device id to a number. An absent id gives -1, so a device
        // that was never registered differs from one set to 0 on logout.
        return devices.has(id) ? devices.get(id).getAsLong() : -1;
    }

    /**
     * Builds a terminology entry with a code, an English text and a Swedish text. This is the
     * shape the tests add to the backend's terminology array.
     */
    private static JsonObject term(String code, String en, String sv) {
        JsonObject t = new JsonObject();
        t.addProperty("code", code);
        t.addProperty("en", en);
        t.addProperty("sv", sv);
        return t;
    }
}
