package com.baidu;

public final class FlagUtils {
    private FlagUtils() {
    }

    /** Whether all bits of mask are set in flags. */
    public static boolean hasBit(int flags, int mask) {
        return (flags & mask) == mask;
    }
}
