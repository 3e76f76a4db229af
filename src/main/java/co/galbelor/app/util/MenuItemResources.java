/*
 * Maps a menu item's section to a drawable icon and a localized title. It handles HOME,
 * VIRTUAL_TOUR and TERMS. Any other section logs an error and falls back to the home icon or to an
 * empty title.
 */
package co.galbelor.app.util;

import android.content.Context;
import android.util.Log;

import co.galbelor.app.R;
import co.galbelor.app.data.models.MenuItem;

public class MenuItemResources {
    public static final String TAG = "e";

    public static int getIconResId(MenuItem menuItem) {
        switch (menuItem.section) {
            case HOME:
                return R.drawable.ic_home;
            case VIRTUAL_TOUR:
                return R.drawable.ic_camera;
            case TERMS:
                // TERMS shares the home icon.
                return R.drawable.ic_home;
            default:
                Log.e(TAG, "Resource not found for MenuItem section: " + menuItem.section);
                return R.drawable.ic_home;
        }
    }

    public static String getTitle(Context context, MenuItem menuItem) {
        switch (menuItem.section) {
            case HOME:
                return context.getString(R.string.menu_item_home);
            case VIRTUAL_TOUR:
                return context.getString(R.string.menu_item_virtual_tour);
            case TERMS:
                return context.getString(R.string.menu_item_terms);
            default:
                Log.e(TAG, "Resource not found for MenuItem section: " + menuItem.section);
                // An empty string, not null, comes back for an unknown section.
                return "";
        }
    }
}
