/*
 * Connects a TakePictFragment to its inflated layout. The constructor finds each of the eight
 * views by id, checks its type and stores it in the matching fragment field, and unbind later sets
 * those fields back to null. The fragment keeps this object as the Unbinder returned by
 * ButterKnife.bind.
 */
package co.galbelor.app.ui.view.takepict;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class TakePictFragment_ViewBinding implements Unbinder {
  private TakePictFragment target;

  @UiThread
  public TakePictFragment_ViewBinding(TakePictFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view has the id or the view is of another type. The
    // quoted field name goes into that message.
    target.cameraConnectionStateTextView = Utils.findRequiredViewAsType(source, R.id.cameraConnectionStateTextView, "field 'cameraConnectionStateTextView'", TextView.class);
    target.cameraBatteryTextView = Utils.findRequiredViewAsType(source, R.id.cameraBatteryTextView, "field 'cameraBatteryTextView'", TextView.class);
    target.bgColorImageView = Utils.findRequiredViewAsType(source, R.id.bgColorImageView, "field 'bgColorImageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.wifiImageView = Utils.findRequiredViewAsType(source, R.id.wifiImageView, "field 'wifiImageView'", ImageView.class);
    target.cameraImageView = Utils.findRequiredViewAsType(source, R.id.cameraImageView, "field 'cameraImageView'", ImageView.class);
    target.takePictBtn = Utils.findRequiredViewAsType(source, R.id.takePictBtn, "field 'takePictBtn'", Button.class);
    target.openWifiBtn = Utils.findRequiredViewAsType(source, R.id.openWifiBtn, "field 'openWifiBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are, so a second unbind throws IllegalStateException
    // instead of running again.
    TakePictFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the fragment's view fields stay null until the layout is bound again.
    target.cameraConnectionStateTextView = null;
    target.cameraBatteryTextView = null;
    target.bgColorImageView = null;
    target.progressBar = null;
    target.wifiImageView = null;
    target.cameraImageView = null;
    target.takePictBtn = null;
    target.openWifiBtn = null;
  }
}
