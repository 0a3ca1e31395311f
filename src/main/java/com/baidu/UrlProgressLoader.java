/*
 * Wraps a version check for one URL into a TaskChain and a mapper that turns each result into a
 * one-element string array. start only builds the two objects and subscribes to nothing, so the
 * getters return null until start has been called.
 */
package com.baidu;

public final class UrlProgressLoader {
    private final String mUrl;

    private final UiCallback callback;

    private TaskChain<Long> urlObservable;

    private MapFunction<Long, String[]> progressMapper;

    public UrlProgressLoader(String url, UiCallback callback) {
        mUrl = url;
        this.callback = callback;
    }

    public void start() {
        urlObservable = CloudApi.checkVersion(mUrl);

        progressMapper = new MapFunction<Long, String[]>() {
            @Override
            public String[] apply(Long aLong) throws Exception {
                return mapProgress(aLong);
            }

            // Each mapped value first reports {"100"} under code 40 and then becomes its decimal
            // string; for example, 12345 yields {"12345"}.
            public String[] mapProgress(Long value) {
                if (callback != null) {
                    callback.toUI(40, new String[] {"100"});
                }

                return new String[] {Long.toString(value)};
            }
        };
    }

    public TaskChain<Long> getUrlObservable() {
        return urlObservable;
    }

    public MapFunction<Long, String[]> getProgressMapper() {
        return progressMapper;
    }
}
