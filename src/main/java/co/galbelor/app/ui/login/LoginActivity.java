/*
 * Hosts the login screen: it supplies an intent to start this activity and places a new
 * LoginFragment only on first creation.
 */
package co.galbelor.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle is null only on a fresh start; after recreation, the saved state restores the
        // fragment that was already added.
        if (bundle == null) {
            replaceFragment(LoginFragment.newInstance());
        }
    }
}
