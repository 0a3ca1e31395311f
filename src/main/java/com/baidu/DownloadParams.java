package com.baidu;

/**
 * Parameters of an ad download.
 */
public final class DownloadParams {
    private DownloadParams() {
    }

    /** What to download and where, with the title shown while it runs. */
    public static class DownloadItem extends BatchDownloadRequest.FileInfo {
        /** The title shown in the download notification. */
        public String tag;
        public boolean showNotification;
        /** Continue a partial file. */
        public boolean allowResume;

        public DownloadItem(String url, String path) {
            super(url, path);
        }
    }
}
