package com.baidu;

import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;

/**
 * Runs the action of a suggestion candidate (SugAction.type): commit the word, open its link or
 * search it in the browse screen, or hand it to an installed app; anything that can't be done
 * falls back to committing the word.
 */
public class SugActionRunner implements IntentLauncher {

    private final CloudOutputService service;

    public SugActionRunner(CloudOutputService service) {
        this.service = service;
    }

    @Override
    public boolean tryLaunchIntent() {
        if (service == null) {
            return false;
        }
        SugAction action = service.getSugAction();
        switch (SugAction.type) {
            case SugAction.TYPE_NATIVE_OPEN_URL:
                if (!TextUtils.isEmpty(action.command) && openBrowse(new BrowseParam.Builder(1).setUrl(action.command))) {
                    return true;
                }
                break;
            case SugAction.TYPE_NATIVE_SEARCH:
                if (openBrowse(new BrowseParam.Builder(0).setQuery(service.word))) {
                    return true;
                }
                break;
            case SugAction.TYPE_APP_OPEN_URL:
            case SugAction.TYPE_APP_SEARCH:
            case SugAction.TYPE_DOWNLOAD:
                if (new AppIntentLauncher(service.word, service.data, action, action.command).tryLaunchIntent()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return new WordCommitAction(service.word, service.type, false).tryLaunchIntent();
    }

    private boolean openBrowse(BrowseParam.Builder builder) {
        return InputCoreManager.imeService != null
                && ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, builder.build());
    }
}
