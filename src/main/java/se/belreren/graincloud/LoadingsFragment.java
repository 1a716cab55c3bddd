/*
 * Hosts a three-page ViewPager with a linked TabLayout. The pager adapter builds each tab's
 * fragment and title from its position, translating titles through the context saved in
 * onCreateView. When shown inside MainActivity it marks its drawer entry and sets the action bar
 * colour. On attach it requires the host to implement its interaction listener.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The elevator-scale loadings: one tab per transaction type, IN (LoadingsTab1Fragment),
 * OUT (LoadingsTab2Fragment) and UNDEFINED (LoadingsTab3Fragment).
 * Activities that contain this fragment must implement the
 * {@link LoadingsFragment.OnFragmentInteractionListener} interface.
 */
public class LoadingsFragment extends Fragment {

    public static final String TAG = LoadingsFragment.class.getSimpleName();
    private static final int NAV_LOADINGS = 10;
    private OnFragmentInteractionListener mListener;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Context mContext;
    private FragmentActivity mActivity;

    public LoadingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loadings, container, false);
        // Kept for getPageTitle, which the TabLayout calls once it is set up below, so this has to
        // be assigned before setupWithViewPager.
        mContext = rootView.getContext();

        mViewPager = rootView.findViewById(R.id.container);
        // The child fragment manager ties the tab pages to this fragment's lifecycle rather than
        // the activity's.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mActivity = getActivity();
        // Outside MainActivity the menu selection and action bar colour are left untouched.
        if (mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).selectMenu(NAV_LOADINGS);
            ActionBarManager.setActionBarColor(mActivity, mContext, R.color.colorPrimary);
        }

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // Must follow setAdapter, because the tabs are created from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, rather than at first
        // use.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gives the second tab, 2 the third, and any other position, including 0,
            // the first.
            switch (position) {
                case 1:
                    return LoadingsTab2Fragment.newInstance(1);
                case 2:
                    return LoadingsTab3Fragment.newInstance(1);
                default:
                    return LoadingsTab1Fragment.newInstance(1);
            }
        }

        @Override
        public int getCount() {
            // Has to match the cases in getItem and getPageTitle. A larger count would add extra
            // first-tab pages whose title is null.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return TranslationManager.getTranslation(mContext, "elv_loading");
                case 1:
                    return TranslationManager.getTranslation(mContext, "elv_unloading");
                case 2:
                    return TranslationManager.getTranslation(mContext, "crop_other");
            }
            return null;
        }
    }
}
