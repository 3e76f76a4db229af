/*
 * Connects StartViewSelectionFragment's four view fields to the views in its inflated layout, and
 * clears them again on unbind.
 */
package co.galbelor.app.ui.house.startView;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class StartViewSelectionFragment_ViewBinding implements Unbinder {
  private StartViewSelectionFragment target;

  @UiThread
  public StartViewSelectionFragment_ViewBinding(StartViewSelectionFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view is of another
    // type, so layout mismatches show up when the fragment's view is created.
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mEmptyState = Utils.findRequiredView(source, R.id.empty_state, "field 'mEmptyState'");
    target.floorNameLayout = Utils.findRequiredViewAsType(source, R.id.floor_name_relative_layout, "field 'floorNameLayout'", RelativeLayout.class);
    target.floorNameTextView = Utils.findRequiredViewAsType(source, R.id.floor_name_text_view, "field 'floorNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartViewSelectionFragment target = this.target;
    // A second unbind throws. Because the fields are set to null here, the fragment checks
    // mEmptyState for null before a deferred update.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mEmptyState = null;
    target.floorNameLayout = null;
    target.floorNameTextView = null;
  }
}
