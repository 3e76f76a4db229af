/*
 * Keeps BaseActivity's portrait lock only below Android O (API 26); newer versions request no
 * orientation here.
 */
package co.galbelor.app.base;

import android.os.Build;

public abstract class OrientationLockActivity extends BaseActivity {

    @Override
    public void lockPortraitIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            super.lockPortraitIfNeeded();
    }
}
