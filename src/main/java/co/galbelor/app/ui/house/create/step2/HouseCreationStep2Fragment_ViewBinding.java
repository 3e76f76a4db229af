/*
 * Binds the step-2 fragment's floors container and next button by id, and throws with the field
 * name if either is missing or of the wrong type. unbind clears the target and both fields, and it
 * throws if called twice.
 */
package co.galbelor.app.ui.house.create.step2;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class HouseCreationStep2Fragment_ViewBinding implements Unbinder {
  private HouseCreationStep2Fragment target;

  @UiThread
  public HouseCreationStep2Fragment_ViewBinding(HouseCreationStep2Fragment target, View source) {
    this.target = target;

    target.floorsLayout = Utils.findRequiredViewAsType(source, R.id.floors_layout, "field 'floorsLayout'", LinearLayout.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseCreationStep2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floorsLayout = null;
    target.nextBtn = null;
  }
}
