/*
 * Shares one network transfer among all equal download requests and fans its callbacks out to each
 * requester's listener. download looks the request up in listenersByRequest. The first equal
 * request builds and starts the transfer and records it in tasksByRequest; later ones only add
 * their listener. Progress lists are copied, and result lists removed, under the manager's lock,
 * then delivered outside it. Each call returns its own Cancellable, which removes just that
 * caller's listener; the transfer is disposed when the last listener goes. Both maps are guarded
 * by the instance's monitor and hold the same keys.
 */
package com.baidu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager {

    /**
     * Listeners per request, present from the first download of an equal request until the
     * transfer ends or its last listener cancels.
     */
    private Map<DownloadRequest, List<DownloadListener>> listenersByRequest = new HashMap<>();
    /**
     * Started transfer per key of listenersByRequest, kept so it can be disposed when nobody
     * listens any more.
     */
    private Map<DownloadRequest, Cancellable> tasksByRequest = new HashMap<>();

    private DownloadManager() {
    }

    /**
     * Holder class: the JVM creates the instance on the first getInstance call, and class
     * initialization runs only once even when threads race.
     */
    static class InstanceHolder {
        private final static DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Removes one occurrence of this request's listener. When the list becomes empty, the transfer
     * is disposed and both entries are dropped. A transfer that already ended has no entry, so the
     * call then does nothing. Example: A and B download equal requests; A cancels and the list
     * shrinks to [B] while the transfer keeps running; B cancels and it is disposed.
     */
    synchronized private void cancelRequest(DownloadRequest request) {
        List<DownloadListener> listeners = listenersByRequest.get(request);
        if (listeners != null) {
            listeners.remove(request.listener);
            if (listeners.size() == 0) {
                tasksByRequest.get(request).dispose();
                listenersByRequest.remove(request);
                tasksByRequest.remove(request);
            }
        }
    }

    /**
     * The request is a hash key, so its fields must not change after this call. A listener that
     * joins a running transfer gets no replay of earlier progress.
     */
    synchronized public Cancellable download(final DownloadRequest request) {
        List<DownloadListener> listeners = listenersByRequest.get(request);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(request.listener);
            listenersByRequest.put(request, listeners);

            // Only the first equal request gets here. The transfer is built with
            // com.baidu.DownloadRequest's builder, a different class from the nested request type,
            // from this request's md5, url, flags and target file.
            Cancellable task = new com.baidu.DownloadRequest.DownloadRequestBuilder()
                                        .setMd5(request.md5)
                                        .setProgressListener(new ProgressListener() {
                                            @Override
                                            public void onProgress(long downloaded, long total, boolean done) {
                                                List<DownloadListener> listeners;
                                                // The list is copied under the lock and the
                                                // listeners are called outside it, so a listener may
                                                // cancel or start downloads without the list
                                                // changing during the loop.
                                                synchronized (DownloadManager.this) {
                                                    listeners = listenersByRequest.get(request);
                                                    if (listeners != null) {
                                                        listeners = new ArrayList<>(listeners);
                                                    }
                                                }
                                                if (listeners != null) {
                                                    for (DownloadListener listener : listeners) {
                                                        listener.onProgress(downloaded, total, done);
                                                    }
                                                }
                                            }
                                        })
                                        .setForceNetwork(request.forceNetwork)
                                        .setUrl(request.url)
                                        .setResumable(request.resumable)
                                        .setTargetFile(request.targetFile)
                                        .build()
                                        .start(new Callback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                handleResult((com.baidu.DownloadRequest.DownloadResult) result);
                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                List<DownloadListener> listeners;
                                                synchronized (DownloadManager.this) {
                                                    // Removing both entries in one locked step hands
                                                    // back the listeners, so each hears the outcome once
                                                    // and a later equal request starts a fresh transfer.
                                                    listeners = listenersByRequest.remove(request);
                                                    tasksByRequest.remove(request);
                                                }
                                                if (listeners != null) {
                                                    for (DownloadListener listener : listeners) {
                                                        listener.onFailure(code, message);
                                                    }
                                                }
                                            }

                                            public void handleResult(com.baidu.DownloadRequest.DownloadResult result) {
                                                // The builder's result is copied into this class's
                                                // DownloadResult: success flag, URL and target file.
                                                DownloadResult downloadResult = new DownloadResult(result.isSuccess(), result.getUrl(), result.getTargetFile());
                                                List<DownloadListener> listeners;
                                                synchronized (DownloadManager.this) {
                                                    listeners = listenersByRequest.remove(request);
                                                    tasksByRequest.remove(request);
                                                }
                                                if (listeners != null) {
                                                    for (DownloadListener listener : listeners) {
                                                        listener.onSuccess(downloadResult);
                                                    }
                                                }
                                            }
                                        });
            // Recorded after start returns; cancelRequest finds the transfer here to dispose it.
            tasksByRequest.put(request, task);
        } else {
            // An equal request is already running: its transfer is shared, and only this caller's
            // listener is added.
            listeners.add(request.listener);
        }
        // Each caller gets its own handle. isDisposed reports only whether this handle was
        // disposed, not whether the shared transfer stopped. Every dispose call runs
        // cancelRequest, which removes one more occurrence of the listener.
        return new Cancellable() {
            private final AtomicBoolean cancelled = new AtomicBoolean(false);

            @Override
            public void dispose() {
                cancelled.set(true);
                cancelRequest(request);
            }

            @Override
            public boolean isDisposed() {
                return cancelled.get();
            }
        };
    }

    /**
     * A download description that also serves as the map key. Equality covers the flags, files,
     * url and md5 but not the listener, so requests that differ only in their listener share one
     * transfer.
     */
    public static class DownloadRequest {
        private String url;
        private boolean resumable;
        private boolean cacheEnabled;
        private boolean overwrite;
        private File targetFile;
        private File tempFile;
        private String md5;
        private boolean silent;
        private DownloadListener listener;
        private boolean forceNetwork;
        private boolean enabled = true;
        private int hashCode = 0;

        public DownloadRequest(String url) {
            this.url = url;
        }

        public DownloadRequest setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadRequest setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public DownloadRequest setTargetFile(File targetFile) {
            this.targetFile = targetFile;
            return this;
        }

        public DownloadRequest setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public DownloadRequest setForceNetwork(boolean forceNetwork) {
            this.forceNetwork = forceNetwork;
            return this;
        }

        /**
         * Each object field counts as equal when both sides are null or equals holds, e.g. two
         * requests for the same url and target file with null md5 and equal flags are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DownloadRequest)) {
                return false;
            }

            DownloadRequest that = (DownloadRequest) obj;

            return this.enabled == that.enabled
                    && this.resumable == that.resumable
                    && this.cacheEnabled == that.cacheEnabled
                    && this.overwrite == that.overwrite
                    && this.silent == that.silent
                    && this.forceNetwork == that.forceNetwork
                    && ((this.tempFile != null && this.tempFile.equals(that.tempFile)) || (this.tempFile == null && that.tempFile == null))
                    && ((this.targetFile != null && this.targetFile.equals(that.targetFile)) || (this.targetFile == null && that.targetFile == null))
                    && ((this.url != null && this.url.equals(that.url)) || (this.url == null && that.url == null))
                    && ((this.md5 != null && this.md5.equals(that.md5)) || (this.md5 == null && that.md5 == null));
        }

        @Override
        public int hashCode() {
            int result = hashCode;
            if (result == 0) {
                result = 31 * 17 + (this.enabled ? 1 : 0);
                result = 31 * result + (this.resumable ? 1 : 0);
                result = 31 * result + (this.cacheEnabled ? 1 : 0);
                result = 31 * result + (this.overwrite ? 1 : 0);
                result = 31 * result + (this.silent ? 1 : 0);
                result = 31 * result + (this.forceNetwork ? 1 : 0);
                result = 31 * result + (this.tempFile == null ? 0 : this.tempFile.hashCode());
                result = 31 * result + (this.targetFile == null ? 0 : this.targetFile.hashCode());
                result = 31 * result + (this.url == null ? 0 : this.url.hashCode());
                result = 31 * result + (this.md5 == null ? 0 : this.md5.hashCode());
            }

            return result;
        }
    }

    /**
     * Outcome of a transfer; the same object is passed to every listener of it. url appears only
     * in toString.
     */
    public static class DownloadResult {
        private final boolean success;
        private final String url;
        private final File targetFile;

        DownloadResult(boolean success, String url, File targetFile) {
            this.success = success;
            this.url = url;
            this.targetFile = targetFile;
        }

        public boolean isSuccess() {
            return success;
        }

        public File getTargetFile() {
            return targetFile;
        }

        @Override
        public String toString() {
            return "Result{"
                    + "success=" + success
                    + ", url='" + url + '\''
                    + ", targetFile=" + targetFile
                    + '}';
        }
    }

    /**
     * Callbacks for one requester. onSuccess also receives results whose isSuccess is false,
     * because the manager forwards the transfer's result as it is.
     */
    public interface DownloadListener {
        void onSuccess(DownloadResult result);

        void onFailure(int code, String message);

        void onProgress(long downloaded, long total, boolean done);
    }
}
