package co.galbelor.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources that aapt compiles reach the app under Robolectric through the app's own R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void appStringResolvesThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("co.galbelor.app", context.getPackageName());
        assertEquals("Bedroom", context.getString(R.string.bedroom));
    }

    /** The code writes these ids as numbers (public.xml pins them); each names what its caller means. */
    @Test
    public void numericIdsKeepTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Object[][] pinned = {
            {2131427379, "layout/activity_loader"}, {2131427475, "layout/item_house"},
            {2131427403, "layout/fragment_password_recover_confirm"}, {2131230932, "id/floor_name_text_view"},
            {2131689527, "string/backend_host"}, {2131689887, "string/terms_url"},
            {2131689669, "string/status_need_update"}, {2131034215, "color/green"},
            {2131099789, "dimen/toolbar_height"}, {2131165284, "drawable/placeholder_home"},
            {2131296260, "integer/categories_num_columns"},
        };
        for (Object[] p : pinned) {
            int id = (Integer) p[0];
            assertEquals(p[1], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
        assertEquals("http://127.0.0.1:8090/", res.getString(2131689527));
    }

    /** src/main/assets travels in the resource package, so the bundled config can be opened. */
    @Test
    public void assetsArePackaged() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app_config.json")) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertEquals(true, json.contains("\"360_camera\""));
        }
    }
}
