/*
 * Fills MapFragment's five bound view fields by id from the inflated layout and clears them on
 * unbind. ButterKnife.bind in onCreateView returns an instance of this class as the fragment's
 * unbinder.
 */
package co.galbelor.app.ui.house.create.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.google.android.material.textfield.TextInputEditText;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  @UiThread
  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name is used in that error message.
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.req_fragment_map_search_et, "field 'addressEditText'", TextInputEditText.class);
    target.imagePin = Utils.findRequiredViewAsType(source, R.id.req_fragment_map_image_marker, "field 'imagePin'", ImageView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.req_fragment_map_address_tv, "field 'addressTextView'", TextView.class);
    target.selectBtn = Utils.findRequiredViewAsType(source, R.id.req_fragment_map_select_btn, "field 'selectBtn'", Button.class);
    target.onboardingLayout = Utils.findRequiredViewAsType(source, R.id.req_fragment_map_onboarding_layout, "field 'onboardingLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // A second unbind throws instead of doing nothing. Target is nulled before the fields, so this
    // check catches any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressEditText = null;
    target.imagePin = null;
    target.addressTextView = null;
    target.selectBtn = null;
    target.onboardingLayout = null;
  }
}
