// Stand-in for the browser SDK (not available): a browser view's settings, handed on to its web
// view's android.webkit.WebSettings.
package com.baidu.browser.sailor;

import com.baidu.webkit.sdk.WebSettings;

public class BdSailorWebSettings extends WebSettings {
    public BdSailorWebSettings(android.webkit.WebSettings settings) {
        super(settings);
    }

    /** Swiping back and forward between pages needs the kernel's page cache: off here. */
    public boolean isGestrueBackForwardEnabled() {
        return false;
    }
}
