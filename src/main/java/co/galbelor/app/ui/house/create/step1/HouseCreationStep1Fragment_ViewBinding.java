/*
 * Binds the step-1 fragment's view fields. The constructor stores the fragment and looks up each
 * view by id in the inflated root, and unbind clears the stored fragment and nulls all six fields.
 * findRequiredView and findRequiredViewAsType throw if an id is missing or a view has another
 * type, and they name the field in the message.
 */
package co.galbelor.app.ui.house.create.step1;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class HouseCreationStep1Fragment_ViewBinding implements Unbinder {
  private HouseCreationStep1Fragment target;

  @UiThread
  public HouseCreationStep1Fragment_ViewBinding(HouseCreationStep1Fragment target, View source) {
    this.target = target;

    target.gestureLayout = Utils.findRequiredView(source, R.id.gesture_layout, "field 'gestureLayout'");
    target.removeimageView = Utils.findRequiredViewAsType(source, R.id.remove, "field 'removeimageView'", ImageView.class);
    target.addImageView = Utils.findRequiredViewAsType(source, R.id.add, "field 'addImageView'", ImageView.class);
    target.floorsCountTextView = Utils.findRequiredViewAsType(source, R.id.floors_count, "field 'floorsCountTextView'", TextView.class);
    target.houseImageView = Utils.findRequiredViewAsType(source, R.id.house_image, "field 'houseImageView'", ImageView.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseCreationStep1Fragment target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gestureLayout = null;
    target.removeimageView = null;
    target.addImageView = null;
    target.floorsCountTextView = null;
    target.houseImageView = null;
    target.nextBtn = null;
  }
}
