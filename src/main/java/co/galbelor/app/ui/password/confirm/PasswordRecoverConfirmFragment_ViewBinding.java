/*
 * Connects PasswordRecoverConfirmFragment's two password fields and send button to views in the
 * inflated layout by id, and unbind clears those references again. findRequiredViewAsType throws
 * an exception naming the field when a view is absent or of another type.
 */
package co.galbelor.app.ui.password.confirm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class PasswordRecoverConfirmFragment_ViewBinding implements Unbinder {
    private PasswordRecoverConfirmFragment target;

    @UiThread
    public PasswordRecoverConfirmFragment_ViewBinding(PasswordRecoverConfirmFragment target, View source) {
        this.target = target;

        target.pwdEdit = Utils.findRequiredViewAsType(source, R.id.pwdEdit, "field 'pwdEdit'", EditText.class);
        target.pwdConfirmEdit = Utils.findRequiredViewAsType(source, R.id.pwdConfirmEdit, "field 'pwdConfirmEdit'", EditText.class);
        target.sendBtn = Utils.findRequiredViewAsType(source, R.id.sendBtn, "field 'sendBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordRecoverConfirmFragment target = this.target;
        // A second unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pwdEdit = null;
        target.pwdConfirmEdit = null;
        target.sendBtn = null;
    }
}
