/*
 * Puts a handwriting surface in a popup window over the soft keyboard and decides, touch by touch,
 * whether the finger is writing or tapping what lies underneath. Touches enter through
 * onTouchEvent, onTouch3 or onHoverEvent, have their coordinates shifted, and reach handleTouch.
 * There, touchState, drawing and the hit rectangles built by rebuildCandidateZones either feed the
 * stroke view through onTouch2 or rebuild the event and hand it to the composing area, candidate
 * bar or keyboard through dispatchSyntheticEvent. setMode sizes, places and shows the popup from
 * keyboard metrics, and layout, bus and timer callbacks call it again. The object itself is the
 * single Runnable that carries tracer timer ticks and the delayed click replay. clean() releases
 * everything, and most methods dereference imeService or eventHandler, so they cannot run after
 * it.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.carelife.handwriter.HandWriteView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acting as its own Runnable lets onTick, scheduleTimeout and the click replay share one posted
 * callback, so a single removeCallbacks(this) cancels every pending run() at once, whichever of
 * them scheduled it.
 */
public final class HandWriteOverlayView extends HandWriteView implements EventSubscriber, SugTouchListener, SoftView.LayoutListener, Runnable {
    /**
     * Size passed to popupWindow.update in setMode; the three layouts there give keyboard size,
     * one pixel high, or the whole cached screen.
     */
    private int popupHeight;
    private int popupWidth;
    private InputController inputController;
    private ImeService imeService;
    /**
     * Popup y passed to showAtLocation and update, measured from the keyboard top after setMode
     * adds lastKeyboardTopY; offsetEventXY adds it to incoming y and, on API 26+, offsetEventX
     * subtracts it again.
     */
    private int offsetY;
    private KeyboardPopupWindow popupWindow;
    /**
     * Only ever assigned zero, in setMode, so it adds nothing to the popup x or to offsetEventXY.
     */
    private int offsetX;
    /**
     * Per-gesture outcome chosen on ACTION_DOWN and read on MOVE and UP: 1 forwarded tap, 3
     * candidate zone that may become writing, 4 and 5 the left and right rectangles of panelView,
     * 7 outside the board in types 2 and 4, 8 candidate bar fling, 0 none.
     */
    private byte touchState;
    /**
     * With lastY, the position that the delayed click replay in run() and the move-distance check
     * while drawing use.
     */
    public int lastX;
    public int lastY;
    /**
     * With downX, the ACTION_DOWN point; checkPendingTap and the slop test on later moves read it.
     */
    private int downY;
    private int downX;
    /**
     * Taken from isFullscreenMode in types 2 and 4; only when true does dispatchClickEvent send
     * the click straight to the keyboard's root view.
     */
    private boolean fullscreen;
    /**
     * Set by dispatchClickEvent for a non-fullscreen UP; run() consumes it 100 ms later.
     */
    private boolean pendingDispatch;
    /**
     * Set on UP in touchState 7 so that run(), 15 ms later, sends the UP half of the replayed
     * click.
     */
    private boolean pendingMove;

    /**
     * Candidate area height, refreshed from the current state in setMode and getInputTop and from
     * ValueEvent on the bus.
     */
    private int candAreaHeight;
    /**
     * Becomes true when an UP reaches the stroke view through onTouch2 and false on DOWN;
     * dispatchSyntheticEvent uses it to tell whether the stroke view saw the end of the gesture.
     */
    private boolean upReceived;
    /**
     * Up to four hit zones whose meaning depends on recognitionType; a null or empty entry ends
     * the list in findCandidateIndex.
     */
    private Rect[] candidateZones;
    /**
     * Built only for type 1: the candidate strip plus the overlaps between other keys and the
     * handwriting keys.
     */
    private List<Rect> candidateRects;
    /**
     * Content of popupWindow; updateLayoutParams adds this view into it.
     */
    private SugOverlayView panelView;
    /**
     * Hit bounds of the current keyboard panel moved down by the candidate background height; a
     * DOWN inside it is never taken as writing.
     */
    private Rect excludeRect;
    /**
     * Top of the writing board in screen coordinates for types 2 and 4; zero means it has not been
     * computed, and the outside-board branch of handleTouch needs it positive.
     */
    private short boardY;
    /**
     * True between DOWN and UP, so moves after an UP are not treated as writing.
     */
    private boolean touchDown;
    /**
     * Distance in pixels a point must move from lastX/lastY while drawing before the move is
     * passed to the stroke view.
     */
    private byte moveThreshold;
    /**
     * Slop radius: a move within it of the DOWN point is swallowed before the gesture is
     * classified; it is always set through setAdjustSizeByScale.
     */
    private byte adjustSize;
    /**
     * True once the gesture has been taken as handwriting; checkPendingTap returns it and
     * isTouchable reports it.
     */
    private boolean drawing;
    /**
     * Where synthetic events go (see computeInputMode); fixed on DOWN, reused by MOVE and UP, and
     * set back to 0 after UP; applyModeUpdate reads it to cancel the press it started.
     */
    private byte inputMode;
    private Rect boardRect;
    /**
     * Records and replays events, holds the cleared flag and the recognition timer; nulled by
     * clean().
     */
    private HandWritingTracer eventHandler;
    /**
     * Holds the keyboard top Y from getKeyboardTopY; onGlobalLayoutChanged compares against it.
     */
    private int lastKeyboardTopY;
    /**
     * Set by ResetEvent so that the next global layout re-shows the popup even when the keyboard
     * top has not moved.
     */
    private boolean needRefresh = false;
    /**
     * Kept so that clean() can remove the same listener instance from the view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The context must be the ImeService, because of the cast on the next lines; registration with
     * the bus and the keyboard view happens before setHandWriteMode, which needs eventHandler and
     * panelView already built.
     */
    public HandWriteOverlayView(Context context, byte handWriteMode) {
        super(context, null);
        setZOrderOnTop(true);
        this.imeService = (ImeService) context;
        this.inputController = this.imeService.imeController;
        this.eventHandler = new HandWritingTracer(this, this.imeService, this.inputController);
        this.boardRect = new Rect();
        this.candidateZones = new Rect[4];
        this.panelView = new SugOverlayView(context);
        this.popupWindow = new KeyboardPopupWindow(this.panelView);
        // No background and no clipping let the popup sit at the negative or off-screen offsets
        // that setMode computes.
        this.popupWindow.setBackgroundDrawable(null);
        this.popupWindow.setClippingEnabled(false);
        // Raw popup touches go first to popupTouchListener, which on API 23+ is where
        // ACTION_OUTSIDE is handled.
        this.popupWindow.setTouchInterceptor(this.popupTouchListener);
        this.panelView.setSugOffset(0);

        // PostThread delivery means onEvent runs on whatever thread posted the ValueEvent or
        // ResetEvent.
        EventBus.getInstance().register(this, ValueEvent.class, false, 0, ThreadMode.PostThread);
        EventBus.getInstance().register(this, ResetEvent.class, false, 0, ThreadMode.PostThread);
        // The layout listener exists only if the keyboard view existed at construction; clean()
        // checks layoutListener before removing it.
        if (InputCoreManager.imeService.softKeyboardView != null) {
            this.layoutListener = () -> HandWriteOverlayView.this.onGlobalLayoutChanged();

            ViewTreeObserver viewTreeObserver = InputCoreManager.imeService.softKeyboardView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
            }
        }

        if (InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.addLayoutListener(this);
        }

