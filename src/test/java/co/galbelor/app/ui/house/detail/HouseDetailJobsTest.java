package co.galbelor.app.ui.house.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.ui.house.list.HouseListAdapter;
import co.galbelor.app.ui.house.list.HouseListFragment;
import co.galbelor.app.ui.webview.WebViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A property's detail, opened from the house list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailJobsTest {

    /** Opens the list's first house as a tap that found the network does. */
    static Activity openFirstHouse(Activity list) throws Exception {
        HouseListFragment fragment = find((FragmentActivity) list, HouseListFragment.class);
        RecyclerView houses = fragment.requireView().findViewById(R.id.rv_housesList);
        RHouse house = ((HouseListAdapter) houses.getAdapter()).getItem(0);
        fragment.openHouse(house.getLocalId());
        return Launcher.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity + activity.getSupportFragmentManager().getFragments() + co.galbelor.app.Launcher.visibleText(activity));
    }

    @Test
    public void openingAPublishedHouseRefreshesItAndOffersShareAndEmbed() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        SignedIn.api("POST", "housedraft/" + houseId + "/publish_or_update/", "{}");
        Activity list = Launcher.launch();
        SignedIn.api("PATCH", "housedraft/" + houseId + "/", "{\"name\":\"Casa Rossa\"}");
        Activity detail = openFirstHouse(list);

        assertEquals(HouseDetailActivity.class, detail.getClass());
        assertEquals("Casa Rossa", detail.getTitle().toString());
        Menu menu = shadowOf(detail).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_share));
        assertNotNull(menu.findItem(R.id.action_embed));
        assertNull(menu.findItem(R.id.action_edit));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith(standin.Backend.ROOT + "viewer/" + houseId + "/?viewMode=embed"));
    }

    @Test
    public void viewsTabListsTheFloorsViewsAndOpensASyncedOneInTheWebPage() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        long floorId = SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        long viewId = SignedIn.api("POST", "viewdraft/", "{\"name\":\"Kitchen\",\"floor_id\":" + floorId + ",\"image\":\"s3://b/k.jpg\"}").get("id").getAsLong();
        Activity detail = openFirstHouse(Launcher.launch());
        assertTrue(Launcher.visibleText(detail).toString(), Launcher.visibleText(detail).containsAll(Arrays.asList("GROUND FLOOR", "Kitchen")));

        RecyclerView views = detail.findViewById(R.id.r_house_views_rv);
        views.getChildAt(0).findViewById(R.id.container).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(standin.Backend.ROOT + "viewdraft/" + viewId + "/", page.getStringExtra("EXTRA_URL"));
        assertTrue(page.getBooleanExtra("EXTRA_WITH_AUTH", false));
    }

    @Test
    public void updatingAChangedPublishedTourPublishesItAgain() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        SignedIn.api("POST", "housedraft/" + houseId + "/publish_or_update/", "{}");
        SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}");
        Activity detail = openFirstHouse(Launcher.launch());

        View update = detail.findViewById(R.id.fh_update_house_draft);
        assertTrue(update.isShown());
        update.performClick();
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(detail).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DIALOG_ID", 9786));
        Launcher.follow(new Intent(detail, HouseDetailActivity.class).putExtras(detail.getIntent()));
        assertEquals("P", standin.Backend.house(houseId).get("status").getAsString());
    }
}
