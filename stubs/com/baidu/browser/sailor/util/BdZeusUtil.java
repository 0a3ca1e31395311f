// Stand-in for the browser SDK (not available): whether its own web kernel is loaded. It never
// is here: pages run in the system web view.
package com.baidu.browser.sailor.util;

public class BdZeusUtil {
    public static boolean isWebkitLoaded() {
        return false;
    }
}
