/*
 * Manages a single overlay animation made of up to two sprites, one over the soft keyboard (layer
 * 0) and one over the candidate strip (layer 1). showOverlay and hideOverlay look up the sprites
 * for a show or hide event key. display then sizes and starts them and installs them in the single
 * instance, which is created on first use. drawOverlay paints one layer per call, and onTouchEvent
 * cancels both sprites on a touch-down. A finished or cancelled sprite is stopped and dropped, and
 * mState returns to 0 once both are gone. In the hide state, the sprites' ends also hide the soft
 * keyboard.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

public class OverlayAnimManager {
    /**
     * True until a show has been set up, and set again by hideOverlay; showOverlay only reuses a
     * show while this is false.
     */
    private boolean mHidden;
    /**
     * Wall-clock time of the latest showOverlay, compared against a ten-minute window.
     */
    private long mLastShowTime;
    // 0: idle, 1: show animation, 2: hide animation
    private byte mState;

    private static OverlayAnimManager sInstance;
    /**
     * Keyboard sprite (layer 0); null when none was found or after hideFirst.
     */
    private AnimatedSprite mFirst;
    /**
     * Candidate sprite (layer 1); null when none was found or after hideSecond.
     */
    private AnimatedSprite mSecond;

    /**
     * Created lazily and reused by every drawOverlay call to receive the canvas clip bounds.
     */
    private Rect mClipRect;

    public static void showOverlay(boolean forceRestart) {
        long now = System.currentTimeMillis();

        OverlayAnimManager m = sInstance;
        // Reuse a show animation started within the last ten minutes
        boolean reuseExisting = m != null && !forceRestart
            && !m.mHidden && now - m.mLastShowTime <= 10 * 60 * 1000
            && isAlignableAnimated();

        // Example: a call five minutes after the last show, with the overlay not hidden and an
        // alignable sprite present, only refreshes mLastShowTime and resets. At eleven minutes, a
        // new show animation starts instead.
        if (reuseExisting) {
            m.mLastShowTime = now;
            OverlayResetHelper.resetAll();
            return;
        }

        // If neither view has a sprite for the show key, display returns without touching
        // sInstance.
        display((byte) 1, EventKey.obtain((byte) 1), forceRestart);

        m = sInstance;
        // Without a manager there is no sprite to wait on, so the reset runs immediately.
        if (m == null) {
            OverlayResetHelper.resetAll();
        } else {
            // The reset waits for the first sprite, or for the second when there is no first.
            AnimatedSprite endSprite = m.mFirst != null ? m.mFirst : m.mSecond;
            if (endSprite != null) {
                endSprite.addEndListener(new CorpusChangeListener() {
                    public void onCorpusChanged() {
                        OverlayResetHelper.resetAll();
                    }
                });
            }
        }

        // Marks the overlay shown and restarts the ten-minute window. This also runs when display
        // found no sprite but a manager from an earlier call exists.
        if (sInstance != null) {
            sInstance.mLastShowTime = now;
            sInstance.mHidden = false;
        }
    }

    public static void hideOverlay() {
        if (sInstance != null) {
            sInstance.mHidden = true;
        }
        // Always restarts the hide sprites. State 2 makes attachCallbacks add the listeners that
        // hide the keyboard at the end.
        display((byte) 2, EventKey.obtain((byte) 2), true);
    }

    /**
     * Looks up the sprites for ek in the keyboard and candidate views, positions and starts each
     * one found, then hands them to the singleton. Returns early when neither view yields a
     * sprite, which leaves any current sprites running.
     */
    private static final void display(byte state, EventKey ek, boolean forceRestart) {
        AnimatedSprite keyboardSprite = null;
        AnimatedSprite candidateSprite = null;

        if (InputCoreManager.imeService.softKeyboardView != null) {
            keyboardSprite = InputCoreManager.imeService.softKeyboardView.findKeyGroup(ek);
        }

        if (InputCoreManager.imeService.candidateView != null) {
            candidateSprite = InputCoreManager.imeService.candidateView.getLayoutFor(ek);
        }

        if (keyboardSprite == null && candidateSprite == null) {
            return;
        }

        if (keyboardSprite != null) {
            int bottom = InputCoreManager.softBottom;

            // In mini-map mode, the value from NavigationBar.getBottom is subtracted: a softBottom
            // of 1200 and a value of 100 give a sprite bottom of 1100.
            if (InputCoreManager.miniMapMode > 0) {
                bottom -= NavigationBar.getBottom();
            }

            keyboardSprite.setBounds(InputCoreManager.softLeft, 0, InputCoreManager.softRight, bottom);
            keyboardSprite.setLayer((byte) 0);
            keyboardSprite.start();
        }

        if (candidateSprite != null) {
            // The candidate sprite covers the strip from candidateBottom minus candidateHeight
            // down to candidateBottom.
            candidateSprite.setBounds(InputCoreManager.candidateLeft, InputCoreManager.candidateBottom
                - InputCoreManager.candidateHeight, InputCoreManager.candidateRight, InputCoreManager.candidateBottom);
            candidateSprite.setLayer((byte) 1);
            candidateSprite.start();
        }

        if (keyboardSprite != null || candidateSprite != null) {
            if (sInstance == null) {
                sInstance = new OverlayAnimManager(keyboardSprite, candidateSprite, state);
            } else {
                sInstance.setDrawables(keyboardSprite, candidateSprite, state);
            }

            SoundHelper.enableSound();
        }
    }

    public static OverlayAnimManager getInstance() {
        return sInstance;
    }

    /**
     * A new manager starts hidden; showOverlay clears mHidden after display returns.
     */
    private OverlayAnimManager(AnimatedSprite keyboardSprite, AnimatedSprite candidateSprite, byte state) {
        this.mHidden = true;
        this.mClipRect = null;
        setDrawables(keyboardSprite, candidateSprite, state);
    }

    /**
     * Stops the sprites being replaced before storing the new pair and state, so an old animation
     * never keeps running unowned.
     */
    private void setDrawables(AnimatedSprite keyboardSprite, AnimatedSprite candidateSprite, byte state) {
        if (mFirst != null) {
            mFirst.stop();
        }

        if (mSecond != null) {
            mSecond.stop();
        }

        mFirst = keyboardSprite;
        mSecond = candidateSprite;
        mState = state;

        attachCallbacks();
    }

    // When the hide animation ends, hide the soft keyboard once both parts are done
    private final void attachCallbacks() {
        // Show animations get no listeners here; their end is handled by the listener that
        // showOverlay adds.
        if (mState != 2) {
            return;
        }

        if (mFirst != null) {
            mFirst.addEndListener(new CorpusChangeListener() {

                public void onCorpusChanged() {
                    // With both sprites present, the first one to end only drops itself. The
                    // keyboard is hidden by whichever end listener runs after the other slot is
                    // already empty.
                    if (mSecond == null) {
                        InputCoreManager.imeService.hideSoft(true);
                    }

                    hideFirst(false);
                }
            });
        }

        if (mSecond != null) {
            mSecond.addEndListener(new CorpusChangeListener() {

                public void onCorpusChanged() {
                    if (mFirst == null) {
                        InputCoreManager.imeService.hideSoft(true);
                    }

                    hideSecond(false);
                }
            });
        }
    }

    /**
     * Any touch-down while an animation is active stops both sprites and pauses sounds. The event
     * is never consumed, so it still reaches normal input handling.
     */
    public boolean onTouchEvent(MotionEvent me) {
        if (mState == 0) {
            return false;
        }

        int action = me.getAction();

        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Saved before hideFirst and hideSecond, which reset mState to 0.
        byte state = mState;
        hideFirst(true);
        hideSecond(true);

        if (state == 2) {
            // An interrupted hide animation hides the keyboard right away, as its completion would
            // have.
            InputCoreManager.imeService.hideSoft(true);
        }

        return false;
    }

    /**
     * Returns true only when it drew a sprite. It returns false when idle, for unknown layers, for
     * ParticleSystem sprites, or when the sprite has stopped, in which case the sprite is also
     * dropped.
     */
    public boolean drawOverlay(byte layer, Canvas canvas, Paint paint) {
        if (mState == 0) {
            return false;
        }

        if (layer == 0) {
            AnimatedSprite a = mFirst;

            if (a == null || a instanceof ParticleSystem) {
                return false;
            }

            if (!a.isRunning()) {
                hideFirst(false);
                return false;
            }

            // In mini-map mode, when the clip is not exactly the sprite's bounds, the keyboard
            // panel and its handles are redrawn inside the clip, and the sprite is then drawn over
            // them.
            if (InputCoreManager.miniMapMode > 0) {
                if (mClipRect == null) {
                    mClipRect = new Rect();
                }

                canvas.getClipBounds(mClipRect);

                if (!mClipRect.equals(mFirst.getBounds())) {
                    if (InputCoreManager.miniMapMode > 0) {
                        canvas.save();
                    }

                    InputCoreManager.imeService.softKeyboardView.currentPanel.drawKeyboard(canvas, paint, 0, mClipRect);

                    if (InputCoreManager.miniMapMode > 0) {
                        canvas.restore();

                        // Handles get a false last flag when the suggestion bar's more view is
                        // showing, and true otherwise, including when the bar or that view is
                        // absent.
                        boolean showWinKey = (InputCoreManager.imeService.imeController.suggestionBar == null
                            || InputCoreManager.imeService.imeController.suggestionBar.getSugMoreView() == null) ?
                            false : InputCoreManager.imeService.imeController.suggestionBar.getSugMoreView().isShowing();

                        if (showWinKey) {
                            InputCoreManager.imeService.softKeyboardView.drawHandles(canvas, paint, InputCoreManager.softLayerY, false);
                        } else {
                            InputCoreManager.imeService.softKeyboardView.drawHandles(canvas, paint, InputCoreManager.softLayerY, true);
                        }
                    }
                }
            }

            mFirst.drawAbove(canvas);
            return true;
        }

        if (layer == 1) {
            AnimatedSprite a = mSecond;

            if (a == null || a instanceof ParticleSystem) {
                return false;
            }

            if (!a.isRunning()) {
                hideSecond(false);
                return false;
            }

            // The area around the candidates is repainted when mini-map mode is on or decoration
            // is enabled.
            if (InputCoreManager.miniMapMode > 0 || !ImeSettings.noDecor) {
                if (mClipRect == null) {
                    mClipRect = new Rect();
                }

                canvas.getClipBounds(mClipRect);

                if (!mClipRect.equals(mSecond.getBounds())) {
                    canvas.save();

                    // DIFFERENCE excludes the candidate strip itself, so the background and
                    // decoration are painted only around it.
                    canvas.clipRect(InputCoreManager.candidateLeft, InputCoreManager.candidateBottom
                        - InputCoreManager.candidateHeight, InputCoreManager.candidateRight, InputCoreManager.candidateBottom, Region.Op.DIFFERENCE);

                    if (InputCoreManager.miniMapMode > 0) {
                        Bitmap bg = AbstractKeyCell.backgroundBitmap;
                        if (bg != null && !bg.isRecycled()) {
                            // The background's bottom edge is aligned with candidateBottom; a
                            // missing or recycled bitmap is skipped.
                            canvas.drawBitmap(bg, 0.0f, InputCoreManager.candidateBottom - bg.getHeight(), paint);
                        }
                    }

                    if (!ImeSettings.noDecor) {
                        InputCoreManager.imeService.candidateView.candidatePainter.drawDecoration(canvas, paint);
                    }

                    canvas.restore();
                }
            }

            mSecond.drawAbove(canvas);
            return true;
        }

        return false;
    }

    /**
     * Stops and drops the candidate sprite. removed=true, passed from touches and stopAll, also
     * pauses all sounds, but only if a sprite was present. mState returns to 0 when the keyboard
     * sprite is gone too.
     */
    private void hideSecond(boolean removed) {
        if (mSecond != null) {
            mSecond.stop();
            mSecond = null;

            if (mSecond == null && removed) {
                SoundPlayerFactory.getCurrentPlayer().pauseAll();
            }
        }

        if (mFirst == null) {
            mState = 0;
        }
    }

    /**
     * Mirror of hideSecond for the keyboard sprite: mState returns to 0 only when the candidate
     * sprite is also gone.
     */
    private void hideFirst(boolean removed) {
        if (mFirst != null) {
            mFirst.stop();
            mFirst = null;

            if (mFirst == null && removed) {
                SoundPlayerFactory.getCurrentPlayer().pauseAll();
            }
        }

        if (mSecond == null) {
            mState = 0;
        }
    }

    /**
     * Stops both sprites and discards the singleton; the next display call builds a new one, which
     * starts hidden.
     */
    public void release() {
        stopAll();
        sInstance = null;
    }

    /**
     * True when the manager is in the show state (first) or the hide state (not first) and still
     * holds at least one sprite.
     */
    public boolean isInState(boolean first) {
        byte type = (byte) ((first) ? 1 : 2);
        return (mState == type) && (mFirst != null || mSecond != null);
    }

    /**
     * Same lookup as display but starts nothing: true if either view has a sprite for ek.
     */
    public static boolean hasDrawable(EventKey ek) {
        AnimatedSprite keyboardSprite = null;
        AnimatedSprite candidateSprite = null;

        if (InputCoreManager.imeService.softKeyboardView != null) {
            keyboardSprite = InputCoreManager.imeService.softKeyboardView.findKeyGroup(ek);
        }

        if (InputCoreManager.imeService.candidateView != null) {
            candidateSprite = InputCoreManager.imeService.candidateView.getLayoutFor(ek);
        }

        return (keyboardSprite != null || candidateSprite != null);
    }

    /**
     * Stops both sprites and pauses sounds but, unlike release, keeps the instance.
     */
    public static void stopAll() {
        OverlayAnimManager m = sInstance;

        if (m != null) {
            m.hideSecond(true);
            m.hideFirst(true);
        }
    }

    /**
     * True when the show sprite from either view is an AlignableAnim; showOverlay reuses a running
     * show only in that case.
     */
    public static boolean isAlignableAnimated() {
        EventKey ek = EventKey.obtain((byte) 1);

        if (InputCoreManager.imeService.softKeyboardView != null) {
            AnimatedSprite a = InputCoreManager.imeService.softKeyboardView.findKeyGroup(ek);
            if (a instanceof AlignableAnim) {
                return true;
            }
        }

        if (InputCoreManager.imeService.candidateView != null) {
            AnimatedSprite a = InputCoreManager.imeService.candidateView.getLayoutFor(ek);
            if (a instanceof AlignableAnim) {
                return true;
            }
        }

        return false;
    }
}
