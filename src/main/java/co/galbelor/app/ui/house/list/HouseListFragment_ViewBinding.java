/*
 * Copies four views from the inflated layout into the fragment's fields by id, failing with the
 * named field if a view is missing or of the wrong type. unbind nulls the same fields and the
 * stored target, so a second call throws.
 */
package co.galbelor.app.ui.house.list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class HouseListFragment_ViewBinding implements Unbinder {
  private HouseListFragment target;

  @UiThread
  public HouseListFragment_ViewBinding(HouseListFragment target, View source) {
    this.target = target;

    // Each id must exist in the layout that onCreateView inflates.
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv_housesList, "field 'mRv'", RecyclerView.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mEmptyState = Utils.findRequiredView(source, R.id.placeholderlayout, "field 'mEmptyState'");
    target.newPropertyBtn = Utils.findRequiredViewAsType(source, R.id.new_property, "field 'newPropertyBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseListFragment target = this.target;
    // target is cleared before the fields, so a repeated unbind is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mRefresh = null;
    target.mEmptyState = null;
    target.newPropertyBtn = null;
  }
}
