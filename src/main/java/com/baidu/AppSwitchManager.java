/*
 * Process-wide entry point for the app switch feature; init must be called before startAppSwitch.
 * Init picks the preferences file by type, sends a one-time update-check broadcast to the host's
 * own package, and saves the built-in browser package as the always-open choice. startAppSwitch
 * redirects the caller's intent to the chooser activity. The preferences file name is shared
 * through the static AppSwitchUtil.prefsName, which the adapter and listeners also read.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

public final class AppSwitchManager {

    private boolean initialized = false;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AppSwitchManager instance;

    private AppSwitchManager() {
    }

    public static void quit() {
        BdDownloadHelper.quit();
    }

    public static AppSwitchManager getInstance() {
        if (instance == null) {
            synchronized (AppSwitchManager.class) {
                if (instance == null) {
                    instance = new AppSwitchManager();
                }
            }
        }
        return instance;
    }

    public void saveAlwaysPackage(Context context, String packageName) {
        if (null == context) {
            return;
        }
        final SharedPreferences preferences = context.getSharedPreferences(AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("always_package", packageName);
        // commit writes synchronously and returns only after the write completes.
        editor.commit();
    }

    public void init(Context context, boolean forceUpdate, String type) {
        // Later calls return immediately, so a second call with a different type does not switch
        // the preferences file.
        if (initialized) {return;}
        BdDownloadHelper.getInstance(context);
        if (TextUtils.isEmpty(type)) {
            type = "web";
        }
        // Example: type "news" gives the file com.baidu.android.appswitchsdk:news, while a null or
        // empty type gives the :web file.
        AppSwitchUtil.prefsName = "com.baidu.android.appswitchsdk:"+type;
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
        // The broadcast fires only while first_init is absent or true, and the flag is then
        // written as false, so it fires once per preferences file. forceUpdate travels in the
        // extra named quiet.
        if (sharedPreferences.getBoolean("first_init",true)) {
            Intent intent = new Intent();
            intent.setAction("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
            intent.putExtra("quiet",forceUpdate);
            intent.putExtra("type",type);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            sharedPreferences.edit().putBoolean("first_init",false).commit();
        }
        // Runs on every first init in a process and overwrites any always_package choice saved
        // earlier.
        getInstance().saveAlwaysPackage(context, AppSwitchUtil.APPSWITCH_PACKAGE);
        initialized = true;
    }

    public boolean startAppSwitch(Context context, Intent intent) {
        String message = "";
        if (initialized) {
            if (context == null || intent == null) {
                return false;
            }
            // The caller's intent is modified in place so that it targets the chooser activity,
            // while its action and data are kept.
            intent.setClassName(context, AppSwitchActivity.class.getName());
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                message = e.toString();
            }
        } else {
            message = "BdAppSwitchManager need init first!";
        }
        BdLog.e(message);
        return false;
    }


}
