package com.baidu;

/**
 * The user mode (0 classic, 1 acg), as ModeController stores it under preference 218. It is read
 * once when first used; the mode page updates it when the user picks another mode.
 */
public final class ModeConfig {
    public static int mode = PrefsHolder.prefs != null ? PrefsHolder.prefs.getInt(218, 0) : 0;

    private ModeConfig() {
    }
}
