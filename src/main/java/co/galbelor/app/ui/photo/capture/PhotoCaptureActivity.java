/*
 * Hosts the photo capture screen. newIntent packs a house id and a view category slug as extras.
 * onCreate reads both back, installs a PhotoCaptureFragment for them and shows the slug as the
 * title.
 */
package co.galbelor.app.ui.photo.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.base.ToolbarActivity;

public class PhotoCaptureActivity extends ToolbarActivity {


    public static Intent newIntent(Context context, String houseId, String viewCategorySlug) {
        Intent intent = new Intent(context, PhotoCaptureActivity.class);
        intent.putExtra("EXTRA_HOUSE_ID", houseId);
        intent.putExtra("EXTRA_VIEW_CATEGORY_SLUG", viewCategorySlug);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved state is non-null, so the existing fragment is not replaced
        // again. With no extras at all, the activity stays open with no fragment.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("EXTRA_HOUSE_ID") &&
                    getIntent().getExtras().containsKey("EXTRA_VIEW_CATEGORY_SLUG")) {
                String houseId = getIntent().getExtras().getString("EXTRA_HOUSE_ID");
                String slug = getIntent().getExtras().getString("EXTRA_VIEW_CATEGORY_SLUG");
                replaceFragment(PhotoCaptureFragment.newInstance(houseId, slug));
                setTitleHtml(slug);
            } else {
                // The activity closes when extras exist but either key is missing.
                finish();
            }
        }
    }
}
