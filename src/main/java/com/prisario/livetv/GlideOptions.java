/*
 * Typed request options for Glide: every chained setter returns GlideOptions instead of the base
 * RequestOptions type, so chains need no casts at the call site. Static factories start a chain
 * from a fresh instance. The exception is the six presets, which build their instance once, mark
 * it auto-cloning and hand back that shared object on every later call. Most overrides defer to
 * RequestOptions and cast the result. A few (hardware config, encode format and quality, frame,
 * timeout, animation) write a single option through set, which routes back through the overridden
 * set so the type stays GlideOptions.
 */
package com.prisario.livetv;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Each of these fields caches one preset for its factory; they start null, are assigned on the
   * first call, and from then on the same instance is returned.
   */
  private static GlideOptions fitCenterTransform0;
  private static GlideOptions centerInsideTransform1;
  private static GlideOptions centerCropTransform2;
  private static GlideOptions circleCropTransform3;
  private static GlideOptions noTransformation4;
  private static GlideOptions noAnimation5;


  /**
   * Like the other factories that take an argument, this allocates a new GlideOptions on every
   * call, since the result depends on the argument.
   */
  public static GlideOptions bitmapTransform(Transformation transformation) {
    return new GlideOptions().transform(transformation);
  }

  public static GlideOptions centerCropTransform() {
    // Built once; autoClone locks the instance, so any setter later called on the shared preset
    // works on a copy instead of changing what other callers receive.
    if (centerCropTransform2 == null) {
      centerCropTransform2 = new GlideOptions()
          .centerCrop()
          .autoClone();
    }
    return centerCropTransform2;
  }

  public static GlideOptions centerInsideTransform() {
    if (centerInsideTransform1 == null) {
      centerInsideTransform1 = new GlideOptions()
          .centerInside()
          .autoClone();
    }
    return centerInsideTransform1;
  }

  public static GlideOptions circleCropTransform() {
    if (circleCropTransform3 == null) {
      circleCropTransform3 = new GlideOptions()
          .circleCrop()
          .autoClone();
    }
    return circleCropTransform3;
  }

  public static GlideOptions decodeTypeOf(Class<?> resourceClass) {
    // Limits the request to resources that decode as the given class; the class goes to the
    // overridden decode, which returns GlideOptions.
    return new GlideOptions().decode(resourceClass);
  }

  public static GlideOptions diskCacheStrategyOf(DiskCacheStrategy diskCacheStrategy) {
    return new GlideOptions().diskCacheStrategy(diskCacheStrategy);
  }

  public static GlideOptions downsampleOf(DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  public static GlideOptions encodeFormatOf(Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormat(format);
  }

  /**
   * The 0 to 100 range is declared only by the annotation on encodeQuality; this factory passes
   * the value through unchecked.
   */
  public static GlideOptions encodeQualityOf(int quality) {
    return new GlideOptions().encodeQuality(quality);
  }

  public static GlideOptions errorOf(Drawable errorDrawable) {
    return new GlideOptions().error(errorDrawable);
  }

  public static GlideOptions errorOf(int errorId) {
    return new GlideOptions().error(errorId);
  }

  public static GlideOptions fitCenterTransform() {
    if (fitCenterTransform0 == null) {
      fitCenterTransform0 = new GlideOptions()
          .fitCenter()
          .autoClone();
    }
    return fitCenterTransform0;
  }

  public static GlideOptions formatOf(DecodeFormat format) {
    return new GlideOptions().format(format);
  }

  /**
   * The time is in microseconds and ends up in VideoDecoder.TARGET_FRAME through the frame
   * override below.
   */
  public static GlideOptions frameOf(long frameTimeMicros) {
    return new GlideOptions().frame(frameTimeMicros);
  }

  public static GlideOptions noAnimation() {
    // dontAnimate here is this class's override, which sets the GIF animation-disable option
    // through set rather than calling the base method.
    if (noAnimation5 == null) {
      noAnimation5 = new GlideOptions()
          .dontAnimate()
          .autoClone();
    }
    return noAnimation5;
  }

  public static GlideOptions noTransformation() {
    // dontTransform defers to the base class, and autoClone protects the shared result in the same
    // way as the other presets.
    if (noTransformation4 == null) {
      noTransformation4 = new GlideOptions()
          .dontTransform()
          .autoClone();
    }
    return noTransformation4;
  }

  public static <T> GlideOptions option(Option<T> option,
      T value) {
    // Generic factory for any option key; the compiler checks that the value type matches the
    // key's type parameter.
    return new GlideOptions().set(option, value);
  }

  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  public static GlideOptions overrideOf(int size) {
    // Square size: overrideOf(200) becomes override(200), which the override below expands to
    // override(200, 200).
    return new GlideOptions().override(size);
  }

  public static GlideOptions placeholderOf(Drawable drawable) {
    return new GlideOptions().placeholder(drawable);
  }

  public static GlideOptions placeholderOf(int placeholderId) {
    return new GlideOptions().placeholder(placeholderId);
  }

  public static GlideOptions priorityOf(com.bumptech.glide.Priority priority) {
    return new GlideOptions().priority(priority);
  }

  public static GlideOptions signatureOf(Key signature) {
    return new GlideOptions().signature(signature);
  }

  public static GlideOptions sizeMultiplierOf(float sizeMultiplier) {
    return new GlideOptions().sizeMultiplier(sizeMultiplier);
  }

  public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) {
    return new GlideOptions().skipMemoryCache(skipMemoryCache);
  }

  public static GlideOptions timeoutOf(int value) {
    return new GlideOptions().timeout(value);
  }

  @Override
  public GlideOptions apply(
      @androidx.annotation.NonNull BaseRequestOptions<?> o) {
    // The cast holds because the base method returns this instance, or a clone of it when
    // auto-cloning is on, and a clone keeps the GlideOptions runtime class; the same reasoning
    // covers every cast in this class.
    return (GlideOptions) super.apply(o);
  }
  @Override
  public GlideOptions error(int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  public GlideOptions error(@androidx.annotation.Nullable Drawable errorDrawable) {
    return (GlideOptions) super.error(errorDrawable);
  }

  @Override
  public GlideOptions placeholder(int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  public GlideOptions placeholder(@androidx.annotation.Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @Override
  public GlideOptions fallback(@androidx.annotation.DrawableRes int id) {
    return (GlideOptions) super.fallback(id);
  }

  @Override
  public GlideOptions fallback(@androidx.annotation.Nullable Drawable drawable) {
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  public GlideOptions priority(@androidx.annotation.NonNull com.bumptech.glide.Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  public GlideOptions format(@androidx.annotation.NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @Override
  public GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  @Override
  public GlideOptions autoClone() {
    // Used by the preset factories; once it is set, mutators produce modified copies instead of
    // altering this instance.
    return (GlideOptions) super.autoClone();
  }

  @Override
  public GlideOptions clone() {
    return (GlideOptions) super.clone();
  }

  @Override
  public <Y> GlideOptions set(@androidx.annotation.NonNull Option<Y> option,
      @androidx.annotation.NonNull Y value) {
    // Most of the specialised setters in this class route through this override, so their result
    // is already typed as GlideOptions.
    return (GlideOptions) super.set(option, value);
  }

  @Override
  public GlideOptions decode(@androidx.annotation.NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @Override
  public GlideOptions disallowHardwareConfig() {
    // Written as an option entry rather than a base call, so the result comes back typed through
    // the overridden set.
    return set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
  }

  @Override
  public GlideOptions diskCacheStrategy(@androidx.annotation.NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public GlideOptions downsample(@androidx.annotation.NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  public GlideOptions encodeFormat(@androidx.annotation.NonNull Bitmap.CompressFormat format) {
    // Checked before set so that a null format fails immediately with this message.
    Preconditions.checkNotNull(format, "Argument must not be null");
    return set(BitmapEncoder.COMPRESSION_FORMAT, format);
  }

  @Override
  public GlideOptions encodeQuality(@androidx.annotation.IntRange(from = 0, to = 100) int quality) {
    // Stored as an Integer under the bitmap encoder's quality key; nothing here enforces the 0 to
    // 100 range beyond the annotation.
    return set(BitmapEncoder.COMPRESSION_QUALITY, quality);
  }

  @Override
  public GlideOptions frame(@androidx.annotation.IntRange(from = 0) long frameTimeMicros) {
    return set(VideoDecoder.TARGET_FRAME, frameTimeMicros);
  }

  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  public GlideOptions timeout(int value) {
    // Stored under the HTTP URL loader's timeout key, so it affects loads that go through that
    // loader.
    return set(HttpGlideUrlLoader.TIMEOUT, value);
  }

  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  public GlideOptions optionalTransform(@androidx.annotation.NonNull Transformation transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  public <Y> GlideOptions optionalTransform(@androidx.annotation.NonNull Class<Y> resourceClass,
      @androidx.annotation.NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  public GlideOptions transform(@androidx.annotation.NonNull Transformation transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @Override
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public final GlideOptions transform(@androidx.annotation.NonNull Transformation<Bitmap>... transformations) {
    // Several transformations are combined; a single one is applied as is
    if (transformations.length > 1) {
      // Two or more transformations are wrapped in one MultiTransformation, which applies them in
      // the given order: transform(a, b) runs a, then runs b on a's output.
      return (GlideOptions) super.transform(new MultiTransformation(transformations));
    } else if (transformations.length == 1) {
      // A single transformation skips the wrapper and goes through the single-argument overload.
      return transform(transformations[0]);
    }
    // With no arguments nothing is changed; the instance comes back as it is, or an exception is
    // thrown if it has been locked.
    return (GlideOptions) selfOrThrowIfLocked();
  }

  @Override
  @Deprecated
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public final GlideOptions transforms(
      @androidx.annotation.NonNull Transformation<Bitmap>... transformations) {
    // Unlike transform, this always wraps the arguments, even when there is only one.
    return (GlideOptions) super.transform(new MultiTransformation(transformations));
  }

  @Override
  public <Y> GlideOptions transform(@androidx.annotation.NonNull Class<Y> resourceClass,
      @androidx.annotation.NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  public GlideOptions dontAnimate() {
    // Stored as the GIF animation-disable flag, set to true.
    return set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
  }

  @Override
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public GlideOptions override(int size) {
    // Delegates to the two-argument form with the same value for width and height.
    return override(size, size);
  }

  @Override
  public GlideOptions signature(@androidx.annotation.NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  public GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  public GlideOptions sizeMultiplier(float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideOptions theme(@androidx.annotation.Nullable Resources.Theme theme) {
    return (GlideOptions) super.theme(theme);
  }
}
