/*
 * Static helpers built around whether this input method is the system default. They check the
 * default IME setting, list running service class names, and, when this input method is not
 * selected, cancel notifications and stop the app's other services. They also locate and clear a
 * separate guide-switch preferences file.
 */
package com.baidu;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.input.switchguide.GuideService;
import com.baidu.input_heisha.ImeService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ime process killer.
 */
public class GuideSwitchUtil {
	
    /**
     * The whole DEFAULT_INPUT_METHOD value must match. The dots in the pattern are unescaped, so
     * each matches any character, and a null setting gives false.
     */
    public static boolean isDefaultIme(Context context) {
        String defaultIme = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultIme == null) {
            return false;
        }
		Pattern p = Pattern.compile("com.baidu.(.*)input(.*)/.ImeService");
		
		Matcher m = p.matcher(defaultIme);

        if (m.matches()) {
            return true;
        }
        return false;
    }
    
    public static List<String> getRunningServiceNames(Context context) {
        List<String> services = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 running services and keeps only their class names.
        for (ActivityManager.RunningServiceInfo info :am.getRunningServices(30)) {
            services.add(info.service.getClassName());
        }
        return services;
    }
    
    public static void cleanUp(Context context) {
        if (!InputCoreManager.isDefaultImeSelected(context)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(4369);
            manager.cancel(68);
            NotificationCenter.getInstance().clean();
            AdManager.release();
            List<String> ls = getRunningServiceNames(context);
            // Drops the guide and IME services from the list so they keep running. Of the rest,
            // only services whose class names start with this package name are stopped.
            ls.remove(GuideService.class.getName());
            ls.remove(ImeService.class.getName());
            for (String service : ls) {
                if (!TextUtils.isEmpty(service) && service.startsWith(context.getPackageName())) {
                    Intent stopIntent = new Intent();
                    stopIntent.setClassName(context, service);
                    context.stopService(stopIntent);
                }
            }
        }
        // Runs whether or not anything was cleaned.
        onCleaned(context);
    }
    
    public static void onCleaned(Context context) {

    }
    
    public static void clearGuideSwitch(Context context) {
        SharedPreferences pre = getGuidePrefs(context);
        // commit writes synchronously, so the file is empty when this returns.
        pre.edit().clear().commit();
    }
    
    /**
     * Uses the application context both for the file and for its name, packageName +
     * "_guideswitch", in private mode.
     */
    public static SharedPreferences getGuidePrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                context.getApplicationContext().getPackageName() + "_guideswitch",
                Context.MODE_PRIVATE);
    }
}
