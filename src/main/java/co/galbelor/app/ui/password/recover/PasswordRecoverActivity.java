/*
 * Hosts the password-recovery request screen. createIntent builds the launch Intent, and onCreate
 * adds PasswordRecoverFragment only when there is no saved state, so a recreated activity keeps
 * the fragment restored by the fragment manager.
 */
package co.galbelor.app.ui.password.recover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class PasswordRecoverActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordRecoverActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null){
            replaceFragment(PasswordRecoverFragment.newInstance());
        }
    }
}
