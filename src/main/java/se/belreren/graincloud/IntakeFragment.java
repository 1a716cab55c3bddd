/*
 * Hosts the intake section of the main screen: a ViewPager with one page, NewIntakeFragment, whose
 * tab title is the translated new-intake text in capitals. onCreateView reads the stored session
 * values, marks menu entry 3 in MainActivity, colours the action bar green and hides the app bar.
 * The host activity must implement OnFragmentInteractionListener; onAttach checks this before any
 * view is created, and onButtonPressed forwards URIs to it.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link IntakeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link IntakeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IntakeFragment extends Fragment {
    /**
     * Argument keys read in onCreate. newInstance stores none of them, so a fragment made through
     * it reads null for every key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private FragmentActivity mActivity;

    /**
     * Menu index passed to MainActivity.selectMenu to mark this section as selected.
     */
    private static final int NAV_EMBARCATION = 3;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private View view;
    private Context mContext;
    private TextView nameTv;
    private TextView dateTv;
    public static AutoCompleteTextView cropTv;
    public static AutoCompleteTextView speciesTv;
    private AutoCompleteTextView ownerTv;
    public static AutoCompleteTextView fieldTv;
    public static EditText volumeEt;
    private String ARG_SELECTED_EMB_CROP = "selected_emb_crop";
    private String ARG_SELECTED_EMB_SPECIES = "selected_emb_species";
    private String ARG_SELECTED_EMB_FIELD = "selected_emb_field";
    private String ARG_SELECTED_EMB_VOLUME = "selected_emb_volume";
    private String mCrop;
    private String mField;
    private String mSpecies;
    private String mVolume;
    public SessionManager manager;
    private String farmid;
    private String plantRef;
    private String name;
    private String username;
    private String password;

    public IntakeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle;
     * the given parameters are not used.
     *
     * @return A new instance of fragment IntakeFragment.
     */
    public static IntakeFragment newInstance(String param1, String param2) {
        IntakeFragment fragment = new IntakeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private String TAG = IntakeFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets a bundle, so this branch runs, but every lookup returns null
        // unless a caller put these keys in the bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mCrop = getArguments().getString(ARG_SELECTED_EMB_CROP);
            mSpecies = getArguments().getString(ARG_SELECTED_EMB_SPECIES);
            mField = getArguments().getString(ARG_SELECTED_EMB_FIELD);
            mVolume = getArguments().getString(ARG_SELECTED_EMB_VOLUME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_intake, container, false);
        // Create the adapter that returns the fragment for each page.
        mViewPager = view.findViewById(R.id.container);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // mContext must be set before setupWithViewPager runs below, because that call asks the
        // adapter for page titles and getPageTitle reads mContext.
        mContext = view.getContext();
        manager = new SessionManager();
        farmid = manager.getPreferences(mContext, "farm_id");
        name = manager.getPreferences(mContext, "name");
        plantRef = manager.getPreferences(mContext, "selected_facility");
        username = manager.getPreferences(mContext, "username");
        password = manager.getPreferences(mContext, "password");
        Log.d(TAG, "From facility fragment: " + plantRef);

        mActivity = getActivity();

        // The cast requires the host to be MainActivity. When no activity is attached, the action
        // bar setup and the options menu are skipped.
        if (mActivity != null) {
            ((MainActivity) getActivity()).selectMenu(NAV_EMBARCATION);
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            ActionBarManager.setActionBarColor(getActivity(), mContext, R.color.colorGreen);
            setHasOptionsMenu(true);
        }

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        int highlightColor = ContextCompat.getColor(mContext, R.color.colorGreen);
        appBarLayout.setBackgroundColor(highlightColor);
        // Setting the app bar to GONE removes it from the layout, even though it was coloured just
        // before.
        appBarLayout.setVisibility(View.GONE);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // A missing network only shows a toast here; the pager and its page are still created.
        if (!HelperClass.isNetworkAvailable(mContext)){
            HelperClass.showNoInternetToast(mContext);
        }

        return view;
    }

    /**
     * Forwards a URI to the host listener; it does nothing once onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface, so mListener is non-null from here until onDetach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Supplies the single page. Because getCount returns 1, the pager asks getItem and
     * getPageTitle only for position 0, so their null defaults are not reached.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    // Index 0 is passed to NewIntakeFragment.newInstance for this page.
                    return NewIntakeFragment.newInstance(0);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // The tab title is upper-cased and uses the mContext set in onCreateView.
                    return TranslationManager.getTranslation(mContext, "intake_new_intake").toUpperCase();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Show 1 total page.
            return 1;
        }
    }
}
