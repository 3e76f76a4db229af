/*
 * Covers both ends of a password reset: asking for it from the login screen, and the reset mail's
 * links, which standin.Backend records per address. The second test requests resets straight from
 * the API with requestReset and opens the recorded link with open. open resolves the VIEW intent
 * to whichever app activity's filter accepts it, as the system would. type fills both password
 * fields and submits. The expired case is reached through the web page's redirect, read without
 * following it.
 */
package co.galbelor.app.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.ui.login.LoginTest;
import co.galbelor.app.ui.password.confirm.PasswordRecoverConfirmActivity;
import co.galbelor.app.ui.password.recover.PasswordRecoverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

/** A password reset is requested from the login, and the e-mail's link sets a new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
        standin.SignIn.start();
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        standin.Backend.addUser("reset-j5@example.com", "pass-j5");
        Activity login = LoginTest.startOnLogin();
        login.findViewById(R.id.forgot_pwd_text).performClick();
        Activity recover = Launcher.next();
        assertEquals(PasswordRecoverActivity.class, recover.getClass());

        // Sending with an empty e-mail must show the empty e-mail error.
        recover.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(recover).contains(recover.getString(R.string.error_empty_email)));

        ((EditText) recover.findViewById(R.id.emailEditText)).setText("reset-j5@example.com");
        recover.findViewById(R.id.sendBtn).performClick();
        Activity shown = Launcher.next();

        assertEquals(DialogActivity.class, shown.getClass());
        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.recover_sent_title)));
        // A reset link recorded for the address shows the request reached the backend.
        assertNotNull(standin.Backend.resetLink("reset-j5@example.com"));
    }

    @Test
    public void theMailLinkSetsANewPasswordAndAnExpiredOneSaysSo() throws Exception {
        standin.Backend.addUser("reset-j6@example.com", "pass-j6");
        requestReset("reset-j6@example.com");
        Activity confirm = Launcher.follow(open(standin.Backend.resetLink("reset-j6@example.com")));
        assertEquals(PasswordRecoverConfirmActivity.class, confirm.getClass());

        type(confirm, "new-pass-j6", "other-pass-j6");
        // Idling lets the mismatch error show before it is read.
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(confirm).contains(confirm.getString(R.string.error_passwords_do_not_match)));

        type(confirm, "new-pass-j6", "new-pass-j6");
        Activity shown = Launcher.next();
        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.password_changed_title)));

        // an expired link: its web page sends the browser on to the app's "expired" link
        requestReset("reset-j6@example.com");
        // A new request follows the successful change, and expireResets is applied before its link
        // is opened.
        standin.Backend.expireResets();
        HttpURLConnection page = (HttpURLConnection) new URL(standin.Backend.resetLink("reset-j6@example.com")).openConnection();
        // The page's redirect is not followed, so its Location header gives the app link that the
        // browser would open.
        page.setInstanceFollowRedirects(false);
        shown = Launcher.follow(open(page.getHeaderField("Location")));
        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.link_expired_title)));
    }

    /** The intent of a link as the system hands it to the screen whose filter takes it. */
    private static Intent open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with no flags picks the activity whose filter matches; setting its
        // component lets Launcher.follow start that screen directly.
        return intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.getComponentName());
    }

    private static void type(Activity confirm, String password, String confirmation) {
        ((EditText) confirm.findViewById(R.id.pwdEdit)).setText(password);
        ((EditText) confirm.findViewById(R.id.pwdConfirmEdit)).setText(confirmation);
        confirm.findViewById(R.id.sendBtn).performClick();
    }

    private static void requestReset(String email) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(standin.Backend.ROOT + "api/v4/auth/password/reset/").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"email\":\"" + email + "\"}").getBytes("UTF-8"));
        // Only the HTTP 200 is checked here; the link itself is read back from standin.Backend by
        // the caller.
        assertEquals(200, post.getResponseCode());
    }
}
