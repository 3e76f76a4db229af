/*
 * Hosts the screen for naming a new picture view. newIntent packs a house id, a floor id and a
 * category slug as string extras, and onCreate reads them back to build ViewNameFragment.
 */
package co.galbelor.app.ui.view.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class ViewNameActivity extends ToolbarActivity {

    public static Intent newIntent(Context context, String houseId, String floorId, String viewCategorySlug) {
        Intent intent = new Intent(context, ViewNameActivity.class);
        intent.putExtra(ViewNameFragment.EXTRA_HOUSE_ID, houseId);
        intent.putExtra(ViewNameFragment.EXTRA_FLOOR_ID, floorId);
        intent.putExtra(ViewNameFragment.EXTRA_VIEW_CATEGORY_SLUG, viewCategorySlug);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the saved state
        // restores the fragment that was already added, so adding it here again would stack a
        // second copy.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String houseId = bundle.getString(ViewNameFragment.EXTRA_HOUSE_ID);
            String floorId = bundle.getString(ViewNameFragment.EXTRA_FLOOR_ID);
            String categorySlug = bundle.getString(ViewNameFragment.EXTRA_VIEW_CATEGORY_SLUG);
            ViewNameFragment fragment = ViewNameFragment.newInstance(houseId, floorId, categorySlug);
            addFragment(fragment);
        }
        // Runs on every creation, including restores, because the toolbar title is not covered by
        // the restored fragment.
        setToolbarTitle(getString(R.string.new_pict));
    }
}
