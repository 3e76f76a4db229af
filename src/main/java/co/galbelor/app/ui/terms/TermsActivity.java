/*
 * Hosts the terms screen in the drawer layout: on first creation it places a TermsFragment, then
 * sets the HTML title from a string resource.
 */
package co.galbelor.app.ui.terms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.DrawerActivity;

public class TermsActivity extends DrawerActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TermsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is non-null and no second fragment is built.
        if (savedInstanceState == null) {
            replaceFragment(TermsFragment.newInstance());
        }
        // The title TermsFragment reports as its screen name.
        setTitleHtml(getString(2131689883));
    }
}
