/*
 * Hosts a CategoryFragment for picking a house category. newIntent packs the house id and the
 * CategoryCallback mode as extras, and onCreate unpacks them.
 */
package co.galbelor.app.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class CategoryActivity extends ToolbarActivity{

    public static Intent newIntent(Context context, String houseId, CategoryCallback categoryCallback) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        intent.putExtra("EXTRA_CATEGORY_TYPE", categoryCallback);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, and floor id is passed as null. After
        // recreation, the restored fragment is kept rather than stacking a second copy.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            String houseId = getIntent().getExtras().getString("EXTRA_HOUSE_ID");
            CategoryCallback categoryCallback = (CategoryCallback) getIntent().getExtras().getSerializable("EXTRA_CATEGORY_TYPE");
            replaceFragment(CategoryFragment.newInstance(houseId, null, categoryCallback));
        }
        setToolbarTitle(getString(R.string.title_select_category));
    }
}
