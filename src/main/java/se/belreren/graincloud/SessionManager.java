/*
 * Reads, writes and removes string values in one private SharedPreferences file named GRAINCLOUD.
 * The class keeps no state of its own, so any new instance sees the same stored values.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String GRAINCLOUD = "GRAINCLOUD";

    public void setPreferences(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(GRAINCLOUD, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value); // Storing string
        // commit writes the change before returning, so a read right after this call sees the new
        // value.
        editor.commit(); // commit changes
    }

    public void removePreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(GRAINCLOUD, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit(); // commit changes
    }

    public String getPreferences(Context context, String key) {
        String output = "";
        SharedPreferences pref = context.getSharedPreferences(GRAINCLOUD, 0); // 0 - for private mode
        // A key that is missing returns "" rather than null.
        output = pref.getString(key, ""); // getting string
        return output;
    }
}
