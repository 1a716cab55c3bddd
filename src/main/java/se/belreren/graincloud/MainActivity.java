/*
 * Runs the app's main screen after login: a navigation drawer that switches between list screens
 * hosted in one content frame, and that turns list clicks into detail screens. In onCreate it
 * reads the stored login and settings, then asks the server for the user's facilities in the
 * background. When that result arrives, handleOneOrManyFacilities picks the first screen, and
 * addMenuItemInNavMenuDrawer shows or hides drawer items based on the selected facility's
 * capabilities. The static manager, mContext, hasPLC, hasELV and isFree are shared with the rest
 * of the app, and later callbacks rely on them. The many onListFragmentInteraction overloads pack
 * the clicked item's fields into intent extras under the ARG_ keys and start the matching
 * activity.
 */
package se.belreren.graincloud;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.BinOverview;
import se.belreren.graincloud.model.Card;
import se.belreren.graincloud.model.CropDetail;
import se.belreren.graincloud.model.CropValues;
import se.belreren.graincloud.model.Equipment;
import se.belreren.graincloud.model.Notification;
import se.belreren.graincloud.model.Plant;
import se.belreren.graincloud.model.ProcessOverview;
import se.belreren.graincloud.model.Remote;
import se.belreren.graincloud.model.Status;
import se.belreren.graincloud.model.StorageDetail;
import se.belreren.graincloud.notifications.GCFirebaseMessagingService;
import se.belreren.graincloud.service.RequestTask;

