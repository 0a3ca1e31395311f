package com.baidu.simeji.common.tracker;

/** Switch for timing traces; off in this build. */
public final class TimeTracker {
    public static final boolean TIME_DEBUG = false;

    private TimeTracker() {
    }
}
