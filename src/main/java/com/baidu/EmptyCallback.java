package com.baidu;

/**
 * No-op StartStopCallback: start and stop are both ignored.
 */
public class EmptyCallback implements StartStopCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
