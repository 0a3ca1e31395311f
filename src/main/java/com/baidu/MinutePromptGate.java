package com.baidu;

/**
 * Shows the pending notices that are due, at most once every ten minutes. Works offline: the
 * notices were fetched before.
 */
public final class MinutePromptGate {
    private static final long INTERVAL = 10 * 60 * 1000L;
    private static long lastTime;

    private MinutePromptGate() {
    }

    /**
     * @return true when notices were pending and have been shown.
     */
    public static synchronized boolean tryShow(NotificationStore.DownloadListener listener) {
        long now = System.currentTimeMillis();
        if (now - lastTime < INTERVAL && now >= lastTime) {
            return false;
        }
        lastTime = now;
        NotificationStore store = NotificationStore.getInstance();
        store.ensureLoaded();
        if (store.getPendingItems().isEmpty()) {
            return false;
        }
        store.showPending(2, AppContext.getApplication());
        return true;
    }
}
