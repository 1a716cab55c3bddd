/*
 * Shows an edit form for one facility: it loads the facility from the server, fills the fields,
 * and posts the edited values back as JSON. Country and currency are picked on a separate
 * SelectItemActivity screen, and onResume reads the picks back from that class's static state.
 * Both requests use an auth header built from the username and password stored in session
 * preferences. The save is sent only after the required fields pass validation. On a successful
 * save the screen stores the currency code, flags FacilityFragment and StorageBinFragment as
 * changed, and closes itself.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import se.belreren.graincloud.model.Plant;
import se.belreren.graincloud.model.SelectItem;
import se.belreren.graincloud.service.RequestTask;

public class FacilityFormActivity extends AppCompatActivity
{
    /**
     * The activity itself, kept so that the listeners and async callbacks can reach translations,
     * preferences and dialogs.
     */
    private Context mContext;
    public SessionManager manager;
    private static final String TAG = FacilityFormActivity.class.getSimpleName();
    /**
     * Read from session preferences in onCreate; facilityId goes into the saved JSON, and username
     * and password build the auth header for both requests.
     */
    private String facilityId, username, password;

    private static final int NAV_FACILITY = 2;

    /**
     * Extra key that tells SelectItemActivity which list to open; its value is "COUNTRY" or
     * "CURRENCY".
     */
    private static final String ARG_SELECTION_TYPE = "selection_type";
    /**
     * Stays true unless the launching intent carries extras, in which case the ARG_IS_NEW boolean
     * replaces it (false if that key is absent).
     */
    private boolean isNew = true;
    private static final String ARG_IS_NEW = "is_new";
    /**
     * Refreshed from SelectItemActivity on every onResume. The currency's code goes into the
     * payload and is stored in preferences after a successful save.
     */
    private SelectItem selectedCountryObj, selectedCurrencyObj;

    private TextView headerTv, countryLabel, facilityNameLabel, streetLabel, zipLabel, cityLabel,
            providerLabel, currencyLabel, currencyTv, messageTv, countryTv;
    private AutoCompleteTextView facilityNameTv,
            streetTv, zipTv, cityTv, providerTv;
    private LinearLayout countryLayout, currencyLayout;
    private ProgressBar facilityProgress;
    /**
     * The facility returned by the "plant" request; it stays null until a response yields a
     * matching entry.
     */
    private Plant mFacility;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_form);
        mContext = this;

        manager = new SessionManager();
        // Clears the static country and currency picks on SelectItemActivity before this screen
        // first resumes. onResume reads those picks through getters, so only a pick made after
        // this point replaces the values loaded from the server.
        SelectItemActivity.selectedCountry = null;
        SelectItemActivity.selectedCurrency = null;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //////////// GET ARGUMENTS IF THEY EXIST! //////////////
        Bundle args = getIntent().getExtras();
        if(args != null)
        {
            isNew = args.getBoolean(ARG_IS_NEW);
        }

        ///////////// GET USER DATA FROM SHARED PREFERENCES /////////
        username = manager.getPreferences(FacilityFormActivity.this, "username");
        password = manager.getPreferences(FacilityFormActivity.this, "password");
        facilityId = manager.getPreferences(FacilityFormActivity.this, "selected_facility");

        ///////////////// SETUP VIEWS/TEXTVIEWS AND EDITS /////////////
        facilityNameLabel = findViewById(R.id.facilityNameLabel);
        facilityNameLabel.setText(TranslationManager.getTranslation(mContext, "register_facilityname") + "*");
        // Tapping a label moves focus into its field and opens the keyboard.
        // setFocusableInTouchMode is needed because requestFocus does nothing in touch mode for a
        // view that is not focusable in touch mode.
        facilityNameLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                facilityNameTv.setFocusableInTouchMode(true);
                facilityNameTv.requestFocus();
                HelperClass.showKeyboard((FacilityFormActivity) mContext);
            }
        });
        streetLabel = findViewById(R.id.streetLabel);
        streetLabel.setText(TranslationManager.getTranslation(mContext, "register_facilityaddress") + "*");
        streetLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                streetTv.setFocusableInTouchMode(true);
                streetTv.requestFocus();
                HelperClass.showKeyboard((FacilityFormActivity) mContext);
            }
        });
        zipLabel = findViewById(R.id.zipLabel);
        zipLabel.setText(TranslationManager.getTranslation(mContext, "register_facilityzip") + "*");
        zipLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                zipTv.setFocusableInTouchMode(true);
                zipTv.requestFocus();
                HelperClass.showKeyboard((FacilityFormActivity) mContext);
            }
        });
        cityLabel = findViewById(R.id.cityLabel);
        cityLabel.setText(TranslationManager.getTranslation(mContext, "register_facilitycity") + "*");
        cityLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cityTv.setFocusableInTouchMode(true);
                cityTv.requestFocus();
                HelperClass.showKeyboard((FacilityFormActivity) mContext);
            }
        });
        countryLayout = findViewById(R.id.countryLayout);
        // The whole country row opens the country list, as does the country text view below. The
        // currency row has no listener of its own, so only its text view opens that list.
        countryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCountrySelectList();
            }
        });
        countryLabel = findViewById(R.id.countryLabel);
        countryLabel.setText(TranslationManager.getTranslation(mContext, "register_facilitycountry") + "*");
        currencyLayout = findViewById(R.id.currencyLayout);
        currencyLabel = findViewById(R.id.currencyLabel);
        currencyLabel.setText(TranslationManager.getTranslation(mContext, "detailheader_currency") + "*");
        providerLabel = findViewById(R.id.providerLabel);
        // The reseller label has no asterisk because validateForm does not require this field.
        providerLabel.setText(TranslationManager.getTranslation(mContext, "register_facilityReseller"));
        providerLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                providerTv.setFocusableInTouchMode(true);
                providerTv.requestFocus();
                HelperClass.showKeyboard((FacilityFormActivity) mContext);
            }
        });

        facilityNameTv = findViewById(R.id.facilityNameTv);
        streetTv = findViewById(R.id.streetTv);
        zipTv = findViewById(R.id.zipTv);
        cityTv = findViewById(R.id.cityTv);
        countryTv = findViewById(R.id.countryTv);
        countryTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCountrySelectList();
            }
        });
        currencyTv = findViewById(R.id.currencyTv);
        currencyTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCurrencySelectList();
            }
        });
        providerTv = findViewById(R.id.providerTv);

        facilityProgress = findViewById(R.id.facility_progress);
        setTitle(TranslationManager.getTranslation(mContext, "register_edit_facility"));
        // Focus and keyboard are cleared first so the form does not open with a field already
        // being edited. The facility is then fetched to fill the fields.
        clearAllFocus();
        getFacility();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        selectedCurrencyObj = SelectItemActivity.getselectedCurrency();
        if (selectedCurrencyObj != null)
        {
            Log.e(TAG, selectedCurrencyObj.getName());
            currencyTv.setText(selectedCurrencyObj.getName());
        } else {
            Log.e(TAG, "No selected currency found!");
        }
        selectedCountryObj = SelectItemActivity.getSelectedCountry();
        if (selectedCountryObj != null)
        {
            Log.e(TAG, selectedCountryObj.getName());
            countryTv.setText(selectedCountryObj.getName());
        } else {
            Log.e(TAG, "No selected country found!");
        }
    }

    private void showCountrySelectList()
    {
        clearAllFocus();
        Intent selectActivity = new Intent(mContext, SelectItemActivity.class);
        selectActivity.putExtra(ARG_SELECTION_TYPE, "COUNTRY");
        startActivity(selectActivity);
    }

    private void showCurrencySelectList()
    {
        clearAllFocus();
        Intent selectActivity = new Intent(mContext, SelectItemActivity.class);
        selectActivity.putExtra(ARG_SELECTION_TYPE, "CURRENCY");
        startActivity(selectActivity);
    }

    /**
     * Checks every required field instead of stopping at the first failure, so all missing fields
     * show their errors at once. For example, with the name and zip empty, both get the error and
     * false is returned. The reseller field is not checked.
     */
    private boolean validateForm()
    {
        boolean isValidated = true;
        if (TextUtils.isEmpty(facilityNameTv.getText()))
        {
            facilityNameTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        if (TextUtils.isEmpty(streetTv.getText()))
        {
            streetTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        if (TextUtils.isEmpty(zipTv.getText()))
        {
            zipTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        if (TextUtils.isEmpty(cityTv.getText()))
        {
            cityTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        if (TextUtils.isEmpty(countryTv.getText()))
        {
            countryTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        if (TextUtils.isEmpty(currencyTv.getText()))
        {
            currencyTv.setError(TranslationManager.getTranslation(mContext, "error_field_required"));
            isValidated = false;
        }
        return isValidated;
    }

    private void clearAllFocus()
    {
        // countryTv only serves as the view whose window the keyboard is hidden from. All seven
        // fields then lose focus.
        HelperClass.hideKeyboardFragment(mContext, countryTv);
        facilityNameTv.clearFocus();
        streetTv.clearFocus();
        zipTv.clearFocus();
        cityTv.clearFocus();
        countryTv.clearFocus();
        providerTv.clearFocus();
        currencyTv.clearFocus();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The save item's title is set from the translation each time the menu is prepared,
        // replacing whatever title the menu resource gives it.
        MenuItem item = menu.findItem(R.id.storage_action_save);
        item.setTitle(TranslationManager.getTranslation(mContext, "update_save"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.storage_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // Nothing is sent unless validation passes. Invalid fields keep their error marks and
            // the menu press is still consumed.
            case R.id.storage_action_save:
                try {
                    clearAllFocus();
                    if (validateForm()) {
                        updateFacility();
                        Thread.sleep(900);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            // The close icon set in onCreate arrives as the home id and leaves the screen like the
            // back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getFacility()
    {
        // Without a network, a toast is shown and the form stays empty. No request is queued for
        // later.
        if (HelperClass.isNetworkAvailable(mContext))
        {
            facilityProgress.setVisibility(View.VISIBLE);
            RequestTask requestTask = new RequestTask()
            {
                @Override
                protected void onPostExecute(String response)
                {
                    try
                    {
                        // A null response is treated as a connection failure. The runnable below
                        // still runs, and it shows the failure dialog if nothing was loaded.
                        if(response != null)
                        {
                            JSONArray resultsArray = new JSONArray(response);
                            Log.e(TAG, "GET PLANT RESP: " + response);
                            // The stored facility id is re-read at response time and compared
                            // against each entry's id when the server returns several plants.
                            String selectedId = manager.getPreferences(mContext, "selected_facility");

                            for (int i = 0; i < resultsArray.length(); i++)
                            {
                                JSONObject object = resultsArray.getJSONObject(i);
                                if (object != null)
                                {
                                    Plant facility = Plant.fillPlant(object);
                                    // With exactly one entry, it is taken whatever its id. With
                                    // several, only an entry whose id equals selectedId is kept,
                                    // and the last match wins. For example, with three entries and
                                    // selectedId "17", only the entry with id "17" is used. If
                                    // none match, or the array is empty, mFacility stays null.
                                    if(resultsArray.length() == 1)
                                    {
                                        mFacility = facility;
                                    }
                                    else if(resultsArray.length() > 1)
                                    {
                                        if(facility.getId().equals(selectedId))
                                        {
                                            mFacility = facility;
                                        }
                                    }
                                }
                            }
                        } else {

                            Toast.makeText(mContext, TranslationManager.getTranslation(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                        }
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mFacility == null)
                                {
                                    HelperClass.showSimpleOkDialog("register_failed", mContext);
                                    return;
                                }
                                facilityNameTv.setText(mFacility.getName());
                                streetTv.setText(mFacility.getAddress().getStreet());
                                zipTv.setText(mFacility.getAddress().getZipcode());
                                cityTv.setText(mFacility.getAddress().getCity());
                                // The country and currency values from the server pass through
                                // TranslationManager, so the fields show translated labels, not
                                // the raw values.
                                countryTv.setText(TranslationManager.getTranslation(mContext, mFacility.getAddress().getCountry()));
                                providerTv.setText(mFacility.getResellerName());
                                if (mFacility.getCurrency() != null)
                                {
                                    currencyTv.setText(TranslationManager.getTranslation(mContext, mFacility.getCurrency()));
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The spinner is hidden on every path out of the response handler, including
                    // after a caught exception.
                    facilityProgress.setVisibility(View.GONE);
                }
            };
            requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "plant");
        } else {
            HelperClass.showNoInternetToast(mContext);
        }
    }

    private void updateFacility()
    {
        facilityProgress.setVisibility(View.VISIBLE);
        // save() shows the spinner again for the request itself, so hiding it here only covers the
        // short gap between the two calls.
        if (validateForm())
        {
            facilityProgress.setVisibility(View.GONE);
            Log.e(TAG, "Updated facility: " + getSelections());
            save();
        }
    }

    public void save()
    {
        facilityProgress.setVisibility(View.VISIBLE);
        // The new name is stored and both fragments are flagged as changed before the server
        // answers. This happens even if the save later fails.
        manager.setPreferences(mContext, "selected_facility_name", facilityNameTv.getText().toString());
        FacilityFragment.setHasChanges(true);
        StorageBinFragment.setHasChanges(true);
        RequestTask requestTask = new RequestTask()
        {
            @Override
            protected void onPostExecute(String response)
            {
                Log.e(TAG, "POST RESPONSE: " + response);
                try
                {
                    JSONObject object = new JSONObject(response);
                    // Only {"success": true} closes the screen. false, a missing key, or a body
                    // that JSONObject cannot parse each lead to the failure dialog, and the screen
                    // stays open for another try.
                    if (object.has("success"))
                    {
                        if (object.getBoolean("success"))
                        {
                            // The currency preference is written only when a currency was picked
                            // on this visit. A currency that was only loaded from the server
                            // leaves the stored preference unchanged.
                            if (selectedCurrencyObj != null)
                            {
                                manager.setPreferences(mContext, "currency", selectedCurrencyObj.getCode());
                            }
                            finish();
                        } else {
                            HelperClass.showSimpleOkDialog("register_failed", mContext);
                        }
                    }
                    else
                    {
                        Log.e(TAG, "error saving facility: " + response);
                        HelperClass.showSimpleOkDialog("register_failed", mContext);

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    HelperClass.showSimpleOkDialog("register_failed", mContext);
                }
                facilityProgress.setVisibility(View.GONE);
            }
        };
        requestTask.setAuthHeader(HelperClass.getBase64AuthHeader(username, password));
        Log.e(TAG, getSelections());
        // The body sent under "postfreeplant" is rebuilt from the current field contents at call
        // time.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "postfreeplant", getSelections());
    }

    private String getSelections()
    {
        String facilityName = facilityNameTv.getText().toString().trim();
        String street = streetTv.getText().toString().trim();
        String zip = zipTv.getText().toString().trim();
        String city = cityTv.getText().toString().trim();
        String reseller = providerTv.getText().toString().trim();
        // Country is sent as the text shown in the field, which is either the translated server
        // value or the picked item's name. Currency, by contrast, is sent as the picked item's
        // code.
        String country = countryTv.getText().toString().trim();
        // currency code of the selected currency, empty when none was picked
        String currency = "";
        if(selectedCurrencyObj != null)
        {
            currency = selectedCurrencyObj.getCode();
        }
        // user-entered values are quoted and escaped so they cannot break the JSON
        String selections =
                "{\n" +
                        "    \"id\":\"" + facilityId + "\",\n" +
                        "    \"name\": " + JSONObject.quote(facilityName) + ",\n" +
                        "    \"street\":" + JSONObject.quote(street) + ",\n" +
                        "    \"zipcode\": " + JSONObject.quote(zip) + ",\n" +
                        "    \"city\": " + JSONObject.quote(city) + ",\n" +
                        "    \"country\": " + JSONObject.quote(country) + ",\n" +
                        "    \"currency\": " + JSONObject.quote(currency) + ",\n" +
                        "    \"resellerName\": " + JSONObject.quote(reseller) + "\n" +
                        "}";
        return selections;
    }
}
