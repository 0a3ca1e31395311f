/*
 * Contract for an animated layer that the overlay manager positions with setBounds and setLayer,
 * starts and stops, paints with drawAbove, and watches through end listeners.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface AnimatedSprite {
    boolean addEndListener(CorpusChangeListener onEndListener);

    void attach(Drawer drawer);

    void drawAbove(Canvas canvas);

    void drawBelow(Canvas canvas);

    Rect getBounds();

    boolean isAnimating();

    boolean isCompleted();

    boolean isRunning();

    boolean isStarted();

    void offset(int offsetX, int offsetY);

    void remove();

    void reset();

    void restart();

    void setBounds(int left, int top, int right, int bottom);

    void setLayer(byte layer);

    void start();

    void stop();
}
