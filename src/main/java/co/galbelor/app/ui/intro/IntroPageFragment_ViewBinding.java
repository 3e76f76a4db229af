/*
 * Connects IntroPageFragment's image and text views to its inflated layout, and clears them again
 * on unbind.
 */
package co.galbelor.app.ui.intro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class IntroPageFragment_ViewBinding implements Unbinder {
  private IntroPageFragment target;

  @UiThread
  public IntroPageFragment_ViewBinding(IntroPageFragment target, View source) {
    this.target = target;

    // Each lookup fails at once for a missing id or a view of the wrong type, so layout mismatches
    // surface as soon as the slide's view is created.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.centerTextView = Utils.findRequiredViewAsType(source, R.id.center_text_view, "field 'centerTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroPageFragment target = this.target;
    // A second unbind throws. Afterwards both fields are null, so they must not be used once the
    // slide's view is gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.centerTextView = null;
  }
}
