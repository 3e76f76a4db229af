/*
 * Base activity for the app's screens. onCreate sets the activity_base layout, passes a new
 * LoaderFragment with the platform content id to the inherited b method, makes taps on the
 * R.id.content view hide the soft keyboard, and applies the portrait lock last so subclasses can
 * override it. The base context is wrapped with ViewPump before attachment, so view inflation goes
 * through its interceptors.
 */
package co.galbelor.app.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.LoaderFragment;

import app.fragment.base.a;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends a {

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void c() {
        super.c();
    }

    public void lockPortraitIfNeeded() {
        if (getResources().getBoolean(R.bool.is_portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        b(android.R.id.content, new LoaderFragment());

        // Requires activity_base to hold a view with id content; otherwise findViewById returns
        // null and this line throws.
        findViewById(R.id.content).setOnClickListener(this::onContentClick);

        lockPortraitIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealisticoManager.getInstance().flushMixpanel();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    private void onContentClick(View v) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public void replaceFragment(Fragment fragment) {
        // The commit runs asynchronously and adds nothing to the back stack, so Back does not
        // bring the replaced fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

}
