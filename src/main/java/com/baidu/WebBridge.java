package com.baidu;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * The native object the app's web pages call: a page sends "BdboxApp:{obj, func, args}" through a
 * prompt, BridgeChromeClient finds this object by its name and runs the method, and the method's
 * answer goes back to the page. Each method hands its JSON argument to one BridgeHandler.
 */
public class WebBridge {
    /** The name pages use for this object. */
    public static final String NAME = "ImeBridge";

    private final Context context;
    private final BdWebView webView;

    private WebBridge(BdWebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }

    /** Lets the view's pages reach the bridge: the prompt-reading chrome client and this object. */
    public static void attach(BdWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new BridgeChromeClient(webView));
        webView.addJavascriptInterface(new WebBridge(webView), NAME);
    }

    /** Runs the handler; the answer is what it gave before returning (null when it answers later or not at all). */
    private static String run(BridgeHandler handler, String json) {
        final String[] answer = new String[1];
        handler.handle(json, new BridgeCallback() {
            @Override
            public void onResult(String result) {
                answer[0] = result;
            }
        });
        return answer[0];
    }

    @JavascriptInterface
    public String copyText(String json) {
        return run(new CopyTextHandler(context), json);
    }

    @JavascriptInterface
    public String skinApply(String json) {
        return run(new SkinApplyHandler(context), json);
    }

    @JavascriptInterface
    public String skinPreview(String json) {
        return run(new SkinPreviewHandler(context), json);
    }

    @JavascriptInterface
    public String skinShare(String json) {
        return run(new SkinShareHandler(), json);
    }

    @JavascriptInterface
    public String cellStore(String json) {
        return run(new CellStoreHandler(context), json);
    }

    @JavascriptInterface
    public String boutiqueDownload(String json) {
        return run(new BoutiqueDownloadHandler(), json);
    }

    @JavascriptInterface
    public String operatingHome(String json) {
        return run(new OperatingHomeHandler(context), json);
    }

    @JavascriptInterface
    public String arExperience(String json) {
        return run(new ArExperienceHandler(context), json);
    }

    @JavascriptInterface
    public String tabSwitch(String json) {
        return run(new TabSwitchHandler(context), json);
    }

    @JavascriptInterface
    public String itemAction(String json) {
        return run(new ItemActionHandler(context), json);
    }

    @JavascriptInterface
    public String secondItemAction(String json) {
        return run(new SecondItemActionHandler(context), json);
    }

    @JavascriptInterface
    public String emojiStatus(String json) {
        return run(new EmojiStatusHandler(), json);
    }

    /** Opens the link in a browser; when none takes it, the page's own view loads it. */
    @JavascriptInterface
    public String browserOpen(String json) {
        return run(new BrowserOpenHandler(new BrowserOpenHandler.Loader() {
            @Override
            public void loadUrl(String url) {
                webView.loadUrl(url);
            }
        }), json);
    }
}
