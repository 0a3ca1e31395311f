package com.baidu.input;

import com.baidu.CompletionCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the mp4 latch once thumbnail extraction ends, whatever the reason.
 */
class LatchReleaseCallback implements CompletionCallback {
    final ArRecordCallback this$1;
    final CountDownLatch val$signal;

    LatchReleaseCallback(ArRecordCallback recordCallback, CountDownLatch countDownLatch) {
        this.this$1 = recordCallback;
        this.val$signal = countDownLatch;
    }

    @Override
    public void onCompletion(int reason) {
        this.val$signal.countDown();
    }
}
