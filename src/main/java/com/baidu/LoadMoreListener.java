package com.baidu;

/**
 * Told when a list scrolled to its end and the next page should load.
 */
public interface LoadMoreListener {

    void onLoadMore();
}
