package com.baidu;

import android.view.MotionEvent;

/**
 * Adds touch, tick and activity queries to a HandWritingPanel, and what HandWritingTracer asks of
 * the panel: clear the strokes, schedule or cancel the next tick, replay a touch.
 */
public interface SugTouchListener extends HandWritingPanel {

    void onTouch2(MotionEvent evt);
    boolean onTick(long timeEllapsed);
    boolean isActive();

    /** Drops the drawn strokes of the current character. */
    void clearTrace();

    /** Asks for a tick after delayMs, replacing one already asked for. */
    void scheduleTimeout(long delayMs);

    /** Cancels the tick asked for. */
    void removeTimeout();

    /** Hands a held-back touch on to the panel as if it came now. */
    void replayTouch(MotionEvent event);
}
