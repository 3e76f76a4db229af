/*
 * Assigns LoginFragment's five view fields from views found by id in the inflated login layout,
 * and sets them all back to null on unbind. Each lookup throws if its id is missing or the view
 * has the wrong type, so the layout must contain all five views.
 */
package co.galbelor.app.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class LoginFragment_ViewBinding implements Unbinder {
	private LoginFragment target;

	@UiThread
	public LoginFragment_ViewBinding(LoginFragment target, View source) {
		this.target = target;

		target.loginEditText = Utils.findRequiredViewAsType(source, R.id.login_edit_text, "field 'loginEditText'", EditText.class);
		target.pwdEditText = Utils.findRequiredViewAsType(source, R.id.pwd_edit_text, "field 'pwdEditText'", EditText.class);
		target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'loginButton'", AppCompatButton.class);
		target.otherProvidersBtn = Utils.findRequiredViewAsType(source, R.id.login_other_providers_btn, "field 'otherProvidersBtn'", AppCompatButton.class);
		target.forgotPwdText = Utils.findRequiredViewAsType(source, R.id.forgot_pwd_text, "field 'forgotPwdText'", TextView.class);
	}

	@Override
	@CallSuper public void unbind() {
		LoginFragment target = this.target;
		// A second unbind is an error; target is cleared before the fields, so a repeat call
		// reaches this check.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.loginEditText = null;
		target.pwdEditText = null;
		target.loginButton = null;
		target.otherProvidersBtn = null;
		target.forgotPwdText = null;
	}
}
