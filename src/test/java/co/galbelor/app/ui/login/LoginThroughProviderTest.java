/*
 * Runs the browser login with an authorization code from end to end. The login button makes
 * AppAuth start its management activity, which opens a browser on the authorization request. The
 * test then acts as the browser: it posts the credentials to the request URL, reads the redirect
 * from the Location header and hands it back to AppAuth, whose result is returned to the login.
 * installBrowser must run first so the package manager has an activity for browsable http and
 * https links. A free user is expected to end on the account error dialog.
 */
package co.galbelor.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** Login through another provider, the code flow in the browser, on the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginThroughProviderTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
        standin.SignIn.start();
    }

    @Test
    public void codeFlowOfAFreeUserEndsOnTheAccountError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);
        standin.Backend.addUser("code-j3@example.com", "pass-j3");
        Activity login = LoginTest.startOnLogin();
        login.findViewById(R.id.login_other_providers_btn).performClick();
        Intent authIntent = null;
        // Polls for up to 15 s, idling the main looper with 50 ms sleeps, until the login has
        // started an activity; on timeout authIntent stays null and the next step fails.
        for (long until = System.currentTimeMillis() + 15000; authIntent == null && System.currentTimeMillis() < until; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            authIntent = shadowOf(app).getNextStartedActivity();
        }

        // AppAuth opens the browser on the authorization request
        ActivityController<AuthorizationManagementActivity> management = Robolectric.buildActivity(AuthorizationManagementActivity.class, authIntent).setup();
        // Setting up the management activity starts the browser intent, whose data is the
        // authorization request URL.
        Uri request = shadowOf(app).getNextStartedActivity().getData();
        // Clearing the query compares the endpoint alone; client_id and is_mobile_app are then
        // checked as parameters.
        assertEquals(standin.SignIn.ROOT + standin.SignIn.AUTHORIZE_PATH, request.buildUpon().clearQuery().build().toString());
        assertEquals("galbelor-app-code", request.getQueryParameter("client_id"));
        assertEquals("true", request.getQueryParameter("is_mobile_app"));

        // the user signs in there; the browser hands the redirect back to AppAuth, and it to the app
        HttpURLConnection form = (HttpURLConnection) new URL(request.toString()).openConnection();
        // Redirects are not followed, so the redirect back to the app stays readable in the
        // Location header.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        // The body is form-encoded, hence the at-sign written as %40.
        form.getOutputStream().write("username=code-j3%40example.com&password=pass-j3".getBytes("UTF-8"));
        Uri redirect = Uri.parse(form.getHeaderField("Location"));
        // The redirect must target the redirect_uri that the request named.
        assertEquals(request.getQueryParameter("redirect_uri"), redirect.buildUpon().clearQuery().build().toString());
        // Pausing, delivering the response intent and resuming feeds the redirect to the
        // management activity the way a browser returning to it would.
        management.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, redirect)).resume();
        // The management activity's result code and intent become the login's result for
        // authIntent, which completes the round trip.
        shadowOf(login).receiveResult(authIntent, shadowOf(management.get()).getResultCode(), shadowOf(management.get()).getResultIntent());
        Activity shown = Launcher.next();

        assertTrue(Launcher.visibleText(shown).contains(shown.getString(R.string.account_error_dialog_title)));
    }

    /** The device's web browser, which AppAuth looks for. */
    private static void installBrowser(Application app) {
        // A package with one signature and an activity whose VIEW filter takes browsable http and
        // https links is enough for the package manager to resolve a browser.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.versionName = "1";
        browser.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }
}
