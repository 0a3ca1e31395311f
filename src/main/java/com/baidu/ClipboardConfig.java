package com.baidu;

/**
 * Whether the clipboard features (capturing copies, the quick-paste card) are on: the clipboard
 * switch of the clip settings screen.
 */
public final class ClipboardConfig {
    private static final ClipboardConfig INSTANCE = new ClipboardConfig();

    private ClipboardConfig() {
    }

    public static ClipboardConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return ClipboardSettings.getInstance().isClipboardEnabled();
    }
}
