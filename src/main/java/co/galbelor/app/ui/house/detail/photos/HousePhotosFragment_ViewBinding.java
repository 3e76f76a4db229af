/*
 * Binds the photos fragment's view fields from an inflated layout and clears them again. The
 * constructor looks up each id in the source view and assigns the result to the matching field,
 * and unbind sets every field, plus its own target reference, back to null.
 */
package co.galbelor.app.ui.house.detail.photos;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.google.android.material.button.MaterialButton;

public class HousePhotosFragment_ViewBinding implements Unbinder {
  private HousePhotosFragment target;

  @UiThread
  public HousePhotosFragment_ViewBinding(HousePhotosFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view has another type,
    // and the quoted field name goes into that message.
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    // mEmptyState needs only a View, so this lookup does no type check.
    target.mEmptyState = Utils.findRequiredView(source, R.id.v_empty_state, "field 'mEmptyState'");
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTextView'", TextView.class);
    target.refTextView = Utils.findRequiredViewAsType(source, R.id.tv_ref, "field 'refTextView'", TextView.class);
    target.refErrorBtn = Utils.findRequiredViewAsType(source, R.id.btn_ref_error, "field 'refErrorBtn'", Button.class);
    target.photoCountTextView = Utils.findRequiredViewAsType(source, R.id.tv_photo_count, "field 'photoCountTextView'", TextView.class);
    target.bottomCardView = Utils.findRequiredViewAsType(source, R.id.rl_photos, "field 'bottomCardView'", RelativeLayout.class);
    target.newPhotoBtn = Utils.findRequiredViewAsType(source, R.id.btn_new_photo, "field 'newPhotoBtn'", AppCompatButton.class);
    target.uploadPhotoBtn = Utils.findRequiredViewAsType(source, R.id.btn_upload_photo, "field 'uploadPhotoBtn'", MaterialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HousePhotosFragment target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what the fragment's null checks, such as the one in updateEmptyState,
    // see after unbinding.
    target.mRv = null;
    target.mEmptyState = null;
    target.nameTextView = null;
    target.refTextView = null;
    target.refErrorBtn = null;
    target.photoCountTextView = null;
    target.bottomCardView = null;
    target.newPhotoBtn = null;
    target.uploadPhotoBtn = null;
  }
}
