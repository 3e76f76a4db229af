/*
 * Hosts the registration form and adds the fragment only on first creation, so a restored fragment
 * is kept.
 */
package co.galbelor.app.ui.registration;

import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class RegistrationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            replaceFragment(RegistrationFragment.newInstance());
        }
    }

}
