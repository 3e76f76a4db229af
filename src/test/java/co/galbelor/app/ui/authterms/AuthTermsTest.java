package co.galbelor.app.ui.authterms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.login.LoginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J4: a user who has not accepted the terms is sent to them at login and accepts them. */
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
        assertTrue(Launcher.visibleText(terms).contains(terms.getString(R.string.welcome) + " terms-j4@example.com"));

        ((CheckBox) terms.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        terms.findViewById(R.id.accept_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(terms).contains(terms.getString(R.string.error_auth_terms)));

        ((CheckBox) terms.findViewById(R.id.privacy_policy_checkbox)).setChecked(true);
        terms.findViewById(R.id.accept_button).performClick();
        Activity shown = Launcher.next();

        // the house list opens; it tells the free user that it cannot refresh
        assertTrue(terms.isFinishing());
        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.error_refresh_house_dialog_title)));
        assertTrue(standin.Backend.user("terms-j4@example.com").get("has_accepted_terms").getAsBoolean());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("KEY_USER_ACCEPT_TERMS", false));
    }
}
