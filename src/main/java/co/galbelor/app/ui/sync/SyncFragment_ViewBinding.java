/*
 * Connects SyncFragment's seven view fields to their views in the inflated layout, and clears them
 * again. The constructor looks up each id under the given root and casts the view to the field's
 * type; findRequiredViewAsType throws when a view is missing or is of another type, naming the
 * field in its message. SyncFragment keeps the returned unbinder from onCreateView. unbind nulls
 * every field and the target, so the fields must not be read after it.
 */
package co.galbelor.app.ui.sync;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

public class SyncFragment_ViewBinding implements Unbinder {
  private SyncFragment target;

  @UiThread
  public SyncFragment_ViewBinding(SyncFragment target, View source) {
    this.target = target;

    target.connectionStatusView = Utils.findRequiredViewAsType(source, R.id.connection_status_iv, "field 'connectionStatusView'", ImageView.class);
    target.donutProgress = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'donutProgress'", DonutProgress.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTextView'", TextView.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progressTextView, "field 'progressTextView'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'descTv'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'messageTextView'", TextView.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.bt__close_btn, "field 'closeBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of nulling a fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionStatusView = null;
    target.donutProgress = null;
    target.titleTextView = null;
    target.progressTextView = null;
    target.descTv = null;
    target.messageTextView = null;
    target.closeBtn = null;
  }
}
