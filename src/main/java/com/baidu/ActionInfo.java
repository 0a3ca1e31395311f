package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * An icon the server config places in the app (the "icon_oem" entries): its name and picture,
 * and what a click does. Type "tab" opens a tab of the app home (tab_path), type "web" opens
 * web_path in the in-app browser; the intent URI (tab_address_for_lite) opens the page in another
 * app when the tab is not available.
 */
public class ActionInfo {

    private final String name;
    private final String pic;
    private final String type;
    private final String tabPath;
    private final String webPath;
    private String intentUri;

    public ActionInfo(String name, String pic, String type, String tabPath, String webPath) {
        this(name, pic, type, tabPath, webPath, null);
    }

    public ActionInfo(String name, String pic, String type, String tabPath, String webPath, String intentUri) {
        this.name = name;
        this.pic = pic;
        this.type = type;
        this.tabPath = tabPath;
        this.webPath = webPath;
        this.intentUri = intentUri;
    }

    /** Reads the same keys as the server config entries. */
    public ActionInfo(JSONObject json) {
        this(json.optString("icon_name"), json.optString("icon_pic"), json.optString("type"),
                json.optString("tab_path"), json.optString("web_path"),
                json.optString("tab_address_for_lite", null));
    }

    public String getActionType() {
        return type;
    }

    /** The tab name for type "tab", the page address for type "web". */
    public String getActionTarget() {
        return "web".equals(type) ? webPath : tabPath;
    }

    public void setIntent(String uri) {
        this.intentUri = uri;
    }

    public Context getTargetContext() {
        return InputCoreManager.getApplication();
    }

    public boolean click() {
        Context context = getTargetContext();
        if ("web".equals(type)) {
            return !TextUtils.isEmpty(webPath) && ActivityLauncher.launchByCode(context, (byte) 30, webPath);
        }
        if ("tab".equals(type)) {
            Position position = TabPositionResolver.parseTabPosition(tabPath);
            return position.width >= 0 && ActivityLauncher.openMainTab(context, position.width, position.height, null);
        }
        return false;
    }

    /** The intent of the intent URI, or null when there is none or it can't be read. */
    public Intent buildIntent() {
        if (TextUtils.isEmpty(intentUri)) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
