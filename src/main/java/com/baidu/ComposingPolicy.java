package com.baidu;

/**
 * Whether text still being composed is finished (committed as is) when a new editor starts: only
 * while a compose session is active.
 */
public final class ComposingPolicy {
    private ComposingPolicy() {
    }

    public static boolean shouldFinishComposing() {
        return ComposeManager.getInstance().isActive();
    }
}
