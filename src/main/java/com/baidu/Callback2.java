/*
 * Start and stop notifications; EmptyCallback implements them as no-ops.
 */
package com.baidu;

public interface Callback2 {

    void onStart();

    void onStop();
}
