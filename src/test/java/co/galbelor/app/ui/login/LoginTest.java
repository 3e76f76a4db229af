/*
 * Tests e-mail and password login from app start, with standin.Backend and standin.SignIn started
 * before each test. startOnLogin marks the tutorial as seen so that launch lands on the login, and
 * type fills both fields. acceptTermsOnServer records the user's terms acceptance with a direct
 * authorized POST before the app is launched. startOnLogin and type are public and reused by other
 * login tests.
 */
package co.galbelor.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.dialog.DialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

/** Login with e-mail and password, from the start, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
        standin.SignIn.start();
    }

    @Test
    public void passwordLoginOfAFreeUserEndsOnTheAccountError() throws Exception {
        long id = standin.Backend.addUser("free-j2@example.com", "pass-j2");
        acceptTermsOnServer(id);
        Activity login = startOnLogin();

        // An empty password must show the empty-password error on the screen.
        type(login, "free-j2@example.com", "");
        login.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(login).contains(login.getString(R.string.error_empty_password)));

        type(login, "free-j2@example.com", "pass-j2");
        login.findViewById(R.id.login_btn).performClick();
        Activity shown = Launcher.next();

        // Correct credentials of a free user lead to the account error dialog.
        assertEquals(DialogActivity.class, shown.getClass());
        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.account_error_dialog_title)));
        Context app = RuntimeEnvironment.getApplication();
        // getLong falls back to 0, so a missing KEY_USER_ID fails the comparison with the new
        // user's id; a stored id shows the login itself went through.
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getLong("KEY_USER_ID", 0));
    }

    /** The splash sends a returning user with no session to the login. */
    public static Activity startOnLogin() throws InterruptedException {
        // commit writes synchronously, so the flag is in place before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_TUTORIAL_SEEN", true).commit();
        Activity login = Launcher.launch();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    public static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.pwd_edit_text)).setText(password);
    }

    private static void acceptTermsOnServer(long userId) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(standin.Backend.ROOT + "api/v4/auth/" + userId + "/accept-terms/").openConnection();
        post.setRequestMethod("POST");
        // The first of the tokens issued by standin.SignIn for this user is sent as the bearer
        // token.
        post.setRequestProperty("Authorization", "Bearer " + standin.SignIn.issueTokens(userId)[0]);
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        post.getOutputStream().write("{\"has_accepted_terms\":true}".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }
}
