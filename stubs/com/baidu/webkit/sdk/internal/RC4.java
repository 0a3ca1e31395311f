// Stand-in for the web kernel SDK (not available), backed by android.webkit: its kernel cipher. The key lives in the
// native kernel, which is not available, so nothing can be enciphered: the call fails.
package com.baidu.webkit.sdk.internal;

public class RC4 {
    public static String kernelEncrypt(String text) {
        throw new IllegalStateException("kernel cipher not available");
    }
}
