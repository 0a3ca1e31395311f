/*
 * Releases the latch that encodeAnimation waits on when thumbnail extraction completes, whatever
 * the completion code.
 */
package com.baidu;

import java.util.concurrent.CountDownLatch;

class EncodeCompletionListener implements CompletionCallback {
    final EncodeCallback callback;
    final CountDownLatch latch;

    EncodeCompletionListener(EncodeCallback callback, CountDownLatch latch) {
        this.callback = callback;
        this.latch = latch;
    }

    @Override
    public void onCompletion(int code) {
        this.latch.countDown();
    }
}
