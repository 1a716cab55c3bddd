package se.belreren.graincloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.security.Security;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.Backend;

/**
 * Test glue for the backend stand-in (stubs/backend, see the README): starts it once on free ports,
 * points the app's graincloud.backend setting at it, makes HttpsURLConnection trust its certificate,
 * and waits for request replies (AsyncTask work runs on real threads, onPostExecute on the main looper).
 */
public final class BackendStandIn {
    public static final String EMAIL = "anna@norrgarden.example";
    public static final String PASSWORD = "korn2025";

    private static Backend backend;

    private BackendStandIn() {
    }

    /** Starts the stand-in (or gives its data back the state of stubs/backend/data.json) and points the app at it. */
    public static synchronized Backend start() throws Exception {
        // Robolectric puts Conscrypt first among the security providers before each test; the JDK's
        // TLS (the stand-in's https and the app's HttpsURLConnection here) fails on it
        Security.removeProvider("Conscrypt");
        if (backend == null) {
            backend = Backend.start(0, "stubs/backend/data.json");
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
            trust.init(Backend.loadKeystore());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } else {
            backend.reset();
        }
        System.setProperty("graincloud.backend", backend.url());
        return backend;
    }

    /** Runs the main looper until the condition holds, or fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the backend stand-in within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lets the requests a test started finish and hands their replies to their screens before the
     * test ends; a reply arriving later would reach views that the next test no longer has.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
