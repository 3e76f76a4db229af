/*
 * Binds and releases the view fields of HouseDetailTabFragment. The constructor looks up each id
 * in the inflated layout and casts it to the field's type, and unbind sets all those fields back
 * to null. HouseDetailTabFragment obtains this binding through ButterKnife.bind in onCreateView.
 */
package co.galbelor.app.ui.house.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class HouseDetailTabFragment_ViewBinding implements Unbinder {
  private HouseDetailTabFragment target;

  /**
   * Utils.findRequiredViewAsType throws if an id is missing or has another view type, so a layout
   * mismatch fails at bind time rather than later as a null field.
   */
  @UiThread
  public HouseDetailTabFragment_ViewBinding(HouseDetailTabFragment target, View source) {
    this.target = target;

    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'leftLayout'", LinearLayout.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'rightLayout'", LinearLayout.class);
    target.leftText = Utils.findRequiredViewAsType(source, R.id.left_text, "field 'leftText'", TextView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.right_text, "field 'rightText'", TextView.class);
    target.photoNewText = Utils.findRequiredViewAsType(source, R.id.photo_new, "field 'photoNewText'", TextView.class);
    target.photoReminderView = Utils.findRequiredViewAsType(source, R.id.photo_reminder, "field 'photoReminderView'", FrameLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
  }

  /**
   * A second call throws. Clearing target first marks the binding as used, and nulling the fields
   * drops the fragment's references to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    HouseDetailTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftLayout = null;
    target.rightLayout = null;
    target.leftText = null;
    target.rightText = null;
    target.photoNewText = null;
    target.photoReminderView = null;
    target.viewPager = null;
  }
}
