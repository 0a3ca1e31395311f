/*
 * Placeholder sprite that keeps only running and started flags plus a rect, and draws through
 * whatever Drawer is attached. It never animates, always reports completed and ignores end
 * listeners. A group that counts end callbacks therefore never hears from it and must subtract it
 * up front.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FakeAnimTarget extends Action {
    /**
     * One Paint shared by all instances for drawing.
     */
    private static Paint sharedPaint = new Paint();
    private boolean running;
    private boolean mIsStarted;
    private Drawer drawer;
    private DrawParams params;

    /**
     * Accepts only FakeParam items; any other item throws IllegalArgumentException.
     */
    public FakeAnimTarget(ActionItem param, Rect rect) {
        if (!(param instanceof FakeParam)) {
            throw new IllegalArgumentException("FakeAnimTarget must be constructed with FakeAnimParam");
        }
        this.params = new DrawParams(rect);
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public boolean isStarted() {
        return this.mIsStarted;
    }

    @Override
    protected void onRun() {
        this.running = true;
    }

    @Override
    public void reset() {
        this.running = false;
        this.mIsStarted = false;
    }

    @Override
    public void stop() {
        this.running = false;
    }

    @Override
    protected void onStart() {
        this.running = true;
        this.mIsStarted = true;
    }

    @Override
    public void offset(int dx, int dy) {
        this.params.bounds.offset(dx, dy);
        this.params.drawRect.offset(dx, dy);
    }

    @Override
    public Rect getBounds() {
        return this.params.bounds;
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        this.params.set(l, t, r, b);
    }

    @Override
    public void drawAbove(Canvas canvas) {
        if (this.drawer == null) {
            return;
        }
        this.drawer.drawFacade(canvas, sharedPaint, this.params);
    }

    @Override
    public void attach(Drawer drawer) {
        this.drawer = drawer;
    }

    /**
     * Draws the same content as drawAbove, so a group that calls both paints it twice per frame.
     */
    @Override
    public void drawBelow(Canvas canvas) {
        drawAbove(canvas);
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public void setLayer(byte type) {
    }

    /**
     * Reports success without keeping the listener, so onCorpusChanged is never called from here.
     */
    @Override
    public boolean addEndListener(CorpusChangeListener listener) {
        return true;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public void remove() {
    }
}
