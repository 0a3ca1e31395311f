/*
 * Turns the time a sprite has been running into one frame of its frame file and draws it scaled to
 * the bounds. onStart, stop and onRun open and close running stretches whose lengths add up in
 * elapsedBeforeStop, so a pause keeps the frame position. drawAbove asks currentFrame for the
 * frame due now, and currentFrame also ends the sprite once a cycle is over. drawBelow draws the
 * key through the attached drawer, using the DrawParams that setBounds builds.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Plays the frames of a frame file (FrameFileDrawable) over its bounds, scaled to the bounds'
 * width and centred; gravity 3 aligns the frames to the top edge instead. The attached drawer
 * paints the key below the frames. A frame file marked infinite loops until stopped.
 */
public class AlignableAnim extends Action {
    public static final byte GRAVITY_CENTER = 0;
    public static final byte GRAVITY_TOP = 3;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final PathParam param;
    private final Rect bounds = new Rect();
    private final Rect frameRect = new Rect();
    private Drawer drawer;
    private DrawParams drawParams;
    private byte gravity = GRAVITY_CENTER;
    private byte layer;
    /**
     * Start of the current running stretch; elapsedBeforeStop holds the total of the earlier
     * stretches.
     */
    private long startTime;
    private long elapsedBeforeStop;
    private boolean running;
    private boolean started;
    private boolean completed;

    public AlignableAnim(PathParam param) {
        this.param = param;
    }

    public void setGravity(byte gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onStart() {
        started = true;
        completed = false;
        elapsedBeforeStop = 0;
        startTime = System.currentTimeMillis();
        running = true;
    }

    @Override
    protected void onRun() {
        // Resumes only a paused sprite that has not completed; a completed one keeps its last
        // frame until onStart or reset.
        if (!running && !completed) {
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    @Override
    public void stop() {
        if (running) {
            // Banks the stretch just ended so that the next onRun goes on from the same frame.
            elapsedBeforeStop += System.currentTimeMillis() - startTime;
            running = false;
        }
    }

    @Override
    public void reset() {
        running = false;
        started = false;
        completed = false;
        elapsedBeforeStop = 0;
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
        return running && param.getDuration() > 0;
    }

    @Override
    public void attach(Drawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        // Rebuilt on each setBounds; offset moves its rects in place instead of rebuilding it.
        drawParams = new DrawParams(bounds);
    }

    @Override
    public void offset(int dx, int dy) {
        bounds.offset(dx, dy);
        if (drawParams != null) {
            drawParams.bounds.offset(dx, dy);
            drawParams.drawRect.offset(dx, dy);
        }
    }

    @Override
    public void setLayer(byte layer) {
        this.layer = layer;
    }

    @Override
    public void remove() {
        reset();
        drawer = null;
    }

    @Override
    public void drawBelow(Canvas canvas) {
        if (drawer != null && drawParams != null) {
            drawer.drawFacade(canvas, paint, drawParams);
        }
    }

    @Override
    public void drawAbove(Canvas canvas) {
        if (!started || !(param instanceof FrameFileDrawable)) {
            return;
        }
        FrameFileDrawable frames = (FrameFileDrawable) param;
        Bitmap bitmap = currentFrame(frames);
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        int width = bounds.width();
        // Keeps the bitmap's aspect at the bounds' width: a 100x50 frame in 200-wide bounds is 100
        // high. Math.max guards against a zero-width bitmap.
        int height = bitmap.getHeight() * width / Math.max(1, bitmap.getWidth());
        int top = gravity == GRAVITY_TOP ? bounds.top : bounds.centerY() - height / 2;
        frameRect.set(bounds.left, top, bounds.right, top + height);
        canvas.drawBitmap(bitmap, null, frameRect, paint);
    }

    /** Picks the frame due now; ends the sprite once its time has run out. */
    private Bitmap currentFrame(FrameFileDrawable frames) {
        Bitmap[] bitmaps = frames.getBitmaps();
        int[] durations = frames.getDurations();
        if (bitmaps == null || bitmaps.length == 0) {
            return null;
        }
        int total = frames.getDuration();
        if (durations == null || total <= 0) {
            return bitmaps[0];
        }
        // Banked time plus the open stretch; while paused only the banked time counts.
        long elapsed = elapsedBeforeStop + (running ? System.currentTimeMillis() - startTime : 0);
        // Ping-pong plays forward and then backward, so one cycle is twice the frames' total.
        int cycle = frames.mPingPong ? total * 2 : total;
        // Without mSkipFirstLoop one cycle ends the sprite; with it the modulo below repeats the
        // cycle with no end.
        if (!frames.mSkipFirstLoop && elapsed >= cycle) {
            // Clearing running first means notifyEnd fires once, not on every later draw.
            if (running) {
                running = false;
                completed = true;
                notifyEnd();
            }
            return frames.mPingPong ? bitmaps[0] : bitmaps[bitmaps.length - 1];
        }
        long t = elapsed % cycle;
        if (t >= total) {
            // Mirrors the backward half: total 300, cycle 600, t 450 gives 600-1-450 = 149.
            t = cycle - 1 - t;
        }
        int scale = Math.max(1, frames.mDurationScale);
        for (int i = 0; i < bitmaps.length && i < durations.length; i++) {
            // Subtracts each frame's scaled duration until t goes negative: durations
            // {100,100,100}, scale 1, t 149 leaves 49 and then -51, so frame 1 is shown.
            t -= (long) durations[i] * scale;
            if (t < 0) {
                return bitmaps[i];
            }
        }
        // Reached when t outlasts the summed durations.
        return bitmaps[bitmaps.length - 1];
    }
}
