/*
 * Opens the About screen in the drawer layout: on first creation it places an AboutFragment, then
 * sets the HTML title from a string resource.
 */
package co.galbelor.app.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.DrawerActivity;

public class AboutActivity extends DrawerActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is non-null and no second fragment is built.
        if (savedInstanceState == null) {
            replaceFragment(AboutFragment.newInstance());
        }
        setTitleHtml(getString(R.string.about_title));
    }
}
