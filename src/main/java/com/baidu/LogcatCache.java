package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-app usage counts of the input method. track names the app kind of a package (the platform
 * numbers of PackageNames: 2 chat, 3 QQ, 4 Qzone, 5 Weibo; 0 for any other app) and counts one
 * session; incrementCount counts one event of a kind in that app.
 */
public class LogcatCache {
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> events = new HashMap<>();

    public LogcatCache(Context context) {
    }

    public int track(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        Integer count = sessions.get(packageName);
        sessions.put(packageName, count == null ? 1 : count + 1);
        for (int type = 2; type <= 5; type++) {
            if (packageName.equals(PackageNames.getPackageName(type))) {
                return type;
            }
        }
        return 0;
    }

    public void incrementCount(byte kind, String packageName) {
        String key = kind + ":" + packageName;
        Integer count = events.get(key);
        events.put(key, count == null ? 1 : count + 1);
    }
}
