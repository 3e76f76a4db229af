/*
 * Binds ViewNameFragment's views and later releases them. The constructor looks up each bound
 * field's view by id in the inflated layout and assigns it. ButterKnife.bind in the fragment's
 * onCreateView creates this object and returns it as the fragment's unbinder. unbind nulls the
 * same fields.
 */
package co.galbelor.app.ui.view.name;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ViewNameFragment_ViewBinding implements Unbinder {
  private ViewNameFragment target;

  @UiThread
  public ViewNameFragment_ViewBinding(ViewNameFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class. The quoted
    // field name appears in that error.
    target.categoryImageView = Utils.findRequiredViewAsType(source, R.id.category_image_view, "field 'categoryImageView'", AppCompatImageView.class);
    target.categoryNameTextView = Utils.findRequiredViewAsType(source, R.id.category_name_text_view, "field 'categoryNameTextView'", TextView.class);
    target.viewNameLayout = Utils.findRequiredViewAsType(source, R.id.view_name_layout, "field 'viewNameLayout'", TextInputLayout.class);
    target.viewNameEditText = Utils.findRequiredViewAsType(source, R.id.view_name_edit_text, "field 'viewNameEditText'", TextInputEditText.class);
    target.floorNameLayout = Utils.findRequiredViewAsType(source, R.id.floor_name_layout, "field 'floorNameLayout'", RelativeLayout.class);
    target.floorNameTextView = Utils.findRequiredViewAsType(source, R.id.floor_name_text_view, "field 'floorNameTextView'", TextView.class);
    target.loadPictBtn = Utils.findRequiredViewAsType(source, R.id.load_pict_btn, "field 'loadPictBtn'", AppCompatButton.class);
    target.takePictBtn = Utils.findRequiredViewAsType(source, R.id.take_pict_btn, "field 'takePictBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewNameFragment target = this.target;
    // unbind works only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any fragment code that touches these fields sees null.
    target.categoryImageView = null;
    target.categoryNameTextView = null;
    target.viewNameLayout = null;
    target.viewNameEditText = null;
    target.floorNameLayout = null;
    target.floorNameTextView = null;
    target.loadPictBtn = null;
    target.takePictBtn = null;
  }
}
