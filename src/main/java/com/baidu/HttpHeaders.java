/*
 * Collects request headers through chained setters and returns them as a map.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("PMD")
public class HttpHeaders {

  public static class HeaderBuilder {

    private final HashMap<String, String> headers = new HashMap<>();

    public HeaderBuilder range(long begin) {
      // Asks for the body from byte begin to the end; for example, begin 1024 gives "bytes=1024-".
      headers.put("RANGE", "bytes=" + begin + "-");
      return this;
    }

    public HeaderBuilder userAgent(String userAgent) {
      headers.put("User-Agent", userAgent);
      return this;
    }

    public Map<String, String> build() {
      // A copy is returned, so later setter calls leave maps that were already built unchanged.
      return (HashMap<String, String>) headers.clone();
    }
  }
}
