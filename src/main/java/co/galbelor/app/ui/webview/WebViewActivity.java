/*
 * Hosts the web view fragment and builds the intent that feeds its arguments. The screen switches
 * to fullscreen without a toolbar in landscape and back in portrait. Orientation is deliberately
 * left unlocked so that this switch can happen.
 */
package co.galbelor.app.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

import java.util.HashMap;

public class WebViewActivity extends ToolbarActivity {

    /**
     * The extra keys must match the ones read in onCreate. The map travels as a Serializable, so
     * it must be a HashMap.
     */
    public static Intent newIntent(Context context, String url, String title, boolean withAuth, HashMap<String, String> localStorageParams) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_WITH_AUTH", withAuth);
        intent.putExtra("EXTRA_LOCAL_STORAGE_PARAMS", localStorageParams);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape counts as portrait and brings back the status bar
        // and toolbar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getToolbar().setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getToolbar().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation and only when extras exist. Restored
        // instances skip this step.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            replaceFragment(WebViewFragment.newInstance(
                getIntent().getExtras().getString("EXTRA_URL"),
                getIntent().getExtras().getString("EXTRA_TITLE"),
                getIntent().getExtras().getBoolean("EXTRA_WITH_AUTH"),
                (HashMap<String, String>) getIntent().getExtras().getSerializable("EXTRA_LOCAL_STORAGE_PARAMS")
            ));
        }

        // This title stays unless the fragment's setTitle, reached from its onResume, receives a
        // non-empty title.
        setTitleHtml(getString(R.string.label_home_inspection_reports_app_toolbar));
    }

    @Override
    public void lockPortraitIfNeeded() {
        // DO NOT lock screen portrait overridden to allow switching to landscape orientation mode.
    }
}
