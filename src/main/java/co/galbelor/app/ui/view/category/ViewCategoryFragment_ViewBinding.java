/*
 * Fills ViewCategoryFragment's list and button fields from the inflated layout and nulls them on
 * unbind.
 */
package co.galbelor.app.ui.view.category;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class ViewCategoryFragment_ViewBinding implements Unbinder {
  private ViewCategoryFragment fragment;

  @UiThread
  public ViewCategoryFragment_ViewBinding(ViewCategoryFragment fragment, View source) {
    this.fragment = fragment;

    // Both views are required, so a missing id or a wrong type throws here during onCreateView.
    fragment.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    fragment.newViewBtn = Utils.findRequiredViewAsType(source, R.id.newViewBtn, "field 'newViewBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewCategoryFragment fragment = this.fragment;
    // The fragment reference is cleared first, so a repeated unbind throws instead of running
    // twice.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.mRv = null;
    fragment.newViewBtn = null;
  }
}
