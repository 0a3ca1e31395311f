package com.baidu;

import java.util.ArrayDeque;

/**
 * Words finished in handwriting, with the text around them, kept for the engine's learning; the
 * list is dropped once a day (the periodic task calls refresh).
 */
public final class ComposingHistory {
    private static final int MAX = 50;
    public static long lastRunTime;
    private static final ArrayDeque<String[]> finished = new ArrayDeque<>();

    private ComposingHistory() {
    }

    public static synchronized void onComposingFinished(CharSequence text, CharSequence before, CharSequence after) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (finished.size() >= MAX) {
            finished.removeFirst();
        }
        finished.addLast(new String[]{String.valueOf(before), text.toString(), String.valueOf(after)});
    }

    public static synchronized void refresh() {
        finished.clear();
    }

    public static synchronized int size() {
        return finished.size();
    }
}
