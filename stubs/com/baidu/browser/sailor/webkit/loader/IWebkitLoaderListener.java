// Stand-in for the browser SDK (not available): told how loading or installing a web kernel went.
package com.baidu.browser.sailor.webkit.loader;

public interface IWebkitLoaderListener {
    void onInstallZeusSDKFailed(byte type, String message);

    void onInstallZeusSDKSuccess(byte type);

    void onLoadSysSDKFailed();

    void onLoadSysSDKSuccess();

    void onLoadZeusSDKFailed();

    void onLoadZeusSDKSuccess();
}
