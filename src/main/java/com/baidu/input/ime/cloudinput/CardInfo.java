package com.baidu.input.ime.cloudinput;

import android.text.TextUtils;

import com.baidu.AppIntentLauncher;
import com.baidu.InputCoreManager;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.ActivityLauncher;

/**
 * A suggestion card: its picture and small icon, title, up to three content lines, and where to
 * download the app it points to.
 */
public class CardInfo {

    public String img_url;
    public String icon_url;
    public String title;
    public String content1;
    public String content2;
    public String content3;
    public String downloadUrl;

    public String getImg_url() {
        return img_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    /**
     * Hands the command to an installed app that can take it; without one, the card's download
     * page opens.
     */
    public boolean openCommand(String word, String data, SugAction action, String command) {
        if (new AppIntentLauncher(word, data, action, command).tryLaunchIntent()) {
            return true;
        }
        if (TextUtils.isEmpty(downloadUrl) || InputCoreManager.imeService == null) {
            return false;
        }
        return ActivityLauncher.openBrowseSearch(InputCoreManager.imeService,
                new BrowseParam.Builder(1).setUrl(downloadUrl).setTitle(title).build());
    }
}
