// Stand-in for the browser SDK (not available): the browser's entry point: app context, the
// current browser view, settings, the app's client, and the web kernel. Pages run in the system
// web view; a downloaded kernel can't be installed here, so installZeusFromDownload reports
// failure to the listeners.
package com.baidu.browser.sailor;

import android.content.Context;

import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;

import java.util.ArrayList;
import java.util.List;

public class BdSailor {
    public static final String LOG_TAG = "BdSailor";

    /** Browser settings. */
    public static final class Settings {
        private boolean adBlock;
        private boolean nightTheme;

        public boolean isAdBlockEnable() {
            return adBlock;
        }

        public void setAdBlockEnable(boolean enable) {
            adBlock = enable;
        }

        public boolean isNightTheme() {
            return nightTheme;
        }

        public void setNightTheme(boolean night) {
            nightTheme = night;
        }
    }

    private static BdSailor instance;
    private final Settings settings = new Settings();
    private final List<IWebkitLoaderListener> listeners = new ArrayList<>();
    private Context appContext;
    private BdSailorClient client;
    private BdSailorWebView current;

    public static synchronized BdSailor getInstance() {
        if (instance == null) {
            instance = new BdSailor();
        }
        return instance;
    }

    public void init(Context context, BdSailorClient client) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.client = client != null ? client : new BdSailorClient(appContext);
        BdSailorPlatform.getInstance().init(appContext);
    }

    /** The system web view needs no kernel: loading it succeeds at once. */
    public void initWebkit(String packageName, boolean loadKernel) {
        for (IWebkitLoaderListener l : new ArrayList<>(listeners)) {
            l.onLoadSysSDKSuccess();
        }
    }

    public void addListener(IWebkitLoaderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void installZeusFromDownload(String path) {
        for (IWebkitLoaderListener l : new ArrayList<>(listeners)) {
            l.onInstallZeusSDKFailed((byte) 0, "web kernel can't be installed: pages use the system web view");
        }
    }

    public void destroy() {
        listeners.clear();
    }

    public Context getAppContext() {
        return appContext;
    }

    public BdSailorClient getSailorClient() {
        return client;
    }

    public Settings getSailorSettings() {
        return settings;
    }

    public BdSailorWebView getCurSailorWebView() {
        return current;
    }

    public void setCurSailorWebView(BdSailorWebView view) {
        current = view;
    }

    /** No kernel is loaded, so there is no kernel version. */
    public String getZeusVersionName() {
        return "";
    }
}
