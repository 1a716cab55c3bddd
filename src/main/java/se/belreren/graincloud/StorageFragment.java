/*
 * Hosts the storage screen: a view pager with tabs whose pages depend on the static
 * MainActivity.hasELV and hasPLC flags. onCreateView builds the pager and its
 * SectionsPagerAdapter, styles the host's action bar and app bar, then ties the TabLayout to the
 * pager. getCount, getItem and getPageTitle share one three-way choice: both flags give balance,
 * bins and crop pages; hasELV alone gives only the balance page; otherwise the pages are bins and
 * crop. The host must implement OnFragmentInteractionListener, which onAttach enforces and
 * onDetach clears.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * {@link StorageFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link StorageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StorageFragment extends Fragment {

    public static final String TAG = StorageFragment.class.getSimpleName();
    /**
     * Menu index passed to MainActivity.selectMenu when the view is created.
     */
    private static final int NAV_STORAGE = 1;
    private OnFragmentInteractionListener mListener;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Context mContext;
    private FragmentActivity mActivity;

    /**
     * Returns a new fragment with an empty argument bundle attached.
     */
    public static StorageFragment newInstance(int sectionNumber) {

        StorageFragment fragment = new StorageFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_storage, container, false);
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mViewPager = rootView.findViewById(R.id.container);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // mContext must be set before setupWithViewPager below, because that call asks the adapter
        // for page titles, and the titles are translated with mContext.
        mContext = rootView.getContext();
        mActivity = getActivity();
        if(mActivity != null) {
            // Assumes the host is a MainActivity; any other activity type makes this cast throw
            // ClassCastException.
            MainActivity ma = (MainActivity) getActivity();
            ma.selectMenu(NAV_STORAGE);
            ActionBarManager.setImageAndTitle(mContext, getActivity(), null);
            ActionBarManager.setActionBarColor(getActivity(), mContext, R.color.colorYellow);
            // Requests a call to onCreateOptionsMenu so the overview menu is added.
            setHasOptionsMenu(true);
        }

        AppBarLayout abl = rootView.findViewById(R.id.appbar);
        // Gives the app bar the same yellow as the action bar set above.
        abl.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorYellow));

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // Creates one tab per adapter page and keeps the tab and page selection in step.
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.overview_menu, menu);
    }

    /**
     * Forwards a URI to the host listener. Nothing is sent while the fragment is detached, because
     * mListener is then null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive interaction callbacks.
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
        // Cleared so that no callback reaches an activity that no longer holds this fragment.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The page set and order must match across getItem, getCount and getPageTitle, so a change to
     * one branch needs the same change in all three.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager requests only positions below getCount, so each request matches a case and
            // the trailing null lies outside those ranges. For example, hasELV true and hasPLC
            // false gives one page: position 0, the balance page.
            if(MainActivity.hasELV && MainActivity.hasPLC) {
                switch (position) {
                    case 0:
                        return BalanceFragment.newInstance(0);
                    case 1:
                        return  StorageBinFragment.newInstance(0);
                    case 2:
                        return  StorageCropFragment.newInstance(0);
                }

            } else if(MainActivity.hasELV) {
                switch (position) {
                    case 0:
                        return BalanceFragment.newInstance(0);
                }
            } else {
                switch (position) {
                    case 0:
                        return StorageBinFragment.newInstance(0);
                    case 1:
                        return  StorageCropFragment.newInstance(0);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Branch order matters: hasELV together with hasPLC is tested before hasELV alone.
            // When hasELV is false the count is 2, whatever hasPLC is.
            if(MainActivity.hasELV && MainActivity.hasPLC) {
                // Show 3 total pages.
                return 3;
            } else if(MainActivity.hasELV) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the translation store, so a missing key is shown as the key itself,
            // for example bin_tab_crop.
            if(MainActivity.hasELV && MainActivity.hasPLC) {
                switch (position) {
                    case 0:
                        return TranslationManager.getTranslation(mContext, "bin_tab_balance");
                    case 1:
                        return TranslationManager.getTranslation(mContext, "bin_tab_bins");
                    case 2:
                        return TranslationManager.getTranslation(mContext, "bin_tab_crop");
                }
            }
            else if(MainActivity.hasELV) {
                switch (position) {
                    case 0:
                        return TranslationManager.getTranslation(mContext, "bin_tab_balance");

                }
            }
            else {
                switch (position) {
                    case 0:
                        return TranslationManager.getTranslation(mContext, "bin_tab_bins");
                    case 1:
                        return TranslationManager.getTranslation(mContext, "bin_tab_crop");
                }
            }
            return null;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle, which the framework keeps when it
            // re-creates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reads the value stored by newInstance; a fragment created without arguments makes
            // getArguments() return null and this line throw.
            int section = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = inflater.inflate(R.layout.fragment_storagebin, container, false);
            TextView textView = rootView.findViewById(R.id.cropName);
            return rootView;
        }
    }
}
