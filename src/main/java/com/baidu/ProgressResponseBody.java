/*
 * Wraps an OkHttp response body so that each read of its content reports the running byte count to
 * a ProgressListener, while type and length pass straight through. source() builds one buffered,
 * counting wrapper around the delegate's source, and the counters live inside that wrapper.
 */
package com.baidu;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

@SuppressWarnings("unused")
public class ProgressResponseBody extends ResponseBody {

  private final ResponseBody responseBody;
  private final ProgressListener listener;
  private BufferedSource cachedSource;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
    this.responseBody = responseBody;
    this.listener = listener;
  }

  @Override public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override public long contentLength() {
    return responseBody.contentLength();
  }

  @Override public BufferedSource source() {
    // Caching keeps a single wrapper, so repeated source() calls share the counters instead of
    // restarting at zero.
    if (cachedSource == null) {
      cachedSource = Okio.buffer(wrapSource(responseBody.source()));
    }
    return cachedSource;
  }

  private Source wrapSource(Source source) {
    return new ForwardingSource(source) {
      long contentLength = -1L;
      long bytesRead = 0L;

      @Override
      public long read(Buffer sink, long byteCount) throws IOException {
        // While the length stays -1 (unknown), it is queried again on each read.
        if (-1L == contentLength){
          contentLength = responseBody.contentLength();
        }
        long bytes = super.read(sink, byteCount);
        bytesRead += bytes != -1 ? bytes : 0;
        // With length 100, reads of 60 and then 40 report (60,100,false) and then (100,100,true).
        // A final end-of-stream read reports done again. A zero or unknown length reports nothing.
        if (contentLength > 0) {
          listener.onProgress(bytesRead, contentLength, bytes == -1 || bytesRead == contentLength);
        }
        return bytes;
      }
    };
  }
}
