/*
 * Entry screen for the intro slides. On first creation it shows a new IntroFragment, and after
 * recreation it keeps the restored one.
 */
package co.galbelor.app.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class IntroActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null) {
            replaceFragment(IntroFragment.newInstance());
        }
    }
}
