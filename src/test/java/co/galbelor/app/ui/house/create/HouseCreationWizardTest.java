package co.galbelor.app.ui.house.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;
import co.galbelor.app.ui.house.create.map.MapFragment;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.detail.HouseDetailJobsTest;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new property from the house list, through the wizard, uploaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class HouseCreationWizardTest {

    /** The Maps library's remote side, which needs Play services: every call does nothing, and the map shows the point. */
    private static Object playServices(Class<?> type, LatLng point) {
        // Any method returning VisibleRegion gets a region whose corners and bounds all sit on the
        // point. Any method returning an interface gets a further proxy built the same way, so
        // chained delegate calls keep working. Every other method returns null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getReturnType() == VisibleRegion.class
                ? new VisibleRegion(point, point, point, point, new LatLngBounds(point, point))
                : m.getReturnType().isInterface() ? playServices(m.getReturnType(), point) : null);
    }

    @Test
    public void newPropertyIsUploadedWithItsFloorsAndOpensOnTheChosenTab() throws Exception {
        long userId = SignedIn.premiumUser();
        Activity list = Launcher.launch();
        list.findViewById(R.id.new_property).performClick();
        Activity step0 = Launcher.next();
        ((EditText) step0.findViewById(R.id.house_name)).setText("Villa Rosa");
        ((EditText) step0.findViewById(R.id.house_ref)).setText("VR-1");

        step0.findViewById(R.id.house_address).performClick();
        Activity map = Launcher.next();
        LatLng turin = new LatLng(45.07, 7.68);
        // Hands CameraUpdateFactory a proxied factory delegate, so the camera updates the map
        // screen builds reach the proxy.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) playServices(ICameraUpdateFactoryDelegate.class, turin));
        // No real map ever loads, so onMapReady is called directly with a GoogleMap whose delegate
        // reports Turin as the visible region.
        HouseDetailJobsTest.find((FragmentActivity) map, MapFragment.class).onMapReady(new GoogleMap((IGoogleMapDelegate) playServices(IGoogleMapDelegate.class, turin)));
        // The map's onboarding shows on the first visit; a drag on the map hides it for good.
        assertEquals(View.VISIBLE, map.findViewById(R.id.req_fragment_map_onboarding_layout).getVisibility());
        // Called directly in place of the drag on the map.
        HouseDetailJobsTest.find((FragmentActivity) map, MapFragment.class).hideOnboarding();
        map.findViewById(R.id.req_fragment_map_search_et).performClick();
        // The search click starts an activity. The test answers that started intent with
        // RESULT_OK, an address and a LatLng, as if a place had been picked.
        shadowOf(map).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("address", "Via Roma 5, Torino").putExtra("latLng", turin));
        map.findViewById(R.id.req_fragment_map_select_btn).performClick();
        Launcher.returnResult(step0, map);
        // The picked address reaches step one's address field once the map's result is returned.
        assertEquals("Via Roma 5, Torino", ((EditText) step0.findViewById(R.id.house_address)).getText().toString());
        step0.findViewById(R.id.house_address).performClick();
        Activity mapAgain = Launcher.next();
        // On the second visit the onboarding stays hidden, so the earlier hide was kept.
        assertEquals(View.GONE, mapAgain.findViewById(R.id.req_fragment_map_onboarding_layout).getVisibility());
        // Finished without a result, so the address already in step one is left as it is.
        mapAgain.finish();

        step0.findViewById(R.id.next_btn).performClick();
        Activity step1 = Launcher.next();
        step1.findViewById(R.id.add).performClick();
        step1.findViewById(R.id.next_btn).performClick();
        Activity step2 = Launcher.next();
        LinearLayout floors = step2.findViewById(R.id.floors_layout);
        // One click on add gives two rows, so the wizard starts with one floor. The first row is
        // renamed Ground floor; the second keeps the name Floor 2 checked at the end.
        assertEquals(2, floors.getChildCount());
        ((EditText) floors.getChildAt(0).findViewById(R.id.password)).setText("Ground floor");

        step2.findViewById(R.id.next_btn).performClick();
        Activity dialog = Launcher.next();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // Results go back in the reverse order the screens were opened: dialog, step three, step
        // two, step one, then the list.
        Launcher.returnResult(step2, dialog);
        Launcher.returnResult(step1, step2);
        Launcher.returnResult(step0, step1);
        Launcher.returnResult(list, step0);
        Activity detail = Launcher.next();

        assertEquals(HouseDetailActivity.class, detail.getClass());
        assertEquals("360", detail.getIntent().getStringExtra("EXTRA_TAB_TO_OPEN"));
        JsonObject house = standin.Backend.house(userId + 1);
        assertEquals("Villa Rosa|VR-1|Via Roma 5, Torino", house.get("name").getAsString() + "|" + house.get("ref").getAsString() + "|" + house.get("address").getAsString());
        // A TreeSet sorts the names, so the check does not depend on the order the floors were
        // uploaded in. "Floor 2" sorts before "Ground floor".
        Set<String> floorNames = new TreeSet<>();
        house.getAsJsonArray("floors").forEach(floor -> floorNames.add(floor.getAsJsonObject().get("name").getAsString()));
        assertEquals("[Floor 2, Ground floor]", floorNames.toString());
    }
}
