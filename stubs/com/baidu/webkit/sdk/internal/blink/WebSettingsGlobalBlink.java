// Stand-in for the web kernel SDK (not available), backed by android.webkit: the kernel's cloud settings. No kernel and
// no settings server exist here, so no setting has a value.
package com.baidu.webkit.sdk.internal.blink;

public class WebSettingsGlobalBlink {
    public static String GetCloudSettingsValue(String key) {
        return null;
    }
}
