/*
 * Opens the photo tutorial by hosting a single tutorial fragment; newIntent needs no extras.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.BaseActivity;

public class PhotoTutorialActivity extends BaseActivity {
    public static Intent newIntent(Context context) {
        return new Intent(context, PhotoTutorialActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; a recreated activity relies on the fragment the fragment
        // manager restores.
        if (savedInstanceState == null) {
            replaceFragment(PhotoTutorialFragment.newInstance());
        }
    }
}
