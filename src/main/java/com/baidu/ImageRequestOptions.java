package com.baidu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each short-named override forwards to a named method, and each named method calls super and
 * casts the result, so chained calls keep the ImageRequestOptions type. The casts hold only while
 * dny's methods return an ImageRequestOptions.
 */
@SuppressWarnings("PMD")
public final class ImageRequestOptions extends dny implements Cloneable {
  /**
   * Named methods must call super, never the short override, or the pair would recurse without
   * end.
   */
  @Override
  public dny BA() {
    return centerCrop();
  }

  @Override
  public dny BB() {
    return fitCenter();
  }

  @Override
  public dny BC() {
    return centerInside();
  }

  @Override
  public dny BD() {
    return dontTransform();
  }

  @Override
  public dny BE() {
    return copyOptions();
  }

  @Override
  public dny By() {
    return dontAnimate();
  }

  @Override
  public dny Bz() {
    return circleCrop();
  }

  @Override
  public dny G(Drawable drawable) {
    return placeholder(drawable);
  }

  @Override
  public dny H(Drawable drawable) {
    return error(drawable);
  }

  @Override
  public dny K(float sizeMultiplier) {
    return sizeMultiplier(sizeMultiplier);
  }

  @Override
  public dny aN(int width, int height) {
    return overrideSize(width, height);
  }

  @Override
  public dny b(dgu key) {
    return signature(key);
  }

  @Override
  public dny b(dgv option, Object value) {
    return set(option, value);
  }

  @Override
  public dny b(dgz transformation) {
    return transformBitmap(transformation);
  }

  @Override
  public dny b(dia strategy) {
    return transform(strategy);
  }

  @Override
  public dny b(dny options) {
    return apply(options);
  }

  @Override
  public dny b(Priority priority) {
    return priority(priority);
  }

  @Override
  public dny b(DecodeFormat format) {
    return format(format);
  }

  @Override
  public dny b(DownsampleStrategy downsampleStrategy) {
    return downsample(downsampleStrategy);
  }

  @Override
  public dny bx(boolean skipAnimation) {
    return skipAnimation(skipAnimation);
  }

  @Override
  public dny by(boolean skipCache) {
    return skipCache(skipCache);
  }

  /**
   * Cloning goes through copyOptions, so the copy has this class and the same options.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copyOptions();
  }

  @Override
  public dny e(Class clazz) {
    return decodeType(clazz);
  }

  @Override
  public dny fD(int resourceId) {
    return placeholderRes(resourceId);
  }

  @Override
  public dny fE(int resourceId) {
    return errorRes(resourceId);
  }

  public final ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
    return (ImageRequestOptions) super.K(sizeMultiplier);
  }

  public final ImageRequestOptions skipCache(boolean skipCache) {
    return (ImageRequestOptions) super.by(skipCache);
  }

  public final ImageRequestOptions transform(dia strategy) {
    return (ImageRequestOptions) super.b(strategy);
  }

  public final ImageRequestOptions priority(Priority priority) {
    return (ImageRequestOptions) super.b(priority);
  }

  public final ImageRequestOptions error(Drawable drawable) {
    return (ImageRequestOptions) super.H(drawable);
  }

  public final ImageRequestOptions errorRes(int resourceId) {
    return (ImageRequestOptions) super.fE(resourceId);
  }

  public final ImageRequestOptions placeholder(Drawable drawable) {
    return (ImageRequestOptions) super.G(drawable);
  }

  public final ImageRequestOptions placeholderRes(int resourceId) {
    return (ImageRequestOptions) super.fD(resourceId);
  }

  public final ImageRequestOptions skipAnimation(boolean skipAnimation) {
    return (ImageRequestOptions) super.bx(skipAnimation);
  }

  /**
   * Width and height pass to super.aN unchanged; no range is checked here.
   */
  public final ImageRequestOptions overrideSize(int width, int height) {
    return (ImageRequestOptions) super.aN(width, height);
  }

  public final ImageRequestOptions signature(dgu key) {
    return (ImageRequestOptions) super.b(key);
  }

  public final ImageRequestOptions copyOptions() {
    return (ImageRequestOptions) super.BE();
  }

  /**
   * The type parameter ties value to option; the untyped override b(dgv, Object) bypasses that
   * check.
   */
  public final <Y> ImageRequestOptions set(dgv<Y> option, Y value) {
    return (ImageRequestOptions) super.b(option, value);
  }

  public final ImageRequestOptions decodeType(Class<?> clazz) {
    return (ImageRequestOptions) super.e(clazz);
  }

  public final ImageRequestOptions format(DecodeFormat format) {
    return (ImageRequestOptions) super.b(format);
  }

  public final ImageRequestOptions dontTransform() {
    return (ImageRequestOptions) super.BD();
  }

  public final ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (ImageRequestOptions) super.b(downsampleStrategy);
  }

  public final ImageRequestOptions centerInside() {
    return (ImageRequestOptions) super.BC();
  }

  public final ImageRequestOptions fitCenter() {
    return (ImageRequestOptions) super.BB();
  }

  public final ImageRequestOptions centerCrop() {
    return (ImageRequestOptions) super.BA();
  }

  /**
   * This entry point accepts only Bitmap transformations, while the override b(dgz) takes any dgz.
   */
  public final ImageRequestOptions transformBitmap(dgz<Bitmap> transformation) {
    return (ImageRequestOptions) super.b(transformation);
  }

  /**
   * options may be any dny; the result is still cast to this class.
   */
  public final ImageRequestOptions apply(dny options) {
    return (ImageRequestOptions) super.b(options);
  }

  public final ImageRequestOptions circleCrop() {
    return (ImageRequestOptions) super.Bz();
  }

  public final ImageRequestOptions dontAnimate() {
    return (ImageRequestOptions) super.By();
  }
}
