/*
 * Sends HTTP requests to the backend on a background thread and returns the response body as a
 * string. Callers subclass it to override onPostExecute, set the authorization header, then
 * execute it with an endpoint path and an optional JSON body. doInBackground builds the URL,
 * attaches device and locale headers, including an ID from getUniquePsuedoID, picks PUT, POST or
 * GET from the arguments and reads the reply. Any failure yields null.
 */
package se.belreren.graincloud.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import se.belreren.graincloud.HelperClass;
import se.belreren.graincloud.MainActivity;
import se.belreren.graincloud.SessionManager;

public class RequestTask extends AsyncTask<String, String, String>{
    /**
     * The graincloud.backend system property can override the backend root; the API version path
     * is always appended to it.
     */
    private final String baseUrl = System.getProperty("graincloud.backend", "https://api.backend.example/") + "api/1.5.0/";

    private static final String TAG = RequestTask.class.getSimpleName();

    /**
     * Read in doInBackground, so setAuthHeader has to be called before execute.
     */
    private String authHeader = "";

    public RequestTask(){

    }

    public static String getUniquePsuedoID() {
        // Emulators get a fixed all-zero ID
        String m_szDevIDShort = "00000000-0000-0000-0000-000000000000";
        if (Build.FINGERPRINT.startsWith("generic")) {
            return m_szDevIDShort;
        }

        // "35" followed by seven digits, each the length of one build field mod 10; for example, a
        // BOARD of length 7 and a BRAND of length 12 add "7" and "2".
        String m_szDevIDShort2 = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        try {
            // Build.SERIAL is read through reflection, and the hashes of the two strings become
            // the UUID's high and low halves, so one device gives the same ID on every call.
            String serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort2.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Fall back to a fixed serial when the field can't be read
            String serial = "serial";
            return new UUID(m_szDevIDShort2.hashCode(), serial.hashCode()).toString();
        }
    }

    @Override
    protected String doInBackground(String... uri) {
        String responseString = null;
        HttpURLConnection urlConnection = null;
        try {
            // The whole path is encoded and then a few escapes are undone to keep query
            // separators; for example, "list?q=a b" encodes to "list%3Fq%3Da+b" and ends as
            // "list?q=a%20b".
            String s = baseUrl + URLEncoder.encode(uri[0], "utf-8");
            s = s.replace("+", "%20");
            s = s.replace("%3F", "?");
            s = s.replace("%3D", "=");
            URL url = new URL (s);
            Log.e(TAG, "S:" + s);
            Log.e(TAG, "URI:"+  uri.length);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Basic authorization on each request
            urlConnection.setRequestProperty("Authorization", authHeader);

           //required log headers
           String wslog_platform = "Android "+android.os.Build.VERSION.RELEASE+"| SDK-"+android.os.Build.VERSION.SDK_INT+"|"+android.os.Build.MANUFACTURER + " " + android.os.Build.BRAND;
            // Always save version in SharedPreferences
            SessionManager sessionManager = new SessionManager();
            Context context = MainActivity.getMainContext();
            // The version is stored only when a main context is available, while the header below
            // is sent either way.
            if(context != null) {
                sessionManager.setPreferences(context, "version", ("3.0.7"));
            }
            String wslog_versionCode = "3.0.7";

            Locale current = Locale.getDefault();
            TimeZone tz = TimeZone.getDefault();
            String wslog_locale_tz = current.toString() + "|" + tz.getID();

            String languageCode = Locale.getDefault().getLanguage();
            String wslog_source = getUniquePsuedoID();
            String timezone = TimeZone.getDefault().getDisplayName();

            urlConnection.setRequestProperty("wslog-platform", wslog_platform);
            urlConnection.setRequestProperty("wslog-version", wslog_versionCode);
            urlConnection.setRequestProperty("wslog-locale-tz", wslog_locale_tz);
            urlConnection.setRequestProperty("wslog-source", wslog_source);
            urlConnection.setRequestProperty("languageCode", languageCode);
            urlConnection.setRequestProperty("timezone", timezone);

            Log.e(TAG, "languageCode: " + languageCode);

            // Password changes use PUT and any other call with a body uses POST; calls with only a
            // path stay GET, which is HttpURLConnection's default.
            if(uri[0].contains("user/newpassword")) {
                String username = HelperClass.getEmailFromAuthHeader(authHeader);
                urlConnection.setRequestMethod("PUT");
                Log.e(TAG, "POST username: " + username);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                byte[] outputBytes = uri[1].getBytes("UTF-8");
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();
            } else if(uri.length > 1) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                byte[] outputBytes = uri[1].getBytes("UTF-8");
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                os.close();
            }

            // For error status codes getInputStream throws, so the catch below leaves the result
            // null.
            InputStream in = urlConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            // The loop reads one character ahead and appends the previous one, stopping when read
            // returns -1 at the end of the stream.
            int data = reader.read();
            StringBuilder sb = new StringBuilder();
            while (data != -1) {
                int oldData = data;
                data = reader.read();

                char character = (char) oldData;
                sb.append(character);
            }
            responseString = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                // The inner catch also covers a connection that was never opened.
                urlConnection.disconnect();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The result is null after any exception, so onPostExecute overrides receive null on
        // failure.
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public void setAuthHeader(String authHeader){
        this.authHeader = authHeader;
    }
}
