package co.galbelor.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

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
}
