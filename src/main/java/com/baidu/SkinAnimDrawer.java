/*
 * Plays a short skin animation across the keyboard. An asset strip is cut into eight scaled
 * frames, and a daemon timer advances the frame every 200 ms and asks the views to redraw. run and
 * start arm the running flag when the skin is active. draw starts the timer if none exists and
 * tiles the frames along the keyboard width. After three full cycles the timer task calls pause,
 * with the last cycle fading out, and stop also recycles the frames so the next draw decodes them
 * again.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class SkinAnimDrawer implements Runnable {
    /**
     * Milliseconds between frames, also used as the timer period.
     */
    private static final long FRAME_DURATION = 200;
    private static final byte FRAME_COUNT = 8;
    private static final byte LOOP_COUNT = 3;

    private TimerTask timerTask;
    private Timer timer;
    private View view;
    private Bitmap frames[];
    /**
     * Current frame, kept in 0 to 7 by the timer task, which runs on the timer thread while
     * drawing reads it.
     */
    private byte frameIndex;

    /**
     * 动画是否播放
     */
    private boolean running;

    /**
     * 批次计数
     */
    private byte loopCount = 0;

    /**
     * 透明度支持
     */
    private Paint paint;

    public SkinAnimDrawer(View view) {
        this.view = view;
        paint = new SystemFontTextPaint();
    }

    /**
     * 动态生成动画资源（原图纵向切分为8帧）
     * 皮肤切换，分辨率变化时候需要重新加载。
     */
    private void loadFrames() throws Exception {
        // The array is allocated only once the strip is decoded, so a failed decode leaves frames
        // as they were and prepareFrames(0) tries again while none are loaded.
        Bitmap bmpOriginal = BitmapFactory.decodeStream(FileUtils.openAssetStream(InputCoreManager.imeService,
                "720/skin_ani" + SkinResources.extArray[4]));
        if (bmpOriginal != null) {
            frames = new Bitmap[FRAME_COUNT];
            // Frames are scaled by half the display scale: at display scale 2 they keep the asset
            // size, and at 3 they grow by 1.5.
            float h = InputCoreManager.getDisplayScale() / 2f;
            Matrix matrix = new Matrix();
            matrix.setScale(h, h);
            int width = bmpOriginal.getWidth();
            // Integer division, so a 1000-pixel strip gives frames 125 pixels high and any
            // leftover rows are dropped.
            int height = bmpOriginal.getHeight() / frames.length;
            for (int i = 0; i < frames.length; i++) {
                frames[i] = Bitmap.createBitmap(bmpOriginal, 0, i * height, width, height, matrix, false);
            }
        }
    }

    /**
     * Action 0 loads only when no frames exist, action 1 always reloads, and other values do
     * nothing. Exceptions from loading are swallowed, leaving frames as they were.
     */
    public void prepareFrames(byte action) {
        try {
            switch (action) {
                case 0:
                    if (null == frames) {
                        loadFrames();
                    }
                    break;
                case 1:
                    loadFrames();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * @return hasSkin && skinEnabled
     */
    public boolean isSkinEnabled() {
        // Reports false while no theme state exists.
        return (InputCoreManager.imeService.themeState != null) ? InputCoreManager.imeService.themeState.skinActive : false;
    }

    /**
     * @return whether or not the animation is to be drawn
     */
    public boolean isActive() {
        return running && isSkinEnabled();
    }

    public void draw(Canvas canvas, int top, int bottom) {
        /**
         * auto start
         */
        startAnimation();

        /**
         * draw
         */
        drawFrames(canvas, top, bottom);
    }

    private void updatePaintAlpha() {
        // Fades only during the third cycle (loopCount 2): alpha drops 63 per pair of frames, so
        // frames 0–1 draw at 192, 2–3 at 129, 4–5 at 66 and 6–7 at 3.
        if (loopCount == 2) {
            if (paint != null) {
                paint.setAlpha(255 - (frameIndex / 2 + 1) * 63);
            }
        } else {
            paint.setAlpha(255);
        }
    }

    private void drawFrames(Canvas canvas, int top, int bottom) {
        if (null == frames || frameIndex >= frames.length) {
            return;
        }

        updatePaintAlpha();

        // Night mode draws through a shared gray filter, created lazily and cached on KeyMapSkin.
        // Otherwise the filter is cleared, because the paint is reused across draws.
        if (ImeSettings.nightMode) {
            if (KeyMapSkin.grayFilter == null) {
                KeyMapSkin.grayFilter = new ColorMatrixColorFilter(ColorMatrices.grayMatrix);
            }
            paint.setColorFilter(KeyMapSkin.grayFilter);
        } else {
            paint.setColorFilter(null);
        }

        // Limits drawing to the keyboard's horizontal span, from the canvas top down to bottom.
        canvas.clipRect(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardRight, bottom);
        // Tiles frames left to right, one frame width apart. Tile i shows frame (frameIndex + i +
        // 2) mod 8, so with frameIndex 7 the first three tiles show frames 1, 2 and 3.
        for (int x = InputCoreManager.keyboardLeft, i = 0; x < InputCoreManager.keyboardRight; i++) {
            int idx = (frameIndex + i + 2) % frames.length;
            if (frames[idx] != null && !frames[idx].isRecycled()) {
                canvas.drawBitmap(frames[idx], x, top, paint);
            }
            x += frames[0].getWidth();
        }
    }

    public void startAnimation() {
        /**
         * only once
         */
        prepareFrames((byte) 0);

        // If the decode failed, no timer is started and draw keeps returning early.
        if (null == frames) {
            return;
        }
        // An existing timer is left running, so repeated draw calls do not restart it.
        if (timer != null && timerTask != null) {
            return;
        }

        /**
         * start anim timer
         */
        timer = new Timer(true);
        // Each new timer restarts at frame 0, while loopCount keeps the value set by start or
        // pause.
        frameIndex = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                /**
                 * shift to next frame
                 */
                frameIndex++;
                frameIndex %= frames.length;

                /**
                 * record loopCount++
                 */
                if (frameIndex == 0) {
                    // Wrapping to frame 0 ends a cycle of eight 200 ms ticks; the third wrap
                    // reaches LOOP_COUNT.
                    loopCount++;
                }

                /**
                 * invalidate
                 */
                postInvalidateViews();

                /**
                 * stop
                 */
                if (loopCount >= LOOP_COUNT) {
                    // pause runs here on the timer thread and cancels the timer from inside its
                    // own task.
                    pause();
                }
            }
        };
        // The first tick fires at once, moving straight to frame 1.
        timer.schedule(timerTask, 0, FRAME_DURATION);
    }

    /**
     * Uses postInvalidate because it is called from the timer thread as well as from callers of
     * pause and run.
     */
    private void postInvalidateViews() {
        if (view != null) {
            view.postInvalidate();
        }

        if (InputCoreManager.imeService.imeController.overlayPopup != null) {
            InputCoreManager.imeService.imeController.overlayPopup.postInvalidate();
        }
    }

    /**
     * Only arms the flag and resets the cycle count; the timer itself starts on the next draw.
     */
    public void start() {
        if (isSkinEnabled()) {
            running = true;
            loopCount = 0;
        }
    }

    public void pause() {
        /**
         * stop anim timer
         */
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Both references are cleared because a cancelled Timer cannot be rescheduled, so
        // startAnimation must build fresh ones.
        timerTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        /**
         * set flags
         */
        running = false;
        loopCount = 0;
        postInvalidateViews();
    }

    public void stop() {
        /**
         * stop anim timer
         */
        pause();

        /**
         * recycle & release frames
         */
        releaseFrames();
    }

    /**
     * Recycles each still-live bitmap and drops the array, so the next prepareFrames(0) decodes
     * the asset again.
     */
    private void releaseFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null && !frames[i].isRecycled()) {
                    frames[i].recycle();
                }
            }
        }
        frames = null;
    }

    @Override
    public void run() {
        // While any of these three global flags is set the animation is paused; otherwise it is
        // armed and the views are redrawn, so the next draw starts the timer.
        if ((InputCoreManager.flagBoolArray[4] || InputCoreManager.flagBoolArray[59] || InputCoreManager.flagBoolArray[9])) {
            /**
             * pause anim while any of these flags is set
             */
            pause();
            return;
        }

        /**
         * start running
         */
        start();

        /**
         * invalidate
         */
        postInvalidateViews();
    }
}
