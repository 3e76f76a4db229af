/*
 * Opens the picture-taking screen through createIntent and sets its toolbar title each time.
 * TakePictFragment is added only on first creation, because after recreation the fragment manager
 * restores the earlier fragment.
 */
package co.galbelor.app.ui.view.takepict;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class TakePictActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TakePictActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            addFragment(TakePictFragment.newInstance());
        }
        setToolbarTitle(getString(R.string.take_pict_title));
    }

}
