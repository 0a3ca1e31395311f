// Stand-in for the web kernel SDK (not available), backed by android.webkit: location permission answers.
package com.baidu.webkit.sdk;

public class GeolocationPermissions {
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
