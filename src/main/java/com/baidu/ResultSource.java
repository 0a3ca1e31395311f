package com.baidu;

/**
 * A running fetch of results: start begins it once, stop cancels it, getState tells how the
 * last attempt ended (0 fine, 1 system error, 2 network error, 3 server error, 4 not found).
 */
public interface ResultSource {
    void start();

    void stop();

    int getState();
}
