package com.baidu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The image library's request options, typed to this class: each method calls the library's and
 * casts the result, so chained calls keep the ImageRequestOptions type. The casts hold because the
 * library's methods return the options object they were called on.
 */
@SuppressWarnings("PMD")
public final class ImageRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Cloning goes through copyOptions, so the copy has this class and the same options.
   */
  @Override
  public ImageRequestOptions clone() {
    return copyOptions();
  }

  @Override
  public final ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
  }

  public final ImageRequestOptions skipCache(boolean skipCache) {
    return (ImageRequestOptions) super.skipMemoryCache(skipCache);
  }

  public final ImageRequestOptions transform(DiskCacheStrategy strategy) {
    return (ImageRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  public final ImageRequestOptions priority(Priority priority) {
    return (ImageRequestOptions) super.priority(priority);
  }

  @Override
  public final ImageRequestOptions error(Drawable drawable) {
    return (ImageRequestOptions) super.error(drawable);
  }

  public final ImageRequestOptions errorRes(int resourceId) {
    return (ImageRequestOptions) super.error(resourceId);
  }

  @Override
  public final ImageRequestOptions placeholder(Drawable drawable) {
    return (ImageRequestOptions) super.placeholder(drawable);
  }

  public final ImageRequestOptions placeholderRes(int resourceId) {
    return (ImageRequestOptions) super.placeholder(resourceId);
  }

  /** Skipping the animation is the library's dontAnimate; false leaves the options as they are. */
  public final ImageRequestOptions skipAnimation(boolean skipAnimation) {
    return skipAnimation ? dontAnimate() : this;
  }

  /**
   * Width and height pass to the library unchanged; no range is checked here.
   */
  public final ImageRequestOptions overrideSize(int width, int height) {
    return (ImageRequestOptions) super.override(width, height);
  }

  @Override
  public final ImageRequestOptions signature(Key key) {
    return (ImageRequestOptions) super.signature(key);
  }

  public final ImageRequestOptions copyOptions() {
    return (ImageRequestOptions) super.clone();
  }

  /**
   * The type parameter ties value to option.
   */
  @Override
  public final <Y> ImageRequestOptions set(Option<Y> option, Y value) {
    return (ImageRequestOptions) super.set(option, value);
  }

  public final ImageRequestOptions decodeType(Class<?> clazz) {
    return (ImageRequestOptions) super.decode(clazz);
  }

  @Override
  public final ImageRequestOptions format(DecodeFormat format) {
    return (ImageRequestOptions) super.format(format);
  }

  @Override
  public final ImageRequestOptions dontTransform() {
    return (ImageRequestOptions) super.dontTransform();
  }

  @Override
  public final ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (ImageRequestOptions) super.downsample(downsampleStrategy);
  }

  @Override
  public final ImageRequestOptions centerInside() {
    return (ImageRequestOptions) super.centerInside();
  }

  @Override
  public final ImageRequestOptions fitCenter() {
    return (ImageRequestOptions) super.fitCenter();
  }

  @Override
  public final ImageRequestOptions centerCrop() {
    return (ImageRequestOptions) super.centerCrop();
  }

  /**
   * This entry point accepts only Bitmap transformations.
   */
  public final ImageRequestOptions transformBitmap(Transformation<Bitmap> transformation) {
    return (ImageRequestOptions) super.transform(transformation);
  }

  /**
   * options may be any options object; the result is still this class.
   */
  @Override
  public final ImageRequestOptions apply(BaseRequestOptions<?> options) {
    return (ImageRequestOptions) super.apply(options);
  }

  @Override
  public final ImageRequestOptions circleCrop() {
    return (ImageRequestOptions) super.circleCrop();
  }

  @Override
  public final ImageRequestOptions dontAnimate() {
    return (ImageRequestOptions) super.dontAnimate();
  }
}
