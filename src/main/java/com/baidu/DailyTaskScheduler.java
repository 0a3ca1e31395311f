package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Runs the timed background tasks (TimedTaskScheduler: uploads, info requests, periodic checks)
 * at most once a day: when the keyboard starts input (runIfDue) or an app screen opens (schedule)
 * and a day has passed since the last run, or the clock went back.
 */
public final class DailyTaskScheduler {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String PREFS = "daily_tasks";
    private static final String KEY_LAST_RUN = "last_run";

    private DailyTaskScheduler() {
    }

    /** Called when an app screen opens. */
    public static void schedule() {
        runIfDue();
    }

    /** Runs the tasks when a day has passed since their last run. */
    public static synchronized void runIfDue() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long last = prefs.getLong(KEY_LAST_RUN, 0L);
        long now = System.currentTimeMillis();
        if (now >= last && now - last < DAY) {
            return;
        }
        prefs.edit().putLong(KEY_LAST_RUN, now).apply();
        new TimedTaskScheduler(context).execute();
    }
}
