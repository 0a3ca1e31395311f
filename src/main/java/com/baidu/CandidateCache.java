package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * Candidate lists kept per input text, so going back over the same text shows them again without
 * asking the engine. The cache belongs to one candidate mode; a new mode starts it empty.
 */
public final class CandidateCache {
    private static final Map<String, String[]> cache = new HashMap<>();
    private static int mode;

    private CandidateCache() {
    }

    public static synchronized void clear() {
        cache.clear();
    }

    public static synchronized void setMode(int newMode) {
        if (mode != newMode) {
            cache.clear();
            mode = newMode;
        }
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static synchronized String[] get(String input) {
        return cache.get(input);
    }

    public static synchronized void put(String input, String[] candidates) {
        cache.put(input, candidates);
    }
}
