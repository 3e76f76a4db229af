/*
 * Stand-in for h.a.a.a.a, a display helper of an unpublished library: only the member that the
 * app calls.
 */
package h.a.a.a;

import android.app.Activity;
import android.util.DisplayMetrics;

public class a {

    /** The screen width in pixels. */
    public static int a(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
