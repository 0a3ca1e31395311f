package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/** The image library's request manager, giving TypedRequestBuilders and ImageRequestOptions. */
@SuppressWarnings("PMD")
public class ImageRequestManager extends RequestManager {

  public ImageRequestManager(Glide glide, Lifecycle lifecycle,
      RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Every call builds a new builder sharing the library, this manager and its context.
   */
  @Override
  public <ResourceType> TypedRequestBuilder<ResourceType> as(
      Class<ResourceType> resourceClass) {
    return new TypedRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public TypedRequestBuilder<Bitmap> asBitmap() {
    return (TypedRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  public TypedRequestBuilder<Drawable> asDrawable() {
    return (TypedRequestBuilder<Drawable>) super.asDrawable();
  }

  /**
   * Untyped models default to a Drawable builder.
   */
  @SuppressWarnings("unchecked")
  public TypedRequestBuilder<Drawable> fromString(String string) {
    return (TypedRequestBuilder<Drawable>) super.load(string);
  }

  public TypedRequestBuilder<Drawable> fromObject(Object model) {
    return (TypedRequestBuilder<Drawable>) super.load(model);
  }

  @Override
  public TypedRequestBuilder<File> asFile() {
    return (TypedRequestBuilder<File>) super.asFile();
  }

  /**
   * Options reaching the library are always ImageRequestOptions; any other options are applied
   * onto a fresh instance, so later casts to ImageRequestOptions hold.
   */
  @Override
  protected synchronized void setRequestOptions(RequestOptions requestOptions) {
    if (requestOptions instanceof ImageRequestOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
    }
  }

}
