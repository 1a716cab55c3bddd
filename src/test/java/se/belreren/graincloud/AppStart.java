/*
 * Drives the app end to end under Robolectric from a plain main(). main turns --key value pairs
 * into appstart.* system properties, clears the old screenshots, runs the single start test
 * through JUnitCore and exits with 0 or 1. start() launches LauncherActivity against the backend
 * from BackendStandIn, follows each activity the app opens, fills in the login form and, once
 * login finishes, taps the first farm row and opens the drawer. After each step show() waits
 * through settle() until the screen is quiet, prints its title, visible texts and drawer items,
 * and writes a numbered PNG; the screens counter is the only state kept between calls.
 */
package se.belreren.graincloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Starts the app the way a phone does, with Robolectric as its host (see the README, "Start the
 * app"): the backend stand-in, LauncherActivity, then each activity the app starts; types the
 * given e-mail and password into the login screen, taps the first facility of the farm list.
 * Prints each screen's title and visible texts and draws it into target/app-start/*.png.
 * Not a test: main() runs it through JUnit, as Robolectric runs only under its runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts the PNGs written in this run; show pre-increments it, so the first screen (the login
     * screen) becomes 1-LoginActivity.png.
     */
    private int screens;

    public static void main(String[] args) {
        // Reads arguments in pairs, so "--email a --password b" becomes appstart.email=a and
        // appstart.password=b; a trailing unpaired argument is skipped because i + 1 must still be
        // in range.
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("appstart." + args[i].replace("--", ""), args[i + 1]);
        }
        // Set before JUnitCore.run below, as the Robolectric runner is created inside that call.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Empties target/app-start so only this run's pictures remain; listFiles gives null when
        // the folder does not exist yet, which the loop condition guards.
        File[] old = new File("target/app-start").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // JUnitCore honours @RunWith, so start() runs inside the Robolectric environment rather
        // than as plain Java.
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        // Each failure has already been printed with its trace; the exit code is 0 only when
        // start() passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // BackendStandIn.start also sets graincloud.backend to this backend's URL, so it must run
        // before any activity makes a request.
        Backend backend = BackendStandIn.start();
        System.out.println("backend stand-in: " + backend.url() + " (graincloud.backend)");
        try {
            // Built like a launcher tap: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at
            // LauncherActivity by class name.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(AppDriver.context(), LauncherActivity.class.getName());
            // setup() drives the activity through its lifecycle up to visible, which is when it
            // hands over to the next activity.
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            System.out.println("\n== LauncherActivity (no window of its own), finishing: " + launcher.isFinishing());
            // The cast expects the launcher to open LoginActivity; any other screen ends the run
            // as a failure.
            LoginActivity login = (LoginActivity) AppDriver.follow(launcher);
            show(login, null);
            String email = System.getProperty("appstart.email");
            String password = System.getProperty("appstart.password");
            // Without both credentials the run stops at the first screen; the finally block still
            // stops the backend.
            if (email == null || password == null) {
                System.out.println("\n(no --email/--password: the app waits at the login screen)");
                return;
            }
            ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
            ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
            // The click starts the login request; settle then runs the main looper so the reply
            // can arrive and the activity can finish.
            login.findViewById(R.id.loginButton).performClick();
            settle(login);
            // An accepted login finishes LoginActivity; otherwise the latest AlertDialog, if there
            // is one, holds the message that is printed with the unchanged screen.
            if (!login.isFinishing()) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("\nlogin not taken" + (dialog == null ? "" : ": " + shadowOf(dialog).getMessage()));
                show(login, null);
                return;
            }
            MainActivity main = (MainActivity) AppDriver.follow(login);
            show(main, null);
            RecyclerView farms = main.findViewById(R.id.list);
            // Taps only when the content frame holds a FarmFragment with at least one laid-out
            // row; the drawer step runs either way.
            if (main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FarmFragment && farms.getChildCount() > 0) {
                System.out.println("\n(tap on the first facility)");
                farms.getChildAt(0).performClick();
                show(main, null);
            }
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            System.out.println("\n(drawer opened)");
            // Passing the NavigationView limits the printed texts to the drawer, while the PNG
            // still shows the whole window.
            show(main, main.findViewById(R.id.nav_view));
        } finally {
            backend.stop();
            System.out.println("\nbackend stand-in stopped");
        }
    }

    /** Waits until the screen stops changing, then prints its title and visible texts (of part, if given) and draws it. */
    private void show(Activity activity, View part) throws Exception {
        // Settling first keeps replies still in flight out of both the printed texts and the
        // picture.
        settle(activity);
        View root = activity.getWindow().getDecorView();
        // The cast assumes every shown screen is an AppCompatActivity; the support action bar's
        // title is used when it has one, the activity title otherwise.
        CharSequence title = ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("\n== " + activity.getClass().getSimpleName() + ", title: " + title);
        for (String text : texts(part != null ? part : root, new ArrayList<>())) {
            System.out.println("   " + text);
        }
        // Screens without nav_view skip this; of the menu items only the visible ones are listed,
        // joined by " | ".
        NavigationView nav = activity.findViewById(R.id.nav_view);
        if (nav != null) {
            Menu menu = nav.getMenu();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(String.valueOf(menu.getItem(i).getTitle()));
                }
            }
            System.out.println("   drawer: " + String.join(" | ", items));
        }
        // The bitmap takes the decor view's laid-out size; at xhdpi's density of 2 the 360 dp
        // width gives 720 pixels across.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name carries the running count and the activity, e.g. 2-MainActivity.png for the
        // second screen.
        File png = new File("target/app-start/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png);
    }

    /** Texts of the TextViews a user sees (an empty field shows its hint in brackets). */
    private static List<String> texts(View view, List<String> into) {
        // Prunes hidden subtrees: isShown needs this view and every ancestor visible and attached,
        // and getGlobalVisibleRect is false when no part of the view lies on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return into;
        }
        // EditText and Button extend TextView, so field contents and button labels are collected
        // as well.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                // as drawn: a password field shows dots
                CharSequence shown = text.getTransformationMethod() instanceof PasswordTransformationMethod
                        ? text.getTransformationMethod().getTransformation(text.getText(), text) : text.getText();
                // Newlines become spaces so each text prints on one line.
                into.add(shown.toString().replace('\n', ' '));
            } else if (text instanceof EditText && text.getHint() != null) {
                into.add("[" + text.getHint() + "]");
            }
        }
        // Children are visited after their parent, depth first, so the list follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Runs the main looper until no progress bar shows and the texts stay the same for a while (10 s at most). */
    private static void settle(Activity activity) throws InterruptedException {
        // last holds the previous snapshot of texts and same how many rounds in a row it stayed
        // unchanged with no progress bar shown.
        String last = null;
        int same = 0;
        // Stops after five quiet rounds or 10 s; the first round compares with null, so the
        // quickest exit is six rounds, about 600 ms of looper time and 300 ms of real sleep that
        // lets request threads deliver.
        for (long end = System.currentTimeMillis() + 10_000; same < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            View root = activity.getWindow().getDecorView();
            String now = texts(root, new ArrayList<>()).toString();
            // Any change of text or any shown ProgressBar resets the count to zero.
            same = now.equals(last) && !busy(root) ? same + 1 : 0;
            last = now;
        }
    }

    /**
     * True as soon as any shown ProgressBar is found in the tree, searched depth first.
     */
    private static boolean busy(View view) {
        if (view instanceof ProgressBar && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (busy(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
