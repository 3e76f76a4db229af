/*
 * Launches the app with standin.Backend started and no session, checks that the intro shows, and
 * follows it to the login. The pager is moved directly and the main looper idled after each move,
 * so the new page's text is laid out before it is read.
 */
package co.galbelor.app.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The intro of the first start; Next and Skip lead on to the login of a user with no session. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Before
    public void startStandIns() {
        standin.Backend.start();
    }

    @Test
    public void swipeThenNextOnTheLastPageLeadsToTheLogin() throws Exception {
        Activity intro = Launcher.launch();
        ViewPager2 pager = intro.findViewById(R.id.pager);
        assertTrue(Launcher.visibleText(intro).contains(intro.getString(R.string.intro_slide0)));

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.visibleText(intro).contains(intro.getString(R.string.intro_slide1)));
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Back on page 0, Next moves to page 1; a second Next must start the login and finish the
        // intro.
        intro.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        intro.findViewById(R.id.next_btn).performClick();
        assertEquals(LoginActivity.class, Launcher.next().getClass());
        assertTrue(intro.isFinishing());
    }
}
