/*
 * Hosts the floor-adding screen. createIntent stores a house id in the launch intent, and onCreate
 * hands that id to a new FloorAddFragment only when the activity is first created.
 */
package co.galbelor.app.ui.flooradd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.OrientationLockActivity;

public class FloorAddActivity extends OrientationLockActivity {
    public static Intent createIntent(Context context, String houseId) {
        Intent intent = new Intent(context, FloorAddActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null savedInstanceState means the activity is being recreated, so no new fragment
        // is built here; if the intent has no extras, nothing is added at all.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            replaceFragment(FloorAddFragment.newInstance(getIntent().getExtras().getString("EXTRA_HOUSE_ID")));
        }
    }
}
