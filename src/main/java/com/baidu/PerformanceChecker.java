package com.baidu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Rates the device for the heavy features (AR): a device with at least 6 processor cores and 3 GB
 * of memory counts as high-performance. The rating is saved with the performance version it was
 * made for; a newer version from the server config makes it run again.
 */
public final class PerformanceChecker {

    private static final String PREFS = "performance";
    private static final String KEY_VERSION = "version";
    private static final String KEY_HIGH = "high";
    private static final long HIGH_MEMORY = 3L * 1024 * 1024 * 1024;
    private static final int HIGH_CORES = 6;

    /** The rating of the device for one performance version. */
    public static final class PerformanceResult {
        public final long version;
        public final int cores;
        public final long memory;
        public final boolean highPerformance;

        public PerformanceResult(long version, int cores, long memory) {
            this.version = version;
            this.cores = cores;
            this.memory = memory;
            this.highPerformance = cores >= HIGH_CORES && memory >= HIGH_MEMORY;
        }
    }

    private PerformanceChecker() {
    }

    private static SharedPreferences prefs() {
        Context app = ImeEnv.getApplication();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static PerformanceResult measure(long version) {
        int cores = Runtime.getRuntime().availableProcessors();
        long memory = 0;
        Context app = ImeEnv.getApplication();
        if (app != null) {
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                memory = info.totalMem;
            }
        }
        return new PerformanceResult(version, cores, memory);
    }

    /** Rates the device (on a worker thread) for the version. */
    public static Observable<PerformanceResult> check(final long version) {
        return Observable.fromCallable(new Callable<PerformanceResult>() {
            @Override
            public PerformanceResult call() {
                return measure(version);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static void saveResult(PerformanceResult result) {
        SharedPreferences p = prefs();
        if (p == null || result == null) {
            return;
        }
        p.edit().putLong(KEY_VERSION, result.version).putBoolean(KEY_HIGH, result.highPerformance).apply();
    }

    /** The version of the saved rating; 0 when none was saved. */
    public static long getSavedTime() {
        SharedPreferences p = prefs();
        return p == null ? 0L : p.getLong(KEY_VERSION, 0L);
    }

    /** Rates the device again for the version and saves the rating. */
    public static void refreshPerformance(long version) {
        saveResult(measure(version));
    }

    public static boolean isHighPerformance() {
        SharedPreferences p = prefs();
        if (p != null && p.contains(KEY_HIGH)) {
            return p.getBoolean(KEY_HIGH, false);
        }
        return measure(0L).highPerformance;
    }
}
