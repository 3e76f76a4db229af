/*
 * Subclasses Glide's RequestOptions so that chained calls return GlideRequestOptions instead of
 * the base type. Each override forwards to the superclass and casts the result.
 * GlideRequests.setRequestOptions wraps any other RequestOptions in this type, so the options a
 * request manager stores stay GlideRequestOptions.
 */
package co.galbelor.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
  /**
   * The annotation limits value to 0 through 1, and it multiplies the target width and height, so
   * 0.25 turns a 400x400 target into 100x100.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0f, to = 1f) float value) {
    return (GlideRequestOptions) super.sizeMultiplier(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions skipMemoryCache(boolean value) {
    return (GlideRequestOptions) super.skipMemoryCache(value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  /**
   * Changing this key changes the cache key, so entries cached under an earlier key are not
   * reused.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions signature(@NonNull Key bitmapEncodeFormat) {
    return (GlideRequestOptions) super.signature(bitmapEncodeFormat);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions useAnimationPool(boolean value) {
    return (GlideRequestOptions) super.useAnimationPool(value);
  }

  /**
   * Stores value under option in this options object, where the decoders and encoders that read
   * that Option can find it.
   */
  @CheckResult
  @NonNull
  @Override
  public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  /**
   * Once locked, this object throws if it is modified again; clone gives a modifiable copy.
   */
  @Override
  @NonNull
  public GlideRequestOptions lock() {
    super.lock();
    return this;
  }

  @NonNull
  @Override
  public GlideRequestOptions centerCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  /**
   * Used by GlideRequests.setRequestOptions to copy every setting of a plain RequestOptions into a
   * fresh instance of this class.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
    return (GlideRequestOptions) super.apply(other);
  }

  /**
   * Compression quality, 0 to 100, used when Glide encodes a Bitmap; lower values give smaller,
   * lossier output.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
    return (GlideRequestOptions) super.encodeQuality(value);
  }

  /**
   * The unchecked cast expects the superclass clone to keep this runtime type.
   */
  @CheckResult
  @Override
  public GlideRequestOptions clone() {
    return (GlideRequestOptions) super.clone();
  }

  /**
   * When value is true, loads only succeed from cache and never fetch from the source.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions onlyRetrieveFromCache(boolean value) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(value);
  }

  /**
   * These variants skip resource types that have no registered transformation instead of failing,
   * and optionalCenterInside and optionalCircleCrop below behave the same way.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions optionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions decode(@NonNull Class<?> clazz) {
    return (GlideRequestOptions) super.decode(clazz);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  /**
   * Sets a fixed target size in pixels that is used in place of the view's measured size.
   */
  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions override(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions placeholder(@DrawableRes int id) {
    return (GlideRequestOptions) super.placeholder(id);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions error(@DrawableRes int id) {
    return (GlideRequestOptions) super.error(id);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }
}
