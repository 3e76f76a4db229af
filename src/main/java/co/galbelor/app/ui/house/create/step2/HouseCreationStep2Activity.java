/*
 * Hosts the second wizard step. createIntent builds its launch intent, and onCreate adds a new
 * step-2 fragment only when there is no saved state, since the system restores the earlier one,
 * and then sets the toolbar title.
 */
package co.galbelor.app.ui.house.create.step2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class HouseCreationStep2Activity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HouseCreationStep2Activity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HouseCreationStep2Fragment fragment = HouseCreationStep2Fragment.newInstance();
            addFragment(fragment);
        }
        setToolbarTitle(getString(R.string.step));
    }

}
