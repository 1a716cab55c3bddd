package se.belreren.graincloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void anEmptyPasswordIsToldAndNothingIsSent() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.loginEmail);
        EditText password = activity.findViewById(R.id.loginPassword);

        email.setText("farmer@farm.example");
        activity.findViewById(R.id.loginButton).performClick();

        assertNotNull(password.getError());
        assertNull(email.getError());
        // no request started: no spinner, button still enabled, no login stored, no main screen
        assertEquals(View.GONE, activity.findViewById(R.id.loginProgress).getVisibility());
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
        assertEquals("", new SessionManager().getPreferences(activity, "username"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
