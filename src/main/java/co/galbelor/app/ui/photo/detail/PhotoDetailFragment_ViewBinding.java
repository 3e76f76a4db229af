/*
 * Binds the detail fragment's photo view from its inflated layout and clears it again;
 * ButterKnife.bind in onCreateView creates this binding, and unbind releases it.
 */
package co.galbelor.app.ui.photo.detail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.github.chrisbanes.photoview.PhotoView;

public class PhotoDetailFragment_ViewBinding implements Unbinder {
    private PhotoDetailFragment target;

    @UiThread
    public PhotoDetailFragment_ViewBinding(PhotoDetailFragment target, View source) {
        this.target = target;

        // Throws an exception naming the field if the layout lacks this id or the view is not a
        // PhotoView.
        target.photoImageView = Utils.findRequiredViewAsType(source, R.id.photo_image_view, "field 'photoImageView'", PhotoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoDetailFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoImageView = null;
    }
}
