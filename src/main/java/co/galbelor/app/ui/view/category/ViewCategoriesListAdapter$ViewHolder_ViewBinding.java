/*
 * Binds a category row's four views and routes clicks on the container to the holder's onClick;
 * unbind clears the fields and removes the click listener.
 */
package co.galbelor.app.ui.view.category;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.galbelor.app.R;

public class ViewCategoriesListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ViewCategoriesListAdapter.ViewHolder target;

  private View view;

  @UiThread
  public ViewCategoriesListAdapter$ViewHolder_ViewBinding(final ViewCategoriesListAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // The container is found and cast in two steps because the same view also gets the click
    // listener and is kept in this.view for unbind.
    target.container = Utils.castView(view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'onClick'"), R.id.container, "field 'container'", ConstraintLayout.class);
    this.view = view;
    // DebouncingOnClickListener drops clicks that arrive before the re-enable posted by the
    // previous click has run, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", AppCompatImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewCategoriesListAdapter.ViewHolder target = this.target;
    // The first unbind nulls the target, so a repeated call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cardView = null;
    target.imageView = null;
    target.nameTextView = null;

    // Removing the listener stops the row view from keeping the holder reachable after unbind.
    view.setOnClickListener(null);
    view = null;
  }
}
