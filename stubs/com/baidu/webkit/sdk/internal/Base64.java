// Stand-in for the web kernel SDK (not available), backed by android.webkit: its Base64 helper (android.util.Base64).
package com.baidu.webkit.sdk.internal;

public class Base64 {
    /** Base64 text of the bytes, in the URL-safe alphabet when urlSafe is true, without line breaks. */
    public static String encode(byte[] data, boolean urlSafe) {
        int flags = android.util.Base64.NO_WRAP | (urlSafe ? android.util.Base64.URL_SAFE : 0);
        return android.util.Base64.encodeToString(data, flags);
    }
}
