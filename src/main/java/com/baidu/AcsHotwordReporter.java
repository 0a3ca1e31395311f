package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts of the touch-to-search hot words hit since the last log upload; the upload of the reset
 * log (ResetUploader) clears them.
 */
public final class AcsHotwordReporter {

    private static final Map<String, Integer> COUNTS = new HashMap<>();

    private AcsHotwordReporter() {
    }

    public static synchronized void clearCache() {
        COUNTS.clear();
    }
}
