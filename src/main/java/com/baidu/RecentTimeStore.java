/*
 * Stores a time value for each logged-in user in preferences, plus a comma-separated list of every
 * user a time was saved for. saveTime() and get() key the value by the preference name with text
 * id 215 joined with '_' and the username. reset() walks the user list to zero each stored time.
 * All three lock on the class, so list updates and reads do not interleave.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.pub.PreferenceKeys;

public class RecentTimeStore {

    public static void saveTime(long time) {
        String username = AccountLocator.getInstance().getUsername();
        // this should not be used by unlogined user.
        if (!TextUtils.isEmpty(username)) {
            synchronized (RecentTimeStore.class) {
                PreferenceStore prefs = PrefsHolder.preferences;
                if (prefs != null) {
                    // a time value per user
                    String prefName = PreferenceKeys.getInstance().getText(215);
                    prefs.putLong(prefName + "_" + username, time);

                    // users set is here too.
                    String users = prefs.getString(prefName, "");
                    if (users != "") {
                        // A linear scan adds the user only if absent, e.g. list "a,b" with user
                        // "c" becomes "a,b,c", while user "b" leaves it unchanged.
                        String[] usernames = users.split(",");
                        int i = 0;
                        for (; i < usernames.length; i++) {
                            if (username.equals(usernames[i])) {
                                break;
                            }
                        }
                        if (i >= usernames.length) {
                            users += "," + username;
                        }
                    } else {
                        // With no stored list, the list becomes this username alone.
                        users = username;
                    }
                    prefs.putString(prefName, users);
                    prefs.apply();
                }
            }
        }
    }

    public static long get() {
        String username = AccountLocator.getInstance().getUsername();
        // this should not be used by unlogined user.
        if (!TextUtils.isEmpty(username)) {
            synchronized (RecentTimeStore.class) {
                PreferenceStore prefs = PrefsHolder.preferences;
                if (prefs != null) {
                    String prefName = PreferenceKeys.getInstance().getText(215);
                    // 0 is returned when no time was saved for this user, when preferences are
                    // missing, or when nobody is logged in.
                    return prefs.getLong(prefName + "_" + username, 0L);
                }
            }
        }
        return 0;
    }

    public static void reset() {
        synchronized (RecentTimeStore.class) {
            PreferenceStore prefs = PrefsHolder.preferences;
            if (prefs != null) {
                String prefName = PreferenceKeys.getInstance().getText(215);
                String usernames = prefs.getString(prefName, null);

                if (usernames != null) {
                    String[] users = usernames.split(",");
                    for (int i = 0; i < users.length; i++) {
                        // Times are set to 0 rather than removed, and the user list itself is
                        // kept.
                        prefs.putLong(prefName + "_" + users[i], 0L);
                    }
                    prefs.apply();
                }
            }
        }
    }
}
