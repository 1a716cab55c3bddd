/*
 * Hosts a SelectItemFragment for one kind of choice named by the selection_type extra, titles the
 * screen for that kind, and passes the type and the selection_params extra on to the fragment as
 * arguments. When the fragment reports a picked SelectItem, the item is stored in the static field
 * matching the type and the activity finishes. Callers read the choice afterwards through the
 * static getters; the fields outlive the activity and keep their value until overwritten.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import se.belreren.graincloud.model.SelectItem;

public class SelectItemActivity extends AppCompatActivity implements SelectItemFragment.OnListFragmentInteractionListener {

    public SessionManager manager;
    private Context mContext;
    private String selectionType;
    private String selectionParams;
    private static final String ARG_SELECTION_TYPE = "selection_type";
    private static final String ARG_SELECTION_PARAMS = "selection_params";


    /**
     * One static slot per selection type; leaving with the Up arrow, or picking under an unknown
     * type, leaves the slot unchanged, so a caller may see a choice from an earlier visit.
     */
    public static SelectItem selectedBinType;
    public static SelectItem selectedCountry;
    public static SelectItem selectedCurrency;
    public static SelectItem selectedElevatorCapacity;
    public static SelectItem selectedElevatorModel;
    public static SelectItem selectedElevatorHeight;
    public static SelectItem selectedElevatorRatedPower;
    public static SelectItem selectedElevatorUsage;

    private String TAG = SelectItemActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item);

        mContext = this;

        manager = new SessionManager();
        Fragment selectFragment = new SelectItemFragment();
        Bundle extras = getIntent().getExtras();
        // Starting without extras leaves the type empty, which matches no case below, so the title
        // stays the default and no pick is stored.
        selectionType = "";
        if(extras != null) {
            selectionType = extras.getString("selection_type");
            selectionParams = extras.getString("selection_params");
        }

        // Each title is the translated "select_bin" text followed by the translated label for the
        // type; for example "ELEVATOR_HEIGHT" pairs it with "detailheader_height". These eight
        // type strings must match the ones tested in onListFragmentInteraction.
        switch(selectionType) {
            case "ELEVATOR_MODEL":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detail_model"));

                break;
            case "ELEVATOR_HEIGHT":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detailheader_height"));

                break;
            case "ELEVATOR_CAPACITY":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detailheader_capacity"));
                break;
            case "ELEVATOR_RATED_POWER":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detailheader_rated_power"));
                break;
            case "ELEVATOR_USAGE":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"elv_usage"));
                break;
            case "BIN_TYPE":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detail_type"));
                break;
            case "COUNTRY":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"register_facilitycountry"));
                break;
            case "CURRENCY":
                setTitle(TranslationManager.getTranslation(mContext,"select_bin") + " " +TranslationManager.getTranslation(mContext,"detailheader_currency"));
                break;
            default:
                break;
        }

        // The toolbar has to become the support action bar before getSupportActionBar is used,
        // otherwise there is no action bar to enable the Up arrow on.
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The fragment gets both values under the same keys used for the extras, so it sees
        // exactly what this activity was started with, including a null params value.
        Bundle args = new Bundle();
        args.putString(ARG_SELECTION_TYPE, selectionType);
        args.putString(ARG_SELECTION_PARAMS, selectionParams);
        selectFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectFragment).commit();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up behaves like Back, closing the screen without storing anything.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public static SelectItem getSelectedBinType() {
        return selectedBinType;
    }

    public static SelectItem getSelectedCountry(){
        return selectedCountry;
    }

    public static SelectItem getselectedCurrency(){
        return selectedCurrency;
    }

    public static SelectItem getSelectedElevatorHeight() {
        return selectedElevatorHeight;
    }

    /**
     * Only the elevator slots have setters, letting other screens preset or clear them; bin type,
     * country and currency change only through a pick here.
     */
    public static void setSelectedElevatorHeight(SelectItem el) {
        SelectItemActivity.selectedElevatorHeight = el;
    }

    public static SelectItem getSelectedElevatorCapacity() {
        return selectedElevatorCapacity;
    }

    public static void setSelectedElevatorCapacity(SelectItem el) {
        SelectItemActivity.selectedElevatorCapacity = el;
    }

    public static SelectItem getSelectedElevatorModel() {
        return selectedElevatorModel;
    }

    public static void setSelectedElevatorModel(SelectItem el) {
        SelectItemActivity.selectedElevatorModel = el;
    }

    public static SelectItem getSelectedElevatorRatedPower() {
        return selectedElevatorRatedPower;
    }

    public static void setSelectedElevatorRatedPower(SelectItem el) {
        SelectItemActivity.selectedElevatorRatedPower = el;
    }

    public static SelectItem getSelectedElevatorUsage() {
        return selectedElevatorUsage;
    }

    public static void setSelectedElevatorUsage(SelectItem el) {
        SelectItemActivity.selectedElevatorUsage = el;
    }



    /**
     * Routes the picked item by the same type string used for the title; every call ends with
     * finish, even when the type matches none of the branches and the item is dropped.
     */
    @Override
    public void onListFragmentInteraction(SelectItem item) {
        if(selectionType.equals("BIN_TYPE")) {
            selectedBinType = item;
        } else if(selectionType.equals("ELEVATOR_MODEL")) {
            selectedElevatorModel = item;
        } else if(selectionType.equals("ELEVATOR_HEIGHT")) {
            selectedElevatorHeight = item;
        }  else if(selectionType.equals("ELEVATOR_CAPACITY")) {
            selectedElevatorCapacity = item;
        } else if(selectionType.equals("ELEVATOR_RATED_POWER")) {
            selectedElevatorRatedPower = item;
        } else if(selectionType.equals("COUNTRY")) {
            selectedCountry = item;
        } else if(selectionType.equals("CURRENCY")) {
            selectedCurrency = item;
        } else if(selectionType.equals("ELEVATOR_USAGE")) {
            selectedElevatorUsage= item;
        }
        
        finish();

    }
}
