package co.galbelor.app.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;
import co.galbelor.app.photoUtils.glview.GLPhotoView;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.detail.HouseDetailJobsTest;
import co.galbelor.app.ui.view.takepict.TakePictActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A property's 360 views: shot with the camera, imported from the gallery, looked at. */
@RunWith(RobolectricTestRunner.class)
public class View360JobsTest {

    private Activity detail;

    /** Opens the first house of a fresh start and taps its "new view" button. */
    private Activity newView(long houseId) throws Exception {
        SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        detail = HouseDetailJobsTest.openFirstHouse(Launcher.launch());
        detail.findViewById(R.id.fh_create_view).performClick();
        Activity category = Launcher.next();
        RecyclerView categories = category.findViewById(R.id.rv);
        categories.getChildAt(3).findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();
        category.findViewById(R.id.newViewBtn).performClick();
        return Launcher.next();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void shootingWithTheCameraStoresTheViewOnTheFloor() throws Exception {
        standin.Camera.start();
        standin.Camera.setApiLevel(1);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        Activity name = newView(houseId);
        assertEquals("Kitchen", ((EditText) name.findViewById(R.id.view_name_edit_text)).getText().toString());

        name.findViewById(R.id.take_pict_btn).performClick();
        Activity camera = Launcher.next();
        assertEquals(TakePictActivity.class, camera.getClass());
        View shutter = camera.findViewById(R.id.takePictBtn);
        await(shutter::isShown);
        shutter.performClick();
        Activity preview = Launcher.next();
        assertTrue(((GLPhotoView) preview.findViewById(R.id.gv_panorama)).hasTexture());
        assertTrue(standin.Camera.files().isEmpty());
        preview.findViewById(R.id.save_btn).performClick();
        await(preview::isFinishing);

        Activity shown = Launcher.follow(new Intent(detail, HouseDetailActivity.class).putExtras(detail.getIntent()));
        assertTrue(Launcher.visibleText(shown).toString(), Launcher.visibleText(shown).contains("Kitchen"));
    }
}
