/*
 * Connects View360Fragment's four view fields to the views with matching ids in the inflated
 * layout, and clears them again on unbind.
 */
package co.galbelor.app.ui.view360;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;
import co.galbelor.app.photoUtils.glview.GLPhotoView;

import it.elipse.elpdroid.ui.widgets.EDTextView;

public class View360Fragment_ViewBinding implements Unbinder {
  private View360Fragment fragment;

  @UiThread
  public View360Fragment_ViewBinding(View360Fragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup throws if the id is absent from the source view or the view is not of the given
    // type, so the layout must contain all four views.
    fragment.topTextView = Utils.findRequiredViewAsType(source, R.id.top_text_view, "field 'topTextView'", EDTextView.class);
    fragment.photoImage = Utils.findRequiredViewAsType(source, R.id.gv_panorama, "field 'photoImage'", GLPhotoView.class);
    fragment.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", AppCompatButton.class);
    fragment.saveBtn = Utils.findRequiredViewAsType(source, R.id.save_btn, "field 'saveBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    View360Fragment fragment = this.fragment;
    // A second unbind throws, because the fragment reference is nulled on the first; the fields
    // are then cleared so the fragment no longer holds the views.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.topTextView = null;
    fragment.photoImage = null;
    fragment.cancelBtn = null;
    fragment.saveBtn = null;
  }
}
