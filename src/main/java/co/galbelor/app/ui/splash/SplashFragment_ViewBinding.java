/*
 * Binds the splash content view into the fragment, failing if the id is absent, and nulls the
 * field on unbind; a second unbind throws.
 */
package co.galbelor.app.ui.splash;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class SplashFragment_ViewBinding implements Unbinder {
  private SplashFragment target;

  @UiThread
  public SplashFragment_ViewBinding(SplashFragment target, View source) {
    this.target = target;

    // An untyped lookup, so any View type at this id is accepted.
    target.mSplashContent = Utils.findRequiredView(source, R.id.splash_content, "field 'mSplashContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashContent = null;
  }
}
