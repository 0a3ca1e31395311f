/*
 * Releases the latch encodeMp4 waits on once thumbnail extraction completes; the reason code is
 * not read, so any outcome unblocks the worker.
 */
package com.baidu.input;

import com.baidu.CompletionCallback;

import java.util.concurrent.CountDownLatch;

class LatchReleaseCallback implements CompletionCallback {
    final ArRecordCallback recordCallback;
    final CountDownLatch signal;

    LatchReleaseCallback(ArRecordCallback recordCallback, CountDownLatch countDownLatch) {
        this.recordCallback = recordCallback;
        this.signal = countDownLatch;
    }

    @Override
    public void onCompletion(int reason) {
        this.signal.countDown();
    }
}
