/*
 * Checks the house list against houses held by standin.Backend and in the app's Realm store: what
 * the list shows, paging when scrolled to the end, server-side search, and the publish switch on a
 * card with its confirmation dialog. A premium user is signed in before each test, and its id is
 * kept in userId for seeding. The switch tests go through flip, which clicks the first card's
 * switch and builds the DialogActivity it started. flipAndConfirm builds on flip: it confirms that
 * dialog, returns its result to the list and polls Realm until the first house has the expected
 * status.
 */
package co.galbelor.app.ui.house.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.SignedIn;
import co.galbelor.app.R;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.HouseStatus;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list of my properties (opening one, paging), publishing from a card's switch (or leaving its question), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

    /**
     * Id of the user signed in before each test; every house seeded here belongs to it.
     */
    private long userId;

    @Before
    public void signInPremiumUser() throws Exception {
        userId = SignedIn.premiumUser();
    }

    @Test
    public void listShowsTheBackendsHousesAndTheLocalOnes() throws Exception {
        standin.Backend.addHouse(userId, "Sea View");
        standin.Backend.addHouse(userId, "Old Mill");
        Context app = RuntimeEnvironment.getApplication();
        // Realm must be initialised before getInstance, and the RealmProvider configuration makes
        // the test write to the same store the app reads.
        Realm.init(app);
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(app));
        realm.executeTransaction(r -> {
            RHouse local = new RHouse();
            local.setName("Draft Cottage");
            // LOCAL_CREATED marks the house as existing only on the device, so it can reach the
            // list only from Realm, not from the backend.
            local.setLocalStatus(ModelStatus.LOCAL_CREATED);
            r.copyToRealm(local);
        });

        Activity shown = Launcher.launch();

        assertEquals(HouseListActivity.class, shown.getClass());
        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        HouseListAdapter adapter = (HouseListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (RHouse house : adapter.getData()) {
            names.add(house.getName());
        }
        // The list must hold exactly the two backend houses and the local one; a size other than 3
        // would mean duplicates or extra entries.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Sea View", "Old Mill", "Draft Cottage")) && names.size() == 3);

        // Clicks the card at Sea View's position in the adapter data, so the test holds whatever
        // order backend and local houses take.
        list.findViewHolderForAdapterPosition(names.indexOf("Sea View")).itemView.findViewById(R.id.container).performClick();
        Activity opened = Launcher.next();
        assertEquals(HouseDetailActivity.class, opened.getClass());
        assertEquals("Sea View", opened.getTitle().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 1; i <= 25; i++) {
            standin.Backend.addHouse(userId, "House " + i);
        }
        Activity shown = Launcher.launch();
        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        // With 25 houses, the first load is expected to hold 20, leaving 5 for the next page.
        assertEquals(20, ((HouseListAdapter) list.getAdapter()).getData().size());

        // Scrolls and idles up to 100 times with 50 ms sleeps, about 5 s, stopping as soon as all
        // 25 are present; the assertion after the loop reports a timeout.
        for (int i = 0; i < 100 && ((HouseListAdapter) list.getAdapter()).getData().size() < 25; i++) {
            list.scrollBy(0, 1000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(25, ((HouseListAdapter) list.getAdapter()).getData().size());
    }

    @Test
    public void submittedSearchFetchesMatchesFromTheServer() throws Exception {
        standin.Backend.addHouse(userId, "Sea View");
        Activity shown = Launcher.launch();
        // Old Mill is added after launch, so it can appear only through the search request, not
        // the first load.
        standin.Backend.addHouse(userId, "Old Mill");
        MenuItem search = Shadows.shadowOf(shown).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("mill", true);

        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        List<String> names = new ArrayList<>();
        // Polls up to 100 rounds until the list is exactly [Old Mill]; names is rebuilt each
        // round, so a leftover Sea View entry keeps the loop going.
        for (int i = 0; i < 100 && !names.equals(Arrays.asList("Old Mill")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            names.clear();
            for (RHouse house : ((HouseListAdapter) list.getAdapter()).getData()) {
                names.add(house.getName());
            }
        }
        assertEquals(Arrays.asList("Old Mill"), names);
    }

    /** Test code only: the house gets a floor, a view and that view as start, as the app's uploads would leave it. */
    private static void giveStartView(long houseId) throws Exception {
        // The view needs the floor's id and the start view needs the view's id, so these three
        // calls must run in this order.
        long floor = SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        long view = SignedIn.api("POST", "viewdraft/", "{\"name\":\"Hall\",\"image\":\"s3://b/hall.jpg\",\"floor_id\":" + floor + "}").get("id").getAsLong();
        SignedIn.api("PATCH", "housedraft/" + houseId + "/", "{\"start_view_id\":" + view + "}");
    }

    @Test
    public void switchOnACardPublishesTheHouseAndOffUnpublishesIt() throws Exception {
        long houseId = standin.Backend.addHouse(userId, "Sea View");
        giveStartView(houseId);
        Activity shown = Launcher.launch();

        // Uses the app's Realm configuration so the polled status is what the app stored.
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(shown));
        flipAndConfirm(shown, realm, HouseStatus.PUBLISHED);
        // The backend status is checked after each flip: "P" after publishing, then "D" after
        // unpublishing.
        assertEquals("P", standin.Backend.house(houseId).get("status").getAsString());

        flipAndConfirm(shown, realm, HouseStatus.DRAFT);
        assertEquals("D", standin.Backend.house(houseId).get("status").getAsString());
    }

    @Test
    public void backOnTheConfirmationLeavesTheSwitchAsTheBackendHasIt() throws Exception {
        giveStartView(standin.Backend.addHouse(userId, "Sea View"));
        Activity shown = Launcher.launch();
        Activity dialog = flip(shown);
        // Back closes the dialog without confirming; its result is still returned to the list.
        dialog.onBackPressed();
        Launcher.returnResult(shown, dialog);
        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        // The house was never published, so the switch must be off again once the dialog has been
        // left.
        assertFalse(((CompoundButton) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sb_house_activation)).isChecked());
    }

    /** Flips the first card's switch; answers the confirmation dialog that it opens. */
    private static Activity flip(Activity shown) {
        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        // The switch on the card at adapter position 0; these tests seed a single house, so it is
        // that house's card.
        View toggle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sb_house_activation);
        assertTrue(toggle.isShown());
        toggle.performClick();
        Intent ask = Shadows.shadowOf(shown).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // The shadow only records the start, so the dialog is built from that intent with
        // Robolectric to run it.
        return Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
    }

    /** Flips the first card's switch, confirms the dialog and waits for the stored answer. */
    private static void flipAndConfirm(Activity shown, Realm realm, HouseStatus expected) throws Exception {
        Activity dialog = flip(shown);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        Launcher.returnResult(shown, dialog);
        // Polls Realm up to 60 rounds of 50 ms, about 3 s, until the first stored house has the
        // expected status; the assertion below reports a timeout.
        for (int i = 0; i < 60 && realm.where(RHouse.class).findAll().get(0).getHouseStatus() != expected; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(expected, realm.where(RHouse.class).findAll().get(0).getHouseStatus());
    }
}
