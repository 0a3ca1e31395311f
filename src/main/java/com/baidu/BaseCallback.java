package com.baidu;

/**
 * Marker for the callbacks the app-switch feature hands around.
 */
public interface BaseCallback {
}
