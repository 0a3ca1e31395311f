/*
 * Animates a finger icon over one candidate key, with a label beside it, as a handwriting hint.
 * onCreateViews decodes and scales the finger bitmap once. locateTarget finds the key's bounds,
 * shifts them by the popup's y offset and anchors the finger near the bottom-right corner. Each
 * drawContent call draws a frame, advances the frame counter and schedules the next redraw. Every
 * cycleFrames frames the pass reverses direction, and after four passes the popup posts itself as
 * a Runnable instead. start sets the mode, speed, frame limit and delay that the loop relies on.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input_heisha.R;

public class HandwritePopup extends AnimatedGuide {

    protected int fingerX, fingerY;
    protected Drawable fingerDrawable;

    protected int frameDelay;
    protected int scaledWidth, scaledHeight;
    protected float fingerScale;

    protected boolean reverse = false;

    /**
     * Constructor
     */
    public HandwritePopup(ImePopupContainer container) {
        super(container);
    }

    @Override
    protected void onCreateViews() {
        prepareResources();
        // Builds the bitmap only when none is cached, so later view creation reuses the same
        // scaled bitmap and drawable.
        if (scaledBitmap == null) {
            Bitmap fingerBitmap;
            fingerBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.ophint_finger);
            int targetWidth = (int) (50 * InputCoreManager.getFontSize());
            // Keeps the aspect ratio with integer division, e.g. a 100x150 source at font size 2
            // gives width 100 and height 150*100/100 = 150.
            int targetHeight = fingerBitmap.getHeight() * targetWidth / fingerBitmap.getWidth();
            scaledBitmap = Bitmap.createScaledBitmap(fingerBitmap,
                    targetWidth, targetHeight, true);
            // createScaledBitmap can return the source itself, so it is recycled only when a
            // distinct copy was made; otherwise scaledBitmap would be recycled.
            if (fingerBitmap != scaledBitmap) {
                fingerBitmap.recycle();
            }

            fingerDrawable = new BitmapDrawable(InputCoreManager.imeService.getResources(),
                    scaledBitmap);
        }
    }

    @Override
    protected void locateTarget() {
        // With no service there is nothing to locate, so the finger position is left unchanged.
        if (imeService == null) {
            targetRect = null;
            return;
        }
        targetRect = new Rect();

        int yOffInMainView = this.getYOffset();

        int pos = imeService.softKeyboardView.currentPanel
                .findKeyIndex((byte) 2,
                        983050);
        // -1 means the panel has no matching candidate, which leaves targetRect null and skips
        // positioning.
        if (pos != -1) {
            targetRect.set(imeService.softKeyboardView.currentPanel.candidates[pos].bounds);
        } else {
            targetRect = null;
        }

        if (targetRect != null) {
            // Moves the key bounds down by getYOffset before the finger is placed relative to
            // them.
            targetRect.offset(0, yOffInMainView);
            computeFingerPosition();
        }
    }

    protected void computeFingerPosition() {
        if (targetRect != null) {
            // Sets the finger 10 dp left of the key's right edge and 15 dp above its bottom, e.g.
            // density 3 and right 500 give fingerX 470.
            fingerX = targetRect.right - (int) (10 * InputCoreManager.density);
            fingerY = targetRect.bottom - (int) (15 * InputCoreManager.density);
        }
    }

    @Override
    protected void drawLabel() {
        // Places the label 46 font-size units past the key's right edge, centred vertically on the
        // key; targetRect is dereferenced here.
        int labelX = (int) (targetRect.right + 46 * InputCoreManager.getFontSize());
        int labelY = targetRect.centerY();
        canvas.drawText(getLabelText(), labelX, labelY, labelPaint);
    }

    @Override
    protected void advanceFrame() {
        // A forward pass stops at frame cycleFrames + holdFrames - 2, and a reverse pass stops
        // within two frames of cycleFrames; the finger is still drawn on that final frame.
        if (!reverse) {
            if (frame >= cycleFrames + holdFrames - 2) {
                setRunning(false);
            }
        } else {
            if (cycleFrames - frame < 2) {
                setRunning(false);
            }
        }
        drawFinger();
    }

    @Override
    protected void drawFinger() {
        // The finger shrinks towards the end of each pass.
        int curFrame = reverse ? cycleFrames - frame : frame;
        drawX = fingerX;
        drawY = fingerY;
        // Scale runs from 1.0 down to 0.7 at curFrame == cycleFrames, e.g. cycleFrames 20 and
        // curFrame 10 give 0.85.
        float s = 1.0f - curFrame * 0.3f / cycleFrames;
        fingerScale = s;
        scaledWidth = (int) (fingerScale * scaledBitmap.getWidth());
        scaledHeight = (int) (fingerScale * scaledBitmap.getHeight());
        fingerDrawable.setBounds(drawX, drawY, drawX + scaledWidth,
                drawY + scaledHeight);
        fingerDrawable.draw(canvas);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        this.canvas = canvas;
        // Status bar height is taken as the screen height minus the canvas clip height.
        mStatusBarHeight = InputCoreManager.screenHeight - canvas.getClipBounds().height();

        if (isReady()) {
            step();
            // Restored after step so that advanceFrame and drawLabel draw with the canvas state
            // from before save.
            canvas.restore();
            advanceFrame();
            drawLabel();

            // Counts only up to maxFrame, which start sets to four cycles. Reaching cycleFrames
            // wraps the frame to 0, adds a loop and flips direction.
            if (frame <= maxFrame) {
                frame++;
                if (frame == cycleFrames) {
                    frame = 0;
                    loopCount++;
                    reverse = !reverse;

                    // After four passes the invalidate chain stops, and this object runs as a
                    // Runnable 500 ms later.
                    if (loopCount >= 4) {
                        popup.postDelayed(this, 500);
                        return;
                    }
                }
                // Keeps the animation going with frameDelay ms between frames, which start sets to
                // 23.
                popup.postInvalidateDelayed(frameDelay);
            }
        } else {
            canvas.restore();
            // Not ready yet, so it retries by posting itself to the popup's queue.
            popup.post(this);
        }
    }

    @Override
    public void start(byte target, boolean loop) {
        mode = target;

        setLayer(0);
        setSpeed(7);
        setOffset(0);

        maxFrame = cycleFrames * 4;
        resetMarker = -1;
        loopCount = 0;
        labelOffset = (int) (20 * InputCoreManager.getFontSize());
        frameDelay = 23;
    }

    @Override
    protected void onLayout() {
        super.onLayout();
        labelPaint.setColor(Color.WHITE);
    }
}
