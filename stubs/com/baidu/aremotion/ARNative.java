// Stand-in for the AR face engine (native library and camera, not available): its version query.
// No engine is loaded, so the version is empty.
package com.baidu.aremotion;

public class ARNative {
    public static String nativeGetVersion() {
        return "";
    }
}
