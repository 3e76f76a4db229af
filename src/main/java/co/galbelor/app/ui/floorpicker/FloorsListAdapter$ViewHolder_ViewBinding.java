/*
 * Binds one floor row. It stores the name text view in the holder and sends taps on the row
 * container to holder.onClick through ButterKnife's debouncing listener; unbind releases both.
 */
package co.galbelor.app.ui.floorpicker;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.R;

public class FloorsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FloorsListAdapter.ViewHolder holder;

  private View containerView;

  @UiThread
  public FloorsListAdapter$ViewHolder_ViewBinding(final FloorsListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.floorNameTextView = Utils.findRequiredViewAsType(source, 2131230932, "field 'floorNameTextView'", TextView.class);
    containerView = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
    // reaches onClick once.
    containerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        holder.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FloorsListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.floorNameTextView = null;

    // The click listener is removed before the container reference is dropped, so the row no
    // longer calls into the released holder.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
