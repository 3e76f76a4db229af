/*
 * Binds the list, the cancel icon and the add row of the floor picker layout into
 * FloorPickerFragment's fields, and unbind sets them to null again. Each instance can be unbound
 * once.
 */
package co.galbelor.app.ui.floorpicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class FloorPickerFragment_ViewBinding implements Unbinder {
  private FloorPickerFragment fragment;

  @UiThread
  public FloorPickerFragment_ViewBinding(FloorPickerFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mRv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRv'", RecyclerView.class);
    fragment.cancelImageView = Utils.findRequiredViewAsType(source, R.id.cancel_image_view, "field 'cancelImageView'", ImageView.class);
    fragment.addLayout = Utils.findRequiredViewAsType(source, R.id.add_layout, "field 'addLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloorPickerFragment fragment = this.fragment;
    // The fragment reference is cleared first, so any later unbind throws "Bindings already
    // cleared." instead of touching the fields again.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.mRv = null;
    fragment.cancelImageView = null;
    fragment.addLayout = null;
  }
}