/**
 * One activity serves as the click listener for every hosted fragment, so each fragment reports
 * clicks here and this class chooses where to go next.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FarmFragment.OnListFragmentInteractionListener,
        FacilityFragment.OnListFragmentInteractionListener,
        StorageFragment.OnFragmentInteractionListener,
        StorageBinFragment.OnListFragmentInteractionListener,
        StorageCropFragment.OnListFragmentInteractionListener,
        OverviewFragment.OnListFragmentInteractionListener,
        IntakeFragment.OnFragmentInteractionListener,
        NewIntakeFragment.OnListFragmentInteractionListener,
        IntakeItemFragment.OnListFragmentInteractionListener,
        WebViewFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        NotificationSettingsFragment.OnListFragmentInteractionListener,
        RemoteFragment.OnListFragmentInteractionListener,
        ReportFragment.OnListFragmentInteractionListener,
        LoadingsFragment.OnFragmentInteractionListener,
        LoadingsTab1Fragment.OnListFragmentInteractionListener,
        LoadingsTab2Fragment.OnListFragmentInteractionListener,
        LoadingsTab3Fragment.OnListFragmentInteractionListener,
        ELVSettingsFragment.OnFragmentInteractionListener,
        CropInfoInputFragment.OnFragmentInteractionListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra keys; the receiving activities must read the same strings, so renaming a value
     * here breaks that hand-off even though it compiles.
     */
    private static final String ARG_SELECTED_ID = "selected_id";
    private static final String ARG_SELECTED_DATE = "selected_date";
    private static final String ARG_SELECTED_WEIGHT = "selected_weight";
    private static final String ARG_SELECTED_SIGNATURE = "selected_signature";
    private static final String ARG_SELECTED_WATER_CONTENT = "selected_water_content";
    private static final String ARG_SELECTED_CROP = "selected_crop";
    private static final String ARG_SELECTED_FIELD = "selected_field";
    private static final String ARG_SELECTED_OWNER = "selected_owner";
    private static final String ARG_SELECTED_SPECIES = "selected_species";
    private static final String ARG_SELECTED_VARIETY = "selected_variety";
    private static final String ARG_SELECTED_EQUIPMENT = "selected_equipment";
    private static final String ARG_SELECTED_EQUIPMENT_NAME = "selected_equipment_name";
    private static final String ARG_SELECTED_EQUIPMENT_TYPE = "selected_equipment_type";
    private static final String ARG_SELECTED_BIN_FACILITYREF = "selected_bin_facilityref";
    private static final String ARG_SELECTED_BIN_NAME = "selected_bin_name";
    /**
     * An instance field rather than static final, unlike the keys around it, but it is used the
     * same way as a plain extra key.
     */
    private String ARG_SELECTED_BIN_CONTAINERREF = "selected_bin_containerref";
    /**
     * Holds the same string as ARG_SELECTED_EQUIPMENT_TYPE, so a receiver reading either key reads
     * one extra.
     */
    private static final String ARG_SELECTED_BIN_EQUIPMENT_TYPE = "selected_equipment_type";
    private static final String ARG_TRANSACTION_TYPE = "transaction_type";

    private static final String ARG_SHOW_FARM = "show_farm";
    private static final String ARG_URL = "url";

    /**
     * Shared preference helper, created in onCreate; the static saveSelectedFacility and every
     * preference read here need onCreate to have run first, or manager is null.
     */
    public static SessionManager manager;
    /**
     * Set to this activity in onCreate and handed out by getMainContext, so other classes can
     * reach it after the activity is created.
     */
    private static Context mContext;

    /**
     * Facilities parsed from the server in getFarm, kept in server order; index 0 is treated as
     * the default facility, and the list size decides whether the Farm screen and drawer item
     * appear.
     */
    public ArrayList<Plant> mFacilities = new ArrayList<Plant>();

    /**
     * Logical ids for selectMenu, not menu positions: NAV_STORAGE is 1 while the storage item sits
     * at position 3 in addMenuItemInNavMenuDrawer, so the two numbering schemes must not be mixed.
     */
    private static final int NAV_OVERVIEW = 0;
    private static final int NAV_STORAGE = 1;
    private static final int NAV_FACILITY = 2;
    private static final int NAV_FACILITY_INFO = 3;
    private static final int NAV_SETTINGS = 4;
    private static final int NAV_ACCOUNT = 5;
    private static final int NAV_FARM = 6;
    private static final int NAV_PRIVACY = 7;
    private static final int NAV_REMOTE = 8;
    private static final int NAV_REPORTING = 9;
    private static final int NAV_LOADINGS = 10;
    private static final int NAV_NOTIFICATIONS = 11;

    /**
     * Further extra keys, also instance fields, used by the overview and report detail intents
     * below.
     */
    private String ARG_SELECTED_LABEL = "selected_label";
    private String ARG_SELECTED_PROCESS_TYPE = "selected_process_type";
    private String ARG_SELECTED_STATUS_TYPE = "selected_status_type";
    private String ARG_SELECTED_TYPE = "selected_type";
    private String ARG_SELECTED_PROCESS_ID = "selected_process_id";
    private String ARG_SELECTED_STATUS_SUB = "selected_status_sub";

    /**
     * Login data and settings copied from preferences once in onCreate (the password again by
     * MainSettingsFragment after a change); username and password are reused for the farm request
     * and for unregistering push notifications.
     */
    String name;
    String username;
    String password;
    String show_farm;
    String currency;
    String role;
    String dId;

    NavigationView navigationView;

    /**
     * Set by updateSelectedFacilityCapabilities from the selected facility's capability list, and
     * read when choosing drawer items and the start screen.
     */
    public static boolean hasPLC = false;  //Does the current facility has PLC settings
    public static boolean hasELV = false;  //Does the current facility has an elevator scale

    /**
     * Starts true and stays true for a facility with no capabilities; handleOneOrManyFacilities
     * also assigns it directly for the single-facility case.
     */
    public static boolean isFree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // manager and mContext must be set before anything below reads preferences or calls the
        // static helpers that use them.
        manager = new SessionManager();
        mContext = this;

        // Missing preferences come back as whatever SessionManager returns; only currency is given
        // a fallback here.
        name = manager.getPreferences(this, "name");
        username = manager.getPreferences(this, "username");
        password = manager.getPreferences(this, "password");
        // Currency gets an empty-string fallback so CropValues.getCrops below always receives a
        // non-null currency from this line.
        currency = manager.getPreferences(mContext, "currency") != null ? manager.getPreferences(mContext, "currency") : "";
        role = manager.getPreferences(this, "role");
        dId = manager.getPreferences(mContext, "deviceid");

        // Read before getFarm can overwrite it, so the crop request at the end of onCreate uses
        // the facility stored from the previous session.
        String selectedFacility = manager.getPreferences(this, "selected_facility");

        // show_farm is only checked for null later; any value passed in the launching intent makes
        // a multi-facility user land on the farm list.
        Bundle bnd = getIntent().getExtras();
        if (bnd != null) {
            show_farm = bnd.getString(ARG_SHOW_FARM);
            if (show_farm != null) {
                Log.d(TAG, "SHOW FARM: " + show_farm);
            }
        }

        // Starts the background request only; its result is handled in onPostExecute on the main
        // thread, which cannot run before onCreate returns, so the toolbar and navigationView set
        // below are ready when it does.
        getFarm(username, password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toggle links the toolbar's drawer button to the DrawerLayout; syncState draws the
        // button to match the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();


        // Kept in a field because setDrawerHeader and selectMenu use it after the asynchronous
        // farm result arrives.
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            Log.e(TAG, "testing:");
        }

        //Fetch translations for soft coding
        TranslationManager.getTranslations(mContext);

        //Check so notifications are turned on if set in app, otherwise sync
        checkNotificationSettings();

        // Crop values are fetched for the facility stored from the previous session, not for the
        // one chosen after getFarm returns.
        CropValues.getCrops(mContext, username, password, selectedFacility, currency);
    }

    /**
     * Returns the most recently created MainActivity; it is null until onCreate has run once.
     */
    public static Context getMainContext() {
        return mContext;
    }

    /**
     * Keeps the server's push registration in step with the system setting: if the app has stored
     * notification settings but the user has blocked notifications at system level, the device is
     * unregistered.
     */
    private void checkNotificationSettings() {
        boolean notificationsEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();

        Log.e(TAG, "CHECK NOTIFICATION: " + notificationsEnabled);

        // A value above zero means the app has at least one notification setting on; zero or less
        // counts as none, and no unregister call is made.
        long currentSettings = GCFirebaseMessagingService.getCurrentNotificationsSettings(mContext);

        boolean hasNotifications = currentSettings > 0 ? true : false;

        // Only the mismatch case acts; with system notifications enabled, or with no app settings
        // stored, nothing changes.
        if(hasNotifications && !notificationsEnabled) {
           GCFirebaseMessagingService.unRegisterPushNotifications(username, password, dId, mContext);

            Log.e(TAG, "App notifications settings has been turned off, turn of app also");
        }
    }

    /**
     * Linear search by facility id across mFacilities; the first matching id wins.
     */
    private ArrayList<String> getFacilityCapabilities(String facilityId) {
        for (int i = 0; i < mFacilities.size(); i++) {
            if (mFacilities.get(i).getId().equals(facilityId)) {
                return mFacilities.get(i).getCapabilities();
            }
        }

        // An unknown or null id, or an empty list before getFarm returns, yields an empty list,
        // which updateSelectedFacilityCapabilities reads as a free facility with no PLC or
        // elevator scale.
        return new ArrayList<String>();
    }

    /**
     * Recomputes the three static flags from the facility id stored in preferences, so that
     * preference must already hold the facility the user is working with.
     */
    private void updateSelectedFacilityCapabilities() {
        ArrayList<String> caps = getFacilityCapabilities(manager.getPreferences(mContext, "selected_facility"));

        Log.e(TAG, "Selected facility caps: " + caps);

        // Example: capabilities ["PLC"] give hasPLC true, hasELV false and isFree false; an empty
        // list gives false, false and true.
        hasPLC = caps.contains("PLC") ? true : false;
        hasELV = caps.contains("ELEVSCALE") ? true : false;

        // Any capability at all, even one other than PLC or ELEVSCALE, makes the facility count as
        // not free.
        isFree = caps.size() == 0 ? true : false;
    }

    /**
     * Refreshes the capability flags first, then sets drawer titles from translations and
     * visibility from those flags.
     */
    private void addMenuItemInNavMenuDrawer() {
        updateSelectedFacilityCapabilities();

        // Items are addressed by position 0 to 13, so this depends on the exact order of items in
        // the drawer menu resource; reordering the menu means updating every index here.
        Menu nav_Menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();

        // Overview, remote handling, reports and notifications show only for PLC facilities;
        // loadings shows only when an elevator scale exists.
        MenuItem overview = nav_Menu.getItem(0);
        overview.setTitle(TranslationManager.getTranslation(mContext, "menu_overview"));
        overview.setVisible(hasPLC);

        MenuItem remote = nav_Menu.getItem(1);
        remote.setTitle(TranslationManager.getTranslation(mContext, "menu_remotehandling"));
        remote.setVisible(hasPLC);

        nav_Menu.getItem(2).setTitle(TranslationManager.getTranslation(mContext, "menu_facility"));

        nav_Menu.getItem(3).setTitle(TranslationManager.getTranslation(mContext, "menu_storage"));

        MenuItem report = nav_Menu.getItem(4);
        report.setTitle(TranslationManager.getTranslation(mContext, "menu_reports"));
        report.setVisible(hasPLC);

        MenuItem loadings = nav_Menu.getItem(5);
        loadings.setTitle(TranslationManager.getTranslation(mContext, "menu_loadings"));
        loadings.setVisible(hasELV);

        MenuItem farm = nav_Menu.getItem(6);
        farm.setTitle(TranslationManager.getTranslation(mContext, "menu_farm"));
        // The farm picker is only useful with two or more facilities, so it is hidden for zero or
        // one.
        farm.setVisible(mFacilities.size() > 1 ? true : false);

        nav_Menu.getItem(7).setTitle(TranslationManager.getTranslation(mContext, "register_facilitydetails_header"));

        nav_Menu.getItem(8).setTitle(TranslationManager.getTranslation(mContext, "menu_settings"));

        MenuItem notifications = nav_Menu.getItem(9);
        notifications.setTitle(TranslationManager.getTranslation(mContext, "notification_menu"));
        notifications.setVisible(hasPLC);

        nav_Menu.getItem(10).setTitle(TranslationManager.getTranslation(mContext,"menu_feedback"));
        nav_Menu.getItem(11).setTitle(TranslationManager.getTranslation(mContext, "menu_private_policy"));
        nav_Menu.getItem(12).setTitle(TranslationManager.getTranslation(mContext, "menu_logout"));
        // Label built from the stored version preference rather than a translation.
        nav_Menu.getItem(13).setTitle("Version "+ manager.getPreferences(mContext, "version"));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Header view 0 is the drawer header layout; it shows the facility name and, as passed in by
     * callers here, the user's display name.
     */
    public void setDrawerHeader(String facility, String username) {
        View headerView = navigationView.getHeaderView(0);

        TextView facilityName =  headerView.findViewById(R.id.nav_header_name);
        TextView user =  headerView.findViewById(R.id.nav_header_email);

        facilityName.setText(facility);
        user.setText(username);
    }

    /**
     * Marks the drawer item for a NAV_ constant as checked; NAV_FACILITY_INFO, NAV_ACCOUNT and
     * unknown values have no case and leave the current check unchanged.
     */
    public void selectMenu(int index) {
        switch (index) {
            case NAV_OVERVIEW:
                navigationView.setCheckedItem(R.id.nav_overview);
                break;
            case NAV_STORAGE:
                navigationView.setCheckedItem(R.id.nav_storage);
                break;
            case NAV_FACILITY:
                navigationView.setCheckedItem(R.id.nav_facility);
                break;
            case NAV_SETTINGS:
                navigationView.setCheckedItem(R.id.nav_settings);
                break;
            case NAV_FARM:
                navigationView.setCheckedItem(R.id.nav_farm);
                break;
            case NAV_PRIVACY:
                navigationView.setCheckedItem(R.id.nav_privacy_policy);
                break;
            case NAV_REMOTE:
                navigationView.setCheckedItem(R.id.nav_remote);
                break;
            case NAV_REPORTING:
                navigationView.setCheckedItem(R.id.nav_reporting);
                break;
            case NAV_LOADINGS:
                navigationView.setCheckedItem(R.id.nav_loadings);
                break;
            case NAV_NOTIFICATIONS:
                navigationView.setCheckedItem(R.id.nav_notifications);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Consumed here, so a fragment's own handler for this item is never reached.
            case R.id.facility_action_edit:
                return true;
            // Returning false lets the menu event continue on to the showing fragment's
            // onOptionsItemSelected, which does the real work for these items.
            case R.id.action_add_bin:
                return false;
            case R.id.action_add_elevator:
                return false;
            case R.id.action_edit:
                return false;
            case R.id.settings_new:
                return false;
            case R.id.action_filter_overview:
                return false;
            case R.id.storage_action_save:
                return false;
            case R.id.action_loading_new:
                return false;
            case R.id.action_multi_edit:
                return false;
            // The intake edit and history items open activities straight from here and consume the
            // event.
            case R.id.action_edit_intake:
                Intent editIntakeIntent = new Intent(this, IntakeEditActivity.class);
                startActivity(editIntakeIntent);
                return true;
            case R.id.action_history_intake:
                Intent historyIntakeIntent = new Intent(this, IntakeHistoryActivity.class);
                // Tells the history that no intake form is open, so a picked row opens one
                historyIntakeIntent.putExtra("show_embarcation", "true");
                startActivity(historyIntakeIntent);
                return true;
            // The intake list with its quick intake sheet is shown in the content frame, over the
            // current screen.
            case R.id.action_intakes:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, IntakeFragment.newInstance(null, null))
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_amount:
                return false;
            case R.id.action_latest:
                return false;
            case R.id.action_alpha:
                return false;
            case R.id.action_type:
                return false;
            case R.id.action_farm_sort:
                return false;
            case R.id.action_history_sort:
                return false;
            case R.id.action_crops:
                return false;
            case R.id.action_crops_owner:
                return false;
            case R.id.action_moving_overview:
                return false;
        }

        // Any id not listed falls through to the default handling, which for the Home button comes
        // from the drawer toggle's setup.
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Static so fragments can store a chosen facility; it writes four preferences that later drive
     * capability checks, crop requests and currency display.
     */
    public static void saveSelectedFacility(String facilityId, String facility, String reseller, String currency) {
        manager.setPreferences(mContext, "selected_facility", facilityId);
        manager.setPreferences(mContext, "selected_facility_name", facility);
        manager.setPreferences(mContext, "reseller_name", reseller);
        manager.setPreferences(mContext, "currency", currency);

        Log.e(TAG, "Save farm & facilityid: " + facility + ", " + currency);
    }

    /**
     * Back first closes an open drawer; only a second press acts on the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            Fragment frag = fm.findFragmentById(R.id.content_frame);

            // When a facility screen sits above another back-stack entry, Farm is checked before
            // the pop so the drawer highlight matches the farm list the user returns to.
            if(count > 0 && frag instanceof FacilityFragment) {
                selectMenu(NAV_FARM);
            }

            // Runs in every non-drawer case; with an empty back stack this finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.overview_menu, menu);
        return true;
    }

    /**
     * Fetches the user's facilities from the "plant" endpoint with Basic auth, then fills
     * mFacilities and builds the first screen and the drawer on the main thread.
     */
    private void getFarm(String user, String pass) {
        if (HelperClass.isNetworkAvailable(mContext)) {
            RequestTask request = new RequestTask() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        Log.e(TAG, "GETFARM: " + result);

                        // A null result means the request produced no body; the user gets a toast,
                        // but the screen choice below still runs with whatever mFacilities holds.
                        if (result != null) {
                            JSONArray json = new JSONArray(result);

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);

                                if (obj != null) {
                                    Plant item = Plant.fillPlant(obj);

                                    // Entries are appended, not replaced, so mFacilities holds the
                                    // server order that later code treats index 0 as the default.
                                    mFacilities.add(item);
                                }
                            }
                        } else {
                            Log.e(TAG, "Response null");
                            Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                        }

                        // onPostExecute already runs on the main thread, so this Runnable runs at
                        // once and any exception it throws is still caught below.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleOneOrManyFacilities();
                                addMenuItemInNavMenuDrawer();
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Credentials come from onCreate's preference reads; the task is run on the thread
            // pool so it does not wait behind other AsyncTasks on the serial executor.
            request.setAuthHeader(HelperClass.getBase64AuthHeader(user, pass));
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant");
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Picks the start screen from the number of facilities and the first facility's capabilities:
     * farm list for two or more, otherwise facility, loadings or overview.
     */
    private void handleOneOrManyFacilities() {
        Integer facilityCount = mFacilities.size();

        Log.d(TAG, "Nr facilities: " + facilityCount);

        Fragment frag = null;

        FragmentManager fm = getSupportFragmentManager();
        NavigationView nav = findViewById(R.id.nav_view);

        Menu nav_Menu = nav.getMenu();
        MenuItem farmItem = nav_Menu.findItem(R.id.nav_farm);

        // When no selection is stored and at least one facility came back, the first facility in
        // the list becomes the selection; the drawer header shows the selected facility's name.
        if(manager.getPreferences(mContext, "selected_facility").isEmpty() && facilityCount >0) {
            Log.d(TAG, "No facility has been selected, save first in preferences");

            //Set the first in list as default
            setDrawerHeader(mFacilities.get(0).getName(), name);
            saveSelectedFacility(mFacilities.get(0).getId(), mFacilities.get(0).getName(), mFacilities.get(0).getReseller().getShortName(), mFacilities.get(0).getCurrency());
        } else {
            setDrawerHeader(manager.getPreferences(mContext, "selected_facility_name"), name);
        }

        // Both multi-facility branches show FarmFragment; show_farm only changes whether the Farm
        // item is also made visible here.
        if(show_farm != null && facilityCount > 1) {
            //Show FarmFragment Fragment
            selectMenu(NAV_FARM);
            frag = new FarmFragment();

            // popBackStack is queued and runs before the replace commit, so the old top entry is
            // dropped instead of sitting under the new screen.
            fm.popBackStack();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .commit();
        } else if (facilityCount > 1) {
            //Add Farm menu item
            selectMenu(NAV_FARM);
            farmItem.setVisible(true);

            //Show FarmFragment Fragment
            frag = new FarmFragment();

            fm.popBackStack();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .commit();
        } else {
            //Check if this facility is a free version

            isFree = false;

            if(facilityCount > 0 && mFacilities.get(0) != null && mFacilities.get(0).getCapabilities() != null) {
                ArrayList<String> hasCapabilities = mFacilities.get(0).getCapabilities();

                //If any capabilities exist we assume its a paying customer
                if(hasCapabilities.size() == 0) {
                    isFree = true;
                }
            } else {
                isFree = true;
            }

            // This call recomputes isFree, hasPLC and hasELV from the stored selected facility, so
            // the test just below reads those recomputed values.
            addMenuItemInNavMenuDrawer();

            // Example: one facility with capabilities ["ELEVSCALE"] gives isFree false, hasELV
            // true and hasPLC false, so the loadings screen is shown.
            if(isFree) {
                //Select facility menu item
                selectMenu(NAV_FACILITY);
                //Remove farm menu item
                farmItem.setVisible(false);

                //Show FacilityFragment Fragment
                frag = new FacilityFragment();

                fm.popBackStack();
                fm.beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .commit();
            } else if (hasELV && !hasPLC) {
                //Select loadings menu item
                selectMenu(NAV_LOADINGS);

                //Show Loadings Fragment
                frag = new LoadingsFragment();

                // Unlike the other start screens, loadings is added to the back stack, so back
                // from it returns to the empty frame before the activity closes.
                getSupportFragmentManager().popBackStack();
                fm.beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .addToBackStack(null)
                        .commit();
            } else {
                //Select overview menu item
                selectMenu(NAV_OVERVIEW);
                //Remove farm menu item
                farmItem.setVisible(false);

                //Show Overview Fragment
                frag = new OverviewFragment();

                fm.popBackStack();
                fm.beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    /**
     * Each screen item pops the current top entry and then replaces the content frame with a new
     * fragment added to the back stack, so switching between drawer items does not pile up
     * entries.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;

        Fragment frag;

        FragmentManager fm = getSupportFragmentManager();

        if (id == R.id.nav_overview) {
            selectMenu(NAV_OVERVIEW);

            //Show Overview Fragment
            frag = new OverviewFragment();

            // Every switch builds a new fragment instance; fragment state is not reused between
            // visits.
            getSupportFragmentManager().popBackStack();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_remote) {
            selectMenu(NAV_REMOTE);
            //Show Remote Fragment
            frag = new RemoteFragment();

            getSupportFragmentManager().popBackStack();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_storage) {
            selectMenu(NAV_STORAGE);
            //Show Storage Fragment
            frag = new StorageFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_facility) {
            selectMenu(NAV_FACILITY);
            //Show Facility Fragment
            frag = new FacilityFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_facility_info) {
            // Facility details open as a separate activity, so nothing in the content frame
            // changes and no drawer item is checked.
            startActivity(new Intent(mContext, FacilityFormActivity.class));
        } else if (id == R.id.nav_reporting) {

            selectMenu(NAV_REPORTING);
            //Show ReportFragment Fragment
            frag = new ReportFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_loadings) {
            selectMenu(NAV_LOADINGS);
            //Show Loadings Fragment
            frag = new LoadingsFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_settings) {
            selectMenu(NAV_SETTINGS);
            //Show Settings Fragment
            frag = new MainSettingsFragment();
            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_notifications) {
            selectMenu(NAV_NOTIFICATIONS);
            //Show Notification Settings Fragment
            frag = new NotificationSettingsFragment();
            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_farm) {
            selectMenu(NAV_FARM);
            //Show Farm Fragment
            frag = new FarmFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_feedback) {
            // Returning false keeps the previously checked drawer item highlighted while the
            // dialog is showing.
            sendFeedbackDialog();
            // Feedback opens a dialog, so the item is not shown as selected
            handled = false;
        } else if (id == R.id.nav_privacy_policy) {
            selectMenu(NAV_PRIVACY);

            frag = new WebViewFragment();

            getSupportFragmentManager().popBackStack();

            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.nav_logout) {
            doLogout();
        }

        // Handler for a slight delay in closing the drawer
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // True tells NavigationView to show the tapped item as selected; logout and facility info
        // still return true.
        return handled;
    }

    /**
     * Logout needs the network because the device must be unregistered from push notifications
     * before the stored credentials are removed.
     */
    private void doLogout() {
        if (HelperClass.isNetworkAvailable(mContext)) {
            // Reads the device id fresh from preferences instead of using the dId field loaded in
            // onCreate.
            String dId = manager.getPreferences(this, "deviceid");

            // Called before the username and password preferences are deleted; the field copies
            // read in onCreate are what the call uses.
            GCFirebaseMessagingService.unRegisterPushNotifications(username, password, dId, mContext);

            manager.removePreferences(this, "name");
            manager.removePreferences(this, "username");
            manager.removePreferences(this, "password");
            manager.removePreferences(this, "role");
            manager.removePreferences(this, "status");
            manager.removePreferences(this, "selected_facility");
            manager.removePreferences(this, "farm_id");
            manager.removePreferences(this, "storage_selected_listorder");
            manager.removePreferences(this, "storage_selected_croporder");
            manager.removePreferences(this, "deviceid");
            manager.removePreferences(this, "currency");

            // Opens the login screen after the login, selection and sort preferences have been
            // cleared, and closes this screen so that back does not return to it.
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            // Offline branch: a dialog with cancel and retry, plus a no-internet toast, and no
            // preferences are touched.
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();

            dialog.setCancelable(true);
            dialog.setMessage(TranslationManager.getTranslation(mContext, "feedback_logout_netrequired"));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, TranslationManager.getTranslation(mContext, "update_cancel").toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Log.e(TAG, "CANCEL DIALOG");
                }
            });
            // Retry calls doLogout again, which re-checks the network, so a still-offline device
            // shows the same dialog again.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "feedback_logout_tryagain").toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Log.e(TAG, "Try again");
                    doLogout();
                }
            });

            dialog.show();

            HelperClass.showNoInternetToast(mContext);
        }
    }

    /**
     * Feedback dialog with two buttons; both open the mail composer through sendFeedbackMail with
     * the same recipient.
     */
    private void sendFeedbackDialog() {
        CharSequence items[] = new CharSequence[] {
                TranslationManager.getTranslation(mContext, "feedback_app"),
                TranslationManager.getTranslation(mContext, "feedback_facility")
        };

        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setTitle(TranslationManager.getTranslation(mContext, "menu_feedback"));
        dialog.setCancelable(true);
        dialog.setMessage(TranslationManager.getTranslation(mContext, "menu_feedback_desc"));
        // The neutral and positive buttons differ only in their translated label, each followed by
        // a right-pointing guillemet.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, TranslationManager.getTranslation(mContext, "feedback_app") +" \u00BB", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFeedbackMail("support@mail.example");

                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, TranslationManager.getTranslation(mContext, "feedback_facility") +" \u00BB", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFeedbackMail("support@mail.example");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a mail intent with the recipient, a subject made of the app name plus an Android
     * feedback tag, and a body carrying device details.
     */
    private void sendFeedbackMail(String email) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        mail.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        mail.putExtra(Intent.EXTRA_SUBJECT, TranslationManager.getTranslation(mContext, "app_name") + " [Android Feedback]");
        mail.putExtra(Intent.EXTRA_TEXT, buildEmailBody());

        // Without any app able to handle the intent, startActivity throws
        // ActivityNotFoundException, which is turned into a toast instead of a crash.
        try {
            startActivity(Intent.createChooser(mail, TranslationManager.getTranslation(mContext, "send_feedback_email")));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefills diagnostic lines: app name and its build number, device model, username, Android
     * release, time zone id and locale.
     */
    private String buildEmailBody() {
        String body = "";

        body += "App: " + TranslationManager.getTranslation(mContext, "app_name") + " 3.0.7";
        body += "\nDevice: " + Build.MODEL;
        body += "\nUser: " + username;
        body += "\nOS: Android " + Build.VERSION.RELEASE;
        body += "\nTimezone: " + TimeZone.getDefault().getID();
        body += "\nLanguage: " + Locale.getDefault().toString();
        // A translated marker between box-drawing dashes separates the diagnostic lines from the
        // part the user writes.
        body += "\n\u2500\u2500\u2500\u2500\u2500" + TranslationManager.getTranslation(mContext, "feedback_below") + "\u2500\u2500\u2500\u2500\u2500";

        // Trailing blank lines leave room for the user's message below the marker.
        body +="\n\n\n";

        return body;
    }

    /**
     * Routes an overview status item by checking, in order: drying process, running or stopped
     * equipment, the STATUS summary type, and otherwise the general overview detail.
     */
    @Override
    public void onListFragmentInteraction(Status item) {
        Log.e(TAG, "OVERVIEW ITEM WAS CLICKED: " + item.getId());
        // DRYING is checked first, so a drying item always opens report details even when its
        // status type is RUNNING or NOT_RUNNING.
        if (item.getProcess_type() != null && item.getProcess_type().equals("DRYING")) {
            //Go to report details
            Intent intent = new Intent(this, ReportDetailsActivity.class);
            intent.putExtra(ARG_SELECTED_ID, item.getId());
            intent.putExtra(ARG_SELECTED_LABEL, item.getLabel());
            intent.putExtra(ARG_SELECTED_STATUS_TYPE, item.getStatus_type());
            startActivity(intent);
        } else if(item.getProcess_type() != null && item.getStatus_type() != null && (item.getStatus_type().equals("NOT_RUNNING") || item.getStatus_type().equals("RUNNING"))) {
            //Show facility detail page for equipment

            Intent facility = new Intent(this, FacilityDetailActivity.class);
            // Equipment details get the item id as the equipment key, along with its name and
            // status type.
            facility.putExtra(ARG_SELECTED_STATUS_TYPE, item.getStatus_type());
            facility.putExtra(ARG_SELECTED_EQUIPMENT, item.getId());
            facility.putExtra(ARG_SELECTED_EQUIPMENT_NAME, item.getName());
            startActivity(facility);
        } else if(item.getType() != null && item.getType().equals("STATUS")) {
            startActivity(new Intent(this, StatusListActivity.class));
        } else {
            // The fallback passes every field the overview detail screen may need, using the item
            // id as the process id.
            Intent overviewDetailIntent = new Intent(this, OverviewDetailActivity.class);

            overviewDetailIntent.putExtra(ARG_SELECTED_STATUS_TYPE, item.getStatus_type());
            overviewDetailIntent.putExtra(ARG_SELECTED_PROCESS_TYPE, item.getProcess_type());
            overviewDetailIntent.putExtra(ARG_SELECTED_TYPE, item.getType());
            overviewDetailIntent.putExtra(ARG_SELECTED_LABEL, item.getLabel());
            overviewDetailIntent.putExtra(ARG_SELECTED_STATUS_SUB, item.getStatus_sub());
            overviewDetailIntent.putExtra(ARG_SELECTED_PROCESS_ID, item.getId());
            startActivity(overviewDetailIntent);
        }
    }

    /**
     * A facility was picked from the farm list; the capability flags are read from the facility id
     * stored in preferences, not from item, so that preference must be updated before this runs.
     */
    @Override
    public void onListFragmentInteraction(Plant item) {
        // addMenuItemInNavMenuDrawer calls this again, so the flags are computed twice from the
        // same stored id.
        updateSelectedFacilityCapabilities();
        setDrawerHeader(item.getName(), name);

        addMenuItemInNavMenuDrawer();

        FragmentManager fm = getSupportFragmentManager();
        // Same three-way choice as in handleOneOrManyFacilities: free facilities open the facility
        // list, elevator-only ones loadings, and PLC ones the overview.
        if (isFree) {
            //Select facility menu item
            selectMenu(NAV_FACILITY);

            Fragment frag = new FacilityFragment();
            // No pop here, so the farm list stays underneath and back returns to it.
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack("onListFragmentInteraction").commit();
        } else if (hasELV && !hasPLC) {
            //Select loadings menu item
            selectMenu(NAV_LOADINGS);

            //Show Loadings Fragment
            Fragment frag = new LoadingsFragment();

            // The loadings branch pops the farm list first, so back from loadings does not return
            // to it.
            getSupportFragmentManager().popBackStack();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack(null)
                    .commit();
        } else {
            //Select overview menu item
            selectMenu(NAV_OVERVIEW);

            Fragment frag = new OverviewFragment();
            fm.beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .addToBackStack("onListFragmentInteraction").commit();
        }
    }

    /**
     * Equipment clicks open the detail activity with the equipment id, name and type code.
     */
    @Override
    public void onListFragmentInteraction(Equipment item) {
        Intent intent = new Intent(this, FacilityDetailActivity.class);
        intent.putExtra(ARG_SELECTED_EQUIPMENT, item.getId());
        intent.putExtra(ARG_SELECTED_EQUIPMENT_NAME, item.getName());
        intent.putExtra(ARG_SELECTED_EQUIPMENT_TYPE, item.getTypeCode());
        startActivity(intent);
    }

    /**
     * Shared callback for every fragment that reports a Uri; it only logs.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        Log.e(TAG, "onFragmentInteraction");
    }

    /**
     * The bin's container reference is sent under both the facility-ref and container-ref keys.
     */
    @Override
    public void onListFragmentInteraction(BinOverview item) {
        Intent intent = new Intent(this, UpdateStorageBinActivity.class);
        intent.putExtra(ARG_SELECTED_BIN_NAME, item.getBinName());
        intent.putExtra(ARG_SELECTED_BIN_FACILITYREF, item.getContainerRef());
        intent.putExtra(ARG_SELECTED_BIN_CONTAINERREF, item.getContainerRef());
        intent.putExtra(ARG_SELECTED_BIN_EQUIPMENT_TYPE, item.getTypeCode());
        startActivity(intent);
    }

    /**
     * Opens crop details for one crop, species and owner.
     */
    @Override
    public void onListFragmentInteraction(CropDetail item) {
        Intent intent = new Intent(this, StorageCropDetailActivity.class);

        String owner = item.getOwner();

        // The translated "own" header is compared case-insensitively with the owner, and on a
        // match the translation's casing replaces it; for example, an owner in capitals that
        // matches the translated label is passed on in the translation's casing.
        String ownLabel = TranslationManager.getTranslation(mContext, "detailheader_own");

        //Only change label if Own storage is selected
        if(ownLabel.toUpperCase().equals(owner.toUpperCase())) {
            owner = TranslationManager.getTranslation(mContext, "detailheader_own");
        }

        intent.putExtra(ARG_SELECTED_CROP, item.getCrop());
        intent.putExtra(ARG_SELECTED_SPECIES, item.getSpecies());
        intent.putExtra(ARG_SELECTED_OWNER, owner);
        startActivity(intent);
    }

    /**
     * Intake rows with signature "NEW" open the edit form prefilled from the row; all others open
     * the read-only intake details by id.
     */
    @Override
    public void onListFragmentInteraction(StorageDetail item) {
        // A null signature goes to the details branch.
        if (item.getSignature() != null && item.getSignature().equals("NEW")) {
            Log.e(TAG, "New Intake item clicked, go to edit form");
            Intent intent = new Intent(this, IntakeEditActivity.class);
            intent.putExtra(ARG_SELECTED_CROP, item.getCrop());
            // The row's species value is passed under the variety key.
            intent.putExtra(ARG_SELECTED_VARIETY, item.getSpecies());
            intent.putExtra(ARG_SELECTED_FIELD, item.getField());
            intent.putExtra(ARG_SELECTED_OWNER, item.getOwner());
            startActivity(intent);
        } else {
            Log.e(TAG, "Intake item clicked");
            Intent intent = new Intent(this, IntakeDetailsActivity.class);
            intent.putExtra(ARG_SELECTED_ID, item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onListFragmentInteraction(Notification item) {
        Log.e(TAG, "Notification setting item clicked!");
    }

    /**
     * Remote equipment screens are chosen by type code only; no item id is passed.
     */
    @Override
    public void onListFragmentInteraction(Remote item) {
        Log.e(TAG, "Remote item clicked!");

        Intent remote = new Intent(this, RemoteEquipmentActivity.class);
        remote.putExtra(ARG_SELECTED_TYPE, item.getTypeCode());

        startActivity(remote);
    }

    /**
     * Report rows reuse the detail activity opened for drying overview items, with id, header as
     * label, and status as status type.
     */
    @Override
    public void onListFragmentInteraction(ProcessOverview item) {

        Intent intent = new Intent(this, ReportDetailsActivity.class);
        intent.putExtra(ARG_SELECTED_ID, item.getID());
        intent.putExtra(ARG_SELECTED_LABEL, item.getHeader());
        intent.putExtra(ARG_SELECTED_STATUS_TYPE, item.getStatus());
        startActivity(intent);
    }

    /**
     * Cards route by type: STATUS opens the status list, ACTION opens elevator settings for the
     * card's transaction type, and any other card opens a loading.
     */
    @Override
    public void onListFragmentInteraction(Card item) {
        if(item.getType() != null && item.getType().equals("STATUS")) {
            Log.e(TAG, "CARD status selected");
            startActivity(new Intent(this, StatusListActivity.class));

        } else if (item.getType() != null && item.getType().equals("ACTION")) {
            Intent intent = new Intent(this, ELVSettingsActivity.class);
            intent.putExtra(ARG_TRANSACTION_TYPE, item.getTransactionType());
            startActivity(intent);
        } else {
            Log.e(TAG, "CARD item selected: " + item.getId());

            // Loadings of type MANUAL open the editable form; any other loading type, including
            // null, opens the details screen.
            Intent intent = item.getLoadingType() != null && item.getLoadingType().equals("MANUAL") ? new Intent(this, NewLoadingFormActivity.class) : new Intent(this, LoadingsDetailsActivity.class);

            intent.putExtra(ARG_SELECTED_ID, item.getId());
            intent.putExtra(ARG_TRANSACTION_TYPE, item.getTransactionType());
            startActivity(intent);
        }
    }
}
