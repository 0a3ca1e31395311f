/*
 * Downloads a file silently, without a notification, and runs onDone once the file has been
 * fetched. When the size is unknown but an md5 is given, a UrlListTask driven by UrlProgressLoader
 * first resolves the size. That size is written into the shared FileInfo before the real download
 * starts under the same id and kind.
 */
package com.baidu;

import android.content.Context;

public class SizedDownloader implements DownloadItem.StateListener {
    private int kind;
    private Runnable onDone;
    private BatchDownloadRequest.FileInfo fileInfo;
    private Context mContext;
    private int notifyId;

    public SizedDownloader(Context context, int kind, int notifyId,
                           BatchDownloadRequest.FileInfo request,
                           Runnable onDone) {
        mContext = context.getApplicationContext();
        this.kind = kind;
        this.notifyId = notifyId;
        fileInfo = request;
        this.onDone = onDone;
    }

    public void start() {
        // Nothing starts while a task is registered under notifyId, which covers both stages
        // because they share the id.
        if (TaskRegistry.hasTask(notifyId)) {
            return;
        }
        if (fileInfo.size <= 0 && fileInfo.md5 != null) {
            UrlListTask urlListTask = new UrlListTask();
            UrlProgressLoader loader = new UrlProgressLoader(fileInfo.url,
                    Constants.LOAD_MODE);
            loader.start();
            urlListTask.bindSource(loader.getUrlObservable(),
                    loader.getProgressMapper());
            urlListTask.setStateListener(this);
            urlListTask.startSilently(notifyId, kind, mContext);
        } else {
            BatchDownloadRequest task = new BatchDownloadRequest().setup(fileInfo);
            task.setStateListener((DownloadItem.StateListener)this);
            task.startSilently(notifyId, kind, mContext);
        }
    }

    @Override
    public void onStateChange(DownloadItem item, int state) {
        if (state != 3) {
            return;
        }
        // A failure stops the chain without running onDone, and error code 2 also defers the item.
        if (!item.isSuccess()) {
            if (item.getErrorCode() == 2) {
                TaskRegistry.deferTask(mContext, item);
            }
            return;
        }
        if (item instanceof UrlListTask) {
            UrlListTask um = (UrlListTask) item;
            String urls[] = um.getUrls();
            // Integer.parseInt throws NumberFormatException if the first value is not a decimal
            // number, and then the download is not started.
            fileInfo.size = Integer.parseInt(urls[0]);
            BatchDownloadRequest req = new BatchDownloadRequest().setup(fileInfo);
            req.setStateListener(this);
            req.startSilently(notifyId, kind, mContext);
        } else if (item instanceof BatchDownloadRequest) {
            if (onDone != null) {
                onDone.run();
            }
        }
    }
}
