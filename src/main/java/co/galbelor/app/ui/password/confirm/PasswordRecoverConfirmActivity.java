/*
 * Hosts the reset-confirmation screen, passing the path of the Intent's data URI to
 * PasswordRecoverConfirmFragment on first creation only.
 */
package co.galbelor.app.ui.password.confirm;

import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class PasswordRecoverConfirmActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null){
            replaceFragment(PasswordRecoverConfirmFragment.newInstance(getIntent() != null ? getIntent().getData().getPath() : null));
        }
    }
}
