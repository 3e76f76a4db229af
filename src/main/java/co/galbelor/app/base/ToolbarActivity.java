/*
 * Toolbar screen whose navigation button acts as Back. onCreate shows the menu drawable as the
 * navigation icon, sends its clicks to onBackPressed, and pins the header inflated by
 * ToolbarBaseActivity to the top of R.id.top_parent.
 */
package co.galbelor.app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.galbelor.app.R;

public abstract class ToolbarActivity extends ToolbarBaseActivity {

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setNavigationIcon(R.drawable.menu);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // top_parent must exist in the content view set by BaseActivity, and headerView is added
        // here without a null check.
        final RelativeLayout layout = findViewById(R.id.top_parent);

        final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layout.addView(headerView, headerParams);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