        // Runs last because it lays out the view, builds the zones and loads the brush from the
        // objects created above.
        this.setHandWriteMode(handWriteMode);
    }

    /**
     * Reacts to a moved keyboard top or a pending ResetEvent while the popup is showing, by
     * dismissing the popup and letting setMode place it again at the new offset.
     */
    private void onGlobalLayoutChanged() {
        boolean changed = false;
        if (InputCoreManager.imeService.softKeyboardView != null) {
            changed = this.lastKeyboardTopY != AppContext.getKeyboardTopY();
        }

        // While the current panel is a KeymapPanel nothing happens and needRefresh stays true, so
        // the refresh is retried on the next layout pass.
        if (this.isDrawing() && (this.needRefresh || changed)) {
            if (!(InputCoreManager.imeService.softKeyboardView.currentPanel instanceof KeymapPanel)) {
                this.showCandidates();
                this.setMode(HandWritingState.recognitionType, false);
                this.updateLayoutParams();
                this.needRefresh = false;
            }
        }
    }

    /**
     * Order matters: the tracer tick runs first, then a pending click dispatch, then a pending
     * move; the flags make one run() serve whichever of them was scheduled.
     */
    @Override
    public final void run() {
        if (this.eventHandler != null) {
            this.eventHandler.onTimer();
        }
        // Reached 100 ms after dispatchClickEvent got an UP without fullscreen: gesture state and
        // recorded events are dropped before the popup is re-shown.
        if (pendingDispatch) {
            pendingDispatch = false;
            touchState = 0;
            if (eventHandler != null) {
                eventHandler.recycleEvents();
            }
            // Only board types 2 and 4 reset the input and re-show the popup, posted so it runs
            // after the current touch processing.
            if (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4) {
                if (AppContext.flagBoolArray[55] && this.imeService.softKeyboardView.helper != null) {
                    this.imeService.softKeyboardView.helper.dismiss();
                }
                this.inputController.resetInputState();
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != HandWriteOverlayView.this.popupWindow) {
                            // Same lock as the delayed runnable in clearPendingState, so the two
                            // re-show paths don't call setMode at the same time.
                            synchronized (HandWriteOverlayView.this.popupWindow) {
                                HandWriteOverlayView.this.imeService.refreshSwitchWithHW(true);
                                HandWriteOverlayView.this.setMode(HandWritingState.recognitionType, false);
                            }
                        }
                    }
                });
            }
        }
        // Second half of the click replay started on UP in touchState 7: DOWN at the UP point,
        // then this UP 15 ms later; outside fullscreen the UP schedules a further run() 100 ms
        // later through pendingDispatch.
        if (pendingMove) {
            pendingMove = false;
            touchState = 0;
            dispatchClickEvent(lastX, lastY, MotionEvent.ACTION_UP);
        }
    }

    /** The overlay is shown and hidden with the keyboard, as the other hand-writing panels are. */
    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setOffset(int offset) {
        // Only the suggestion panel moves; the popup offsets are untouched.
        this.panelView.setSugOffset(offset);
    }

    @Override
    public void hideCandidates() {
        this.invalidate();
    }

    @Override
    public void updateCandidates() {
        // postInvalidate lets this be called from threads other than the UI thread.
        this.postInvalidate();
    }

    @Override
    @Deprecated
    public final void draw(Canvas canvas) {
        if (isBrushHidden()) {
            return;
        }
    }

    @Deprecated
    private boolean isBrushHidden() {
        byte stateCode = InputCoreManager.imeService.imeState.type;
        return stateCode == 40 || stateCode == 53;
    }

    /**
     * Acts only while flagBoolArray[54] is set, which is when setMode uses the one-pixel popup;
     * clearing the flag first makes the delayed setMode choose one of the other layouts.
     */
    private void clearPendingState() {
        if (AppContext.flagBoolArray[54]) {
            AppContext.flagBoolArray[54] = false;
            this.invalidate();
            this.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // 127 ms later the popup is re-shown only if the IME is not locked, the type
                    // is above 1 and no popup container is showing.
                    if (null != HandWriteOverlayView.this.imeService && !HandWriteOverlayView.this.imeService.imeState.isLocked &&
                            HandWritingState.recognitionType > 1 &&
                            null != HandWriteOverlayView.this.popupWindow) {
                        synchronized (HandWriteOverlayView.this.popupWindow) {
                            if (null != AppContext.popupContainer && !AppContext.popupContainer.isShowing()) {
                                HandWriteOverlayView.this.imeService.refreshSwitchWithHW(false);
                                HandWriteOverlayView.this.setMode(HandWritingState.recognitionType, false);
                            }
                        }
                    }
                }
            }, 127L);
        }
    }

    /**
     * Gives raw popup touches the same precedence as handleTouch: floating popups first, then a
     * KeymapPanel, then outside touches.
     */
    private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Below API 23 returning false leaves the touch to the popup's own handling, which
            // ends in onTouchEvent.
            if (Build.VERSION.SDK_INT < 23) {
                return false;
            }
            if (HandWriteOverlayView.this.handlePopupTouch(motionEvent)) {
                return true;
            }
            if (HandWriteOverlayView.this.dispatchToCandidateView(HandWriteOverlayView.this.popupWindow.getContentView(), motionEvent)) {
                return true;
            }
            // A touch outside the popup runs clearPendingState, which acts only while
            // flagBoolArray[54] is set.
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                HandWriteOverlayView.this.clearPendingState();
            }
            return false;
        }
    };

    /**
     * Returns true to consume the touch while the insert-text handler has content, or, while a
     * popup container is showing, whatever its handler says after the tracer is marked cleared and
     * the last synthetic press is cancelled.
     */
    private boolean handlePopupTouch(MotionEvent event) {
        if (AppContext.isLayoutFlagOn()) {
            FloatKeyboardHelper.notifyTouch();
        }

        if (InputCoreManager.imeService.insertTextHandler.hasContent()) {
            return true;
        } else if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
            this.eventHandler.setCleared(true);
            applyModeUpdate();
            if (AppContext.popupContainer.getPopupHandler() != null) {
                return AppContext.popupContainer.getPopupHandler().handleOutsideTouch();
            }
        }

        return false;
    }

    /**
     * While the keyboard shows a KeymapPanel every touch goes to that panel and the overlay does
     * no handwriting; an UP also dismisses this popup through showCandidates.
     */
    private boolean dispatchToCandidateView(View view, MotionEvent event) {
        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (!(panel instanceof KeymapPanel)) {
            return false;
        } else {
            ((KeymapPanel) panel).dispatchViewTouch(view, event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.showCandidates();
            }

            this.panelView.hideLabel();
            return true;
        }
    }

    /**
     * A null or empty exclude rectangle contains nothing.
     */
    private boolean isInExcludeRect(int x, int y) {
        if (excludeRect != null && !excludeRect.isEmpty()) {
            return excludeRect.contains(x, y);
        }
        return false;
    }

    /**
     * Returns whether the gesture is writing; a new DOWN inside excludeRect while drawing ends the
     * stroke, cancels the timer and returns false so the tap falls through; handleTouch must store
     * downX/downY before calling it.
     */
    private boolean checkPendingTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                drawing && isInExcludeRect(this.downX, this.downY)) {
            drawing = false;
            this.removeCallbacks(this);
            this.eventHandler.onStrokeUp();
        }

        return drawing;
    }

    /**
     * Builds a new event with every pointer's y moved down by candViewHeight, for example y 30
     * becomes 150 with a height of 120; all other fields are copied.
     */
    public final MotionEvent offsetEventY(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];

        for (int i = 0; i < pointerCount; ++i) {
            pointerCoords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords[i]);
            pointerCoords[i].y = pointerCoords[i].y + ((float) AppContext.candViewHeight);
        }

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCount];

        for (int i = 0; i < pointerCount; ++i) {
            pointerProperties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, pointerProperties[i]);
        }

        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getPointerCount(), pointerProperties,
                pointerCoords, event.getMetaState(), event.getButtonState(),
                event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(), event.getFlags());
    }

    /**
     * Used only for the stroke view: adds getInputLeft to x and, on API 26+, removes offsetY from
     * y; after offsetEventXY this restores popup-local y, for example 100 plus -1500 is -1400, and
     * -1400 minus -1500 is 100 again.
     */
    public final MotionEvent offsetEventX(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int leftOffset = getInputLeft();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];

        for (int i = 0; i < pointerCount; ++i) {
            pointerCoords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords[i]);
            pointerCoords[i].x = pointerCoords[i].x + ((float) leftOffset);
            if (ImeEnv.getSdkVersion() >= 26) {
                pointerCoords[i].y = pointerCoords[i].y - ((float) this.offsetY);
            }
        }

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCount];
        for (int i = 0; i < pointerCount; ++i) {
            pointerProperties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, pointerProperties[i]);
        }

        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getPointerCount(), pointerProperties,
                pointerCoords, event.getMetaState(), event.getButtonState(),
                event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(), event.getFlags());
    }

    /**
     * Turns a popup-local event into the coordinates handleTouch works in by adding offsetY and
     * offsetX minus getInputLeft.
     */
    private final MotionEvent offsetEventXY(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int leftOffset = getInputLeft();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[pointerCount];

        for (int i = 0; i < pointerCount; ++i) {
            pointerCoords[i] = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pointerCoords[i]);
            pointerCoords[i].x = pointerCoords[i].x + ((float) (this.offsetX - leftOffset));
            pointerCoords[i].y = pointerCoords[i].y + ((float) this.offsetY);
        }

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[pointerCount];
        for (int i = 0; i < pointerCount; ++i) {
            pointerProperties[i] = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, pointerProperties[i]);
        }

        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getPointerCount(), pointerProperties,
                pointerCoords, event.getMetaState(), event.getButtonState(),
                event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(), event.getFlags());
    }

    /**
     * Reports the result of View.removeCallbacks, which also cancels every pending run() of this
     * view.
     */
    @Override
    public boolean isActive() {
        return this.removeCallbacks(this);
    }

    /**
     * Feeds the stroke view; DOWN also resets the tracer phase and UP sets upReceived, which
     * dispatchSyntheticEvent reads.
     */
    @Override
    public final void onTouch2(MotionEvent event) {
        event.getX();
        event.getY();
        int action = event.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            eventHandler.resetPhase();
            upReceived = false;
        }
        if (MotionEvent.ACTION_UP == action) {
            upReceived = true;
        }
        super.onTouchEvent(offsetEventX(event));
    }

    /**
     * Schedules run() after the given delay without removing a run() already pending.
     */
    @Override
    public boolean onTick(long time) {
        return this.postDelayed(this, time);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return handleTouch(offsetEventXY(event));
    }

    /**
     * Entry for events arriving from outside the popup, such as replayTouch, whose y needs moving
     * down by candViewHeight instead of the popup offsets.
     */
    @Override
    public final boolean onTouch3(MotionEvent event) {
        return handleTouch(offsetEventY(event));
    }

    /**
     * Decides every gesture: DOWN picks touchState and whether writing starts, MOVE either stays a
     * tap, forwards a slide or turns the gesture into writing, and UP finishes the stroke or the
     * forwarded tap; it returns true unless the animation manager consumes the event.
     */
    public final boolean handleTouch(MotionEvent event) {

        int action = event.getAction();
        InputEventHandler.onTouchDown(event);

        // A touch claimed by the overlay animation is dropped and reported as not handled.
        if (OverlayAnimManager.getInstance() != null &&
                OverlayAnimManager.getInstance().onTouchEvent(event)) {
            return false;
        }
        SkinManager.getTouchRecorder().record(event);

        // On API 23+ the popup's touch interceptor handles outside touches, so the ACTION_OUTSIDE
        // case in the switch below is reached only on older versions.
        if (action == MotionEvent.ACTION_OUTSIDE &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        if (handlePopupTouch(event)) {
            return true;
        }
        if (dispatchToCandidateView(this, event)) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean intercepted = false;

        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
                this.clearPendingState();
                break;
            case MotionEvent.ACTION_DOWN:
                // Stored first because checkPendingTap reads downX and downY.
                downX = x;
                downY = y;

                // Already writing: the DOWN continues the stroke and the recorded tap events are
                // discarded.
                if (checkPendingTap(event)) {
                    onTouch2(event);
                    eventHandler.recycleEvents();
                } else if (panelView.getRectLt().contains(x, y) || panelView.getRectRt().contains(x, y)) {
                    drawing = false;

                    if (panelView.getRectLt().contains(x, y)) {
                        touchState = 4;
                    } else {
                        touchState = 5;
                    }

                    eventHandler.recycleEvents();
                } else if ((HandWritingState.recognitionType == 4 ||
                        HandWritingState.recognitionType == 2) && boardY > 0 &&
                        !boardRect.contains(x, y)) {

                    if (inputController.getCandidateManager().hasCandidates() ||
                            AppContext.flagBoolArray[4] || AppContext.decEnabled) {

                        if (HandWritingState.recognitionType == 4 &&
                                AppContext.decEnabled && null != AppContext.pendingCommitText) {
                            inputController.commitText(AppContext.pendingCommitText);
                        }

                        if ((HandWritingState.flags & 1) != 0 &&
                                HandWritingState.recognitionType == 2) {
                            commitComposingAndHide();
                        } else {
                            inputController.resetInputState();
                        }
                    }

                    inputController.hidePopup();
                    inputController.update();
                    eventHandler.recordEvent(event);
                    touchState = 7;
                } else {
                    // A touch in a hit zone may still be a key press, so it is intercepted: it is
                    // drawn as a possible stroke and also forwarded as a key press until movement
                    // decides which it is.
                    int candidateIndex = findCandidateIndex(x, y);

                    if (HandWritingState.recognitionType == 3) {
                        if ((AppContext.flagBoolArray[4] && inputController.imeState.subState != 3) || candidateIndex < 0) {
                            intercepted = false;
                        } else {
                            // The slop grows with the zone index; zone 2 at baseScale 1.5 gives (2
                            // * 3 + 6) * 1.5 = 18 pixels.
                            setAdjustSizeByScale(candidateIndex * 3 + 6);
                            intercepted = true;
                        }
                    } else {
                        if (HandWritingState.recognitionType != 1 ||
                                candidateIndex < 0) {
                            intercepted = false;
                        } else {
                            int range = 15;

                            // A point in a handwriting zone but outside every candidate rectangle
                            // starts writing at once, with zero slop; inside one the press keeps a
                            // 15-unit slop.
                            if (!this.isInCandidateRects(x, y)) {

                                if (AppContext.decEnabled) {
                                    if ((HandWritingState.flags & 1) != 0) {
                                        this.commitComposingAndHide();
                                    } else {
                                        this.inputController.resetInputState();
                                    }
                                }

                                this.drawing = true;
                                if (!HandWritingState.isHandWriting()) {
                                    this.inputController.resetCandidatePopup();
                                }
                                this.postInvalidate();
                                range = 0;
                            }

                            this.setAdjustSizeByScale(range);
                            intercepted = true;
                        }
                    }

                    // Intercepted touches also go to the stroke view; the others drop the recorded
                    // events and become plain forwarded taps.
                    if (intercepted) {
                        touchState = 3;
                        onTouch2(event);
                    } else {
                        eventHandler.recycleEvents();
                        touchState = 1;
                    }

                    // Unless writing already started, the DOWN also reaches the key or candidate
                    // under the finger, so a tap still works if no stroke follows.
                    if (!drawing) {
                        dispatchSyntheticEvent(event.getDownTime(), event.getEventTime(), x, y, action);
                    }
                }

                // Shared by every DOWN branch: clearing both flags makes a run() already posted
                // for the previous click do nothing.
                pendingDispatch = false;
                pendingMove = false;
                eventHandler.addPoint(x, y);
                touchDown = true;
                eventHandler.resetPhase();
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                // Writing: the final point and the UP go to the stroke view before recognition is
                // finished.
                if (checkPendingTap(event)) {
                    eventHandler.addPoint(x, y);
                    onTouch2(event);
                    eventHandler.finishRecognition();
                    eventHandler.recycleEvents();
                } else {
                    if (touchState == 5 || touchState == 4) {
                        eventHandler.recycleEvents();
                        imeService.sendDownUpKeyEvents(touchState == 5 ? 22 : 21);
                    } else if (touchState == 1 || touchState == 3) {
                        eventHandler.recycleEvents();
                        dispatchSyntheticEvent(event.getDownTime(), event.getEventTime(), x, y, action);
                    } else if ((touchState == 7 && (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4))) {
                        if (!AppContext.flagBoolArray[56]) {
                            eventHandler.recordEvent(event);
                            dispatchClickEvent(x, y, MotionEvent.ACTION_DOWN);
                            lastX = x;
                            lastY = y;
                            pendingMove = true;
                            this.postDelayed(this, 15L);
                        }
                    } else if (touchState == 8) {
                        dispatchSyntheticEvent(event.getDownTime(), event.getEventTime(), x, y, MotionEvent.ACTION_UP);
                    }

                    // Every non-writing UP leaves the tracer cleared and touchState reset for the
                    // next gesture.
                    if (eventHandler != null) {
                        eventHandler.setCleared(true);
                    }
                    touchState = 0;
                }
                // Runs after both kinds of UP, so a pending clean request is handled once the
                // gesture ends.
                refresh();
                break;
            default:
                // Moves during an arrow press are ignored; the key is sent on UP.
                if (touchState == 5 || touchState == 4) {
                    break;
                }

                // Forwarded taps pass their moves through, for example to scroll the candidate
                // bar, and never become writing; touchState 3 does so only while showCloseGuide is
                // set.
                if (touchState == 1 || (touchState == 3 && imeService.imeFlags.showCloseGuide)) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        dispatchSyntheticEvent(event.getDownTime(), event.getEventTime(), x, y, MotionEvent.ACTION_MOVE);
                        lastX = x;
                        lastY = y;
                        if (!eventHandler.isEmpty()) {
                            eventHandler.setCleared(true);
                        }
                    }
                    break;
                } else {
                    if (touchDown) {

                        // Writing: if the tracer was cleared, a synthetic DOWN at the start point
                        // restarts the stroke; points are recorded after more than 3 pixels of
                        // movement and passed to the stroke view after more than moveThreshold.
                        if (checkPendingTap(event)) {
                            if (eventHandler.isCleared()) {
                                onTouch2(MotionEvent.obtain(event.getDownTime(), 0L, MotionEvent.ACTION_DOWN, downX, downY, 0));
                            }
                            int dx = Math.abs(x - lastX);
                            int dy = Math.abs(y - lastY);

                            if (dx > 3 || dy > 3) {
                                eventHandler.addPoint(x, y);
                            }

                            if (dx > moveThreshold || dy > moveThreshold) {
                                onTouch2(event);
                            }
                            break;
                        }

                        // Not yet decided: the gesture stays a press inside adjustSize of the DOWN
                        // point, for example 30 pixels at slop 15 and scale 2, becomes a forwarded
                        // slide if isSlideGesture agrees, and otherwise becomes writing.
                        int moveX = Math.abs(x - downX);
                        int moveY = Math.abs(y - downY);

                        if (moveX < adjustSize && moveY < adjustSize) {
                            return true;
                        } else if (isSlideGesture(moveX, moveY, downX, downY)) {
                            dispatchSyntheticEvent(event.getDownTime(), event.getEventTime(), x, y, action);
                            return true;
                        } else {
                            // The gesture becomes writing: candidates opened by the forwarded
                            // press are closed, types 2 and 4 replay the recorded events into the
                            // stroke, and applyModeUpdate cancels the press the forwarded DOWN
                            // started.
                            if (touchState == 3 &&
                                    (inputController.getCandidateManager().hasCandidates() || AppContext.decEnabled)) {
                                inputController.hidePopup();
                                inputController.resetInputState();
                            }
                            if (HandWritingState.recognitionType == 2 || HandWritingState.recognitionType == 4) {
                                eventHandler.replayEvents();
                            } else if (HandWritingState.recognitionType == 1) {
                                this.postInvalidate();
                            }

                            setAdjustSizeByScale(6);
                            drawing = true;
                            if (!HandWritingState.isHandWriting()) {
                                this.inputController.resetCandidatePopup();
                            }
                            touchState = 0;
                            applyModeUpdate();
                        }
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Commits the composition before writing moves on; with flagBoolArray[56] set and a helper
     * present the helper commits instead and the method returns.
     */
    private void commitComposingAndHide() {
        if (inputController.imeService == null ||
                inputController.imeService.softKeyboardView == null) {
            return;
        }

        // Dismiss the floating panel if it is shown
        if (inputController.imeService.softKeyboardView.helper != null &&
                AppContext.flagBoolArray[55] && !AppContext.flagBoolArray[56]) {

            inputController.imeService.softKeyboardView.helper.dismiss();
        }

        // Only non-empty candidates are committed: composing text is finished, then the default
        // candidate is committed.
        if (!inputController.getCandidateManager().isCandidatesEmpty()) {

            AppContext.coreSettings.setFlag(2494, false);

            if (AppContext.flagBoolArray[56] && inputController.imeService.softKeyboardView.helper != null) {
                inputController.imeService.softKeyboardView.helper.commit();
                return;
            }

            // Finish the composing text and commit the default candidate
            if (imeService.getCurrentInputConnection() != null) {
                imeService.getCurrentInputConnection().finishComposingText();
            }

            inputController.getCandidateManager().commitDefault();
        }

        if (AppContext.decEnabled) {
            inputController.refreshPinyinCandidates();
        }
    }

    /**
     * Applies only to types 1 and 3: true while the candidate list scrolls, or when there are no
     * candidates and the DOWN was inside the candidate view's cursor rectangle and the move is
     * mostly horizontal, for example dx 40 and dy 10 with slop 12, or the bar is flinging.
     */
    private boolean isSlideGesture(int dx, int dy, int x, int y) {
        if ((HandWritingState.recognitionType == 1 || HandWritingState.recognitionType == 3)) {
            if (this.inputController.getCandidateManager().isScrolling()) {
                return true;
            } else if (!this.inputController.getCandidateManager().hasCandidates() &&
                    this.imeService.candidateView != null) {

                Rect rect = this.imeService.candidateView.getCursorRect();

                if (rect != null && rect.contains(x, y)) {

                    if (dy < dx && dy < this.adjustSize * 2) {
                        return true;
                    } else if (CandidateBar.isFlinging()) {
                        // State 8 sticks for the gesture, so later moves keep returning true and
                        // the UP is forwarded.
                        this.touchState = 8;
                        return true;
                    } else if (this.touchState == 8) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cancels the press that the forwarded DOWN started in the target chosen by inputMode: 2
     * resets the keyboard, 1 resets the candidate bar; 3 and 0 need nothing.
     */
    private void applyModeUpdate() {
        if (this.inputMode == 2) {

            this.imeService.softKeyboardView.cancelPending();
            this.imeService.softKeyboardView.reset();
            KeyboardPanel.touchKeyState.reset();
            this.inputController.resetKeyboard();
            this.inputController.update();

        } else if (this.inputMode == 1) {

            CandidateBar.alignScrollOffset();
            this.imeService.candidateView.cancelPending();
            this.imeService.candidateView.candidateList.resetFlags(false, false);
            AppContext.candBarState = 1;
            this.inputController.update();
        }
    }

    /**
     * Callbacks are removed first so no run() fires into the fields nulled below; afterwards the
     * view must not receive touches or mode changes.
     */
    @Override
    public final void clean() {
        this.removeCallbacks(this);

        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }

        if (this.eventHandler != null) {
            this.eventHandler.clean();
            this.eventHandler = null;
        }

        pendingMove = false;
        pendingDispatch = false;
        this.imeService = null;
        this.inputController = null;
        this.candidateZones = null;
        this.candidateRects = null;
        this.excludeRect = null;
        this.inputMode = 0;
        this.panelView.clean();
        EventBus.getInstance().unregister(this, ValueEvent.class);
        EventBus.getInstance().unregister(this, ResetEvent.class);
        if (InputCoreManager.imeService.softKeyboardView != null) {
            InputCoreManager.imeService.softKeyboardView.removeLayoutListener(this);
            if (null != this.layoutListener) {
                ViewTreeObserver viewTreeObserver = InputCoreManager.imeService.softKeyboardView.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
                }

                this.layoutListener = null;
            }
        }

    }

    /**
     * Sizes this view to the full cached width and from the input top to the bottom of the cached
     * height, for example top 900 on 2000 gives height 1100 and top margin 900, and adds it to
     * panelView on first use.
     */
    private void updateLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int inputTopY = this.getInputTop();
        if (null == layoutParams) {
            layoutParams = new RelativeLayout.LayoutParams(AppContext.getCachedWidth(), AppContext.getCachedHeight() - inputTopY);
        }

        layoutParams.width = AppContext.getCachedWidth();
        layoutParams.height = AppContext.getCachedHeight() - inputTopY;
        layoutParams.topMargin = inputTopY;
        this.setLayoutParams(layoutParams);
        if (this.getParent() == null) {
            this.panelView.addView(this);
        }
    }


    /**
     * Sets the global recognition type and prepares everything that depends on it: stroke view
     * metrics, listener, layout, thresholds, zones, alpha and brush.
     */
    private final void setHandWriteMode(byte handWriteMode) {
        HandWritingState.recognitionType = handWriteMode;
        this.eventHandler.reset(handWriteMode);
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) this.imeService.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(display);
        this.init(display.density, display.widthPixels, display.heightPixels,
                this.eventHandler.getBrushScale());

        HandWriteCallbackAdapter callbackAdapter = new HandWriteCallbackAdapter() {
            @Override
            public void onStrokeStart() {
                // A new stroke hides the suggestion panel only while handwriting is on.
                if (HandWritingState.isHandWriting()) {
                    HandWriteOverlayView.this.setPopupVisible(false);
                }
            }

            @Override
            public void onStrokeEnd() {
            }
        };

        this.setHandWriteListener(callbackAdapter);
        this.updateLayoutParams();
        this.panelView.init();
        boardY = 0;
        pendingMove = false;
        touchDown = false;
        drawing = false;
        pendingDispatch = false;

        // The move threshold follows the tracer and the density: at density up to 3 with the
        // tracer enabled it is 4 * baseScale, for example 11 pixels at 2.75; above density 3 it is
        // baseScale; with the tracer disabled it is 2 * baseScale.
        if (this.eventHandler.enabled) {
            if (AppContext.density <= 3.0F) {
                moveThreshold = (byte) ((int) (4.0F * AppContext.baseScale));
            } else {
                moveThreshold = (byte) ((int) AppContext.baseScale);
            }
        } else {
            moveThreshold = (byte) ((int) (2.0F * AppContext.baseScale));
        }

        this.setAdjustSizeByScale(4);
        this.rebuildCandidateZones();
        eventHandler.setCleared(true);
        float strokeAlpha = 1.0F;
        // Bit 1 of the flags keeps strokes opaque; otherwise bit 4 gives 207/255, about 0.81, and
        // neither bit gives 187/255, about 0.73.
        if ((HandWritingState.flags & 1) == 0) {
            if ((HandWritingState.flags & 4) != 0) {
                strokeAlpha = (float) (207 * 1.0D / 255.0D);
            } else {
                strokeAlpha = (float) (187 * 1.0D / 255.0D);
            }
        }

        this.setStrokeAlpha(strokeAlpha);
        this.setWordFinishDelayTime(this.eventHandler.getTimeoutMs());

        Bitmap srcBitmap = null;
        InputStream brushStream = null;
        // The brush image depends on whether the tracer is enabled; decoding errors are swallowed
        // and the stream is closed in finally either way.
        try {
            if (this.eventHandler.enabled) {
                brushStream = AppContext.getApplication().getResources()
                        .openRawResource(R.raw.brush3);
            } else {
                brushStream = AppContext.getApplication().getResources()
                        .openRawResource(R.raw.brush_without_opt);
            }
            srcBitmap = BitmapFactory.decodeStream(brushStream);
        } catch (Throwable ignored) {
        } finally {
            IoUtils.closeQuietly(brushStream);
        }

        // Tints the brush: its alpha mask is drawn through a SRC_ATOP filter of the candidate
        // color, so the shape keeps its transparency and takes that color.
        Bitmap alphaBitmap = srcBitmap.extractAlpha();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // setFlags replaces all flags with ANTI_ALIAS_FLAG | DITHER_FLAG (1 | 4).
        paint.setFlags(5);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColorFilter(new PorterDuffColorFilter(HandWritingState.getCandidateColor(), PorterDuff.Mode.SRC_ATOP));
        Bitmap finalBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(alphaBitmap, new Matrix(), paint);
        this.skipPointRate(2);
        this.setBrushBitmap(finalBitmap);
    }

    @Override
    public void setTouchable(boolean isTouchable) {
        // update() applies the new touchable flag to a popup that is already showing.
        if (this.popupWindow != null) {
            this.popupWindow.setTouchable(isTouchable);
            popupWindow.update();
        }
    }

    @Override
    public boolean isShowing2() {
        return this.isShown();
    }

    @Override
    public boolean isTouchable() {
        // Reports whether the gesture is writing, not the popup's touchable flag.
        return this.drawing;
    }

    @Override
    public void setHasDraw(boolean hasDraw) {
        this.drawing = hasDraw;
    }

    /**
     * Positions and shows the popup for the given type; it does nothing while editing in the
     * floating layout or while a dialog is showing, and rebuild also rebuilds the hit zones and
     * may show the recognition toast.
     */
    @Override
    public final void setMode(byte mode, boolean rebuild) {
        if (AppContext.isLayoutFlagOn() && EditorUtil.getInstance(this.imeService).isInEditMode()) {
            return;
        }
        if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
            return;
        }
        this.dismissOtherPopups();
        if (this.popupWindow != null) {
            this.offsetY = 0;
            this.offsetX = 0;

            this.lastKeyboardTopY = AppContext.getKeyboardTopY();

            if (InputCoreManager.imeService.getCurentState() != null) {
                this.candAreaHeight = InputCoreManager.imeService.getCurentState().getCandAreaHeight();
            }

            // Without a handwriting file the popup covers just the keyboard; for example keyboard
            // height 800 and candidate view 120 give offsetY 800 + 120 - 800 = 120 before the
            // keyboard top is added.
            if (!AppContext.hasHandWritingFile()) {
                this.popupWidth = AppContext.keyboardWidth;
                this.popupHeight = AppContext.keyboardHeight;
                if (AppContext.isLayoutFlagOn()) {
                    this.offsetY = -FloatCandUtil.getTop() - this.popupHeight;
                } else {
                    this.offsetY = AppContext.keyboardHeight + this.getCandidateViewHeight() - this.popupHeight;
                }

                this.popupWindow.setOutsideTouchable(false);
            } else if (AppContext.flagBoolArray[54]) {
                this.popupWidth = AppContext.keyboardWidth;
                this.popupHeight = 1;
                this.offsetY = AppContext.keyboardHeight + this.getCandidateViewHeight() - (AppContext.getCachedHeight() - this.popupHeight);
                if (AppContext.isLayoutFlagOn()) {
                    this.offsetY = 0;
                }

                this.popupWindow.setOutsideTouchable(true);
            } else {
                this.popupWidth = AppContext.getCachedWidth();
                this.popupHeight = AppContext.getCachedHeight();
                this.offsetX = 0;
                if (AppContext.isLayoutFlagOn()) {
                    this.offsetY = -AppContext.getCachedHeight();
                } else {
                    this.offsetY = AppContext.keyboardHeight + this.getCandidateViewHeight() - this.popupHeight;
                }

                this.popupWindow.setOutsideTouchable(false);
            }

            // All offsets above are relative to the keyboard top.
            this.offsetY += this.lastKeyboardTopY;

            // Without a handwriting file, types 3 and 4 leave the popup unshown; it is also shown
            // only while the keyboard view is attached and visible.
            if (AppContext.hasHandWritingFile() || (mode != 3 && mode != 4)) {
                if (this.imeService != null && this.imeService.softKeyboardView != null &&
                        this.imeService.softKeyboardView.getWindowToken() != null &&
                        this.imeService.softKeyboardView.isShown()) {
                    try {
                        // The popup is shown once; later calls only move and resize it, and a
                        // BadTokenException from an invalid token is ignored.
                        if (!this.popupWindow.isShowing()) {
                            this.popupWindow.showAtLocation(this.imeService.softKeyboardView.getView(), 0, this.offsetX, this.offsetY);
                        }
                    } catch (WindowManager.BadTokenException ignored) {
                    }

                    // The global type changes only on this path, once the keyboard view is
                    // visible.
                    HandWritingState.recognitionType = mode;

                    if (ViewUtils.isAttachedToWindow(this.imeService.softKeyboardView.getView())) {
                        this.popupWindow.update(this.offsetX, this.offsetY, popupWidth, popupHeight);
                    }
                    this.setPopupVisible(false);
                }
            }
        }

        if (AppContext.hasHandWritingFile() && rebuild) {
            this.rebuildCandidateZones();
            this.showHwRecToast();
        }

        this.shouldClean = false;
    }

    /**
     * Acts only on a showing popup; hiding takes effect only while handwriting is on or the type
     * is 0, and any other call makes the panel visible and touchable.
     */
    public void setPopupVisible(boolean isVisible) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            if (isVisible == false &&
                    (HandWritingState.isHandWriting() || HandWritingState.recognitionType == 0)) {
                this.panelView.setVisibility(View.INVISIBLE);
                setTouchable(false);
            } else {
                this.panelView.setVisibility(View.VISIBLE);
                setTouchable(true);
            }
        }
    }

    private void dismissOtherPopups() {
        if (this.inputController != null) {
            this.inputController.dismissAlertDialog();
        }

        if (AppContext.dialog != null && AppContext.dialog.isShowing()) {
            AppContext.dialog.dismiss();
        }

        if (AppContext.themeDialog != null && AppContext.themeDialog.isShowing()) {
            AppContext.themeDialog.dismiss();
        }
    }

    /**
     * Shows the recognition-type toast once per orientation: bit 1 of setting 2485 marks portrait
     * and bit 2 landscape, and is set before the toast, so a code of 0 in portrait becomes 1 and
     * the next portrait call shows nothing.
     */
    private final void showHwRecToast() {
        if (AppContext.coreSettings != null && imeService != null) {
            byte panelCode = AppContext.coreSettings.getFlagByte(2485);
            String typeName = null;
            String[] types = this.imeService.getResources().getStringArray(R.array.hwRecType);
            if (AppContext.isPortrait) {
                if ((panelCode & 1) == 0) {
                    AppContext.coreSettings.setFlagValue(2485, panelCode | 1);
                    typeName = types[ImeSettings.portraitRecTypeIndex];
                }
            } else if ((panelCode & 2) == 0) {
                AppContext.coreSettings.setFlagValue(2485, panelCode | 2);
                typeName = types[ImeSettings.landscapeRecTypeIndex];
            }

            if (null != typeName) {
                String message = typeName + this.imeService.getApplicationContext().getString(R.string.hw_rec_toast);
                ToastUtil.show(this.imeService.getApplicationContext(), message, 0);
            }
        }
    }

    @Override
    public final boolean isDrawing() {
        // True exactly while the popup is showing.
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    @Override
    public final void showCandidates() {
        // Despite its name, it dismisses the overlay popup, which makes isDrawing false.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.update(0, 0);
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void setCleaning(boolean clear) {
        this.showCandidates();
        this.imeService.refreshSwitchWithHW(false);
    }

    @Override
    public final HandWritingTracer getEventHandler() {
        return this.eventHandler;
    }

    @Override
    public final void onClear() {
        // Board type 4 only: boardY moves up by the composing height while composition text is
        // present.
        if (HandWritingState.recognitionType == 4 && AppContext.getCachedHeight() > 0 && AppContext.keyboardHeight > 0) {
            this.boardY = this.getBoardY();
            if (this.inputController.getComposingBuffer().hasComposing() && AppContext.composingHeight > 0) {
                this.boardY = (short) (this.boardY - AppContext.composingHeight);
            }
        }
    }

    private final void setAdjustSizeByScale(int val) {
        // Scales a slop value by baseScale; 15 at scale 2.0 gives 30.
        this.adjustSize = (byte) ((int) ((float) val * AppContext.baseScale));
    }

    // 3: composing area, 1: candidate area, 2: keyboard
    private byte computeInputMode(int composingArea, int candAreaHeight, int y) {
        // With composing height 60 and candidate area 120, y 50 gives 3, y 150 gives 1 and y 200
        // gives 2; with no composing area any y up to 120 gives 1.
        if (composingArea > 0 && y <= composingArea) {
            this.inputMode = 3;
        } else if (candAreaHeight > 0 && y <= composingArea + candAreaHeight) {
            this.inputMode = 1;
        } else {
            this.inputMode = 2;
        }

        return this.inputMode;
    }

    /**
     * Moves y into the space dispatchSyntheticEvent expects: types 1 and 3 add the candidate area
     * minus the candidate background, types 2 and 4 subtract boardY, for example y 1300 with
     * boardY 1000 gives 300.
     */
    private int adjustYForMode(int y) {
        switch (HandWritingState.recognitionType) {
            case 1:
            case 3:
                return y + this.getCandAreaHeight() - this.getCandidateBackHeight();
            case 2:
            case 4:
                return y - boardY;
            default:
                return y;
        }
    }

    /**
     * Rebuilds a touch as a plain event and hands it to the composing area, candidate bar or
     * keyboard, chosen by inputMode on DOWN and kept until UP.
     */
    private final void dispatchSyntheticEvent(long downTime, long eventTime, int x, int y, int action) {
        byte inputMode;
        // An UP that the stroke view never saw, or that arrives after the tracer was cleared,
        // hides the suggestion panel; if the stroke view got no UP, its partial stroke is dropped.
        if (MotionEvent.ACTION_UP == action && HandWritingState.isHandWriting()) {
            if (this.eventHandler.isCleared() || !this.upReceived) {
                this.setPopupVisible(false);
            }
        }

        if (MotionEvent.ACTION_UP == action && !this.upReceived) {
            this.resetWrite();
        }

        y = this.adjustYForMode(y);

        // In the floating layout, board types 2 and 4 make x relative to the floating keyboard's
        // left edge.
        if (AppContext.isLayoutFlagOn() &&
                (HandWritingState.recognitionType == 4 || HandWritingState.recognitionType == 2)) {
            x -= FloatCandUtil.getLeft();
        }

        int composingOffset = 0;

        if (HandWritingState.recognitionType == 4 &&
                inputController.getComposingBuffer().hasComposing() && AppContext.composingHeight > 0) {
            composingOffset = AppContext.composingHeight;
        }

        int candAreaHeight = getCandAreaHeight();

        if (action == MotionEvent.ACTION_DOWN) {
            inputMode = this.computeInputMode(composingOffset, candAreaHeight, y);
        } else {
            inputMode = this.inputMode;
            if (action == MotionEvent.ACTION_UP) {
                this.inputMode = 0;
            }
        }

        // The composing area gets x relative to the keyboard's left edge, clamped at 0.
        if (inputMode == 3) {
            MotionEvent event = MotionEvent.obtain(downTime, eventTime,
                    action, Math.max(0, x - AppContext.keyboardLeft), y, 0);
            inputController.composer.dispatchEvent(event);
        } else if (inputMode == 1) {
            // The candidate bar's y drops the composing height and, unless skipCandOffset is set,
            // adds the candidate view height minus the candidate background.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime,
                    action, x, y - composingOffset + (!ImeSettings.skipCandOffset ? this.getCandidateViewHeight() -
                            this.getCandidateBackHeight() : 0), 0);

            // With accessibility on, the event is sent as hover through setHelper; otherwise an
            // IllegalArgumentException from the state's touch handling is ignored.
            if (AppContext.accessibilityManager != null && AppContext.accessibilityManager.isEnabled()) {
                this.setHelper(event, imeService.candidateView);
            } else {
                if (imeService.getCurentState() != null) {
                    try {
                        imeService.getCurentState().onTouchEvent(event);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        } else if (inputMode == 2) {
            // The keyboard's y drops the candidate area and composing heights, for example 500 -
            // 120 - 60 = 320.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y - candAreaHeight - composingOffset, 0);
            if (AppContext.accessibilityManager != null && AppContext.accessibilityManager.isEnabled()) {
                this.setHelper(event, this.imeService.softKeyboardView);
            } else {
                this.imeService.softKeyboardView.dispatchTouchEvent(event);
            }
        }
    }

    /**
     * In fullscreen the click goes straight to the keyboard's root view; otherwise a DOWN is
     * dropped and an UP only schedules run() after 100 ms with pendingDispatch, which resets the
     * gesture and re-shows the popup.
     */
    private final void dispatchClickEvent(int x, int y, int action) {
        MotionEvent event = MotionEvent.obtain(0L, 0L, action, x, y, 0);
        if (this.fullscreen) {
            this.imeService.softKeyboardView.getRootView().dispatchTouchEvent(event);
        } else if (MotionEvent.ACTION_UP == action) {
            this.pendingDispatch = true;
            this.postDelayed(this, 100L);
        }
    }

    /**
     * Returns the index of the first zone holding the point, or -1; a point inside excludeRect,
     * and for types 1 and 3 with candidates showing, the candidate strip or the candidate bar's
     * key rectangle, also give -1; with quadrant zones on a 1080 by 2000 screen, (700, 1500) gives
     * 3.
     */
    private int findCandidateIndex(int x, int y) {
        if (this.excludeRect != null && !this.excludeRect.isEmpty() && this.excludeRect.contains(x, y)) {
            return -1;
        } else if (this.candidateZones != null) {
            for (int i = 0; i < this.candidateZones.length; ++i) {
                if (null == this.candidateZones[i] || this.candidateZones[i].isEmpty()) {
                    break;
                }
                if (HandWritingState.recognitionType == 1 &&
                        this.inputController.getCandidateManager().hasCandidates() &&
                        this.candidateZones[0].contains(x, y)) {
                    return -1;
                }
                if (HandWritingState.recognitionType == 3 &&
                        this.inputController.getCandidateManager().hasCandidates() &&
                        this.imeService.candidateView.candidateList != null &&
                        ((CandidateBar) this.imeService.candidateView.candidateList).keyRect.contains(x, y)) {
                    return -1;
                }
                if (this.candidateZones[i].contains(x, y)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * True when the point lies in any non-empty rectangle; with no list, or only null or empty
     * entries, it also returns true, and only a list whose non-empty rectangles all miss returns
     * false.
     */
    private boolean isInCandidateRects(int x, int y) {
        boolean inside = true;
        if (this.candidateRects != null) {
            for (int i = 0; i < this.candidateRects.size(); ++i) {
                Rect rect = this.candidateRects.get(i);
                if (null != rect && !rect.isEmpty()) {
                    inside = rect.contains(x, y);
                    if (inside) {
                        return true;
                    }
                }
            }
        }
        return inside;
    }

    /**
     * The panel bounds move down by the candidate background height so they match the zones, which
     * are shifted the same way.
     */
    private void updateExcludeRect() {
        this.updateExcludeRectOffset(0, this.getCandidateBackHeight());
    }

    private void updateExcludeRectOffset(int x, int y) {
        if (null != this.imeService && null != this.imeService.softKeyboardView &&
            null != this.imeService.softKeyboardView.currentPanel) {
            this.excludeRect = this.imeService.softKeyboardView.currentPanel.getHitBounds();
            if (null != this.excludeRect) {
                this.excludeRect.offset(x, y);
            }
        }
    }

    /**
     * Top of the writing board: in the floating layout the cached height minus the floating top,
     * otherwise the cached height minus keyboard and candidate area, for example 2000 - 800 - 120
     * = 1080.
     */
    private short getBoardY() {
        return AppContext.isLayoutFlagOn() ?
                (short) (AppContext.getCachedHeight() - FloatCandUtil.getTop()) :
                (short) (AppContext.getCachedHeight() - AppContext.keyboardHeight - this.getCandAreaHeight());
    }

    private void updateBoardYField() {
        this.boardY = this.getBoardY();
    }

    /**
     * Docked, the board spans the full width from the board top to the bottom; floating, it
     * follows the floating keyboard's edges.
     */
    private void updateBoardRect() {
        if (AppContext.isLayoutFlagOn()) {
            this.boardRect.left = FloatCandUtil.getLeft();
            this.boardRect.bottom = AppContext.getCachedHeight() - (FloatCandUtil.getTop() - AppContext.keyboardHeight - this.getCandidateBackHeight());
            this.boardRect.top = AppContext.getCachedHeight() - FloatCandUtil.getTop();
            this.boardRect.right = FloatCandUtil.getRight();
        } else {
            this.boardRect.left = 0;
            this.boardRect.bottom = AppContext.getCachedHeight();
            this.boardRect.top = AppContext.getCachedHeight() - AppContext.keyboardHeight - this.getCandAreaHeight();
            this.boardRect.right = AppContext.getCachedWidth();
        }
    }

    /**
     * Rebuilds the hit zones for the current type; excludeRect is cleared first and set again only
     * for types 1 and 3, so board types keep none.
     */
    private final void rebuildCandidateZones() {
        if (this.candidateZones != null) {
            Arrays.fill(this.candidateZones, null);
            this.excludeRect = null;

            byte mode = HandWritingState.recognitionType;
            Rect[] handWriteKeyRects;
            int idx;

            switch (mode) {
                case 1:
                    handWriteKeyRects = new Rect[this.candidateZones.length];
                    candidateRects = new ArrayList<>();
                    idx = 0;
                    // Type 1: zone 0 is the candidate strip when it has height, then keys whose
                    // action is 983093 fill the remaining slots, up to four zones in all.
                    if (getCandidateBackHeight() > 0) {
                        candidateZones[0] = new Rect(0, 0, AppContext.getCachedWidth(), getCandidateBackHeight());
                        candidateRects.add(candidateZones[0]);
                        idx = 1;
                    }
                    if (imeService != null && imeService.softKeyboardView != null &&
                            imeService.softKeyboardView.currentPanel != null &&
                            imeService.softKeyboardView.currentPanel.candidates != null) {
                        for (int i = 0; i < imeService.softKeyboardView.currentPanel.candidates.length; i++) {
                            CandidateItem item = imeService.softKeyboardView.currentPanel.candidates[i];
                            int keyAction = KeyboardPanel.getKeyAction(item, (byte) 2);
                            if (item != null && keyAction == 983093 && idx < candidateZones.length) {
                                Rect actRect = item.bounds;
                                candidateZones[idx] = new Rect(actRect.left, actRect.top + getCandidateBackHeight(),
                                        actRect.right, actRect.bottom + getCandidateBackHeight());
                                handWriteKeyRects[idx] = new Rect(actRect.left, actRect.top + getCandidateBackHeight(),
                                        actRect.right, actRect.bottom + getCandidateBackHeight());
                                idx++;
                            }
                        }
                        // Candidate rectangles are the strip plus the parts of every other key
                        // that overlap a handwriting-key zone.
                        for (int i = 0; i < imeService.softKeyboardView.currentPanel.candidates.length; i++) {
                            CandidateItem item = imeService.softKeyboardView.currentPanel.candidates[i];
                            int keyAction = KeyboardPanel.getKeyAction(item, (byte) 2);
                            if (item != null && keyAction != 983093) {
                                Rect actRect = new Rect(item.bounds);
                                actRect.offset(0, getCandidateBackHeight());

                                for (int k = 0; k < handWriteKeyRects.length; k++) {
                                    if (handWriteKeyRects[k] != null &&
                                            !handWriteKeyRects[k].isEmpty() &&
                                            Rect.intersects(actRect, handWriteKeyRects[k])) {
                                        Rect rectIntersects = new Rect(handWriteKeyRects[k]);
                                        rectIntersects.intersect(actRect);
                                        candidateRects.add(rectIntersects);
                                    }
                                }
                            }
                        }
                    }
                    updateExcludeRect();
                    break;
                case 2:
                case 4:
                    // Board types: the four quadrants of the cached screen; fullscreen and boardY
                    // are taken here too.
                    candidateZones[0] = new Rect(0, 0, AppContext.getCachedWidth() >> 1,
                            AppContext.getCachedHeight() >> 1);
                    candidateZones[1] = new Rect(0, AppContext.getCachedHeight() >> 1,
                            AppContext.getCachedWidth() >> 1, AppContext.getCachedHeight());
                    candidateZones[2] = new Rect(AppContext.getCachedWidth() >> 1, 0,
                            AppContext.getCachedWidth(), AppContext.getCachedHeight() >> 1);
                    candidateZones[3] = new Rect(AppContext.getCachedWidth() >> 1,
                            AppContext.getCachedHeight() >> 1, AppContext.getCachedWidth(),
                            AppContext.getCachedHeight());
                    fullscreen = this.imeService != null ?
                            this.imeService.isFullscreenMode() : false;

                    this.updateBoardYField();
                    // Type 2 places panelView's left and right rectangles at half of boardY and
                    // leaves the tracer not cleared.
                    if (HandWritingState.recognitionType == 2) {
                        idx = this.boardY >> 1;
                        this.panelView.setRectLt(idx);
                        this.panelView.setRectRt(idx);
                        this.eventHandler.setCleared(false);
                    }

                    if (this.boardRect != null) {
                        this.updateBoardRect();
                    }
                    break;
                case 3:
                    // Type 3: two half-width zones over the top half of the keyboard board height
                    // and two over the next quarter; height 1000 and width 1080 give rows 0 to 500
                    // and 500 to 750, split at 540.
                    idx = this.getKeyHandBoardH();
                    this.candidateZones[0] = new Rect(0, 0, AppContext.getCachedWidth() >> 1, idx >> 1);
                    this.candidateZones[1] = new Rect(AppContext.getCachedWidth() >> 1, 0,
                            AppContext.getCachedWidth(), idx >> 1);
                    this.candidateZones[2] = new Rect(0, idx >> 1, AppContext.getCachedWidth() >> 1,
                            idx * 3 >> 2);
                    this.candidateZones[3] = new Rect(AppContext.getCachedWidth() >> 1, idx >> 1,
                            AppContext.getCachedWidth(), idx * 3 >> 2);
                    this.updateExcludeRect();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Board height: candidate background only in ROM mode 2; otherwise keyboard plus candidate
     * background, less the navigation bar bottom when mini-map mode is positive.
     */
    private int getKeyHandBoardH() {
        if (AppContext.romMode == 2) {
            return AppContext.candBackHeight;
        } else if (AppContext.miniMapMode > 0) {
            return AppContext.keyboardHeight + AppContext.candBackHeight - NavigationBar.getBottom();
        } else {
            return AppContext.keyboardHeight + AppContext.candBackHeight;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // With accessibility on, hover enter, move and exit are replayed through onTouchEvent as
        // down, move and up, so they get the same offsets and routing as touches; other hover
        // actions are dropped, and the converted event is recycled.
        if (AppContext.accessibilityManager != null && AppContext.accessibilityManager.isEnabled()) {
            int action = event.getAction();
            MotionEvent touchEvent = HoverConverter.convert(event);
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                touchEvent.setAction(MotionEvent.ACTION_DOWN);
                this.onTouchEvent(touchEvent);
            } else if (action == MotionEvent.ACTION_HOVER_MOVE) {
                touchEvent.setAction(MotionEvent.ACTION_MOVE);
                this.onTouchEvent(touchEvent);
            } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                touchEvent.setAction(MotionEvent.ACTION_UP);
                this.onTouchEvent(touchEvent);
            }

            touchEvent.recycle();
            return true;
        } else {
            return super.onHoverEvent(event);
        }
    }

    // Turns a touch event into a hover event for the accessibility helper
    public void setHelper(MotionEvent event, HelperHolder holder) {
        // Acts only when the ROM supports hover dispatch; it changes the given event's action in
        // place, and actions other than down, up and move pass unchanged.
        if (RomUtil.isHoverDispatchSupported()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    event.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
                default:
            }

            holder.dispatchHover(holder.getView(), holder.getHelper(), event);
        }
    }

    private int getCandidateViewHeight() {
        return AppContext.candViewHeight;
    }

    private int getCandidateBackHeight() {
        return AppContext.candBackHeight;
    }

    @Override
    public int getCandAreaHeight() {
        // The candidate background height is used unless search or voice is on or the keyboard
        // view draws candidates itself, in which case candAreaHeight is.
        return !InputCoreManager.imeService.isSearchServiceOn() && !InputCoreManager.imeService.isVoiceEnranceOn() &&
                (InputCoreManager.imeService.softKeyboardView == null ||
                        !InputCoreManager.imeService.softKeyboardView.canDrawCandidates()) ?
                this.getCandidateBackHeight() : this.candAreaHeight;
    }

    public void refreshLabel(boolean refresh) {
        if (this.panelView != null) {
            this.panelView.refreshLabel(refresh);
        }
    }


    /**
     * Set by setShouldClean and reset by refresh and setMode; refresh acts only while it is true.
     */
    private boolean shouldClean;

    @Override
    public void setShouldClean(boolean shouldClean) {
        this.shouldClean = shouldClean;
    }

    /**
     * Delivered on the posting thread because of the PostThread registration.
     */
    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof ValueEvent) {
            this.onCandidateHeightChanged((ValueEvent) event);
        } else if (event instanceof ResetEvent) {
            this.onResetEvent((ResetEvent) event);
        }
    }

    /**
     * A new candidate area height rebuilds the zones, re-places a showing popup for a non-zero
     * type, and lays the view out again only when the height actually changed.
     */
    private void onCandidateHeightChanged(ValueEvent event) {
        int oldHeight = this.candAreaHeight;
        this.candAreaHeight = event.getValue();
        this.rebuildCandidateZones();
        this.lastKeyboardTopY = AppContext.getKeyboardTopY();
        if (this.popupWindow != null && this.popupWindow.isShowing() && HandWritingState.recognitionType != 0) {
            this.setMode(HandWritingState.recognitionType, false);
            this.postInvalidate();
        }

        if (oldHeight != this.candAreaHeight) {
            this.refreshInputLayout();
        }

    }

    private void refreshInputLayout() {
        if (InputCoreManager.imeService.softKeyboardView != null) {
            if (InputCoreManager.imeService.softKeyboardView.currentPanel != null) {
                this.updateLayoutParams();
                this.panelView.layoutBackground();
            }
        }
    }

    /**
     * Mirrors the offset choice in setMode to find this view's top, except that types other than 2
     * and 4 with a handwriting file span keyboard plus candidate background; it also refreshes
     * candAreaHeight from the current state.
     */
    private int getInputTop() {
        int keyboardY = AppContext.getKeyboardTopY();
        if (InputCoreManager.imeService.getCurentState() != null) {
            this.candAreaHeight = InputCoreManager.imeService.getCurentState().getCandAreaHeight();
        }

        int inputTop;
        int cachedHeight;
        if (!AppContext.hasHandWritingFile()) {
            cachedHeight = AppContext.keyboardHeight;
            if (AppContext.isLayoutFlagOn()) {
                inputTop = -FloatCandUtil.getTop() - cachedHeight;
            } else {
                inputTop = AppContext.keyboardHeight + this.getCandidateViewHeight() - cachedHeight;
            }
        } else if (AppContext.flagBoolArray[54]) {
            inputTop = AppContext.keyboardHeight + this.getCandidateViewHeight() - (AppContext.getCachedHeight() - 1);
            if (AppContext.isLayoutFlagOn()) {
                inputTop = 0;
            }
        } else {
            byte handWriteMode = HandWritingState.recognitionType;
            if (handWriteMode != 2 && handWriteMode != 4) {
                cachedHeight = AppContext.keyboardHeight + this.getCandidateBackHeight();
                if (AppContext.isLayoutFlagOn()) {
                    inputTop = -FloatCandUtil.getTop();
                } else {
                    inputTop = AppContext.keyboardHeight + this.getCandidateViewHeight() - cachedHeight;
                }
            } else {
                // Board types span the cached screen: keyboard 800, candidate view 120 and screen
                // 2000 give -1080, and a keyboard top of 1100 makes the result 20.
                cachedHeight = AppContext.getCachedHeight();
                if (AppContext.isLayoutFlagOn()) {
                    inputTop = -AppContext.getCachedHeight();
                } else {
                    inputTop = AppContext.keyboardHeight + this.getCandidateViewHeight() - cachedHeight;
                }
            }
        }

        return keyboardY + inputTop;
    }

    @Override
    public IBinder getWindowToken() {
        // Reports the keyboard view's token instead of this view's own window token.
        return this.imeService.softKeyboardView.getWindowToken();
    }


    /**
     * A left inset is applied only with a handwriting file, flagBoolArray[54] off, a non-board
     * type and the floating layout.
     */
    private int getInputLeft() {
        int left = 0;

        if (AppContext.hasHandWritingFile() && !AppContext.flagBoolArray[54]) {
            byte handWriteMode = HandWritingState.recognitionType;
            if (handWriteMode != 2 && handWriteMode != 4 &&
                    AppContext.isLayoutFlagOn()) {
                left = FloatCandUtil.getLeft();
            }
        }

        return left;
    }

    private int getInputRight() {
        int inputRight = AppContext.keyboardRight;
        if (AppContext.isLayoutFlagOn()) {
            inputRight = FloatCandUtil.getRight();
        }

        return inputRight;
    }

    @Override
    public void refresh() {
        // Clears pending words and the keyboard refresh flag only when both shouldClean and the
        // IME's clearPending flag are set; shouldClean is reset either way.
        if (this.shouldClean) {
            if (InputCoreManager.imeService.imeFlags.clearPending) {
                InputCoreManager.imeService.imeFlags.clearPending = false;
                InputCoreManager.imeService.softKeyboardView.setNeedRefresh(false);
                AppContext.pendingWords = null;
                AppContext.pendingWordCodes = null;
            }

            this.shouldClean = false;
        }
    }

    @Override
    public void onLayoutChanged() {
        this.refreshInputLayout();
    }

    /**
     * Only records the request; onGlobalLayoutChanged does the refresh on the next layout while
     * the popup shows.
     */
    private void onResetEvent(ResetEvent event) {
        this.needRefresh = true;
    }

    @Override
    public void onAttach(CandidateHelper host) {
    }

    @Override
    public void onDetach(CandidateHelper host) {
    }

    @Override
    public byte getIsFromHw() {
        return 0;
    }

    @Override
    public void setIsFromHw(byte isFromHw) {
    }

    @Override
    public View getView() {
        return this;
    }

    /** Drops the strokes drawn for the current character. */
    @Override
    public void clearTrace() {
        resetWrite();
    }

    /** Posts the timer run after delayMs, replacing a pending one. */
    @Override
    public void scheduleTimeout(long delayMs) {
        // Removing first leaves one pending run(), and it also drops a pending delayed click,
        // since both use this same Runnable.
        removeCallbacks(this);
        postDelayed(this, delayMs);
    }

    @Override
    public void removeTimeout() {
        // Cancels every pending run(), including one scheduled for the click replay.
        removeCallbacks(this);
    }

    /** Feeds a recorded event through the panel's touch handling again. */
    @Override
    public void replayTouch(MotionEvent event) {
        // Goes through onTouch3, so the event's y is moved down by candViewHeight before
        // handleTouch.
        onTouch3(event);
    }
}
