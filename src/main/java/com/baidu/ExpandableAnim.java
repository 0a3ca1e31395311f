/*
 * Animates a key's press effect as an Action: onStart or onRun records a start time, and each
 * frame drawBelow interpolates params.drawRect between the key's bounds and the target rect. It
 * has the attached drawer paint the key there and ends the run after DURATION ms with notifyEnd.
 * drawAbove then paints the decoded sprite over the same rect. Moving the bounds carries the
 * target along, so the grown rect keeps its offset from the key.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A press effect: the key grows from its rect to the draw rect and back within DURATION ms, the
 * attached drawer painting it at the current size and the sprite's image on top. Gravity 3 keeps
 * the top edge in place, so the key grows downward only.
 */
public class ExpandableAnim extends Action {
    private static final long DURATION = 200;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final AnimatedPathParam param;
    private final DrawParams params;
    /**
     * Size the key grows to, held as its own Rect so later changes to the caller's rect do not
     * move it.
     */
    private final Rect target;
    private Bitmap image;
    private boolean imageLoaded;
    private Drawer drawer;
    private byte gravity;
    private byte layer;
    private long startTime;
    private boolean running;
    private boolean started;
    private boolean completed;

    public ExpandableAnim(AnimatedPathParam param, Rect rect) {
        this.param = param;
        this.params = new DrawParams(rect);
        this.target = new Rect(rect);
    }

    public void getDrawRect(Rect out) {
        out.set(target);
    }

    public void setDrawRect(Rect rect) {
        target.set(rect);
        applyGravity();
    }

    public void setGravity(byte gravity) {
        this.gravity = gravity;
        applyGravity();
    }

    /**
     * Shifts the target vertically by the gap between its top and the bounds' top; any other
     * gravity leaves the target where it was set.
     */
    private void applyGravity() {
        if (gravity == 3 && target.top != params.bounds.top) {
            target.offset(0, params.bounds.top - target.top);
        }
    }

    @Override
    protected void onStart() {
        started = true;
        completed = false;
        startTime = System.currentTimeMillis();
        running = true;
    }

    @Override
    protected void onRun() {
        // Starts a fresh run only when idle and not yet completed, so onRun does not replay a
        // finished effect until reset clears completed.
        if (!running && !completed) {
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    @Override
    public void stop() {
        running = false;
        // Snaps the drawn rect back to the key's own size so no half-grown frame stays.
        params.drawRect.set(params.bounds);
    }

    @Override
    public void reset() {
        stop();
        started = false;
        completed = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public boolean isAnimating() {
        return running;
    }

    @Override
    public void attach(Drawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public Rect getBounds() {
        return params.bounds;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The target moves by the same delta as the bounds, keeping its offset to the key.
        int dx = left - params.bounds.left;
        int dy = top - params.bounds.top;
        params.set(left, top, right, bottom);
        target.offset(dx, dy);
    }

    @Override
    public void offset(int dx, int dy) {
        params.bounds.offset(dx, dy);
        params.drawRect.offset(dx, dy);
        target.offset(dx, dy);
    }

    @Override
    public void setLayer(byte layer) {
        this.layer = layer;
    }

    @Override
    public void remove() {
        reset();
        drawer = null;
        image = null;
    }

    @Override
    public void drawBelow(Canvas canvas) {
        if (!running) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= DURATION) {
            running = false;
            completed = true;
            params.drawRect.set(params.bounds);
            notifyEnd();
            return;
        }
        // Out to the target in the first half, back in the second.
        float f = elapsed < DURATION / 2 ? elapsed * 2f / DURATION : (DURATION - elapsed) * 2f / DURATION;
        Rect b = params.bounds;
        // Each edge is interpolated on its own: with bounds left 0 and target left -20, f 0.5
        // gives left -10.
        params.drawRect.set(
                Math.round(b.left + (target.left - b.left) * f),
                Math.round(b.top + (target.top - b.top) * f),
                Math.round(b.right + (target.right - b.right) * f),
                Math.round(b.bottom + (target.bottom - b.bottom) * f));
        if (drawer != null) {
            drawer.drawFacade(canvas, paint, params);
        }
    }

    @Override
    public void drawAbove(Canvas canvas) {
        if (!running) {
            return;
        }
        // Decoding is tried only once; a failed decode leaves image null, and later frames skip
        // the sprite.
        if (!imageLoaded) {
            imageLoaded = true;
            image = BitmapFactory.decodeFile(param.getPath());
        }
        if (image != null) {
            canvas.drawBitmap(image, null, params.drawRect, paint);
        }
    }
}
