/*
 * Launches the app against a running backend and checks which first screen the splash routes to,
 * given what the default shared preferences hold.
 */
package co.galbelor.app.ui.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.ui.house.list.HouseListActivity;
import co.galbelor.app.ui.intro.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the application, the splash and its routing to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
    }

    @Test
    public void firstStartShowsTheIntro() throws Exception {
        // With empty preferences, the launch ends on the intro.
        Activity shown = Launcher.launch();
        assertEquals(IntroActivity.class, shown.getClass());
    }

    @Test
    public void returningSignedInUserSeesTheHouseList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Tutorial seen, terms accepted and a user the backend knows; commit() writes
        // synchronously, so the splash reads these values at launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_TUTORIAL_SEEN", true)
                .putBoolean("KEY_USER_ACCEPT_TERMS", true)
                .putString("KEY_USER", standin.Backend.DEMO_EMAIL)
                .commit();
        Activity shown = Launcher.launch();
        assertEquals(HouseListActivity.class, shown.getClass());
    }
}
