/*
 * Connects the fragment's view fields to views in the inflated layout by id, and unbind sets them
 * back to null. Each lookup throws when a required id is missing or its view has the wrong type,
 * naming the field in the message.
 */
package co.galbelor.app.ui.photo.capture;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class PhotoCaptureFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so null here means the binding has been released.
   */
  private PhotoCaptureFragment target;

  @UiThread
  public PhotoCaptureFragment_ViewBinding(PhotoCaptureFragment target, View source) {
    this.target = target;

    target.viewfinderLayout = Utils.findRequiredViewAsType(source, R.id.camera_viewfinder_layout, "field 'viewfinderLayout'", RelativeLayout.class);
    // horizontalView, verticalUp and verticalDown use the untyped lookup because those fields are
    // plain View.
    target.horizontalView = Utils.findRequiredView(source, R.id.horizontal_view, "field 'horizontalView'");
    target.innerViewfinder = Utils.findRequiredViewAsType(source, R.id.level_image, "field 'innerViewfinder'", ImageView.class);
    target.verticalUp = Utils.findRequiredView(source, R.id.vertical_up, "field 'verticalUp'");
    target.verticalDown = Utils.findRequiredView(source, R.id.vertical_down, "field 'verticalDown'");
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.viewfinder_efvideoframerenderer, "field 'mSurfaceView'", SurfaceView.class);
    target.takePictureBtn = Utils.findRequiredViewAsType(source, R.id.capture_btn, "field 'takePictureBtn'", ImageView.class);
    target.galleryImagesLayout = Utils.findRequiredViewAsType(source, R.id.images_layout, "field 'galleryImagesLayout'", RelativeLayout.class);
    target.galleryImage3 = Utils.findRequiredViewAsType(source, R.id.gallery_image3, "field 'galleryImage3'", ImageView.class);
    target.galleryImage2 = Utils.findRequiredViewAsType(source, R.id.gallery_image2, "field 'galleryImage2'", ImageView.class);
    target.galleryImage1 = Utils.findRequiredViewAsType(source, R.id.gallery_image1, "field 'galleryImage1'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoCaptureFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the views once the binding is
    // released.
    target.viewfinderLayout = null;
    target.horizontalView = null;
    target.innerViewfinder = null;
    target.verticalUp = null;
    target.verticalDown = null;
    target.mSurfaceView = null;
    target.takePictureBtn = null;
    target.galleryImagesLayout = null;
    target.galleryImage3 = null;
    target.galleryImage2 = null;
    target.galleryImage1 = null;
  }
}
