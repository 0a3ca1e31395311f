package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

@SuppressWarnings("PMD")
public class ImageRequestManager extends dfp {

  @Override
  public dfo BK() {
    return asFile();
  }

  @Override
  public dfo BL() {
    return asDrawable();
  }

  @Override
  public dfo BM() {
    return asBitmap();
  }

  @Override
  public dfo aE(Object model) {
    return fromObject(model);
  }

  @Override
  public dfo cE(String string) {
    return fromString(string);
  }

  @Override
  public dfo g(Class resourceClass) {
    return as(resourceClass);
  }

  public ImageRequestManager(dfl glide, dmz lifecycle,
      dne treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Every call builds a new builder sharing eYo, this manager and its context.
   */
  public <ResourceType> TypedRequestBuilder<ResourceType> as(
      Class<ResourceType> resourceClass) {
    return new TypedRequestBuilder<>(eYo, this, resourceClass, context);
  }

  public TypedRequestBuilder<Bitmap> asBitmap() {
    return (TypedRequestBuilder<Bitmap>) super.BM();
  }

  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.BL();
  }

  /**
   * Untyped models default to a Drawable builder.
   */
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<Drawable> fromString(String string) {
    return (TypedRequestBuilder<Drawable>) super.cE(string);
  }

  public TypedRequestBuilder<Drawable> fromObject(Object model) {
    return (TypedRequestBuilder<Drawable>) super.aE(model);
  }

  public TypedRequestBuilder<File> asFile() {
    return (TypedRequestBuilder<File>) super.BK();
  }

  /**
   * Options reaching super.e are always ImageRequestOptions; any other dny is applied onto a fresh
   * instance, so later casts to ImageRequestOptions hold.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void e(dny requestOptions) {
    if (requestOptions instanceof ImageRequestOptions) {
      super.e(requestOptions);
    } else {
      super.e(new ImageRequestOptions().apply(requestOptions));
    }
  }

}
