/*
 * Fills TermsFragment's two view fields from the inflated layout and clears them again on unbind.
 */
package co.galbelor.app.ui.terms;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class TermsFragment_ViewBinding implements Unbinder {
    private TermsFragment target;

    @UiThread
    public TermsFragment_ViewBinding(TermsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // field description goes into the message.
        target.rootRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rootRelativeLayout, "field 'rootRelativeLayout'", RelativeLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TermsFragment target = this.target;
        // The first unbind clears the target, so a second call fails here instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootRelativeLayout = null;
        target.webView = null;
    }
}
