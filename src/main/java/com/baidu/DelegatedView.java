package com.baidu;

import android.graphics.Canvas;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * View delegate interface.
 */
public interface DelegatedView {

    /**
     * @return desired width of delegate
     */
    int getDesiredWidth();

    /**
     * @return desired height of delegate
     */
    int getDesiredHeight();

    /**
     * Tell the view delegate its measured size has changed.
     *
     * @param oldWidth old width
     * @param oldHeight old height
     * @param newWidth new width
     * @param NewHeight new height
     */
    void onMeasureChanged(int oldWidth, int oldHeight, int newWidth, int NewHeight);

    /**
     * Tell the view delegate its layout has changed.
     *
     * @param changed whether we should update layout changes
     * @param left left bound
     * @param top top bound
     * @param right right bound
     * @param bottom bottom bound
     */
    void onLayout(boolean changed, int left, int top, int right, int bottom);

    /**
     * Tell the view delegate to draw its specific content.
     *
     * @param canvas canvas to draw content on
     */
    void onDraw(Canvas canvas);

    /**
     * Draw the whole delegate.
     *
     * @param canvas canvas to draw content on
     */
    void draw(Canvas canvas);

    /**
     * Tell the view delegate it is visibility changed.
     *
     * @param visibility new visibility
     */
    void onWindowVisibilityChanged(int visibility);

    /**
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * 分派触摸事件。
     *
     * @param event 点击事件。
     * @return 是否被消化。
     */
    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * Handle key down.
     *
     * @param keyCode key code
     * @param event key event
     * @return is key handled?
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * @return window token of real input view
     */
    IBinder getBinderToken();
}
