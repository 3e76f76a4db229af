/*
 * Hosts ViewCategoryFragment for a house and floor passed as intent extras, under a toolbar title
 * from a string resource.
 */
package co.galbelor.app.ui.view.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class ViewCategoryActivity extends ToolbarActivity {

    public static Intent createIntent(Context context, String houseId, String floorId) {
        Intent intent = new Intent(context, ViewCategoryActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        intent.putExtra("EXTRA_FLOOR_ID", floorId);
        return intent;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start, and only when extras exist.
        if (null == savedInstanceState && null != getIntent().getExtras()) {
            showFragment(ViewCategoryFragment.newInstance(getIntent().getExtras().getString("EXTRA_HOUSE_ID"), getIntent().getExtras().getString("EXTRA_FLOOR_ID")));
        }
        setToolbarTitle(getString(2131689746));
    }

}
