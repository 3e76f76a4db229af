package co.galbelor.app.ui.house.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.PreferenceManager;

import co.galbelor.app.Launcher;
import co.galbelor.app.SignedIn;
import co.galbelor.app.R;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.HouseStatus;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8 the list of my properties, J9 publishing from a card's switch, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HouseListTest {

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

    }

    /** Test code only: the house gets a floor, a view and that view as start, as the app's uploads would leave it. */
    private static void giveStartView(long houseId, String token) throws Exception {
        long floor = api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}", token);
        long view = api("POST", "viewdraft/", "{\"name\":\"Hall\",\"image\":\"s3://b/hall.jpg\",\"floor_id\":" + floor + "}", token);
        api("PATCH", "housedraft/" + houseId + "/", "{\"start_view_id\":" + view + "}", token);
    }

    private static long api(String method, String path, String json, String token) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(standin.Backend.ROOT + "api/v4/" + path)
                .header("Authorization", "Bearer " + token)
                .method(method, okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject().get("id").getAsLong();
        }
    }

    @Test
    public void switchOnACardPublishesTheHouseAfterTheConfirmDialog() throws Exception {
        long houseId = standin.Backend.addHouse(userId, "Sea View");
        giveStartView(houseId, standin.SignIn.issueTokens(userId)[0]);
        Activity shown = Launcher.launch();
        RecyclerView list = shown.findViewById(R.id.rv_housesList);
        View toggle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sb_house_activation);
        assertTrue(toggle.isShown());

        toggle.performClick();
        ShadowActivity shadow = Shadows.shadowOf(shown);
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        shadow.receiveResult(ask, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
        Realm realm = Realm.getInstance(RealmProvider.createConfiguration(shown));
        for (int i = 0; i < 60 && realm.where(RHouse.class).findAll().get(0).getHouseStatus() != HouseStatus.PUBLISHED; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("P", standin.Backend.house(houseId).get("status").getAsString());
        assertEquals(HouseStatus.PUBLISHED, realm.where(RHouse.class).findAll().get(0).getHouseStatus());
    }
}
