/*
 * Finds CategoryFragment's RecyclerView and button in the inflated layout and assigns them to its
 * fields; unbind clears them. A view that is missing or of the wrong type makes
 * findRequiredViewAsType throw.
 */
package co.galbelor.app.ui.category;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class CategoryFragment_ViewBinding implements Unbinder {
  private CategoryFragment target;

  @UiThread
  public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.newViewBtn = Utils.findRequiredViewAsType(source, R.id.new_view_btn, "field 'newViewBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.newViewBtn = null;
  }
}
