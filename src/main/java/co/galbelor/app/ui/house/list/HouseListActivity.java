/*
 * Drawer-based screen that hosts the house list fragment and sets its title from a string
 * resource.
 */
package co.galbelor.app.ui.house.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.DrawerActivity;

public class HouseListActivity extends DrawerActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HouseListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on a fresh start; after recreation the system restores the
        // existing one with its state.
        if (savedInstanceState == null) {
            replaceFragment(HouseListFragment.newInstance());
        }

        setTitleHtml(getString(2131689654));
    }
}
