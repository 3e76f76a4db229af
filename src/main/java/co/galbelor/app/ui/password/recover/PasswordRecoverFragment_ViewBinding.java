/*
 * Connects PasswordRecoverFragment's email field and its cancel and send buttons to views in the
 * inflated layout by id, and unbind clears those references again. findRequiredViewAsType throws
 * an exception naming the field when a view is absent or of another type.
 */
package co.galbelor.app.ui.password.recover;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class PasswordRecoverFragment_ViewBinding implements Unbinder {
    private PasswordRecoverFragment target;

    @UiThread
    public PasswordRecoverFragment_ViewBinding(PasswordRecoverFragment target, View source) {
        this.target = target;

        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
        target.sendBtn = Utils.findRequiredViewAsType(source, R.id.sendBtn, "field 'sendBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordRecoverFragment target = this.target;
        // A second unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailEditText = null;
        target.cancelBtn = null;
        target.sendBtn = null;
    }
}
