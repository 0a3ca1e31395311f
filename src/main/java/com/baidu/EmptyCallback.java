/*
 * Implements Callback2 with empty methods, for callers that need no start or stop notice.
 */
package com.baidu;

public class EmptyCallback implements Callback2 {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
