package co.galbelor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.f_2;
import com.bumptech.glide.q.a;
import com.bumptech.glide.q.g_2;

import java.io.File;

/**
 * Every override only narrows the return type, so chained calls keep GlideRequest<TranscodeType>.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.i_2<TranscodeType> implements Cloneable {
  /**
   * Package-private, so only code in this package, such as GlideRequests.f, can create one.
   */
  GlideRequest(@NonNull d_2 glide, @NonNull com.bumptech.glide.j_2 requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The 0 to 1 range is a lint annotation only; value is passed through unclamped.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> a0(@FloatRange(from = 0f, to = 1f)
      float value) {
    return (GlideRequest<TranscodeType>) super.a0(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> b0(boolean value) {
    return (GlideRequest<TranscodeType>) super.b0(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> c0(@NonNull com.bumptech.glide.load.k_2<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.c0(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> Z(@NonNull f_2 bitmapEncodeFormat) {
    return (GlideRequest<TranscodeType>) super.Z(bitmapEncodeFormat);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> g0(boolean value) {
    return (GlideRequest<TranscodeType>) super.g0(value);
  }

  @Override
  @CheckResult
  @NonNull
  public <Y> GlideRequest<TranscodeType> Y(@NonNull com.bumptech.glide.load.g_2<Y> option,
      @NonNull Y value) {
    return (GlideRequest<TranscodeType>) super.Y(option, value);
  }

  /**
   * Unchecked because the cast to the generic type cannot be verified at runtime; a wrong
   * TranscodeType surfaces later, not here.
   */
  @SuppressWarnings("unchecked")
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> a(@NonNull a<?> other) {
    return (GlideRequest<TranscodeType>) super.a(other);
  }

  @SuppressWarnings("unchecked")
  @Override
  @CheckResult
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> M(boolean value) {
    return (GlideRequest<TranscodeType>) super.M(value);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> N() {
    return (GlideRequest<TranscodeType>) super.N();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> O() {
    return (GlideRequest<TranscodeType>) super.O();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> P() {
    return (GlideRequest<TranscodeType>) super.P();
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> f(@NonNull com.bumptech.glide.load.engine.j_2 strategy) {
    return (GlideRequest<TranscodeType>) super.f(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> e(@NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.e(clazz);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> g(@NonNull com.bumptech.glide.load.n.c.j_2 strategy) {
    return (GlideRequest<TranscodeType>) super.g(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> S(int width, int height) {
    return (GlideRequest<TranscodeType>) super.S(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> T(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.T(id);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> i(@DrawableRes int id) {
    return (GlideRequest<TranscodeType>) super.i(id);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> U(@NonNull com.bumptech.glide.h_2 priority) {
    return (GlideRequest<TranscodeType>) super.U(priority);
  }

  /**
   * listener may be null.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> u0(@Nullable g_2<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.u0(listener);
  }

  /**
   * Unlike u0, this ignores the super result and returns this, so the caller always keeps this
   * instance.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> h0(@Nullable g_2<TranscodeType> listener) {
    super.h0(listener);
    return this;
  }

  /**
   * v0, w0, y0 and z0 follow the same pattern: call super for its effect, then return this.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> v0(@Nullable Uri resourceUri) {
    super.v0(resourceUri);
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> w0(@Nullable File file) {
    super.w0(file);
    return this;
  }

  /**
   * x0 casts the super result instead; the Integer may be null and may name a drawable or a raw
   * resource.
   */
  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> x0(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.x0(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> y0(@Nullable Object model) {
    super.y0(model);
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public GlideRequest<TranscodeType> z0(@Nullable String string) {
    super.z0(string);
    return this;
  }
}
