package com.baidu;

import com.carelife.handwriter.HandWriteView;

/**
 * Listener of the handwriting view with empty defaults; callers override what they need.
 */
public abstract class HandWriteCallbackAdapter implements HandWriteView.HandWriteListener {
    @Override
    public void onWriteStart() {
    }

    @Override
    public void onWriteEnd() {
    }

    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onStrokeEnd() {
    }
}
