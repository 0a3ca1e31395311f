/*
 * Gives DelegatedView implementations do-nothing defaults, so a subclass overrides only what it
 * needs. Window, measure and layout changes are ignored. onTouchEvent reports events as consumed,
 * while dispatchTouchEvent and onKeyDown report them as not handled, and no binder token is
 * supplied.
 */
package com.baidu;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class NoOpInputView implements DelegatedView {
    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onMeasureChanged(int currentInputMode, int extraMode, int visibleState, int mode) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public IBinder getBinderToken() {
        return null;
    }
}
