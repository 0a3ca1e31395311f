package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * Handles a tap on a picture candidate: its page opens when it links to one, else the picture's
 * address (or its word) is committed.
 */
public class CloudOutputDispatcher implements IntentLauncher {

    private final CloudOutputService service;

    public CloudOutputDispatcher(CloudOutputService service) {
        this.service = service;
    }

    @Override
    public boolean tryLaunchIntent() {
        if (service == null) {
            return false;
        }
        if (!TextUtils.isEmpty(service.contentUrl)) {
            return new BrowserOpenAction(service).tryLaunchIntent();
        }
        String text = TextUtils.isEmpty(service.imageUrl) ? service.word : service.imageUrl;
        return new WordCommitAction(text, service.type, false).tryLaunchIntent();
    }
}
