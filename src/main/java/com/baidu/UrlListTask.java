/*
 * Runs a DownloadItem whose work is fetching a list of URLs. A TaskChain is wrapped in a
 * ResultSource, either given directly or mapped from another chain, and start starts it. The
 * callback stores a copy of the array and sets progress to 100 when it is non-empty. It completes
 * the item as successful only in that case. Errors complete it unsuccessfully, and stop drops the
 * source.
 */
package com.baidu;

public class UrlListTask extends DownloadItem {
    private ResultSource fetcher;
    private String[] urls;
    /**
     * A null or empty array completes the item as failed, like an error does, but it still
     * replaces urls.
     */
    private Callback<String[]> resultCallback = new Callback<String[]>() {
        @Override
        public void onSuccess(String[] res) {
            handleResult(res);
        }

        @Override
        public void onFailure(int error, String msg) {
            UrlListTask.this.complete(false);
        }

        public void handleResult(String[] res) {
            boolean hasUrls = false;
            // Cloning keeps later changes to the source's array out of what getUrls returns.
            UrlListTask.this.urls = res == null ? null : res.clone();
            if (res != null && res.length > 0) {
                hasUrls = true;
            }
            if (hasUrls) {
                UrlListTask.this.setProgress(100);
            }
            UrlListTask.this.complete(hasUrls);
        }
    };
    private UiCallback uiListener = new UiCallback() {
        @Override
        public void toUI(int flag, String[] res) {
            boolean hasUrls = false;
            UrlListTask.this.urls = res == null ? null : res.clone();
            if (res != null && res.length > 0) {
                hasUrls = true;
            }
            if (hasUrls) {
                UrlListTask.this.setProgress(100);
            }
            UrlListTask.this.complete(hasUrls);
        }
    };

    /**
     * Null arguments are ignored and leave any existing source in place.
     */
    public <T> void bindSource(TaskChain<T> taskChain, MapFunction<T, String[]> predicate) {
        if (taskChain != null && predicate != null) {
            setSource(taskChain.map(predicate));
        }
    }

    public void setSource(TaskChain<String[]> predicate) {
        if (predicate != null) {
            this.fetcher = ResultSourceFactory.create(predicate, this.resultCallback);
        }
    }

    @Override
    public void start() {
        // Without a source, start does nothing and neither onStarted nor setProgress runs.
        if (this.fetcher != null) {
            this.fetcher.start();
            onStarted();
            setProgress(0);
        }
    }

    public String[] getUrls() {
        return this.urls;
    }

    @Override
    public boolean hasSource() {
        return this.fetcher != null;
    }

    /**
     * Discarding the source makes hasSource false and getState 0. start then does nothing until
     * setSource or bindSource is called again.
     */
    @Override
    public void stop() {
        if (this.fetcher != null) {
            this.fetcher.stop();
            this.fetcher = null;
        }
    }

    @Override
    public int getState() {
        // With a source, this is that source's state, for example mapErrorState's code when it is
        // a ResultSourceImpl.
        return this.fetcher == null ? 0 : this.fetcher.getState();
    }
}
