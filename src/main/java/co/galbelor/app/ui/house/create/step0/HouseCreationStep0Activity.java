/*
 * Hosts the first step of the property wizard under a toolbar: on first creation it adds the
 * step-0 fragment, and on every creation it sets the toolbar title from a string resource.
 */
package co.galbelor.app.ui.house.create.step0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class HouseCreationStep0Activity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HouseCreationStep0Activity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(HouseCreationStep0Fragment.newInstance());
        }
        setToolbarTitle(getString(R.string.step));
    }
}
