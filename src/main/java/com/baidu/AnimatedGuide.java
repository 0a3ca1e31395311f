package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input_heisha.R;

/**
 * A guide popup that plays a short frame animation over the keyboard and draws a hint label next
 * to its target. Subclasses draw a finger (or other sprite) in drawFinger and place the target in
 * locateTarget; this base draws the hint text of its mode beside the keyboard's centre.
 *
 * Frames run from 0 to cycleFrames; a pass repeats until maxFrame, then the popup closes.
 */
public class AnimatedGuide extends ArrowPopupBase implements Runnable {
    /** Hint texts of the guides, by mode; loaded from R.array.hints on first use. */
    public static String[] hints;

    protected Canvas canvas;
    protected Paint labelPaint;
    protected Rect targetRect;
    protected Bitmap scaledBitmap;

    protected byte mode;
    protected boolean loop;
    protected int frame;
    protected int cycleFrames = 20;
    protected int holdFrames = 10;
    protected int maxFrame;
    protected int loopCount;
    protected int resetMarker = -1;
    protected int labelOffset;
    protected int drawX;
    protected int drawY;
    protected int mStatusBarHeight;

    private boolean running;
    private int layer;
    private int speed = 1;
    private int offset;

    public AnimatedGuide(ImePopupContainer container) {
        super(container);
    }

    /** Sets up the guide of the given mode and starts it from its first frame. */
    public void prepare(byte target, boolean loop) {
        this.loop = loop;
        frame = 0;
        start(target, loop);
        running = true;
    }

    /** Sets the mode and the frame counts of one run. */
    public void start(byte target, boolean loop) {
        mode = target;
        this.loop = loop;
        maxFrame = cycleFrames * (loop ? 4 : 1);
        loopCount = 0;
        resetMarker = -1;
        labelOffset = (int) (20 * InputCoreManager.getFontSize());
    }

    protected void prepareResources() {
        if (labelPaint == null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setTextSize(16 * ImeEnv.density);
            labelPaint.setColor(Color.WHITE);
        }
        if (hints == null && imeService != null) {
            hints = imeService.getResources().getStringArray(R.array.hints);
        }
    }

    /** The popup's offset from the top of the main view. */
    protected int getYOffset() {
        return mStatusBarHeight > 0 ? 0 : -mStatusBarHeight;
    }

    /** The hint text of the current mode, or an empty text. */
    protected String getLabelText() {
        if (hints == null || mode < 0 || mode >= hints.length || hints[mode] == null) {
            return "";
        }
        return hints[mode];
    }

    protected boolean isReady() {
        return labelPaint != null && targetRect != null;
    }

    protected boolean isRunning() {
        return running;
    }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    protected void setLayer(int layer) {
        this.layer = layer;
    }

    protected void setSpeed(int speed) {
        this.speed = speed;
    }

    protected void setOffset(int offset) {
        this.offset = offset;
    }

    /** Moves the canvas by the offset step of the current frame. */
    protected void step() {
        if (canvas != null && offset != 0) {
            canvas.translate(0, offset * (frame % Math.max(1, speed)));
        }
    }

    /** The target is the keyboard area: the whole popup body. */
    protected void locateTarget() {
        if (imeService == null || popup == null) {
            targetRect = null;
            return;
        }
        targetRect = new Rect(0, 0, popup.getWidth(), popup.getHeight());
    }

    protected void drawLabel() {
        if (canvas == null || targetRect == null) {
            return;
        }
        String text = getLabelText();
        float x = targetRect.centerX() - labelPaint.measureText(text) / 2;
        canvas.drawText(text, x, targetRect.centerY() + labelOffset, labelPaint);
    }

    protected void advanceFrame() {
        if (frame >= cycleFrames + holdFrames - 2) {
            setRunning(false);
        }
        drawFinger();
    }

    /** This guide has no sprite. */
    protected void drawFinger() {
    }

    @Override
    protected void onCreateViews() {
        prepareResources();
    }

    @Override
    protected void onLayout() {
        if (labelPaint != null) {
            labelPaint.setTextSize(16 * ImeEnv.density * InputCoreManager.getFontSize());
        }
    }

    @Override
    protected void onPrepare() {
        prepareResources();
        locateTarget();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onRelease() {
        running = false;
        popup.removeCallbacks(this);
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    @Override
    protected int measureBodyHeight(int arrowBottomDiff) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        this.canvas = canvas;
        if (!isReady()) {
            popup.post(this);
            return;
        }
        advanceFrame();
        drawLabel();
        if (frame <= maxFrame) {
            frame++;
            if (frame >= cycleFrames) {
                frame = 0;
                loopCount++;
                if (!loop || loopCount >= 4) {
                    popup.postDelayed(this, 500);
                    return;
                }
            }
            popup.postInvalidateDelayed(23);
        }
    }

    /** Runs when a pass is over: not ready yet means draw again, otherwise the guide closes. */
    @Override
    public void run() {
        if (!isReady()) {
            locateTarget();
            popup.invalidate();
            return;
        }
        running = false;
        popup.dismiss();
    }
}
