package co.galbelor.app.ui.authterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.house.list.HouseListActivity;
import co.galbelor.app.ui.login.LoginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** A user who has not accepted the terms is sent to them at login and accepts them. */
@RunWith(RobolectricTestRunner.class)
public class AuthTermsTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
        standin.SignIn.start();
    }

    @Test
    public void loginLeadsToTheTermsWhichNeedBothBoxes() throws Exception {
        standin.Backend.addUser("terms-j4@example.com", "pass-j4");
        Activity login = LoginTest.startOnLogin();
        LoginTest.type(login, "terms-j4@example.com", "pass-j4");
        login.findViewById(R.id.login_btn).performClick();
        Activity terms = Launcher.next();
        assertEquals(AuthTermsActivity.class, terms.getClass());
        // The greeting is the welcome string, a space, then the user's email.
        assertTrue(Launcher.visibleText(terms).contains(terms.getString(R.string.welcome) + " terms-j4@example.com"));

        ((CheckBox) terms.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        terms.findViewById(R.id.accept_button).performClick();
        // Runs the work posted to the main looper so the error text is on screen before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(terms).contains(terms.getString(R.string.error_auth_terms)));

        ((CheckBox) terms.findViewById(R.id.privacy_policy_checkbox)).setChecked(true);
        terms.findViewById(R.id.accept_button).performClick();
        Intent next = null;
        // Polls in real time, idling the main looper every 50 ms for up to 15 seconds, until an
        // activity has been started. If none starts, next stays null and the getComponent call
        // below throws.
        for (long until = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < until; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        assertEquals(HouseListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(terms.isFinishing());
        // Both the backend record and the local preference must show the acceptance.
        assertTrue(standin.Backend.user("terms-j4@example.com").get("has_accepted_terms").getAsBoolean());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("KEY_USER_ACCEPT_TERMS", false));
    }
}
