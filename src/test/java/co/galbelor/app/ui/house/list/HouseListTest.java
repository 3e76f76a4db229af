package co.galbelor.app.ui.house.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;

import io.realm.Realm;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8 the list of my properties, J9 publishing from a card, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

    private long userId;

    @Before
    public void signInPremiumUser() {
        standin.Backend.start();
        standin.SignIn.start();
        standin.Backend.clear();
        userId = standin.Backend.user(standin.Backend.DEMO_EMAIL).get("id").getAsLong();
        signIn(userId);
    }

    /** Test code only: a premium user signed in before, as the app's saved state holds it. */
    public static void signIn(long userId) {
        String[] tokens = standin.SignIn.issueTokens(userId);
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(standin.SignIn.ROOT + standin.SignIn.AUTHORIZE_PATH), Uri.parse(standin.SignIn.ROOT + standin.SignIn.TOKEN_PATH));
        TokenRequest request = new TokenRequest.Builder(config, "client").setGrantType("password").build();
        AuthState state = new AuthState(config);
        state.update(new TokenResponse.Builder(request).setAccessToken(tokens[0]).setRefreshToken(tokens[1])
                .setAccessTokenExpirationTime(System.currentTimeMillis() + 3600_000L).setTokenType("Bearer").build(), null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_TUTORIAL_SEEN", true)
                .putBoolean("KEY_USER_ACCEPT_TERMS", true)
                .putBoolean("KEY_USER_PREMIUM", true)
                .putString("KEY_USER", standin.Backend.DEMO_EMAIL)
                .putLong("KEY_USER_ID", userId)
                .putLong("KEY_LAST_TIME_USER_REFRESHED", System.currentTimeMillis())
                .putString("KEY_AUTH_STATE", state.jsonSerializeString())
                .commit();
    }

    @Test
    public void listShowsTheBackendsHousesAndTheLocalOnes() throws Exception {
        standin.Backend.addHouse(userId, "Sea View");
        standin.Backend.addHouse(userId, "Old Mill");
        Context app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(app));
        realm.executeTransaction(r -> {
            RHouse local = new RHouse();
            local.setName("Draft Cottage");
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
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Sea View", "Old Mill", "Draft Cottage")) && names.size() == 3);

        int draft = names.indexOf("Draft Cottage");
        list.scrollToPosition(draft);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(draft).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(shown).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
}
