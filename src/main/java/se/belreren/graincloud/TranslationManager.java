/*
 * Keeps UI texts in the "translation" shared preferences and reads them back by key.
 * getTranslations fetches the term list for the device language in the background, and
 * createTranslationList stores each code with its local text or the English fallback, plus the
 * language itself under "Language". getTranslation returns the stored text, or the key when none
 * is saved, and getStatus maps status strings onto translation keys.
 */
package se.belreren.graincloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.belreren.graincloud.service.RequestTask;

public class TranslationManager {

    public static final String TAG = MainActivity.class.getSimpleName();

    private static void createTranslationList(Context ctx, String language, String json) {
        try {
            if(json != null && !json.isEmpty()) {
                Log.e(TAG,"CREATING TRANSLATIONS LIST!");
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences translationsSP = ctx.getSharedPreferences("translation", 0);
                SharedPreferences.Editor editor = translationsSP.edit();
                editor.putString("Language",language);
                JSONArray terminologiesList = new JSONArray(json);
                String translation = "";
                // Each entry must hold code, local and en. A missing field throws JSONException,
                // which skips the commit, so nothing from this list is saved.
                for (int i = 0; i < terminologiesList.length(); i++) {
                    JSONObject terminologyObject = terminologiesList.getJSONObject(i);
                    String code = terminologyObject.getString("code");
                    String local = terminologyObject.getString("local");
                    String en = terminologyObject.getString("en");
                    // A local text that is empty or the literal text null falls back to English;
                    // for example, local "" with en "Bin" stores "Bin".
                    if (local.isEmpty() || "null".equals(local)) {
                        Log.e(TAG,"NO TRANSLATION FOUND ENGLISH IS USED: " + code);
                        translation = en;
                    } else {
                        translation = local;
                    }
                    editor.putString(code,translation);
                }
                // commit writes synchronously on the calling thread, which here is the main
                // thread, via onPostExecute.
                editor.commit();
            }
        } catch (JSONException e) {
            String text = "E:" + e.getMessage();
            Log.e(TAG,text);
        }
    }

    private static boolean checkIfLanguageExists(JSONObject terminologiesList) {
        boolean hasTranslation = false;
        try {
            // True only when menu_overview is present and not empty; a missing key throws and
            // gives false.
            if(!terminologiesList.getString("menu_overview").isEmpty()) {
                hasTranslation = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return hasTranslation;
    }

    public static boolean checkIfTranslationExists(Context mContext, String language) {
        // With nothing stored, getTranslation returns the key "Language", which matches no
        // language code, so the result is false.
        if(getTranslation(mContext,"Language").equals(language)) {
            return true;
        }
        return false;
    }

    public static String getTranslation(Context mContext, String key) {
        SharedPreferences translationData = mContext.getSharedPreferences("translation",0);
        String value = translationData.getString(key,"");
        // A missing or empty entry yields the key, so the screen shows, for example, detail_done
        // rather than blank text.
        value = value.equals("") ? key : value;
        return value;
    }

    public static void getTranslations(final Context mContext) {
        final String language = Locale.getDefault().getLanguage();
        boolean hasTranslation = checkIfTranslationExists(mContext,language);
        // Runs on the shared thread pool so it can proceed alongside other AsyncTasks. The path
        // upper-cases the language, so sv becomes terminology/SV.
        new RequestTask() {
            @Override
            protected void onPostExecute(String result) {
                createTranslationList(mContext, language, result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "terminology/" + language.toUpperCase());
    }

    public static String getStatus(Context mContext, String status) {

        String statusText = "";
        if(status != null) {
            // Matching ignores case. An unknown status keeps statusCode -1 and returns "", as does
            // a null status.
            status = status.toUpperCase();
            int statusCode = -1;
            switch (status) {
                case "RUNNING":
                    statusCode = 1;
                    break;
                case "ONGOING":
                    statusCode = 2;
                    break;
                case "DONE":
                    statusCode = 3;
                    break;
                case "NOT_RUNNING":
                    statusCode = 0;
                    break;
            }

            // RUNNING is shown with detail_on and ONGOING with detail_running.
            switch (statusCode) {
                case 0:
                    statusText = getTranslation(mContext, "detail_not_running");
                    break;
                case 1:
                    statusText = getTranslation(mContext, "detail_on");
                    break;
                case 2:
                    statusText = getTranslation(mContext, "detail_running");
                    break;
                case 3:
                    statusText = getTranslation(mContext, "detail_done");
                    break;
            }
        }

        return statusText;
    }
}
