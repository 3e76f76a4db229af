/*
 * Hosts the sign-up fragment, adding it only on first creation so a restored instance is not
 * replaced or duplicated.
 */
package co.galbelor.app.ui.signup;

import android.os.Bundle;

import co.galbelor.app.base.OrientationLockActivity;

public class SignUpActivity extends OrientationLockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            replaceFragment(SignUpFragment.newInstance());
    }
}
