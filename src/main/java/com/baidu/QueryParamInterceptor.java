package com.baidu;

import java.io.IOException;

@SuppressWarnings("PMD")
public class QueryParamInterceptor implements ebv {
  private ValueSupplier<String> extraSupplier;

  @SuppressWarnings("unchecked")
  public QueryParamInterceptor(ValueSupplier extraSupplier) {
    this.extraSupplier = extraSupplier;
  }

  @Override
  public ecc intercept(ebv.a chain) throws IOException {
    eca request = chain.bxt();
    String extra = getExtra();
    // Null or empty extra leaves the request untouched. The supplier is asked again for every
    // request.
    if (null == extra || "".equals(extra)) {
      return chain.d(request);
    }
    String url = request.bwi().toString();
    StringBuilder builder = new StringBuilder(url);

    // E.g. "/a" becomes "/a?k=v" and "/a?x=1" becomes "/a?x=1&k=v"; extra is appended as given.
    if (url.indexOf('?') <= 0) {
      builder.append('?');
    } else {
      builder.append('&');
    }
    builder.append(extra);

    eca modifiedReq = request.bxV()
                  .rX(builder.toString())
                  .build();
    return chain.d(modifiedReq);
  }

  private String getExtra() {
    return extraSupplier.get();
  }

}
