/*
 * Hosts the floor picker. createIntent stores the house id under "EXTRA_HOUSE_ID", and onCreate
 * passes it to a new FloorPickerFragment only when the activity is first created.
 */
package co.galbelor.app.ui.floorpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.OrientationLockActivity;

public class FloorPickerActivity extends OrientationLockActivity {
    public static Intent createIntent(Context context, String houseId) {
        Intent intent = new Intent(context, FloorPickerActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation savedInstanceState is non-null, so no fragment is built here; if the
        // intent has no extras, nothing is added.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            replaceFragment(FloorPickerFragment.newInstance(getIntent().getExtras().getString("EXTRA_HOUSE_ID")));
        }
    }
}
