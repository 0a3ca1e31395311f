/*
 * Callback with one method for start and one for stop; EmptyCallback implements both as no-ops.
 */
package com.baidu;

public interface StartStopCallback {

    void onStart();

    void onStop();
}
