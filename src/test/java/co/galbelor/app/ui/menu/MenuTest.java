/*
 * Opens the home screen's drawer for a signed-in premium user with one house, and checks its
 * contents, its links and log out. Terms and About are only checked to start their activities. Log
 * out goes through a DialogActivity that the test builds and confirms, and its result is fed back
 * to home. Afterwards the login must be started, the Realm house table must be empty and KEY_USER
 * must be cleared.
 */
package co.galbelor.app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.SignedIn;
import co.galbelor.app.R;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.base.DrawerActivity;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.ui.about.AboutActivity;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.ui.login.LoginActivity;
import co.galbelor.app.ui.terms.TermsActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The drawer: user name and version, Home, Terms, About, and Log out back to login. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void drawerShowsTheUserAndLogOutWipesLocalDataAndReturnsToLogin() throws Exception {
        long userId = SignedIn.premiumUser();
        standin.Backend.addHouse(userId, "Sea View");
        Activity home = Launcher.launch();
        ((DrawerActivity) home).openDrawer();
        // Idling lets the drawer's contents bind, so the section list has view holders to read.
        ShadowLooper.idleMainLooper();
        RecyclerView sections = home.findViewById(R.id.rv);
        // Home is expected as the drawer's only section.
        assertEquals(1, sections.getAdapter().getItemCount());
        TextView homeItem = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text);
        assertEquals(home.getString(R.string.menu_item_home), homeItem.getText().toString());

        assertEquals(standin.Backend.DEMO_EMAIL, ((TextView) home.findViewById(R.id.menu_user_textview)).getText().toString());
        assertEquals("Version 2.6.3 (338)", ((TextView) home.findViewById(R.id.menu_app_version_textview)).getText().toString());
        // getNextStartedActivity removes the entry it returns, so each check below sees the intent
        // of the click just made.
        ShadowActivity shadow = Shadows.shadowOf(home);
        home.findViewById(R.id.menu_terms_textview).performClick();
        assertEquals(TermsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.menu_about_textview).performClick();
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.menu_logout_textview).performClick();
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        shadow.receiveResult(ask, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
        // Polls up to 40 rounds of 50 ms, about 2 s, using peek so that the login intent stays
        // queued for the assertion below.
        for (int i = 0; i < 40 && shadow.peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(0, Realm.getInstance(RealmProvider.createConfiguration(app)).where(RHouse.class).findAll().size());
        // getString falls back to the empty string, so a removed KEY_USER passes as well as an
        // emptied one.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("KEY_USER", "").isEmpty());
    }
}
