package com.baidu;

/**
 * Fetches new notices from the server at most once an hour, while the network is up. The
 * listener hears how the fetch ended.
 */
public final class HourlyPromptGate {
    private static final long INTERVAL = 60 * 60 * 1000L;
    private static long lastTime;

    private HourlyPromptGate() {
    }

    /**
     * @return true when a fetch was started.
     */
    public static synchronized boolean tryShow(NotificationStore.DownloadListener listener) {
        long now = System.currentTimeMillis();
        if (AppContext.networkState <= 0 || (now - lastTime < INTERVAL && now >= lastTime)) {
            return false;
        }
        lastTime = now;
        NotificationStore store = NotificationStore.getInstance();
        store.setDownloadListener(listener);
        store.startDownload(false);
        return true;
    }
}
