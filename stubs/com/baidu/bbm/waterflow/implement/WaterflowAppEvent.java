// Stand-in for the behaviour-statistics library's app event log (not available): keeps the
// package events it is told of (scheme, action, time in seconds), newest last, at most 100.
package com.baidu.bbm.waterflow.implement;

import java.util.ArrayList;
import java.util.List;

public class WaterflowAppEvent {
    private static final int MAX = 100;
    private final List<String[]> events = new ArrayList<>();

    public synchronized void recordEvent(String packageName, String action, long timeSeconds) {
        events.add(new String[]{packageName, action, String.valueOf(timeSeconds)});
        if (events.size() > MAX) {
            events.remove(0);
        }
    }

    public synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
