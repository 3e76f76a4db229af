/*
 * Looks up the page fragment's image, centre layout and three text views in its inflated layout,
 * and clears all five references on unbind.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class PhotoTutorialPageFragment_ViewBinding implements Unbinder {
    private PhotoTutorialPageFragment target;

    @UiThread
    public PhotoTutorialPageFragment_ViewBinding(PhotoTutorialPageFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is absent or the view has another
        // type; the field string is used only in that message.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        target.centerLayout = Utils.findRequiredViewAsType(source, R.id.center_layout, "field 'centerLayout'", LinearLayout.class);
        target.topTextView = Utils.findRequiredViewAsType(source, R.id.top_text_view, "field 'topTextView'", TextView.class);
        target.centerTopTextView = Utils.findRequiredViewAsType(source, R.id.center_top_text_view, "field 'centerTopTextView'", TextView.class);
        target.centerBottomTextView = Utils.findRequiredViewAsType(source, R.id.center_bottom_text_view, "field 'centerBottomTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoTutorialPageFragment target = this.target;
        // Throws on a second unbind, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's bound fields are null, so code that touches them must run only
        // while the view is bound.
        target.imageView = null;
        target.centerLayout = null;
        target.topTextView = null;
        target.centerTopTextView = null;
        target.centerBottomTextView = null;
    }
}
