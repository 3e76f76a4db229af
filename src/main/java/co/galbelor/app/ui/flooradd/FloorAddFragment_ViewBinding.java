/*
 * Binds the four views of the floor-adding layout into FloorAddFragment's fields by id and type,
 * and unbind clears them again. Each instance serves one fragment and can be unbound once.
 */
package co.galbelor.app.ui.flooradd;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class FloorAddFragment_ViewBinding implements Unbinder {
  private FloorAddFragment fragment;

  @UiThread
  public FloorAddFragment_ViewBinding(FloorAddFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup names its target field in the quoted string and checks the found view against
    // the given class.
    fragment.floorNameLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'floorNameLayout'", TextInputLayout.class);
    fragment.floorNameEditText = Utils.findRequiredViewAsType(source, R.id.input_text, "field 'floorNameEditText'", TextInputEditText.class);
    fragment.cancelTextView = Utils.findRequiredViewAsType(source, R.id.cancel_text_view, "field 'cancelTextView'", TextView.class);
    fragment.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirm_text_view, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloorAddFragment fragment = this.fragment;
    // The fragment reference is cleared before the fields, so a second unbind finds null and
    // throws instead of running twice.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.floorNameLayout = null;
    fragment.floorNameEditText = null;
    fragment.cancelTextView = null;
    fragment.confirmTextView = null;
  }
}
