/*
 * Screen that hosts the first wizard step: createIntent builds its launch intent, and onCreate
 * adds the step-1 fragment and sets the toolbar title.
 */
package co.galbelor.app.ui.house.create.step1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class HouseCreationStep1Activity extends ToolbarActivity {

    HouseCreationStep1Fragment fragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, HouseCreationStep1Activity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the system restores the earlier fragment, so a new one is made only on
        // first launch and the fragment field stays null otherwise.
        if (savedInstanceState == null) {
            fragment = HouseCreationStep1Fragment.newInstance();
            addFragment(fragment);
        }
        setToolbarTitle(getString(R.string.step));
    }
}
