/*
 * Hosts the splash fragment, adding it only on first creation so a restored instance is kept
 * rather than replaced.
 */
package co.galbelor.app.ui.splash;

import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            replaceFragment(SplashFragment.newInstance());
    }
}
