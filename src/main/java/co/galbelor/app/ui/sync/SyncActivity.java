/*
 * Hosts the sync screen as one fragment under a toolbar title, and lets Back leave only when that
 * fragment's checkLoggedIn returns true, which it does only while no sync service is running.
 */
package co.galbelor.app.ui.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class SyncActivity extends ToolbarActivity {

    public static Intent newIntent(final Context context) {
        return new Intent(context, SyncActivity.class);
    }

    @Override
    public void onBackPressed() {
        SyncFragment fragment = (SyncFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment.checkLoggedIn()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(SyncFragment.newInstance());
        }
        setTitleHtml(getString(R.string.title_connection_speed));
    }
}
