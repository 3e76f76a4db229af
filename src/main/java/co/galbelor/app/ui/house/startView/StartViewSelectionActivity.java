/*
 * Hosts the start view selection screen: callers build the launch intent with a house id, and on
 * first creation the activity shows a StartViewSelectionFragment made from that id.
 */
package co.galbelor.app.ui.house.startView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class StartViewSelectionActivity extends ToolbarActivity {

    public static Intent createIntent(Context context, String houseId) {
        Intent intent = new Intent(context, StartViewSelectionActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment. Without intent extras no fragment is added.
        if(savedInstanceState == null) {
            if(getIntent().getExtras() != null) {
                StartViewSelectionFragment fragment = StartViewSelectionFragment.newInstance(
                        getIntent().getExtras().getString("EXTRA_HOUSE_ID")
                );
                replaceFragment(fragment);
            }
        }
    }
}
