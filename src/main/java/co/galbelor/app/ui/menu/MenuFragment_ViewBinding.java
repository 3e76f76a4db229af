/*
 * Assigns MenuFragment's twelve view fields from views looked up by id in the inflated menu
 * layout, and sets all twelve back to null on unbind. Every lookup throws if its id is missing or
 * the view has the wrong type. A layout mismatch therefore fails during binding rather than later
 * as a null field. No listeners are set here; MenuFragment attaches them itself in onCreateView,
 * right after binding.
 */
package co.galbelor.app.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class MenuFragment_ViewBinding implements Unbinder {
	private MenuFragment target;

	@UiThread
	public MenuFragment_ViewBinding(MenuFragment target, View source) {
		this.target = target;

		target.menuUserTextView = Utils.findRequiredViewAsType(source, R.id.menu_user_textview, "field 'menuUserTextView'", TextView.class);
		target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
		target.menuLogoutLayout = Utils.findRequiredViewAsType(source, R.id.menu_logout_layout, "field 'menuLogoutLayout'", LinearLayout.class);
		target.menuLogoutImage = Utils.findRequiredViewAsType(source, R.id.menu_logout_imageview, "field 'menuLogoutImage'", ImageView.class);
		target.menuLogoutText = Utils.findRequiredViewAsType(source, R.id.menu_logout_textview, "field 'menuLogoutText'", TextView.class);
		target.menuTermsImage = Utils.findRequiredViewAsType(source, R.id.menu_terms_imageview, "field 'menuTermsImage'", ImageView.class);
		target.menuTermsText = Utils.findRequiredViewAsType(source, R.id.menu_terms_textview, "field 'menuTermsText'", TextView.class);
		// The two underlines are typed as plain View, so no type check is made for them; the
		// fragment only changes their visibility.
		target.menuTermsUnderline = Utils.findRequiredView(source, R.id.menu_terms_underline_view, "field 'menuTermsUnderline'");
		target.menuAboutImage = Utils.findRequiredViewAsType(source, R.id.menu_about_imageview, "field 'menuAboutImage'", ImageView.class);
		target.menuAboutText = Utils.findRequiredViewAsType(source, R.id.menu_about_textview, "field 'menuAboutText'", TextView.class);
		target.menuAboutUnderline = Utils.findRequiredView(source, R.id.menu_about_underline_view, "field 'menuAboutUnderline'");
		target.menuAppVersionTextView = Utils.findRequiredViewAsType(source, R.id.menu_app_version_textview, "field 'menuAppVersionTextView'", TextView.class);
	}

	@Override
	@CallSuper public void unbind() {
		MenuFragment target = this.target;
		// target is cleared before the fields, so a second unbind fails at this check.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Once these fields are null, MenuFragment code that touches them, such as showMenu or the
		// click handlers, must not run until a new binding is made.
		target.menuUserTextView = null;
		target.mRv = null;
		target.menuLogoutLayout = null;
		target.menuLogoutImage = null;
		target.menuLogoutText = null;
		target.menuTermsImage = null;
		target.menuTermsText = null;
		target.menuTermsUnderline = null;
		target.menuAboutImage = null;
		target.menuAboutText = null;
		target.menuAboutUnderline = null;
		target.menuAppVersionTextView = null;
	}
}
