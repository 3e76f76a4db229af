package insta360.melsatra.com.sdk.support.utils;

import java.util.concurrent.atomic.AtomicInteger;

import insta360.melsatra.com.sdk.R;
import insta360.melsatra.com.sdk.support.Logo;

/**
 * Values the SDK's works and jobs share: ids for export events and works, and the logo put on
 * pictures.
 */
public class DemoConstants {

    private static final AtomicInteger sEventId = new AtomicInteger();
    private static final Logo sLogo = new Logo(R.drawable.logo_camera);

    /**
     * A new id on every call: 1, 2, 3, ...
     */
    public static int getEventId() {
        return sEventId.incrementAndGet();
    }

    public static Logo getLogo() {
        return sLogo;
    }
}
