package com.baidu;

import java.io.IOException;

@SuppressWarnings("unused")
public class ProgressInterceptor implements ebv {

  private final ProgressListener listener;

  public ProgressInterceptor(ProgressListener listener) {
    this.listener = listener;
  }

  @Override
  public ecc intercept(ebv.a chain) throws IOException {
    ecc originalResponse = chain.d(chain.bxt());
    // Progress fires as the caller reads the wrapped body, not during intercept itself.
    return originalResponse.byd()
        .i(new ProgressResponseBody(originalResponse.byc(), listener))
        .byj();
  }
}
