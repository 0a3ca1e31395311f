/*
 * Glide RequestBuilder whose chaining methods return TypedRequestBuilder. The library's load,
 * clone and apply are overridden to route through fromObject, fromString, copy and applyOptions.
 * Those methods call the superclass and cast the result. The casts hold because the superclass
 * returns either this builder or a clone of it, and a clone keeps its runtime class.
 */
package com.baidu;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;

@SuppressWarnings({"PMD", "unchecked"})
public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  @Override
  public RequestBuilder<TranscodeType> load(Object model) {
    // fromObject calls super.load, not this.load, so there is no loop back into this override.
    return fromObject(model);
  }

  @Override
  public RequestBuilder<TranscodeType> load(String string) {
    return fromString(string);
  }

  @Override
  public RequestBuilder<TranscodeType> clone() {
    return copy();
  }

  @Override
  public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
    return applyOptions(options);
  }

  // Package-private; instances come from ImageRequestManager.as.
  TypedRequestBuilder(
      Glide imageLoader,
      RequestManager requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    super(imageLoader, requestManager, transcodeClass, context);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> o) {
    return (TypedRequestBuilder) super.apply(o);
  }

  @Override
  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (TypedRequestBuilder) super.transition(transitionOptions);
  }

  @Override
  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> thumbnail(
      RequestBuilder<TranscodeType> thumbnailRequest) {
    return (TypedRequestBuilder) super.thumbnail(thumbnailRequest);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> fromObject(
      Object model) {
    return (TypedRequestBuilder) super.load(model);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> fromString(
      String string) {
    return (TypedRequestBuilder) super.load(string);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  public TypedRequestBuilder<TranscodeType> copy() {
    // Object-level cloning keeps the subclass, so this cast succeeds.
    return (TypedRequestBuilder<TranscodeType>) super.clone();
  }
}
