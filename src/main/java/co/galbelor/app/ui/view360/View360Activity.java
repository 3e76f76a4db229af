/*
 * Hosts the 360 panorama screen: its factory methods build the launch intent, which can carry a
 * view id under "EXTRA_VIEW_ID", and onCreate reads that same key to choose which View360Fragment
 * factory to place.
 */
package co.galbelor.app.ui.view360;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class View360Activity extends ToolbarActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, View360Activity.class);
    }

    /**
     * The id travels as a string extra, and onCreate looks for exactly this key, so the two must
     * change together.
     */
    public static Intent newIntentWithViewId(Context context, String viewId) {
        Intent intent = new Intent(context, View360Activity.class);
        intent.putExtra("EXTRA_VIEW_ID", viewId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (this.getIntent().getExtras() != null) {
                Bundle args = this.getIntent().getExtras();
                if (args.containsKey("EXTRA_VIEW_ID")) {
                    String viewId = args.getString("EXTRA_VIEW_ID");
                    replaceFragment(View360Fragment.newInstanceWithViewId(viewId));
                } else {
                    replaceFragment(View360Fragment.newInstance());
                }
            } else {
                replaceFragment(View360Fragment.newInstance());
            }
        } else if (this.getIntent().hasExtra("EXTRA_VIEW_ID")) {
            replaceFragment(View360Fragment.newInstanceWithViewId(this.getIntent().getStringExtra("EXTRA_VIEW_ID")));
        } else {
            replaceFragment(View360Fragment.newInstance());
        }
    }
}
