/*
 * Binds a ViewsListAdapter.ViewHolder to its item layout: eight child views are looked up by id
 * and stored in the holder's fields, and the container view gets a click listener that calls the
 * holder's onClick. unbind nulls those fields, removes the click listener and may run only once
 * per binding.
 */
package co.galbelor.app.ui.house.detail.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.daimajia.swipe.SwipeLayout;

public class ViewsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ViewsListAdapter.ViewHolder holder;

  /**
   * Kept so unbind can detach its click listener, because the container is not a field of the
   * holder.
   */
  private View containerView;

  @UiThread
  public ViewsListAdapter$ViewHolder_ViewBinding(final ViewsListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.swipeLayout = Utils.findRequiredViewAsType(source, R.id.r_view_item_swipe, "field 'swipeLayout'", SwipeLayout.class);
    holder.nameTextView = Utils.findRequiredViewAsType(source, R.id.r_view_item_view_name, "field 'nameTextView'", TextView.class);
    holder.startImageProgress = Utils.findRequiredViewAsType(source, R.id.r_view_item_progress, "field 'startImageProgress'", ContentLoadingProgressBar.class);
    holder.startImageView = Utils.findRequiredViewAsType(source, R.id.r_view_item_image, "field 'startImageView'", AppCompatImageView.class);
    holder.imageSemiTransparent = Utils.findRequiredView(source, R.id.r_view_item_image_semitransparent, "field 'imageSemiTransparent'");
    holder.viewStatusTextView = Utils.findRequiredViewAsType(source, R.id.r_view_item_status, "field 'viewStatusTextView'", TextView.class);
    holder.viewTargetsTextView = Utils.findRequiredViewAsType(source, R.id.r_view_item_targets, "field 'viewTargetsTextView'", TextView.class);
    holder.firstViewImageView = Utils.findRequiredViewAsType(source, R.id.r_view_item_origin, "field 'firstViewImageView'", ImageView.class);
    containerView = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    // DebouncingOnClickListener ignores clicks that follow one another in quick succession, so a
    // fast double tap selects the item once.
    containerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        holder.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewsListAdapter.ViewHolder h = holder;
    // Throws if this binding was already cleared.
    if (h == null) throw new IllegalStateException("Bindings already cleared.");
    holder = null;

    h.swipeLayout = null;
    h.nameTextView = null;
    h.startImageProgress = null;
    h.startImageView = null;
    h.imageSemiTransparent = null;
    h.viewStatusTextView = null;
    h.viewTargetsTextView = null;
    h.firstViewImageView = null;

    // Removing the listener stops a click on a detached row from reaching a holder whose fields
    // are now null.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
