/*
 * Hosts the house detail tabs. createIntent packs a house id and an optional tab key into extras,
 * and onCreate reads them back to build a HouseDetailTabFragment for showFragment.
 */
package co.galbelor.app.ui.house.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class HouseDetailActivity extends ToolbarActivity {

    public static Intent createIntent(Context context, String houseId, String tabToOpen) {
        Intent intent = new Intent(context, HouseDetailActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        intent.putExtra("EXTRA_TAB_TO_OPEN", tabToOpen);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start with extras. After recreation the framework restores the
        // existing fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            String houseId = getIntent().getExtras().getString("EXTRA_HOUSE_ID");
            String tabToOpen = getIntent().getExtras().getString("EXTRA_TAB_TO_OPEN");

            HouseDetailTabFragment fragment = HouseDetailTabFragment.newInstance(houseId, tabToOpen);
            showFragment(fragment);
        }
    }


}
