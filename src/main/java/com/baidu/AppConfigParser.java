/*
 * Copies nine string fields from one app-config JSON object into a new AppConfig. Any key that is
 * missing becomes an empty string.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONObject;

public final class AppConfigParser {

    public static AppConfig parse(JSONObject jsonObject) {
        AppConfig appConfig = new AppConfig();
        // If any getString call throws, the catch only logs it. The partly filled config is still
        // returned, so the result is never null and fields after the failing key keep whatever
        // AppConfig starts them with.
        try {
            appConfig.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
            appConfig.packageName = jsonObject.has("package") ? jsonObject.getString("package") : "";
            appConfig.autoCall = jsonObject.has("auto_call") ? jsonObject.getString("auto_call") : "";
            appConfig.priority = jsonObject.has("priority") ? jsonObject.getString("priority") : "";
            appConfig.black = jsonObject.has("black") ? jsonObject.getString("black") : "";
            appConfig.logo = jsonObject.has("logo") ? jsonObject.getString("logo") : "";
            appConfig.link = jsonObject.has("link") ? jsonObject.getString("link") : "";
            appConfig.version = jsonObject.has("ver") ? jsonObject.getString("ver") : "";
            appConfig.desc = jsonObject.has("desc") ? jsonObject.getString("desc") : "";
        } catch (Exception e) {
            BdLog.e(e.toString());
        }
        return appConfig;
    }
}
