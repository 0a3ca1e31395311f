/*
 * Plays a sequence of bitmaps as an animated drawable by posting itself as a Runnable to a Handler
 * on the main looper. start shows frame 0 and, when there are at least two frames, schedules run
 * after that frame's duration. Each run calls advanceFrame, which picks the next index, counts
 * completed loops and reschedules through showFrame. When the loop counter reaches mLoopCount,
 * playback stops and every end listener is notified. Frames and durations come from setFrames and
 * are held in the nested FrameStore, while draw paints whichever bitmap selectDrawable last chose,
 * scaled to the bounds.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AnimatedBitmapDrawable extends AnimatedImage implements Runnable {
    /**
     * Shared by every instance, so setAlpha and setColorFilter on one drawable change how all of
     * them draw.
     */
    private static Paint sPaint;
    /**
     * Bound to the main looper, so run, frame changes and end-listener callbacks all execute on
     * the main thread.
     */
    private static Handler sHandler;
    public int mLoopCount;
    public boolean mPingPong;
    /**
     * Notified from advanceFrame once the final loop completes; the concurrent queue lets
     * listeners be added or removed while a notification pass iterates it.
     */
    final ConcurrentLinkedQueue<CorpusChangeListener> mEndListeners;
    private FrameStore mFrames;
    private Bitmap mBitmap;
    /**
     * -1 means no frame is selected; selectDrawable keeps this index and mBitmap in step.
     */
    private int mCurrentFrame;
    private int mCurrentLoop;
    private boolean mRunning;
    private boolean mFinished;
    /**
     * When true, advanceFrame skips the end check and pins the loop counter, so playback repeats
     * until stopped.
     */
    private boolean mSkipFirstLoop = false;

    static {
        sHandler = new Handler(Looper.getMainLooper());
        sPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    public AnimatedBitmapDrawable() {
        mFrames = new FrameStore();
        mCurrentFrame = -1;
        mRunning = false;
        mFinished = false;
        mLoopCount = 1;
        mPingPong = false;
        mEndListeners = new ConcurrentLinkedQueue<CorpusChangeListener>();
    }

    /**
     * Reports false only after advanceFrame has finished the last loop; before start and after
     * reset it reports true.
     */
    public boolean isAnimationRunning() {
        return !mFinished;
    }

    /**
     * reset cancels any pending frame first, because start does nothing while a frame is still
     * scheduled.
     */
    public void stepAnimation() {
        reset();
        start();
    }

    public void reset() {
        stop();
        mFinished = false;
        mCurrentFrame = -1;
        mCurrentLoop = 0;
    }

    public boolean addListener(CorpusChangeListener corpusChangeListener) {
        return mEndListeners.add(corpusChangeListener);
    }

    public void removeListener(CorpusChangeListener corpusChangeListener) {
        mEndListeners.remove(corpusChangeListener);
    }

    public boolean isRecycled() {
        return mFrames.isRecycled();
    }

    public void recycle() {
        mFrames.recycle();
    }

    /**
     * With a single frame, frame 0 is shown but nothing is scheduled, so mRunning stays false and
     * no end listener fires. With no frames, showFrame returns at once and playback is cancelled.
     */
    public void start() {
        if (!isRunning()) {
            mFinished = false;
            mCurrentFrame = -1;
            mCurrentLoop = 0;
            showFrame(0, false, (mFrames.getChildCount() > 1));
        }
    }

    public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, getBounds(), sPaint);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void setAlpha(int alpha) {
        sPaint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        sPaint.setColorFilter(colorFilter);
    }

    public void run() {
        advanceFrame(false);
    }

    /**
     * Every path that stops playback comes through here, which is what clears mRunning.
     */
    public void unscheduleSelf(Runnable what) {
        mRunning = false;
        sHandler.removeCallbacks(what);
    }

    /**
     * when is an uptimeMillis timestamp, matching how showFrame computes it.
     */
    public void scheduleSelf(Runnable what, long when) {
        sHandler.postAtTime(what, when);
    }

    private void advanceFrame(boolean force) {
        // The end check runs before advancing. With 4 frames and mLoopCount 1, frames 0 to 3 show;
        // reaching 3 raises the loop count to 1, and the next call, after frame 3's duration,
        // stops and notifies.
        if (mCurrentLoop == mLoopCount && !mSkipFirstLoop) {
            unscheduleSelf(this);
            mFinished = true;
            for (CorpusChangeListener e : mEndListeners) {
                e.onCorpusChanged();
            }
            return;
        }

        int c = mFrames.getChildCount();
        int i = 0;
        // In ping-pong mode, odd loops play the frames backwards
        if (mPingPong && mCurrentLoop % 2 != 0) {
            // Backward pass from frame 3 of 4 yields 2, 1, then 0, where the loop counter rises;
            // with mSkipFirstLoop it drops back to 0, so the next pass runs forward again.
            i = mCurrentFrame - 1;
            if (i == 0) {
                mCurrentLoop++;
                if (mSkipFirstLoop) {
                    mCurrentLoop = 0;
                }
            }
        } else {
            // A forward pass counts a loop on reaching the last index. With mSkipFirstLoop the
            // counter is set to 1, so ping-pong mode turns back and the end check is skipped.
            i = mCurrentFrame + 1;
            if (i == c - 1) {
                mCurrentLoop++;
                if (mSkipFirstLoop) {
                    mCurrentLoop = 1;
                }
            } else if (i == c) {
                // Reached when the previous call already showed the last frame in forward
                // playback, so playback wraps to frame 0.
                i = 0;
            }
        }

        showFrame(i, force, true);
    }

    /**
     * Selects the frame and, when schedule is set, replaces any pending callback with one due
     * after that frame's duration. For an index past the frame count nothing is shown; playback is
     * cancelled only when schedule is false.
     */
    private void showFrame(int index, boolean force, boolean schedule) {
        if (index >= mFrames.getChildCount()) {
            if (!schedule) {
                unscheduleSelf(this);
            }
            return;
        }

        selectDrawable(index);

        if (force || schedule) {
            // Removing the pending callback first keeps at most one run queued on the handler.
            unscheduleSelf(this);
        }

        if (schedule) {
            mRunning = true;
            // Durations are milliseconds on the uptime clock; a duration of 0, as setFrames fills
            // in for missing entries, makes the next frame run as soon as the handler can.
            long delay = mFrames.mDurations[index];
            scheduleSelf(this, SystemClock.uptimeMillis() + delay);
        }
    }

    /**
     * Returns false without invalidating when the index is already current. Any out-of-range index
     * clears the bitmap, so draw paints nothing.
     */
    public boolean selectDrawable(int index) {
        if (index == mCurrentFrame) {
            return false;
        }

        if (index < 0 || index >= mFrames.mFrameCount) {
            mBitmap = null;
            mCurrentFrame = -1;
        } else {
            mBitmap = mFrames.getFrame(index);
            mCurrentFrame = index;
        }

        invalidateSelf();
        return true;
    }

    public void setSkipFirstLoop(boolean skip) {
        mSkipFirstLoop = skip;
    }

    public void setLoopCount(int loopCount) {
        // Zero or negative counts are ignored, keeping the previous value, which starts at 1.
        if (loopCount > 0) {
            mLoopCount = loopCount;
        }
    }

    public void setPingPong(boolean pingPong) {
        mPingPong = pingPong;
    }

    public void setFrames(Bitmap[] frames, int[] durations) {
        mFrames.setFrames(frames, durations);
    }

    /**
     * Holds the frame bitmaps and their display durations. setFrames always sets mFrameCount and
     * mCount to the same value.
     */
    static class FrameStore {
        private int mFrameCount;
        private int mCount;
        private int[] mDurations;
        private Bitmap[] mBitmaps;

        private FrameStore() {
            mFrameCount = 0;
            mCount = 0;
        }

        private final int getChildCount() {
            return mCount;
        }

        private void recycle() {
        }

        private boolean isRecycled() {
            return false;
        }

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        private final Bitmap getFrame(int index) {
            if (index >= 0 && index < mCount) {
                return mBitmaps[index];
            }
            return null;
        }

        /**
         * Null arrays are ignored. Matching lengths keep both arrays as given. Otherwise durations
         * are copied into an array sized to the frames, missing ones are 0, and the counts are
         * set to the number of frames.
         */
        private void setFrames(Bitmap[] bitmaps, int[] durations) {
            if (bitmaps == null || durations == null) {
                return;
            }

            int frameCount = bitmaps.length;
            int duCount = durations.length;

            if (frameCount == duCount) {
                mBitmaps = bitmaps;
                mDurations = durations;
                mFrameCount = frameCount;
                mCount = duCount;
            } else {
                mBitmaps = bitmaps;
                // Example: 5 bitmaps with 3 durations give durations d0, d1, d2, 0, 0; 3 bitmaps
                // with 5 durations keep only the first 3.
                mDurations = new int[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    if (i < duCount) {
                        mDurations[i] = durations[i];
                    }
                }
                mFrameCount = frameCount;
                mCount = frameCount;
            }
        }
    }
}
