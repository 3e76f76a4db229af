/*
 * Fills in the sign-up and registration forms, each started from its manifest entry, then submits
 * them. It checks the backend's new user and the form's finish, and for sign-up also its result
 * and the user key saved in the default preferences. Each submit is followed by a loop that idles
 * the main looper until the screen finishes or 15 seconds pass.
 */
package co.galbelor.app.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.registration.RegistrationActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Sign-up, and the registration form's, each started from its manifest entry (nothing in the app opens them). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void startStandIns() {
        // Each test creates its user on this backend and looks it up by email afterwards.
        standin.Backend.start();
    }

    @Test
    public void everyFieldIsRequiredThenTheAccountIsRequested() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity signUp = Launcher.follow(new Intent().setClassName(app, SignUpActivity.class.getName()));
        type(signUp, R.id.nameEditText, "Ada");
        type(signUp, R.id.lastNameEditText, "Lovelace");
        type(signUp, R.id.emailEditText, "signup-j7@example.com");
        type(signUp, R.id.phoneEditText, "+39 02 1234567");
        // The agency name is still empty, so the submit stops at validation and sets the
        // wrong_form error on the agency field.
        signUp.findViewById(R.id.signUpBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(signUp.getString(R.string.wrong_form), ((TextInputLayout) signUp.findViewById(R.id.agencyLayout)).getError().toString());

        type(signUp, R.id.agencyNameEditText, "Lovelace Homes");
        signUp.findViewById(R.id.signUpBtn).performClick();
        // Thread.sleep(50) is the loop's update step. The looper is idled each pass so callbacks
        // from the request's thread run, and the 15-second deadline keeps a stuck request from
        // hanging the test.
        for (long until = System.currentTimeMillis() + 15000; !signUp.isFinishing() && System.currentTimeMillis() < until; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }

        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(signUp).getResultCode());
        assertNotNull(standin.Backend.user("signup-j7@example.com"));
        assertEquals("Lovelace Homes", standin.Backend.user("signup-j7@example.com").getAsJsonObject("agency").get("name").getAsString());
        // A successful sign-up saves the new email as KEY_USER in the default preferences.
        assertEquals("signup-j7@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("KEY_USER", null));
    }

    @Test
    public void registrationSendsTheTypedValuesAndEnds() throws Exception {
        Activity registration = Launcher.follow(new Intent().setClassName(RuntimeEnvironment.getApplication(), RegistrationActivity.class.getName()));
        type(registration, R.id.nameEditText, "Grace");
        type(registration, R.id.emailEditText, "register@example.com");
        // The phone starts with a space, and the backend's agency phone is expected to keep it.
        type(registration, R.id.phoneEditText, " 555 0199");
        registration.findViewById(R.id.registerButton).performClick();
        for (long until = System.currentTimeMillis() + 15000; !registration.isFinishing() && System.currentTimeMillis() < until; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }

        assertTrue(registration.isFinishing());
        assertEquals("Grace", standin.Backend.user("register@example.com").get("first_name").getAsString());
        assertEquals(" 555 0199", standin.Backend.user("register@example.com").getAsJsonObject("agency").get("phone").getAsString());
    }

    private static void type(Activity signUp, int field, String text) {
        ((EditText) signUp.findViewById(field)).setText(text);
    }
}
