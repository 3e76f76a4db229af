/*
 * Looks up the six views of a category row and assigns them to the ViewHolder fields. Clicks on
 * the container are routed to ViewHolder.onClick through a DebouncingOnClickListener, which drops
 * rapid repeat clicks. unbind clears the fields and detaches the click listener.
 */
package co.galbelor.app.ui.category;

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

public class CategoryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoryListAdapter.ViewHolder target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View containerView;

  @UiThread
  public CategoryListAdapter$ViewHolder_ViewBinding(final CategoryListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the container field and the click handler, so the description names
    // both.
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'onClick'");
    target.container = Utils.castView(view, R.id.container, "field 'container'", ConstraintLayout.class);
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.categoryCountTextView = Utils.findRequiredViewAsType(source, R.id.category_count_tv, "field 'categoryCountTextView'", TextView.class);
    target.suggestedTextView = Utils.findRequiredViewAsType(source, R.id.suggested_tv, "field 'suggestedTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.category_iv, "field 'imageView'", AppCompatImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.category_name_tv, "field 'nameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryListAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cardView = null;
    target.categoryCountTextView = null;
    target.suggestedTextView = null;
    target.imageView = null;
    target.nameTextView = null;

    // Removing the listener stops clicks from reaching a holder whose fields are now null.
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
