package com.baidu;

/**
 * after cloud work, with results
 */
public interface CloudResultCallback<T> {
    /**
     * id identifies the requester. result can be null, as WordCloudTask passes when there is
     * nothing to show.
     */
    void onResult(int id, T result);
}
