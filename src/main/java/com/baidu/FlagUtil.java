package com.baidu;

/**
 * Bit flags kept in a byte.
 */
public final class FlagUtil {

    private FlagUtil() {
    }

    public static boolean hasFlag(byte state, byte flag) {
        return (state & flag) == flag;
    }

    public static byte setFlag(byte state, byte flag) {
        return (byte) (state | flag);
    }

    /** Sets the flag; the same as {@link #setFlag}. */
    public static byte applyFlag(byte state, byte flag) {
        return setFlag(state, flag);
    }

    public static byte clearFlag(byte state, byte flag) {
        return (byte) (state & ~flag);
    }
}
