/*
 * Loads one page of the backend into a WebView and hides the progress bar once a page has finished
 * loading. The backend base comes from the graincloud.backend system property, with a built-in
 * default; the page path comes from a string resource. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws. The listener is told the address of each page
 * that finishes loading until onDetach clears it. Under MainActivity, the fragment also marks its
 * drawer entry and sets the action bar title.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the privacy policy, a page of the backend (its address is the system property
 * graincloud.backend).
 * Activities that contain this fragment must implement the
 * {@link WebViewFragment.OnFragmentInteractionListener} interface; it is told the loaded page.
 */
public class WebViewFragment extends Fragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Value handed to MainActivity.selectMenu when this fragment is shown under MainActivity.
     */
    private static final int NAV_PRIVACY = 7;
    private OnFragmentInteractionListener mListener;
    private Context mContext;

    public WebViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mContext = view.getContext();

        FragmentActivity activity = getActivity();
        // Only MainActivity gets its drawer selection and action bar changed; any other host keeps
        // its own.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).selectMenu(NAV_PRIVACY);
            ActionBarManager.setImageAndTitle(mContext, activity, TranslationManager.getTranslation(mContext, "menu_private_policy"));
        }

        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        WebView webView = view.findViewById(R.id.webView);
        // With a WebViewClient set, pages and the links followed from them load inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden after the first page finishes and stays hidden for any later
                // page.
                progressBar.setVisibility(View.GONE);
                // After onDetach the listener is null, so a page that finishes later is not
                // reported.
                if (mListener != null) {
                    mListener.onFragmentInteraction(Uri.parse(url));
                }
            }
        });

        // The built-in default is used only when the property is not set.
        String backend = System.getProperty("graincloud.backend", "https://api.backend.example/");
        // A base without a trailing slash gets one, so base and path are never run together.
        if (!backend.endsWith("/")) backend += "/";
        webView.loadUrl(backend + getString(R.string.privacy_policy_path));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host that lacks the interface fails at once rather than at
        // the first finished page.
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
        // Dropped so that a late page callback cannot reach an activity that is gone.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
