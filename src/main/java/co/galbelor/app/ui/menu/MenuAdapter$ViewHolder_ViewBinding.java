/*
 * Binds a menu row's text, image and underline views to MenuAdapter.ViewHolder fields, and routes
 * taps on the text view to the holder's onClick through a debouncing listener. The clicked view is
 * kept in its own field so unbind can detach the listener. Unbind also nulls the three holder
 * fields.
 */
package co.galbelor.app.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MenuAdapter$ViewHolder_ViewBinding implements Unbinder {
	private MenuAdapter.ViewHolder target;

	private View clickableTextView;

	@UiThread
	public MenuAdapter$ViewHolder_ViewBinding(MenuAdapter.ViewHolder target, View source) {
		this.target = target;

		// A single lookup serves both the text field and the click listener.
		View view = Utils.findRequiredView(source, R.id.text, "field 'text' and method 'onClick'");
		target.text = Utils.castView(view, R.id.text, "field 'text'", TextView.class);
		clickableTextView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View clickedView) {
				target.onClick();
			}
		});
		// The image id is taken from androidx.preference.R and the text id from butterknife.R,
		// matching the holder's @BindView annotations.
		target.image = Utils.findRequiredViewAsType(source, androidx.preference.R.id.image, "field 'image'", ImageView.class);
		target.underline = Utils.findRequiredView(source, co.galbelor.app.R.id.underline, "field 'underline'");
	}

	@Override
	@CallSuper public void unbind() {
		MenuAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.text = null;
		target.image = null;
		target.underline = null;

		clickableTextView.setOnClickListener(null);
		clickableTextView = null;
	}
}
