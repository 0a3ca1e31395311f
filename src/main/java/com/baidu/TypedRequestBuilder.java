package com.baidu;

import android.content.Context;

/**
 * Same pattern as ImageRequestOptions: short overrides delegate to typed methods that call super
 * and cast, keeping TranscodeType through chains.
 */
@SuppressWarnings({"PMD", "unchecked"})
public class TypedRequestBuilder<TranscodeType> extends dfo<TranscodeType> implements Cloneable {

  @Override
  public dfo BG() {
    return copy();
  }

  @Override
  public dfo aE(Object model) {
    return fromObject(model);
  }

  @Override
  public dfo b(dfo thumbnailRequest) {
    return thumbnail(thumbnailRequest);
  }

  @Override
  public dfo b(dfq transitionOptions) {
    return transition(transitionOptions);
  }

  @Override
  public dfo cE(String string) {
    return fromString(string);
  }

  // clone returns copy(), not a field-by-field Object copy.
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  @Override
  public dfo d(dny options) {
    return applyOptions(options);
  }

  // Package-private, so builders come only from code in this package, such as
  // ImageRequestManager.as.
  TypedRequestBuilder(
      dfl imageLoader,
      dfp requestManager,
      Class<TranscodeType> transcodeClass,
      Context context) {
    super(imageLoader, requestManager, transcodeClass, context);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> applyOptions(dny o) {
    return (TypedRequestBuilder) super.d(o);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> transition(
      dfq<?, ? super TranscodeType> transitionOptions) {
    return (TypedRequestBuilder) super.b(transitionOptions);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> thumbnail(
      dfo<TranscodeType> thumbnailRequest) {
    return (TypedRequestBuilder) super.b(thumbnailRequest);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> fromObject(
      Object model) {
    return (TypedRequestBuilder) super.aE(model);
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  public TypedRequestBuilder<TranscodeType> fromString(
      String string) {
    return (TypedRequestBuilder) super.cE(string);
  }

  @SuppressWarnings({"unchecked", "CheckResult"})
  public TypedRequestBuilder<TranscodeType> copy() {
    return (TypedRequestBuilder<TranscodeType>) super.BG();
  }
}
