/*
 * Turns a cloud candidate's contentUrl into a browse request, titled with its word, and hands it
 * to ActivityLauncher through the running input service.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * Opens the web page a cloud candidate links to (its contentUrl) in the in-app browse screen.
 */
public class BrowserOpenAction implements IntentLauncher {

    private final CloudOutputService service;

    public BrowserOpenAction(CloudOutputService service) {
        this.service = service;
    }

    @Override
    public boolean tryLaunchIntent() {
        // Nothing is launched, and false tells the caller so, when the service, its URL or the
        // running input service is missing.
        if (service == null || TextUtils.isEmpty(service.contentUrl) || InputCoreManager.imeService == null) {
            return false;
        }
        BrowseParam param = new BrowseParam.Builder(1)
                .setUrl(service.contentUrl)
                .setTitle(service.word)
                .build();
        return ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, param);
    }
}
