// Stand-in for the browser SDK (not available): a feature of the browser itself (for example the
// certificate-error dialog), which gets certificate errors of the pages.
package com.baidu.browser.sailor.platform.featurecenter;

import android.content.Context;
import android.net.http.SslError;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.SslErrorHandler;

public abstract class SailorFeature extends BaseFeature {
    public SailorFeature(Context context) {
        super(context);
    }

    /** A page's certificate is not trusted; by default the load is cancelled. */
    public void onReceivedSslError(BdWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
