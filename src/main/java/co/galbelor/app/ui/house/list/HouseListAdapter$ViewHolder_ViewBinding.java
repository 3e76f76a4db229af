/*
 * Wires the views of one house-list row into a HouseListAdapter.ViewHolder and later releases
 * them. The constructor looks up each required view by id in the row and stores it in the holder's
 * matching field; the Butterknife helper throws if a view is missing or of the wrong type. It also
 * routes clicks on the container to the holder's onClick. unbind reverses all of this: it clears
 * the stored target first, so a second call throws, then nulls every bound field and removes the
 * container's click listener. The holder's fields are the state the two share, and unbind is meant
 * to follow the constructor once.
 */
package co.galbelor.app.ui.house.list;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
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
import com.kyleduo.switchbutton.SwitchButton;

public class HouseListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; set to null by unbind, which is how a finished binding is recognised.
   */
  private HouseListAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener set in the constructor.
   */
  private View containerView;

  @UiThread
  public HouseListAdapter$ViewHolder_ViewBinding(final HouseListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.tv_house_name, "field 'nameTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.tv_house_address, "field 'addressTextView'", TextView.class);
    target.startImageProgress = Utils.findRequiredViewAsType(source, R.id.pb_start_image, "field 'startImageProgress'", ContentLoadingProgressBar.class);
    target.startImageView = Utils.findRequiredViewAsType(source, R.id.iv_start_image, "field 'startImageView'", AppCompatImageView.class);
    target.refErrorContainer = Utils.findRequiredViewAsType(source, R.id.ll_ref_error_container, "field 'refErrorContainer'", LinearLayout.class);
    target.refTextView = Utils.findRequiredViewAsType(source, R.id.tv_ref, "field 'refTextView'", TextView.class);
    target.shareImage = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'shareImage'", AppCompatImageView.class);
    target.floorsCountTextView = Utils.findRequiredViewAsType(source, R.id.tv_floor_count, "field 'floorsCountTextView'", TextView.class);
    target.viewsCountTextView = Utils.findRequiredViewAsType(source, R.id.tv_views_count, "field 'viewsCountTextView'", TextView.class);
    target.photosCountTextView = Utils.findRequiredViewAsType(source, R.id.tv_photos_count, "field 'photosCountTextView'", TextView.class);
    target.photosCountLayout = Utils.findRequiredViewAsType(source, R.id.ll_photo_count_container, "field 'photosCountLayout'", LinearLayout.class);
    // Looked up without a type, since the holder's field is a plain View.
    target.statusView = Utils.findRequiredView(source, R.id.view_status, "field 'statusView'");
    target.localDraftTextView = Utils.findRequiredViewAsType(source, R.id.tv_local_draft, "field 'localDraftTextView'", TextView.class);
    target.startTourImage = Utils.findRequiredViewAsType(source, R.id.iv_start_tour, "field 'startTourImage'", AppCompatImageView.class);
    target.noStartViewSelectedTextView = Utils.findRequiredViewAsType(source, R.id.tv_no_start_view_selected, "field 'noStartViewSelectedTextView'", TextView.class);
    target.loaderWebview = Utils.findRequiredViewAsType(source, R.id.wv_loader, "field 'loaderWebview'", WebView.class);
    target.activateHouseSwitch = Utils.findRequiredViewAsType(source, R.id.sb_house_activation, "field 'activateHouseSwitch'", SwitchButton.class);
    // The description names the method, and the helper uses it in its error if the container view
    // is absent.
    view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    containerView = view;
    // The debouncing listener suppresses clicks that arrive in quick succession, so a rapid double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HouseListAdapter.ViewHolder target = this.target;
    // Reading and then nulling target up front makes a repeated unbind fail fast instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.nameTextView = null;
    target.addressTextView = null;
    target.startImageProgress = null;
    target.startImageView = null;
    target.refErrorContainer = null;
    target.refTextView = null;
    target.shareImage = null;
    target.floorsCountTextView = null;
    target.viewsCountTextView = null;
    target.photosCountTextView = null;
    target.photosCountLayout = null;
    target.statusView = null;
    target.localDraftTextView = null;
    target.startTourImage = null;
    target.noStartViewSelectedTextView = null;
    target.loaderWebview = null;
    target.activateHouseSwitch = null;

    // Removing the listener drops the anonymous listener's hold on the old holder.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
