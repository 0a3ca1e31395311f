/*
 * Keeps a static instance slot on top of BaseStats, and reset clears it to null.
 */
package com.baidu;

public class StatsManager extends BaseStats {
    private static StatsManager mInstance;

    public static void reset() {
        mInstance = null;
    }
}
