/*
 * Connects HouseDetailFragment to its inflated layout. The constructor looks up each of the
 * thirteen views by id in the source view and assigns it to the matching fragment field; the
 * lookup throws if an id is missing or its view has the wrong type. unbind reverses this by
 * nulling every field and may run only once.
 */
package co.galbelor.app.ui.house.detail.views;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class HouseDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a binding that was already
   * cleared.
   */
  private HouseDetailFragment fragment;

  @UiThread
  public HouseDetailFragment_ViewBinding(HouseDetailFragment fragment, View source) {
    this.fragment = fragment;

    fragment.mRv = Utils.findRequiredViewAsType(source, R.id.r_house_views_rv, "field 'mRv'", RecyclerView.class);
    fragment.mRefresh = Utils.findRequiredViewAsType(source, R.id.r_house_views_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    // Looked up as a plain View, so any widget type is accepted for the empty state.
    fragment.mEmptyState = Utils.findRequiredView(source, R.id.view_empty, "field 'mEmptyState'");
    fragment.refTextView = Utils.findRequiredViewAsType(source, R.id.fh_reference, "field 'refTextView'", TextView.class);
    fragment.refErrorBtn = Utils.findRequiredViewAsType(source, R.id.fh_reference_btn, "field 'refErrorBtn'", Button.class);
    fragment.statusTextView = Utils.findRequiredViewAsType(source, R.id.fh_status, "field 'statusTextView'", TextView.class);
    fragment.floorNameLayout = Utils.findRequiredViewAsType(source, R.id.fh_floor_layout, "field 'floorNameLayout'", RelativeLayout.class);
    fragment.floorNameTextView = Utils.findRequiredViewAsType(source, R.id.fh_floor_name, "field 'floorNameTextView'", TextView.class);
    fragment.floorsCountTextView = Utils.findRequiredViewAsType(source, R.id.fh_floors_value, "field 'floorsCountTextView'", TextView.class);
    fragment.viewsCountTextView = Utils.findRequiredViewAsType(source, R.id.fh_view_value, "field 'viewsCountTextView'", TextView.class);
    fragment.newViewBtn = Utils.findRequiredViewAsType(source, R.id.fh_create_view, "field 'newViewBtn'", AppCompatButton.class);
    fragment.updateHouseDraftBtn = Utils.findRequiredViewAsType(source, R.id.fh_update_house_draft, "field 'updateHouseDraftBtn'", AppCompatButton.class);
    fragment.selectStartViewBtn = Utils.findRequiredViewAsType(source, R.id.fh_select_start, "field 'selectStartViewBtn'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseDetailFragment f = fragment;
    // A second unbind finds the field already null and throws instead of clearing twice.
    if (f == null) throw new IllegalStateException("Bindings already cleared.");
    fragment = null;

    // After this the fragment's view fields are null, which is why applyEmptyState checks
    // mEmptyState before using it.
    f.mRv = null;
    f.mRefresh = null;
    f.mEmptyState = null;
    f.refTextView = null;
    f.refErrorBtn = null;
    f.statusTextView = null;
    f.floorNameLayout = null;
    f.floorNameTextView = null;
    f.floorsCountTextView = null;
    f.viewsCountTextView = null;
    f.newViewBtn = null;
    f.updateHouseDraftBtn = null;
    f.selectStartViewBtn = null;
  }
}
