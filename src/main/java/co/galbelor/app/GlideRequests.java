/*
 * Glide request manager whose request-starting methods return GlideRequest. The as override is the
 * single place where GlideRequest instances are created. asBitmap, asDrawable and the load
 * overloads reach it through the base class and then cast the result. setRequestOptions keeps
 * stored default options as GlideRequestOptions.
 */
package co.galbelor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
      @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  // Options that are not GlideRequestOptions are wrapped before being applied
  @Override
  protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
    if (options instanceof GlideRequestOptions) {
      super.setRequestOptions(options);
    } else {
      // apply copies every setting from options into a fresh GlideRequestOptions, so the stored
      // defaults keep this subclass type.
      super.setRequestOptions(new GlideRequestOptions().apply(options));
    }
  }

  /**
   * The base asBitmap and asDrawable build through as, which this class overrides to create
   * GlideRequest, so these casts match.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  /**
   * Passes the inherited glide and context as the glide and context arguments of GlideRequest's constructor.
   */
  @Override
  @CheckResult
  @NonNull
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  /**
   * The base load methods start from asDrawable, which is why each of them yields a
   * GlideRequest<Drawable>.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable Uri bitmap) {
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  /**
   * Like the other load overloads, these cast their results to
   * GlideRequest.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }
}
