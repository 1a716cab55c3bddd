package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslationsFromBackendTest {
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void theBackendsTerminologyForTheDeviceLanguageBecomesTheAppsTexts() throws Exception {
        BackendStandIn.start();
        Locale.setDefault(new Locale("sv", "SE"));
        final Context context = RuntimeEnvironment.getApplication();

        TranslationManager.getTranslations(context);
        BackendStandIn.waitFor(() -> TranslationManager.checkIfTranslationExists(context, "sv"));

        assertEquals("Översikt", TranslationManager.getTranslation(context, "menu_overview"));
        assertEquals("Torkning klar", TranslationManager.getTranslation(context, "notify_drying"));
        // a code the terminology does not know stays itself
        assertEquals("no_such_key", TranslationManager.getTranslation(context, "no_such_key"));
    }
}
