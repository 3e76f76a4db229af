/*
 * Hosts the photo detail fragment and takes the photo id from its launch intent; newIntent writes
 * the id under the same extra key that onCreate reads.
 */
package co.galbelor.app.ui.photo.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class PhotoDetailActivity extends ToolbarActivity {
    public static Intent newIntent(Context context, String photoId) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putExtra("EXTRA_PHOTO_ID", photoId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, when the intent carries extras; an intent
        // with no extras at all adds nothing.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("EXTRA_PHOTO_ID")) {
                String photoId = bundle.getString("EXTRA_PHOTO_ID");
                replaceFragment(PhotoDetailFragment.newInstance(photoId));
            } else {
                // An intent that has extras but no photo id closes the screen at once.
                finish();
            }
        }
    }
}
