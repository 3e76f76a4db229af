/*
 * Binds the fragment's root layout and web view by id when constructed. unbind clears both fields
 * and the target, so a second unbind throws IllegalStateException.
 */
package co.galbelor.app.ui.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // The lookup throws when a view is missing or has another type, naming the field in the
    // message.
    target.rootRelativeLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootRelativeLayout'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootRelativeLayout = null;
    target.webView = null;
  }
}
