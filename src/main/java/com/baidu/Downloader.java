package com.baidu;

/**
 * A background task that downloads a file. Its listeners are told its states: 1 started, 2
 * progress, 3 finished (then isSuccess tells how).
 */
public abstract class Downloader extends BaseTask {
    public interface StateListener extends BaseTask.StateListener {
        void onStateChange(Downloader downloader, int state);

        @Override
        default void onStateChange(BaseTask task, int state) {
            onStateChange((Downloader) task, state);
        }
    }

    public Downloader() {
        super();
    }

    public Downloader(TaskContext context) {
        super(context);
    }

    /** What to download and where: the same as BatchDownloadRequest.FileInfo. */
    public static class DownloadItem extends BatchDownloadRequest.FileInfo {
        public DownloadItem(String url, String path) {
            super(url, path);
        }
    }
}
