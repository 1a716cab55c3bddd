/*
 * Stores and reads remote monitoring settings through SessionManager preferences, always under
 * keys that begin with "RM_" and the remote monitoring value. Single values add "_" and a value
 * name to the key and use the caller's Context. JSON records use the key without a suffix and take
 * their Context from MainActivity.getMainContext(). A JSON record is saved as text and parsed
 * again on every read. getRemoteMaxRuntime and getIsSetting each pull one field from that parsed
 * record.
 */
package se.belreren.graincloud.Helpers;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.MainActivity;
import se.belreren.graincloud.SessionManager;

public class RemoteHelper {

    public static final String TAG = RemoteHelper.class.getSimpleName();

    // SINGLE VALUES
    public static void saveRemoteValue(String remoteMonitoringValue, String valueName, String value, Context context) {
        SessionManager sm = new SessionManager();

        if (context != null) {
            sm.setPreferences(context, "RM_" + remoteMonitoringValue + "_" + valueName, value);
        }
    }

    /**
     * Reads the same key that saveRemoteValue writes. A null context yields "" rather than null,
     * while a missing key yields whatever SessionManager.getPreferences returns.
     */
    public static String getRemoteValue(String remoteMonitoringValue, String valueName, Context context) {
        String value;
        SessionManager sm = new SessionManager();

        if (context != null) {
            value = sm.getPreferences(context, "RM_" + remoteMonitoringValue + "_" + valueName);
        } else {
            value = "";
        }

        return value;
    }

    public static void removeRemoteValue(String remoteMonitoringValue, String valueName, Context context) {
        SessionManager sm = new SessionManager();

        if (context != null) {
            sm.removePreferences(context, "RM_" + remoteMonitoringValue + "_" + valueName);
        }
    }

    // JSON VALUES
    public static void saveRemoteValues(String remoteMonitoringValue, JSONObject values) {
        // values must be non-null, because its toString() is called here before any check. The
        // record is stored as JSON text under "RM_" + remoteMonitoringValue, with no value name,
        // using the main activity's context.
        Log.e(TAG, "SAVE RM: " + values.toString());
        SessionManager sm = new SessionManager();
        Context context = MainActivity.getMainContext();

        if (context != null) {
            sm.setPreferences(context, "RM_" + remoteMonitoringValue, values.toString());
        }
    }

    public static JSONObject getRemoteValues(String remoteMonitoringValue) {
        Log.e(TAG, "GET RM: " + remoteMonitoringValue);
        JSONObject jsonData = null;
        SessionManager sm = new SessionManager();
        Context context = MainActivity.getMainContext();
        String value;

        if (context != null) {
            value = sm.getPreferences(context, "RM_" + remoteMonitoringValue);

            // Null covers every failure: no context, nothing stored, an empty string, or text that
            // does not parse as a JSON object.
            if (value != null && !value.isEmpty()) {
                try {
                    jsonData = new JSONObject(value);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonData;
    }

    public static String getRemoteMaxRuntime(String remoteMonitoringValue) {
        Log.e(TAG, "GET RM max runtime: " + remoteMonitoringValue);

        String maxRuntime;
        JSONObject remoteJSON = getRemoteValues(remoteMonitoringValue);

        if (remoteJSON != null) {
            try {
                // getString throws when "max_runtime" is absent, and that becomes null. A numeric
                // value such as 120 comes back as the text "120".
                maxRuntime = remoteJSON.getString("max_runtime");
            } catch (JSONException e) {
                e.printStackTrace();
                maxRuntime = null;
            }
        } else {
            maxRuntime = null;
        }

        return maxRuntime;
    }

    public static String getIsSetting(String remoteMonitoringValue) {
        Log.e(TAG, "GET RM isSetting: " + remoteMonitoringValue);

        String isSetting;
        JSONObject remoteJSON = getRemoteValues(remoteMonitoringValue);

        if (remoteJSON != null) {
            try {
                // Same lookup as getRemoteMaxRuntime, for the "is_setting" field.
                isSetting = remoteJSON.getString("is_setting");
            } catch (JSONException e) {
                e.printStackTrace();
                isSetting = null;
            }
        } else {
            isSetting = null;
        }

        return isSetting;
    }
}
