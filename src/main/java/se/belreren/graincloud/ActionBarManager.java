/*
 * Sets up the support action bar of the calling activity: the selected facility's reseller logo
 * with a title, an empty bar, or a background colour. Each public method first fetches the bar
 * through getActionBar and quietly returns when there is none, so any activity may call them.
 */
package se.belreren.graincloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Title, reseller logo and colour of the drawer screens' toolbar.
 */
public class ActionBarManager {

    /**
     * Only an AppCompatActivity has a support action bar. Any other activity, or one with no bar
     * set, gives null, which every caller treats as nothing to do.
     */
    private static ActionBar getActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    /**
     * Shows the logo of the selected facility's reseller and a title: null stands for the selected
     * facility's name, "" for no title beside the logo.
     */
    public static void setImageAndTitle(Context ctx, Activity activity, String title) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar == null) {
            return;
        }
        SessionManager manager = new SessionManager();
        if (title == null) {
            title = manager.getPreferences(ctx, "selected_facility_name");
        }
        // A logo id of 0 means the reseller has no logo, so home and logo display are switched off
        // and only the title shows. Any non-zero id turns both on.
        int logo = ImageManager.getResellerLogo(manager.getPreferences(ctx, "reseller_name"));
        actionBar.setLogo(logo);
        actionBar.setDisplayShowHomeEnabled(logo != 0);
        actionBar.setDisplayUseLogoEnabled(logo != 0);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public static void hideImageAndTitle(Activity activity) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("");
    }

    public static void setActionBarColor(Activity activity, Context ctx, int colorRes) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar == null) {
            return;
        }
        // colorRes is a colour resource id, resolved against ctx to a colour value before it is
        // wrapped in a drawable.
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ctx, colorRes)));
    }
}
