package co.galbelor.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.f_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.q.a;

/**
 * The overrides only narrow return types so chained calls stay GlideRequestOptions; each cast
 * assumes super returns an instance of this class.
 */
public final class GlideRequestOptions extends com.bumptech.glide.q.h_2 implements Cloneable {
  /**
   * The 0 to 1 range is a lint annotation only; nothing here clamps value.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions a0(@FloatRange(from = 0f, to = 1f) float value) {
    return (GlideRequestOptions) super.a0(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions b0(boolean value) {
    return (GlideRequestOptions) super.b0(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions c0(@NonNull com.bumptech.glide.load.k_2<Bitmap> transformation) {
    return (GlideRequestOptions) super.c0(transformation);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions Z(@NonNull f_2 bitmapEncodeFormat) {
    return (GlideRequestOptions) super.Z(bitmapEncodeFormat);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions g0(boolean value) {
    return (GlideRequestOptions) super.g0(value);
  }

  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions Y(@NonNull g_2<Y> option, @NonNull Y value) {
    return (GlideRequestOptions) super.Y(option, value);
  }

  /**
   * Calls super for its effect and returns this, whatever super returns.
   */
  @Override
  @NonNull
  public GlideRequestOptions L() {
    super.L();
    return this;
  }

  @NonNull
  @Override
  public GlideRequestOptions c() {
    return (GlideRequestOptions) super.c();
  }

  /**
   * GlideRequests.v uses this to wrap options of other types into this class.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions a(@NonNull a<?> other) {
    return (GlideRequestOptions) super.a(other);
  }

  /**
   * The 0 to 100 range is enforced only by lint through the annotation.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions h(@IntRange(from = 0, to = 100) int value) {
    return (GlideRequestOptions) super.h(value);
  }

  @CheckResult
  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions M(boolean value) {
    return (GlideRequestOptions) super.M(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions N() {
    return (GlideRequestOptions) super.N();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions O() {
    return (GlideRequestOptions) super.O();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions P() {
    return (GlideRequestOptions) super.P();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions f(@NonNull com.bumptech.glide.load.engine.j_2 strategy) {
    return (GlideRequestOptions) super.f(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions e(@NonNull Class<?> clazz) {
    return (GlideRequestOptions) super.e(clazz);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions g(@NonNull com.bumptech.glide.load.n.c.j_2 strategy) {
    return (GlideRequestOptions) super.g(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions S(int width, int height) {
    return (GlideRequestOptions) super.S(width, height);
  }

  /**
   * id must be a drawable resource per the annotation; i takes the same kind of id.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions T(@DrawableRes int id) {
    return (GlideRequestOptions) super.T(id);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions i(@DrawableRes int id) {
    return (GlideRequestOptions) super.i(id);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions U(@NonNull com.bumptech.glide.h_2 priority) {
    return (GlideRequestOptions) super.U(priority);
  }
}
