/*
 * Keyboard view of the input method. It builds one keyboard panel per type byte on demand, caches
 * it in the active language controller's store and makes one panel current, then sends touches and
 * drawing to that panel. Touches pass through onTouchEvent, which filters overlays, temporary
 * state and the special mode, lets the candidate bar claim touches near its keys and only then
 * hands down, move and up to the panel through dispatchInput. A switch runs switchState,
 * loadKeymapFor, loadKeymap, showPanel and applyPanel, and the final readyPanel step waits until
 * the service has finished initialising. onPaint draws the current panel, or both panels clipped
 * side by side during a slide, and it also raises several one-shot dialogs. Most shared state
 * lives in InputCoreManager statics, which this view reads and writes throughout.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.input.ImeSkinRecommendActivity;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.searchservice.event.DelegateShowReqEvent;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.MiVibrateUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public final class SoftView extends KeyboardTouchView implements EventSubscriber, KeyboardPanel.OnHoldListener {
    /**
     * Start time and length in milliseconds of the running slide. reset sets them from
     * pendingSlide. onPaint turns elapsed time into a horizontal offset and shortens the duration
     * by 15 on each slide frame.
     */
    private long animStartTime;
    private int animDuration;
    /**
     * Touch-down position in keyboard coordinates, recorded by dispatchTouchWithKey. In mini-map
     * mode the navigation bar's left edge is subtracted first. vibrateTick reuses it to repeat the
     * pressed key.
     */
    private int touchX;
    private int touchY;
    /**
     * Set to the enabled argument of setBubbleDrawEnabled. refresh or onPaint consumes it by
     * setting the handwriting panel's mode again and then clearing it.
     */
    private boolean pendingLoad;
    /**
     * Set to true when refresh or onPaint reapplies the handwriting panel mode. The next touch
     * that the candidate bar handles then turns off bubble drawing and clears flag 8. reset,
     * setAttached and setBubbleDrawEnabled clear it.
     */
    private boolean pendingRefresh;
    /**
     * One-shot request: the first refresh or onPaint that sees it clears it and may show the input
     * picker.
     */
    public boolean needsCryptoCheck;
    /**
     * A show request that arrived while the view was hidden. A later request replaces it, and this
     * class only stores it.
     */
    public DelegateShowReqEvent pendingShowReq;
    public KeyboardPanel currentPanel;
    /**
     * Set by onMeasureChanged when the handwriting panel is showing and the size changed. It stays
     * true, blocking further posts, until refresh or onPaint reapplies the panel mode.
     */
    private boolean needsUpdate;
    public TraceEventHandler eventHandler;
    public PopupAnchorView dataSource;
    public ComposingHandler helper;
    public HandWritingPanel bubbleView;
    public CandidateBar candidateView;
    /**
     * Direction of the next panel slide; zero means no slide. setStateTransition stores it, and
     * reset moves it into animDirection and clears it.
     */
    public byte pendingSlide;
    /**
     * The last type given to updateMode, kept so that updateMode can see entry into or exit from
     * types 12 and 13.
     */
    private byte lastState;
    /**
     * Nonzero while a slide runs, and its sign picks the direction. onPaint sets it back to zero
     * once the elapsed time reaches animDuration.
     */
    private byte animDirection;
    /**
     * Text paint passed to every drawKeyboard call; each reset replaces it with a new
     * SystemFontTextPaint.
     */
    private Paint paint;
    private IKeyboardInputController.OnKeymapChangeInterceptor keymapInterceptor;
    /**
     * Whether the last down on the key-detecting path fell inside the keyboard area. The up
     * handling and vibrateTick act on the pressed key only when this is true.
     */
    private boolean keyPressed;
    private KeyExt pressedKey;
    /**
     * Last letter type shown, with index 0 for portrait and 1 for landscape; -1 means none yet.
     * switchState writes it, and loadKeymap reads it to choose the base skin for non-letter types.
     */
    private byte[] cachedTypes;
    /**
     * Type of the outgoing panel during a slide, set by setStateTransition. onPaint sets it to -1
     * when the slide ends, so the old panel is no longer drawn.
     */
    private byte lastPanelType;
    /**
     * Set by onMeasureChanged while flag 4 is on and there is temporary state or a mini map.
     * onPaint consumes it after drawing and runs onTextChanged again with the composing text.
     */
    private boolean pendingInvalidate;
    /**
     * Listeners called from onLayout when the stored layout height differs from the new one. The
     * list allows duplicates.
     */
    private ArrayList<LayoutListener> layoutListeners;

    public interface LayoutListener {
        void onLayoutChanged();
    }

    /**
     * Type 1 is passed to the base view. SettingChangeEvent and InputTypeEvent are delivered on
     * the posting thread, while DelegateShowReqEvent and StateRequestEvent are delivered on the
     * main thread; all four arrive at onEvent.
     */
    public SoftView(ImeService imeService, DelegatingView view) {
        super(imeService, (byte)1, view);
        // Both orientations start with no remembered letter type, so loadKeymap's check for the
        // last letter type 12 fails until a letter panel has been shown.
        cachedTypes = new byte[] { -1, -1 };
        pressedKey = null;
        keyPressed = false;
        layoutListeners = new ArrayList<LayoutListener>();
        skinAnim = new SkinAnimDrawer(getHostView());
        setFocusableFlag(Boolean.valueOf(true));
        if (InputCoreManager.themeDelegate != null) {
            InputCoreManager.themeDelegate.register(1, getHostView());
        }
        EventBus.getInstance().register(this, SettingChangeEvent.class, false, 0, ThreadMode.PostThread);
        EventBus.getInstance().register(this, DelegateShowReqEvent.class, false, 0, ThreadMode.MainThread);
        EventBus.getInstance().register(this, StateRequestEvent.class, false, 0, ThreadMode.MainThread);
        EventBus.getInstance().register(this, InputTypeEvent.class, false, 0, ThreadMode.PostThread);
    }

    @Override
    public int getDesiredWidth() {
        return InputCoreManager.displayWidth;
    }

    @Override
    public int getDesiredHeight() {
        return InputCoreManager.viewHeight;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean isHandled = false;
        if (InputCoreManager.romMode != 1) {
            return false;
        }
        if (OverlayAnimManager.getInstance() != null && OverlayAnimManager.getInstance().onTouchEvent(motionEvent)) {
            return false;
        }
        if (BearheadManager.getInstance() != null) {
            // When an animation was still running, the scene-showing flag is also cleared. The
            // cancel after this block runs on every touch regardless.
            if (BearheadManager.getInstance().isAnimating()) {
                BearheadManager.getInstance().cancelAnimations();
                VisibilityFlag.sceneShowing = false;
            }
            BearheadManager.getInstance().cancelAnimations();
        }
        ComposeManager.getInstance().hidePopup();
        EasterEggManager.getInstance().releaseIf(false);
        // Under temporary state, with no view height or with no panel, the touch is swallowed so
        // that the panel never sees it.
        if (keyboardState.hasTempState()) {
            return true;
        }
        if (InputCoreManager.viewHeight <= 0) {
            return true;
        }
        if (currentPanel == null) {
            return true;
        }
        // Start point of the tracker's active pointer; the move loop below replaces it pointer by
        // pointer.
        int x = touchTracker.getStartPoint(touchTracker.activeIndex).x;
        int y = touchTracker.getStartPoint(touchTracker.activeIndex).y;
        final int action = touchTracker.action;
        // The panel reads these two values during dispatch, so they must be copied before any
        // onTouch call.
        currentPanel.multiTouchMode = touchTracker.hasMoved;
        currentPanel.pointerIndex = touchTracker.activeIndex;
        touchHandling: {
            // Special mode handles only pointers up to index 1. Action 1 finishes the input,
            // either by releasing at the point when the layout is busy or by finishing it and
            // sending the panel an up at (-1, -1). Every other action drags to x.
            if (inputContext.inSpecialMode) {
                if (touchTracker.activeIndex > 1) {
                    return true;
                }
                if (action == 1) {
                    if (InputCoreManager.isLayoutBusy()) {
                        imeHost.releaseAt(x, y);
                        onInputFinished();
                    }
                    else {
                        imeHost.finishInput(null, true, false);
                        onInputFinished();
                        dispatchInput(1, -1, -1, 0);
                    }
                }
                else {
                    imeHost.dragTo(x);
                }
                invalidate();
                return true;
            }
            boolean handleHighlighted;
            // handleHighlighted is true while a floating-handle highlight is active. In that case
            // touches bypass both the candidate bar and the keyboard panel.
            if (InputCoreManager.floatHandleCount > 0 && handleHighlight != null && (handleHighlight[0] || handleHighlight[1] || handleHighlight[2])) {
                handleHighlighted = true;
            }
            else {
                handleHighlighted = false;
            }
            // The candidate bar is consulted only when no handle is highlighted, the last paint
            // drew the bar's facade (isSuspended), and the touch did not start on a panel key or a
            // toggling key.
            if (!handleHighlighted && isSuspended && !currentPanel.startedOnKey && !currentPanel.isActiveKeyToggle()) {
                // An 8-pixel square whose bottom-left corner is the touch point; a touch at (100,
                // 50) gives the rect (100, 42, 108, 50), which is tested against the bar's key
                // rect.
                final Rect keyRect = new Rect(x, y - 8, x + 8, y);
                if (Rect.intersects(((CandidateBar)candidateView).keyRect, keyRect)) {
                    if (touchTracker.activeIndex > 1) {
                        return true;
                    }
                    switch (touchTracker.action) {
                        default: {
                            // Any action other than 0 and 1 reaches the bar only if no earlier up
                            // cancelled the touch sequence.
                            isHandled = (!InputCoreManager.touchCancelled && candidateView.dispatchTouchEvent(motionEvent));
                            break;
                        }
                        case 0: {
                            // A new touch sequence clears the cancel flag. When the bar takes the
                            // touch, the sound player switches to mode 2.
                            InputCoreManager.touchCancelled = false;
                            isHandled = candidateView.dispatchTouchEvent(motionEvent);
                            if (isHandled) {
                                SoundPlayerFactory.getCurrentPlayer().updateMode(2);
                            }
                            break;
                        }
                        case 1: {
                            // After a cancel, the up only resets the bar's flags and is left
                            // unhandled, so the panel receives it.
                            if (InputCoreManager.touchCancelled) {
                                candidateView.resetFlags(false, false);
                                isHandled = false;
                                break;
                            }
                            isHandled = candidateView.dispatchTouchEvent(motionEvent);
                            if (isHandled) {
                                onInputFinished();
                            }
                            break;
                        }
                    }
                    // A nonzero highlight state keeps the touch away from the panel even when the
                    // bar did not handle it.
                    if (ConfigHolder.getInstance().getHighlightState() != 0) {
                        isHandled = true;
                    }
                }
                else {
                    // Outside the bar's keys, a copied event set to ACTION_UP at (-1, -1) makes
                    // the bar release anything it held. The touch then counts as handled only
                    // while the input context is playing.
                    final MotionEvent obtain = MotionEvent.obtain(motionEvent);
                    obtain.setAction(MotionEvent.ACTION_UP);
                    obtain.setLocation(-1.0f, -1.0f);
                    candidateView.dispatchTouchEvent(obtain);
                    isHandled = inputContext.isPlaying();
                }
            }
            if (isHandled) {
                if (pendingRefresh) {
                    bubbleView.setHasDraw(false);
                    InputCoreManager.flagBoolArray[8] = false;
                }
                // The panel's shared touch-key state is reset so that no key stays pressed while
                // the bar owns the touch.
                KeyboardPanel.touchKeyState.reset();
            }
            else {
                // More than two pointers are swallowed without reaching the panel.
                if (touchTracker.activeIndex > 2) {
                    return true;
                }
                if (!handleHighlighted) {
                    // Pressure and size are recorded for actions 1 and 6 before dispatch, so the
                    // panel can read them when it handles the release.
                    if (action == 1 || action == 6) {
                        KeyboardPanel.touchKeyState.pressure = motionEvent.getPressure();
                        KeyboardPanel.touchKeyState.size = motionEvent.getSize();
                    }
                    if (!currentPanel.onInterceptTouchEvent(motionEvent)) {
                        if (action == 2) {
                            // Each tracked pointer from 1 up to the smaller of the point count and
                            // the maximum gets its own move, with pointerIndex set first. With
                            // three points and a maximum of two, pointers 1 and 2 are dispatched.
                            for (int pointer = 1; pointer <= Math.min(touchTracker.pointCount, touchTracker.maxPointers); ++pointer) {
                                currentPanel.pointerIndex = pointer;
                                x = touchTracker.getStartPoint(pointer).x;
                                y = touchTracker.getStartPoint(pointer).y;
                                dispatchInput(action, x, y, motionEvent.getHistorySize());
                            }
                        }
                        else {
                            dispatchInput(action, x, y, 0);
                        }
                    }
                }
                // The floating handles exist only in mini-map mode; in any other mode the code
                // goes straight to the trail reset.
                if (InputCoreManager.miniMapMode <= 0) {
                    break touchHandling;
                }
                // Handle picking needs handle 3 to be enabled, the first pointer and a panel that
                // is not blocked. Otherwise all three highlights are cleared.
                if (!handleHighlight[3] || touchTracker.activeIndex != 1 || currentPanel.isBlocked()) {
                    handleHighlight[0] = false;
                    handleHighlight[1] = false;
                    handleHighlight[2] = false;
                    break touchHandling;
                }
                // Before the release, the highlight is recomputed so that at most one handle is
                // lit: the first handle whose slop-widened rect contains the point.
                if (action != 1) {
                    handleHighlight[0] = false;
                    handleHighlight[1] = false;
                    handleHighlight[2] = false;
                    final Rect rect = new Rect();
                    // The slop scales with baseScale, so a scale of 1.5 gives 30 pixels around
                    // each handle.
                    final int slop = (int)(InputCoreManager.baseScale * 20.0f);
                    for (int i = 0; i < 3; ++i) {
                        rect.left = handleRects[i].left;
                        rect.right = handleRects[i].right;
                        // Handle rects are stored as distances from the panel's bottom and are
                        // flipped here; with panelHeight 300 and a stored top of 40, the top
                        // becomes 260.
                        rect.top = InputCoreManager.panelHeight - handleRects[i].top;
                        rect.bottom = InputCoreManager.panelHeight - handleRects[i].bottom;
                        if (x > rect.left - slop && x < rect.right + slop && y > rect.top - slop && y < rect.bottom + slop) {
                            handleHighlight[i] = true;
                            break;
                        }
                    }
                    break touchHandling;
                }
                // On the release, the lit handle acts. Handle 0 flips the dock side, handle 1
                // opens popup 21, and handle 2 turns off setting flag 70 and sends action 112. All
                // highlights are cleared afterwards.
                if (handleHighlight[0]) {
                    handleToolbarAction(0);
                }
                else if (handleHighlight[1]) {
                    handleToolbarAction(1);
                }
                else if (handleHighlight[2]) {
                    InputCoreManager.coreSettings.setFlag(70, false);
                    InputCoreManager.coreSettings.recordAction((short)34);
                    InputCoreManager.imeService.imeController.sendAction(112);
                    StatisticsManager.getInstance().record(410);
                }
                handleHighlight[0] = false;
                handleHighlight[1] = false;
                handleHighlight[2] = false;
            }
        }
        // A moved touch restarts the trail count and timer.
        if (touchTracker.hasMoved) {
            trailCount = 0;
            trailTimer = 0;
        }
        imeHost.update();
        return true;
    }

    @Override
    public final void onMeasureChanged(final int oldWidth, final int oldHeight, final int newWidth, final int newHeight) {
        if (InputCoreManager.flagBoolArray[4] && (keyboardState.hasTempState() || InputCoreManager.miniMapMode > 0)) {
            pendingInvalidate = true;
        }
        HandWritingPanel bubbleView = this.bubbleView;
        if (bubbleView != null && bubbleView.isShowing2() && !this.needsUpdate && (oldWidth != newWidth || oldHeight != newHeight) && !(this.currentPanel instanceof AbstractCandidateView)) {
            this.needsUpdate = true;
            postInvalidate();
        }
        this.refreshBounds(newWidth, newHeight);
    }

    /**
     * In mini-map mode the width is the keyboard's span (left 40, right 1040 gives 1000) and the
     * navigation bar's bottom is taken off the height. A zero or negative size changes nothing.
     */
    private void refreshBounds(int width, int height) {
        if (InputCoreManager.miniMapMode > 0) {
            width = InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
            height -= NavigationBar.getBottom();
        }
        if (width > 0 && height > 0) {
            // The keyboard's size, as the handwriting panel and the popups over the keys read it.
            InputCoreManager.keyboardWidth = width;
            InputCoreManager.keyboardHeight = height;
            // Only the active controller reloads its keyboard, and only when the layout is busy
            // and its size actually changed. The default and subtype controllers just record the
            // size.
            if (InputCoreManager.isLayoutBusy()) {
                final LanguageController activeController = InputControllers.getActiveController();
                if (activeController.updateKeyboardSize(width, height)) {
                    activeController.reloadKeyboard(false, false);
                }
            }
            InputControllers.getDefaultController().updateKeyboardSize(width, height);
            InputControllers.getSubtypeController().updateKeyboardSize(width, height);
        }
    }

    public void refresh() {
        // Runs the same sequence that onPaint runs when no slide is in progress. When the picker
        // is shown in this call, the handwriting update waits for a later call.
        this.updateAttachState();
        boolean pickerShown = false;
        if (!InputCoreManager.pickerDisabled && !InputCoreManager.coreSettings.hasFlag(2438)) {
            if (this.needsCryptoCheck) {
                this.needsCryptoCheck = false;
                boolean trigger_restart_min_framework = false;
                // The picker is skipped while an encrypted device still runs the minimal framework.
                try {
                    // The properties are read by reflection. Any failure leaves the flag false,
                    // and the picker is then shown.
                    final Class<?> forName = Class.forName("android.os.SystemProperties");
                    final Method method = forName.getMethod("get", String.class, String.class);
                    final String cryptoState = (String)method.invoke(null, "ro.crypto.state", "N/A");
                    final String voldDecrypt = (String)method.invoke(null, "vold.decrypt", "N/A");
                    if ("encrypted".equals(cryptoState) && "trigger_restart_min_framework".equals(voldDecrypt)) {
                        trigger_restart_min_framework = true;
                    }
                }
                catch (Exception ex) {}
                if (!trigger_restart_min_framework) {
                    this.showInputPicker();
                    pickerShown = true;
                }
            }
        }
        // Applies a pending load or size update only when a handwriting panel exists; otherwise
        // the flags stay set for later.
        if (!pickerShown && (this.pendingLoad || this.needsUpdate) && this.bubbleView != null) {
            this.pendingLoad = false;
            this.pendingRefresh = true;
            this.needsUpdate = false;
            // The handwriting panel is shown (or placed again) in the handwriting mode of the type.
            this.bubbleView.setMode(keyboardState.getTypeFlag(), true);
            this.requestRedraw();
        }
    }

    /**
     * Invalidates the popup container rather than this view.
     */
    public final void requestRedraw() {
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.invalidate();
        }
    }

    /**
     * Panels are cached per type in the store of the active language controller, so changing the
     * controller gives a different set of cached panels.
     */
    private LanguageController cacheManager() {
        return InputControllers.getActiveController();
    }

    private KeyboardPanel getPanel(final int type) {
        return this.cacheManager().getEngineStore().get(type);
    }

    private boolean putPanel(final int type, final KeyboardPanel keyboardPanel) {
        return this.cacheManager().getEngineStore().set(type, keyboardPanel);
    }

    @Override
    protected final void onPaint(final Canvas canvas) {
        if (InputCoreManager.romMode != 1) {
            return;
        }
        if (this.currentPanel == null) {
            return;
        }
        if (OverlayAnimManager.getInstance() != null && OverlayAnimManager.getInstance().drawOverlay((byte)0, canvas, paint)) {
            return;
        }
        if (InputCoreManager.refreshLevel > 0) {
            this.imeHost.prepareDraw();
        }
        canvas.save();
        // During a slide, the outgoing panel is drawn clipped to its remaining strip, then the
        // incoming panel is drawn clipped to its revealed strip, each shifted by the offset.
        if (this.animDirection != 0) {
            final long currentTimeMillis = System.currentTimeMillis();
            final int keyboardWidth = InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
            int offset;
            // Once the elapsed time reaches the duration, the slide ends: the offset becomes the
            // full width and the outgoing type is dropped.
            if (currentTimeMillis - this.animStartTime >= this.animDuration) {
                this.animDirection = 0;
                inputContext.setAnimState((byte)2, false);
                this.lastPanelType = -1;
                offset = keyboardWidth;
            }
            else {
                // Linear progress: with a width of 1000, a duration of 400 and an elapsed time of
                // 100, the offset is 250.
                offset = (int)(currentTimeMillis - this.animStartTime) * keyboardWidth / this.animDuration;
            }
            // Because the duration shrinks by 15 on each frame, later frames move further. The
            // next frame, at an elapsed time of 116, computes 116 * 1000 / 385 = 301.
            this.animDuration -= 15;
            canvas.save();
            // For a negative direction the offset becomes -250 in the example. The outgoing panel
            // is clipped to keyboardLeft through keyboardLeft + 750 and drawn shifted 250 to the
            // left.
            if (this.animDirection < 0) {
                offset = 0 - offset;
                clipRect.set(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardLeft + offset + keyboardWidth, InputCoreManager.viewHeight);
                canvas.clipRect(clipRect);
            }
            else {
                clipRect.set(InputCoreManager.keyboardLeft + offset, 0, InputCoreManager.keyboardRight, InputCoreManager.viewHeight);
                canvas.clipRect(clipRect);
            }
            // The outgoing panel is drawn only if it is still cached under lastPanelType.
            if (this.animDirection != 0 && this.lastPanelType >= 0 && this.getPanel(this.lastPanelType) != null) {
                this.getPanel(this.lastPanelType).drawKeyboard(canvas, this.paint, offset, clipRect);
            }
            canvas.restore();
            canvas.save();
            if (this.animDirection < 0) {
                // Negative slide: the incoming panel sits one width to the right of the outgoing
                // one (-250 + 1000 = 750) and is clipped from that point to the right edge.
                final int incomingOffset = offset + keyboardWidth;
                clipRect.set(InputCoreManager.keyboardLeft + incomingOffset, 0, InputCoreManager.keyboardRight, InputCoreManager.viewHeight);
                canvas.clipRect(clipRect);
                offset = incomingOffset;
            }
            else {
                // Positive slide: with an offset of 250, the incoming panel is drawn at -750 and
                // clipped to the first 250 pixels of the keyboard.
                final int incomingOffset = offset - keyboardWidth;
                clipRect.set(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardLeft + incomingOffset + keyboardWidth, InputCoreManager.viewHeight);
                canvas.clipRect(clipRect);
                offset = incomingOffset;
            }
            this.currentPanel.drawKeyboard(canvas, this.paint, offset, clipRect);
            canvas.restore();
            // The clip rect goes back to the whole canvas for the candidate facade drawn below.
            clipRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            if (InputCoreManager.miniMapMode > 0 && KeyMapSkin.bitmapDrawnHeight > 0) {
                canvas.save();
                canvas.clipRect(0, 0, InputCoreManager.displayWidth, InputCoreManager.viewHeight);
                // The DIFFERENCE clip leaves only the area outside the keyboard columns, so the
                // skin bitmap fills the mini map's margins without covering keys.
                canvas.clipRect((float)InputCoreManager.keyboardLeft, 0.0f, (float)InputCoreManager.keyboardRight, (float)InputCoreManager.viewHeight, Region.Op.DIFFERENCE);
                KeyMapSkin.drawPanelBitmapAt(canvas, this.paint, 0, (byte) 1);
                canvas.restore();
            }
            this.drawCandidates(canvas);
            imeHost.update();
        }
        else {
            // In candidate mode 1, when candidates can be drawn, drawing is paused, the candidates
            // are flushed and the view is invalidated again after 1500 ms.
            if (ConfigHolder.getInstance().getCandidateMode() == 1 && this.canDrawCandidates()) {
                this.setDrawEnabled(false);
                this.flushCandidates(true);
                this.postDelayedRunnable(invalidateRunner, 1500L);
            }
            this.currentPanel.drawKeyboard(canvas, this.paint, 0, clipRect);
            // isSuspended is cleared before the facade is drawn; drawCandidates sets it again only
            // when the bar shows its facade.
            isSuspended = false;
            this.drawCandidates(canvas);
            if (ConfigHolder.getInstance().getCandidateMode() == 1) {
                // When either move step succeeds, another frame follows in 15 ms. Otherwise a
                // pending consume restarts the 1500 ms invalidate, and the animation state becomes
                // 3.
                if (!this.tryMoveRight() && !this.tryMoveLeft()) {
                    if (this.tryConsume()) {
                        this.setDrawEnabled(false);
                        this.removeCallbacks(invalidateRunner);
                        this.postDelayedRunnable(invalidateRunner, 1500L);
                    }
                    inputContext.setAnimState((byte)3, false);
                }
                else {
                    this.postInvalidateDelayed(15L);
                }
            }
            // One-shot popup 48, shown once and recorded under preference 38. It is not shown on
            // the game keyboard or in the tiny voice candidate state. The paint returns at once,
            // so the dialogs and handle drawing below wait for a later paint.
            if (!PrefsHolder.prefs.getBoolean(38, true) && !GameKeyboardManager.getInstance().isGameKeyboardActive()
                    && InputCoreManager.imeService.getCurentState() != InputCoreManager.imeService.getTinyVoiceCandState()) {
                InputCoreManager.popupContainer.setPopupHandler((byte)48);
                // The popup is anchored to the helper view when the layout flag is on and to the
                // keymap view otherwise.
                InputCoreManager.popupContainer.showAt(InputCoreManager.isLayoutFlagOn() ? InputCoreManager.imeService.softHelper : InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                PrefsHolder.prefs.putBoolean(38, true).apply();
                return;
            }
            // The version dialog is shown when the main queue is next idle, and not while the skin
            // recommendation screen is showing. showVersionInfo clears preference 11, so it
            // appears once.
            final boolean versionInfoPending = PrefsHolder.prefs.getBoolean(11, false);
            if (versionInfoPending && !ImeSkinRecommendActivity.isRecommendShowing) {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        SoftView.this.showVersionInfo();
                        return false;
                    }
                });
            }
            // A permission dialog replaces any dialog that is showing. It is skipped on restricted
            // ROMs and while the version dialog is pending, and each showing stores the time under
            // preference 4 and increments the count under preference 3.
            if (!RomUtil.isRestrictedRom() && PermissionPolicyFactory.consumePending() && !versionInfoPending) {
                final AlertDialog dialog = PermissionManager.getInstance().createDialog(this.getContext(), this.getWindowToken());
                if (InputCoreManager.dialog != null && InputCoreManager.dialog.isShowing()) {
                    InputCoreManager.dialog.dismiss();
                }
                InputCoreManager.dialog = dialog;
                InputCoreManager.dialog.show();
                PreferenceStore prefs = PrefsHolder.prefs;
                prefs.putLongAt(4, System.currentTimeMillis());
                prefs.putIntAt(3, prefs.getInt(3, 0) + 1);
                prefs.apply();
            }
            boolean pickerShown = false;
            if (!InputCoreManager.pickerDisabled && !InputCoreManager.coreSettings.hasFlag(2438)) {
                if (this.needsCryptoCheck) {
                    this.needsCryptoCheck = false;
                    boolean crypt_state = false;
                    // The picker is skipped while an encrypted device still runs the minimal framework.
                    try {
                        final Class<?> forName = Class.forName("android.os.SystemProperties");
                        final Method method = forName.getMethod("get", String.class, String.class);
                        final String cryptoState = (String)method.invoke(null, "ro.crypto.state", "N/A");
                        final String voldDecrypt = (String)method.invoke(null, "vold.decrypt", "N/A");
                        if ("encrypted".equals(cryptoState) && "trigger_restart_min_framework".equals(voldDecrypt)) {
                            crypt_state = true;
                        }
                    }
                    catch (Exception ex) {}
                    if (!crypt_state) {
                        this.showInputPicker();
                        pickerShown = true;
                    }
                }
            }
            if (!pickerShown && (this.pendingLoad || this.needsUpdate) && this.bubbleView != null) {
                this.pendingLoad = false;
                this.pendingRefresh = true;
                this.needsUpdate = false;
                this.bubbleView.setMode(keyboardState.getTypeFlag(), true);
                this.requestRedraw();
            }
        }
        canvas.restore();
        // The handles' last argument is false while the suggestion bar's "more" view is showing
        // and true otherwise.
        if (InputCoreManager.miniMapMode > 0) {
            if (this.imeHost.suggestionBar != null && this.imeHost.suggestionBar.getSugMoreView() != null && this.imeHost.suggestionBar.getSugMoreView().isShowing()) {
                this.drawHandles(canvas, this.paint, InputCoreManager.viewHeight, false);
            }
            else {
                this.drawHandles(canvas, this.paint, InputCoreManager.viewHeight, true);
            }
        }
        // The composing text is refreshed when draw flag bit 0x2 is set and bit 0x10 is clear; a
        // value of 0x12 does not qualify.
        if ((inputContext.drawFlags & 0x12) == 0x2) {
            this.imeHost.refreshComposing();
        }
        // Consumes the flag set by onMeasureChanged. When the conditions still hold, the voice
        // candidates are restored if voice is active, and onTextChanged runs again.
        if (pendingInvalidate) {
            pendingInvalidate = false;
            if (InputCoreManager.flagBoolArray[4]) {
                if (keyboardState.hasTempState() || InputCoreManager.miniMapMode > 0) {
                    if (inputContext.voiceActive) {
                        this.imeHost.restoreCandidates();
                    }
                    this.onTextChanged(this.imeHost.composingText);
                }
            }
        }
        if (InputCoreManager.imeService.hintController.hasPendingTip()) {
            this.imeHost.showPendingTip();
        }
    }

    /**
     * Any theme dialog already showing is dismissed first. Without a window token the method
     * returns before showing the dialog, and preference 11 stays true, so the next paint queues
     * another attempt. Type 1003 is TYPE_APPLICATION_ATTACHED_DIALOG, and the window is 290 by 168
     * density-independent pixels.
     */
    private void showVersionInfo() {
        if (InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
            InputCoreManager.themeDialog.dismiss();
        }
        final InputAlertDialog dialog = new InputAlertDialog(InputCoreManager.imeService, R.style.verInfoTheme);
        final RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(InputCoreManager.imeService).inflate(R.layout.version_info_layout, null, false);
        ((LinearLayout)relativeLayout.findViewById(R.id.ver_comfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (InputCoreManager.themeDialog != null && InputCoreManager.themeDialog.isShowing()) {
                    InputCoreManager.themeDialog.dismiss();
                }
                StatisticsManager.getInstance().record(588);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        InputCoreManager.themeDialog = dialog;
        final Window window = InputCoreManager.themeDialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (this.getWindowToken() == null) {
            return;
        }
        attributes.token = this.getWindowToken();
        attributes.type = 1003;
        DialogHelper.showDialog(InputCoreManager.themeDialog);
        window.setAttributes(attributes);
        window.setLayout((int)(InputCoreManager.density * 290.0f), (int)(InputCoreManager.density * 168.0f));
        window.setContentView(relativeLayout);
        PrefsHolder.prefs.putBoolean(11, false).apply();
        StatisticsManager.getInstance().record(586);
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final byte storedHeight = InputCoreManager.coreSettings.getByteValue(2758);
        final int height = bottom - top;
        if (storedHeight != (byte) height) {
            if (this.layoutListeners != null) {
                final Iterator<LayoutListener> iterator = this.layoutListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onLayoutChanged();
                }
            }
            InputCoreManager.coreSettings.putValue(2758, height);
        }
        InputCoreManager.imeService.imeController.attachView(this.getHostView());
    }

    /**
     * Adding the same listener twice makes onLayout call it twice.
     */
    public void addLayoutListener(final LayoutListener layoutListener) {
        this.layoutListeners.add(layoutListener);
    }

    /**
     * Removes a single occurrence; a listener that is not present is ignored.
     */
    public void removeLayoutListener(final LayoutListener layoutListener) {
        if (this.layoutListeners.contains(layoutListener)) {
            this.layoutListeners.remove(layoutListener);
        }
    }

    @Override
    protected final void onRelease() {
        if (this.currentPanel != null) {
            this.currentPanel.onHide();
        }
    }

    public final void setAttached(final boolean attached) {
        // On attach, the handwriting panel, its event handler, touch handler and composing handler
        // are created only when no panel exists. On detach, the panel is detached, cleaned and
        // dropped, while the touch and composing handlers are kept. Composing is cleared when flag
        // 56 is set.
        if (attached) {
            final Context context = this.getContext();
            if (InputCoreManager.hasHandWritingFile()) {
                InputCoreManager.setHandWritingConfig(0);
            }
            if (this.bubbleView == null) {
                this.bubbleView = HandWritingFactory.createPanel(context);
                this.eventHandler = this.bubbleView.getEventHandler();
                this.dataSource = HandWritingFactory.createTouchHandler(this.getHostView());
                this.helper = HandWritingFactory.createComposingHandler(InputCoreManager.imeService.imeController);
            }
        }
        else {
            if (this.bubbleView != null) {
                this.bubbleView.onDetach(null);
                this.bubbleView.clean();
                this.bubbleView = null;
            }
            this.eventHandler = null;
            if (this.helper != null && InputCoreManager.flagBoolArray[56]) {
                this.helper.clearComposing();
            }
            InputCoreManager.flagBoolArray[54] = false;
        }
        this.pendingRefresh = false;
    }

    /**
     * Also sets pendingLoad, so enabling it makes the next refresh or paint set the handwriting
     * panel mode; disabling it cancels a pending load.
     */
    public final void setBubbleDrawEnabled(final boolean enabled) {
        if (this.bubbleView != null) {
            this.bubbleView.setHasDraw(enabled);
        }
        this.pendingRefresh = false;
        this.pendingLoad = enabled;
    }

    /**
     * Ignored when there is no current panel.
     */
    public final void setTexts(final String[] texts) {
        if (this.currentPanel != null) {
            this.currentPanel.setCandidates(texts);
        }
    }

    public final void clearSuggestions() {
        if (this.currentPanel != null && this.currentPanel.candidateList != null) {
            this.currentPanel.candidateList.clearSelection();
            this.currentPanel.candidateList.reset();
        }
    }

    /**
     * Does nothing unless the panel is ready. Non-empty text refreshes the hot letters and
     * returns. Null or empty text clears the letter hints and redraws for type flags of 3 and
     * above.
     */
    public final void onTextChanged(final String text) {
        if (this.canShowPanel()) {
            if (text != null) {
                if (text.length() != 0) {
                    KeyboardPanel.refreshHotLetters();
                    return;
                }
            }
            KeyboardPanel.resetLetterHints();
            if (keyboardState != null && keyboardState.getTypeFlag() >= 3) {
                this.update();
            }
        }
    }

    public boolean canShowPanel() {
        return InputCoreManager.viewHeight > 0 && this.currentPanel != null && this.currentPanel.isReady();
    }

    public final void update() {
        // The view is invalidated only when input is not paused and draw flag bit 0x1 is clear.
        // The sound player's current mode is applied again even when nothing is redrawn.
        if (!inputContext.paused && (inputContext.drawFlags == 0 || (inputContext.drawFlags & 0x1) == 0x0) && this.currentPanel != null) {
            this.invalidate();
        }
        final SoundFeedback player = SoundPlayerFactory.getCurrentPlayer();
        player.applyMode(this.getContext(), player.getMode());
    }

    /**
     * Cleans the current panel and every slot of the active controller's store, plus type 18 of
     * the default controller. The current panel is then hidden and dropped, so nothing is current
     * until the next showPanel or switchToPanel.
     */
    public final void releaseAll() {
        this.removeCallbacks(this.invalidateRunner);
        if (this.currentPanel != null) {
            this.currentPanel.clean();
        }
        for (byte b = 0; b < this.cacheManager().getEngineStore().capacity(); ++b) {
            this.releasePanel(b);
        }
        this.releaseCachedPanel(InputControllers.getDefaultController(), (byte)18);
        if (this.currentPanel != null) {
            this.currentPanel.onHide();
            this.currentPanel = null;
        }
    }

    /**
     * Overrides are checked in a fixed order and the first match wins. Two particular theme files,
     * with flag 14 and type group 32, give 15. Flag 63 or 29 gives 20 for type 7 and 19 for any
     * other type. Flag 57 gives 29, and flag 65 gives 28. For example, type 3 with only flag 57
     * set becomes 29.
     */
    private byte remapState(final byte type) {
        final String currentThemeFileName = ThemeManager.getCurrentThemeFileName();
        if (("ed840e3b5e853bc14a9d72e05df165a8".equals(currentThemeFileName) || "65032e782f12dfdf946800d87ef317c3".equals(currentThemeFileName)) && InputCoreManager.flagBoolArray[14] && keyboardState.typeGroup == 32) {
            return 15;
        }
        if (InputCoreManager.flagBoolArray[63]) {
            return (byte)((type == 7) ? 20 : 19);
        }
        if (InputCoreManager.flagBoolArray[29]) {
            return (byte)((type == 7) ? 20 : 19);
        }
        if (InputCoreManager.flagBoolArray[57]) {
            return 29;
        }
        if (InputCoreManager.flagBoolArray[65]) {
            return 28;
        }
        return type;
    }

    /**
     * The type change is recorded with the unmapped type before remapping. Turning the remap off
     * keeps the type as given. loadKeymap may drop stale panels and skins before showPanel builds
     * anything. The touch tracker is replaced last, because it depends on the new keyboard state.
     */
    public final void switchState(final byte type, final boolean remap) {
        this.removeCallbacks(this.invalidateRunner);
        this.loadKeymapFor(type);
        final byte remapState = remap ? this.remapState(type) : type;
        // When the remap moved away from the requested type, tiny voice is turned off, except when
        // the new type is 22.
        if (type != remapState && InputCoreManager.imeService.isTinyVoiceOn() && remapState != 22) {
            InputCoreManager.imeService.clickTinyVoice(false);
        }
        this.loadKeymap(remapState);
        if (ComposingHelper.isLetterType(remapState)) {
            // Only letter types are remembered, once per orientation; loadKeymap uses this value
            // for non-letter types.
            this.cachedTypes[!InputCoreManager.isPortrait ? 1 : 0] = remapState;
        }
        if (KeyMapSkin.sInstance == null) {
            ExtraKeyMap.load((byte)0);
        }
        // Before the service has finished initialising, the boundary check for types 12 and 13 is
        // skipped.
        if (InputCoreManager.imeService.isServiceInitialFinished()) {
            this.updateMode(remapState);
        }
        this.showPanel(remapState, !keyboardState.hasTempState());
        KeyboardSwitchState.apply(keyboardState.type);
        this.isCompactModeSetup();
    }

    public void refreshPanelState() {
        if (this.currentPanel != null) {
            this.updateMode(this.currentPanel.keyboardType);
        }
    }

    /**
     * The controller is reset only when the type crosses into or out of types 12 and 13. For
     * example, 3 to 12 resets, 12 to 13 does not, and 13 to 3 resets.
     */
    private void updateMode(final byte lastState) {
        final byte previous = this.lastState;
        // Recorded before the reset, which reloads the keyboard and so comes back here.
        this.lastState = lastState;
        if ((lastState == 13 || lastState == 12) && previous != 13 && previous != 12) {
            ImeController.getInstance().reset();
        }
        else if ((previous == 13 || previous == 12) && lastState != 13 && lastState != 12) {
            ImeController.getInstance().reset();
        }
    }

    /**
     * When leaving type 18, its cached panel is dropped unless compact mode keeps it. Type 0 stops
     * before any skin check. The later steps drop the panel and skin whenever they no longer
     * match, so that showPanel rebuilds them.
     */
    private void loadKeymap(final byte type) {
        if (type != 18 && !this.isCompactMode()) {
            this.releasePanel((byte)18);
        }
        if (type == 0) {
            return;
        }
        final byte resolveLayout = KeyboardPanel.resolveLayout(type);
        KeyMapSkin.baseFlag = false;
        if (!ConfigHolder.getInstance().isThemeLocked()) {
            final ThemeInfo info = ThemeManager.getInstance().getCurrentTheme();
            if (info != null && !info.hasFeature(1)) {
                final byte lastLetterType = this.cachedTypes[!InputCoreManager.isPortrait ? 1 : 0];
                // A letter type uses the base skin only when it is type 12. Any other type follows
                // the last letter type of this orientation, and only while setting flag 70 is off.
                if (ComposingHelper.isLetterType(type)) {
                    KeyMapSkin.baseFlag = (type == 12);
                }
                else {
                    KeyMapSkin.baseFlag = (!InputCoreManager.coreSettings.hasFlag(70) && lastLetterType == 12);
                }
                final KeyMapSkin skin = ExtraKeyMap.get(resolveLayout);
                // A cached skin whose loaded state differs from the wanted base flag is dropped
                // together with the panel.
                if (skin != null && KeyMapSkin.baseFlag != skin.isLoaded()) {
                    this.releasePanel(type);
                    ExtraKeyMap.remove(resolveLayout);
                }
            }
        }
        // Layout 39 skips the file and size checks below.
        if (resolveLayout == 39) {
            return;
        }
        if (type != 0 && resolveLayout != 39) {
            final KeyMapSkin skin2 = ExtraKeyMap.get(resolveLayout);
            if (skin2 == null) {
                return;
            }
            final String path = skin2.getMapFilePath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            final int panelWidth = (skin2.panel != null && skin2.panel.bounds != null) ? skin2.panel.bounds.width() : 0;
            // A portrait panel wider than the screen forces a reload and an error log, for example
            // a 1080-pixel panel on a 720-pixel screen.
            final boolean forceReload = panelWidth != 0 && InputCoreManager.isPortrait && panelWidth > InputCoreManager.screenWidth;
            if (forceReload) {
                final String message = "SoftView.checkKeymap Error, forceReloadMap: isPortrait=" + InputCoreManager.isPortrait + ", keymapLoader=" + skin2;
                ErrorLogger.addLog(3331, message);
                AppLog.e("InputWindowDisplay", message);
            }
            // Without a forced reload, the panel and skin are dropped only when the keymap check
            // is enabled and the skin's file path differs from the path expected for the layout.
            if ((!inputContext.isKeymapCheckEnabled() || path.equals(KeyMapSkin.skinPath(resolveLayout))) && !forceReload) {
                return;
            }
            this.releasePanel(type);
            ExtraKeyMap.remove(resolveLayout);
        }
    }

    /**
     * Unlike showPanel, any type missing from the cache is built as a BasicKeyboard. The keyboard
     * state is not synced, and the switch counter is not touched. Type 18 of the default
     * controller is dropped first.
     */
    public final void switchToPanel(final int type) {
        this.releaseCachedPanel(InputControllers.getDefaultController(), (byte)18);
        KeyMapSkin.baseFlag = false;
        if (this.getPanel(type) == null) {
            this.putPanel(type, new BasicKeyboard((byte) type));
        }
        this.setDrawEnabled(true);
        if (this.currentPanel != null) {
            this.currentPanel.onHide();
        }
        this.currentPanel = this.getPanel(type);
        this.applyPanel();
    }

    public void applyPanel() {
        // The previous panel height is kept in pressedKeyCode and in oldHeight before the new
        // panel's height replaces it, so heightChanged compares the old and new panels.
        CandidateShowEvent.getInstance().setSkinType(this.currentPanel.skinType);
        KeyboardPanel.pressedKeyCode = InputCoreManager.panelHeight;
        final short oldHeight = InputCoreManager.panelHeight;
        InputCoreManager.panelHeight = this.currentPanel.getKeyboardHeight();
        InputCoreManager.viewHeight = InputCoreManager.panelHeight;
        // The mini map's handles are laid out over the panel's height.
        InputCoreManager.handleAreaHeight = InputCoreManager.panelHeight;
        this.layoutHandles();
        final boolean floatMode = InputCoreManager.isFloatMode();
        final boolean heightChanged = InputCoreManager.panelHeight != oldHeight;
        // The layout is applied before the height listeners and before showPanel, so both see the
        // new keymap; an interceptor can stop it.
        this.notifyKeymapChange();
        InputCoreManager.imeService.getKeymapViewManager().onHeightChanged(heightChanged, floatMode);
        this.currentPanel.showPanel();
        // The candidate view becomes the panel's gesture handler, which may be null.
        this.candidateView = this.currentPanel.gestureHandler;
        // The panel's bar is the candidate view's bar: it shows and commits the candidates.
        if (InputCoreManager.imeService.candidateView != null) {
            InputCoreManager.imeService.candidateView.setCandidateList(this.candidateView);
            // The bar shows above the keys while the panel has one (words, tabs or replies).
            InputCoreManager.imeService.imeFlags.showCandidates = this.candidateView != null;
        }
        if (InputCoreManager.imeService.isServiceInitialFinished()) {
            // Keymap reload and panel init only run after the service has finished initialising.
            // Until then, only height and attachment are updated; onViewReady does the rest.
            this.readyPanel();
        }
    }

    /**
     * Reloads the keymap only while the skin init flag is unset, then initialises the panel. The
     * panel loader is initialised when extra or lazy initialisation is pending.
     */
    private void readyPanel() {
        if (!KeyMapSkin.initFlag.get()) {
            this.currentPanel.reloadKeymap();
        }
        this.initPanel();
        if (inputContext.extraInitPending || inputContext.lazyInitPending) {
            InputCoreManager.imeService.imeController.panelLoader.init();
        }
        if (InputCoreManager.imeService.candidateView != null) {
            // The panel's bar takes its place and height in the candidate view.
            InputCoreManager.imeService.candidateView.init();
        }
    }

    /**
     * An interceptor that returns true takes over, and the panel's own applyLayout does not run.
     */
    private void notifyKeymapChange() {
        if (this.keymapInterceptor != null) {
            if (this.keymapInterceptor.onKeymapChange()) {
                return;
            }
        }
        this.currentPanel.applyLayout();
    }

    /**
     * Panels are built lazily, with the class chosen by type and KeyboardPanel for any type not
     * listed, and are cached afterwards. Unless syncState is false, the panel's text info sets the
     * candidate style and the keyboard state is applied. The previous panel is hidden before the
     * new one becomes current.
     */
    public final void showPanel(final byte type, final boolean syncState) {
        if (this.getPanel(type) == null) {
            switch (type) {
                case 3:
                case 23: {
                    this.putPanel(type, new LowercaseInputMode(type));
                    break;
                }
                case 1:
                case 2:
                case 4:
                case 5:
                case 10: {
                    this.putPanel(type, new UppercaseInputMode(type));
                    break;
                }
                case 6:
                case 7:
                case 24:
                case 25: {
                    this.putPanel(type, new LetterKeyboard(type));
                    break;
                }
                case 17:
                case 26:
                case 11:
                case 15:
                case 16: {
                    this.putPanel(type, new KeyMapKeyboard(type));
                    break;
                }
                case 12:
                case 13: {
                    this.putPanel(type, new HighlightRenderer(type));
                    break;
                }
                case 30:
                case 31: {
                    this.putPanel(type, new SwipeKeyboard(type));
                    break;
                }
                case 22: {
                    // The choice for type 22 depends on whether the game keyboard is active when
                    // the panel is first built; a cached panel keeps its class after that.
                    if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                        this.putPanel(type, new CandidateTouchView());
                        break;
                    }
                    this.putPanel(type, new TinyVoiceButton());
                    break;
                }
                case 21: {
                    this.putPanel(type, new KeymapPanel());
                    break;
                }
                case 18: {
                    this.putPanel(type, new EmojiPanel(type));
                    break;
                }
                case 8: {
                    this.putPanel(type, new PlainKeyboard(type));
                    break;
                }
                default: {
                    this.putPanel(type, new KeyboardPanel(type));
                    break;
                }
            }
        }
        // Under syncState, a layout type of 0 selects the plain candidate style; a panel without
        // text info skips the sync.
        if (syncState && this.getPanel(type).textInfo != null) {
            InputCoreManager.plainCandidateStyle = (this.getPanel(type).textInfo.layoutType == 0);
            keyboardState.applyState(this.imeHost);
        }
        this.setDrawEnabled(true);
        if (this.currentPanel != null) {
            this.currentPanel.onHide();
        }
        this.currentPanel = this.getPanel(type);
        this.applyPanel();
        // While the switch state is active, each switch resets the counter. A set skipReset spares
        // one switch and is then cleared.
        if (InputCoreManager.imeService.softKeyboardView.getState().isActive()) {
            if (!InputCoreManager.imeService.softKeyboardView.getState().skipReset) {
                InputCoreManager.imeService.softKeyboardView.getState().counter = 0;
            }
            else {
                InputCoreManager.imeService.softKeyboardView.getState().skipReset = false;
            }
        }
    }

    /**
     * The order matters. The panel's init runs before reset, so reset binds the fresh candidate
     * list and starts any pending slide, and the handwriting attach state is checked afterwards
     * unless flag 59 is set.
     */
    private final void initPanel() {
        this.pendingInvalidate = false;
        this.currentPanel.init();
        this.reset();
        if (!InputCoreManager.flagBoolArray[59]) {
            this.updateAttachState();
        }
        if (hasCandidateState) {
            // In candidate mode 1 with type group 16, both word lists come from the URL array for
            // flag 63 or 57, or from the password array for flag 29. Any other mode clears them,
            // while mode 1 in another group leaves them as they were.
            if (ConfigHolder.getInstance().getCandidateMode() == 1) {
                if (keyboardState.typeGroup == 16) {
                    if (InputCoreManager.flagBoolArray[63]) {
                        this.currentPanel.primaryWords = this.getResources().getStringArray(R.array.LISTURL);
                        this.currentPanel.secondaryWords = this.currentPanel.primaryWords;
                    }
                    else if (InputCoreManager.flagBoolArray[57]) {
                        this.currentPanel.primaryWords = this.getResources().getStringArray(R.array.LISTURL);
                        this.currentPanel.secondaryWords = this.currentPanel.primaryWords;
                    }
                    else if (InputCoreManager.flagBoolArray[29]) {
                        this.currentPanel.primaryWords = this.getResources().getStringArray(R.array.LISTPSWD);
                        this.currentPanel.secondaryWords = this.currentPanel.primaryWords;
                    }
                }
            }
            else {
                this.currentPanel.primaryWords = null;
                this.currentPanel.secondaryWords = null;
            }
            // Substate 3 selects the cursor position when one is known (not -1), and type 50
            // selects the index stored in setting 1702. The scroll offset then follows the
            // selection.
            if (keyboardState.subState == 3 && this.imeHost.getCursorState().getPosition() != -1) {
                candidateState.setSelection(this.imeHost.getCursorState().getPosition());
            }
            if (keyboardState.type == 50) {
                candidateState.setSelection(InputCoreManager.coreSettings.getByteValue(1702));
            }
            candidateState.updateScrollOffset();
        }
        this.initTouchTracker();
        // After init, the view height is set back to the panel height, in case an earlier step
        // changed it.
        InputCoreManager.viewHeight = InputCoreManager.panelHeight;
        this.isActive = true;
        if (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) {
            this.currentPanel.bindHost(this);
        }
    }

    /**
     * Stores computeVoiceFlag's result in the input context.
     */
    public void updateVoiceFlag() {
        inputContext.voiceActive = this.computeVoiceFlag();
    }

    /**
     * With no temporary state, a nonzero type flag and attachment allowed, the handwriting panel
     * is rebuilt when it is missing or of the wrong type, and bubble drawing is enabled. A
     * negative type flag switches voice off and makes the panel touchable. Otherwise only the
     * voice flag is recomputed, and bubble drawing is turned off while handwriting is ready and
     * the input mode is nonzero.
     */
    public final void updateAttachState() {
        if (!keyboardState.hasTempState() && keyboardState.getTypeFlag() != 0 && !InputCoreManager.attachDisabled) {
            final boolean panelOfType = HandWritingFactory.isPanelOfType(this.bubbleView);
            if (!inputContext.handWritingReady || !panelOfType) {
                // A panel of the wrong type is detached before the new one is created, because
                // setAttached(true) only creates a panel when none exists.
                if (!panelOfType) {
                    this.setAttached(false);
                }
                inputContext.handWritingReady = true;
                this.setAttached(true);
                InputCoreManager.bdChars = this.getResources().getStringArray(R.array.BDchar);
                InputCoreManager.fhChars = this.getResources().getStringArray(R.array.FHchar);
            }
            this.setBubbleDrawEnabled(true);
            if (keyboardState.getTypeFlag() >= 0) {
                this.updateVoiceFlag();
                if (this.bubbleView != null) {
                    this.bubbleView.setTouchable(!InputCoreManager.flagBoolArray[1]);
                }
            }
            else {
                inputContext.voiceActive = false;
                if (this.bubbleView != null) {
                    this.bubbleView.setTouchable(true);
                }
            }
        }
        else {
            this.updateVoiceFlag();
            if (inputContext.handWritingReady && InputModeState.getMode() != 0) {
                this.setBubbleDrawEnabled(false);
            }
        }
    }

    /**
     * Voice is on when the setting is enabled and the context supports it. Type group 16 turns it
     * off, and a context that forces voice turns it back on while the setting is enabled. For
     * example, setting on, unsupported and forced gives true.
     */
    private final boolean computeVoiceFlag() {
        boolean voiceOn = ImeSettings.voiceEnabled & inputContext.voiceSupported;
        if (this.keyboardState != null && this.keyboardState.typeGroup == 16) {
            voiceOn = false;
        }
        if (this.inputContext != null && this.inputContext.isVoiceForced() && ImeSettings.voiceEnabled && !voiceOn) {
            voiceOn = true;
        }
        return voiceOn;
    }

    /**
     * Cleans and empties the slot of the active controller; an empty slot is left alone. A
     * currentPanel that points at the same panel still holds it.
     */
    public final void releasePanel(final byte type) {
        if (this.getPanel(type) != null) {
            this.getPanel(type).clean();
            this.putPanel(type, null);
        }
    }

    /**
     * Does the same as releasePanel for the store of any controller, such as the default one used
     * for type 18.
     */
    private void releaseCachedPanel(final LanguageController controller, final byte type) {
        final IndexedStore<KeyboardPanel> panelStore = controller.getEngineStore();
        if (panelStore.get(type) != null) {
            panelStore.get(type).clean();
            panelStore.set(type, null);
        }
    }

    /**
     * With no current panel the slide is cancelled, since there is nothing to slide away from.
     * Otherwise the current type is remembered as the outgoing panel.
     */
    public final void setStateTransition(final int pendingSlide) {
        if (this.currentPanel == null) {
            this.pendingSlide = 0;
        }
        else {
            this.pendingSlide = (byte)pendingSlide;
            this.lastPanelType = this.currentPanel.keyboardType;
        }
    }

    private final void dispatchInput(final int action, final int x, final int y, final int historySize) {
        // A down outside the emoji panel dismisses the share view. The busy layout uses the path
        // that also detects keys.
        if (action == 0 && (this.currentPanel == null || !(this.currentPanel instanceof EmojiPanel))) {
            ShareDelegate.dismiss();
        }
        if (InputCoreManager.isLayoutBusy()) {
            this.dispatchTouchWithKey(action, x, y, historySize);
        }
        else {
            this.dispatchSingleTouch(action, x, y, historySize);
        }
    }

    /**
     * Any action other than 0 and 1 is treated as a move. On a down, the sound player is set to
     * mode 6 when the touch started on a key, or to mode 1 when a key is active. A multi-touch
     * down cancels the pending key, and any other down arms the active key.
     */
    private final void dispatchSingleTouch(final int action, final int x, final int y, final int historySize) {
        switch (action) {
            default: {
                KeyboardPanel.touchKeyState.moving = true;
                this.currentPanel.onTouchMove(x, y, historySize);
                break;
            }
            case 0: {
                KeyboardPanel.touchKeyState.moving = false;
                this.currentPanel.onTouchDown(x, y);
                if (this.currentPanel.startedOnKey) {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(6);
                }
                else if (this.currentPanel.getActiveKeyIndex() != 0) {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(1);
                }
                if (this.currentPanel.multiTouchMode) {
                    this.cancelPending();
                    break;
                }
                this.armPendingKey(this.getPendingKey());
                break;
            }
            case 1: {
                KeyboardPanel.touchKeyState.moving = false;
                this.currentPanel.onTouchUp(x, y);
                this.imeHost.showHint(null, false);
                this.cancelPending();
                break;
            }
        }
        // A non-empty handwriting event handler restarts the trail count.
        if (this.eventHandler != null && !this.eventHandler.isEmpty()) {
            trailCount = 0;
        }
    }

    /**
     * Same panel dispatch as dispatchSingleTouch, without the started-on-key sound mode, plus key
     * detection for the busy layout. On a down, the key under the touch is pressed if the point
     * lies inside the keyboard. On the following up, press mode 2 types the key found at the
     * release point, and press mode 0 types the pressed key's hint label.
     */
    private void dispatchTouchWithKey(final int action, final int x, final int y, final int historySize) {
        switch (action) {
            default: {
                KeyboardPanel.touchKeyState.moving = true;
                this.currentPanel.onTouchMove(x, y, historySize);
                break;
            }
            case 0: {
                KeyboardPanel.touchKeyState.moving = false;
                this.currentPanel.onTouchDown(x, y);
                if (this.currentPanel.getActiveKeyIndex() != 0) {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(1);
                }
                if (this.currentPanel.multiTouchMode) {
                    this.cancelPending();
                }
                else {
                    this.armPendingKey(this.getPendingKey());
                }
                // In mini-map mode the navigation bar's left edge is subtracted; with the edge at
                // 40, x = 140 becomes 100.
                this.touchX = InputCoreManager.miniMapMode > 0 ? x - NavigationBar.getLeft() : x;
                this.touchY = y;
                int bottom;
                // In float mode the area ends above the navigation bar's bottom, so touches there
                // do not press a key.
                if (InputCoreManager.isFloatMode()) {
                    bottom = InputCoreManager.viewHeight - NavigationBar.getBottom();
                }
                else {
                    bottom = InputCoreManager.viewHeight;
                }
                if (this.touchX >= 0 && this.touchX <= InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft && this.touchY >= 0 && this.touchY <= bottom) {
                    this.keyPressed = true;
                }
                else {
                    this.keyPressed = false;
                }
                this.pressedKey = InputCoreManager.mKeyboardExt.detectKey(this.touchX, this.touchY);
                if (this.pressedKey != null && this.keyPressed) {
                    InputCoreManager.latinManager.onPressKey(this.pressedKey.mCode, 0, true);
                }
                break;
            }
            case 1: {
                // In press mode 2 the key is detected again at the release point. That key is both
                // typed and released, and any pending key is cancelled.
                if (this.keyPressed && this.imeHost.keyState.pressMode == 0x2) {
                    int keyX = x;
                    if (InputCoreManager.miniMapMode > 0) {
                        keyX = x - NavigationBar.getLeft();
                    }
                    final KeyExt detectKey = InputCoreManager.mKeyboardExt.detectKey(keyX, y);
                    if (detectKey != null) {
                        this.cancelPending();
                        InputCoreManager.latinManager.onInput(detectKey, keyX, y, false);
                        InputCoreManager.latinManager.onReleaseKey(detectKey.mCode, false);
                    }
                }
                else if (this.keyPressed && this.imeHost.keyState.pressMode == 0) {
                    if (this.pressedKey != null && this.pressedKey.mHintLabel != null) {
                        this.cancelPending();
                        InputCoreManager.latinManager.onHintInput(this.pressedKey.mHintLabel);
                    }
                }
                KeyboardPanel.touchKeyState.moving = false;
                this.currentPanel.onTouchUp(x, y);
                this.imeHost.showHint(null, false);
                this.cancelPending();
                break;
            }
        }
        if (this.eventHandler != null && !this.eventHandler.isEmpty()) {
            trailCount = 0;
        }
    }

    @Override
    protected final CandidateItem getPendingKey() {
        if (this.currentPanel != null) {
            return this.currentPanel.getActiveKey();
        }
        return null;
    }

    /**
     * Draws the bar's facade only when it can be shown, and sets isSuspended so that the next
     * touch consults the bar. Redraws continue while the facade animation advances; after that the
     * animation state becomes 1.
     */
    private final void drawCandidates(final Canvas canvas) {
        if (this.candidateView != null && this.candidateView.canShowFacade()) {
            isSuspended = true;
            this.candidateView.drawFacade(canvas, clipRect);
            if (this.candidateView.advanceAnim()) {
                this.postInvalidate();
            }
            else {
                inputContext.setAnimState((byte)1, false);
            }
        }
    }

    /**
     * Needs a current panel. A pending slide starts here and lasts fontSize * 60 + 340 ms, so a
     * font size of 1.0 gives 400 ms and 1.5 gives 430 ms.
     */
    public final void reset() {
        isSuspended = false;
        this.paint = new SystemFontTextPaint();
        this.setCandidateState(this.currentPanel.candidateList);
        this.imeHost.attachCandidateState(candidateState);
        SoundPlayerFactory.getCurrentPlayer().updateReceivers(this.getContext(), false);
        if (this.pendingSlide != 0) {
            this.animDirection = this.pendingSlide;
            this.pendingSlide = 0;
            inputContext.setAnimState((byte)2, true);
            this.animStartTime = System.currentTimeMillis();
            this.animDuration = (int)(InputCoreManager.getFontSize() * 60.0f) + 340;
        }
        this.pendingRefresh = false;
    }

    /**
     * Returns 0 when there is no panel or no text info; otherwise returns the list style id
     * narrowed to a byte.
     */
    public final byte getCurrentStyle() {
        if (this.currentPanel == null || this.currentPanel.textInfo == null) {
            return 0;
        }
        return (byte) this.currentPanel.textInfo.listStyleId;
    }

    public final InputState getInputState() {
        return keyboardState;
    }

    public final void refreshBubble() {
        if (this.bubbleView != null) {
            this.bubbleView.refresh();
        }
    }

    /**
     * Always reports the touch as blocked, and cancels the panel's touch first when a panel
     * exists.
     */
    @Override
    protected final boolean isTouchBlocked(final int x, final int y) {
        if (this.currentPanel != null) {
            this.currentPanel.cancelTouch();
            KeyboardPanel.touchKeyState.reset();
        }
        return true;
    }

    /**
     * Action 0 flips the dock side: 0 or 2 become 1, and 1 becomes 2. It mirrors the bar
     * horizontally, so on a 1080-pixel screen left 40 and right 240 become 840 and 1040, and then
     * sends key 112. Action 1 records action 470, clears flag 2515, sends action 40 and opens
     * popup 21 over the keymap view.
     */
    private final void handleToolbarAction(final int action) {
        switch (action) {
            case 0: {
                byte side = NavigationBar.getSide();
                switch (side) {
                    case 0:
                    case 2: {
                        side = 1;
                        break;
                    }
                    case 1: {
                        side = 2;
                        break;
                    }
                }
                NavigationBar.updateBounds(InputCoreManager.screenWidth - NavigationBar.getRight(), NavigationBar.getHeight(), InputCoreManager.screenWidth - NavigationBar.getLeft(), NavigationBar.getBottom());
                NavigationBar.setDockSide(side);
                this.imeHost.handleKey(112);
                break;
            }
            case 1: {
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.recordAction((short)470);
                    InputCoreManager.coreSettings.setFlag(2515, false);
                }
                InputCoreManager.imeService.imeController.sendAction(40);
                InputCoreManager.popupContainer.dismiss();
                InputCoreManager.popupContainer.setPopupHandler((byte)21);
                InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                break;
            }
        }
    }

    /**
     * Handle highlights are cleared only in mini-map modes 1 and 2; handle 3's enable flag is
     * never touched here.
     */
    public final void onInputFinished() {
        if (this.currentPanel != null) {
            this.currentPanel.resetTouchState();
        }
        if (InputCoreManager.miniMapMode == 1 || InputCoreManager.miniMapMode == 2) {
            handleHighlight[0] = false;
            handleHighlight[1] = false;
            handleHighlight[2] = false;
        }
    }

    /**
     * Replays a down at the active pointer's current move point, so the panel presses the key
     * under the finger; nothing happens without a move point.
     */
    public final void handleLongPress() {
        final Point movePoint = touchTracker.getMovePoint(touchTracker.activeIndex);
        if (movePoint != null) {
            this.dispatchInput(0, movePoint.x, movePoint.y, 0);
            this.imeHost.update();
        }
    }

    /**
     * typeChanged is false when the type stays the same, when the current type is 32 or above, or
     * when switching within the pairs 4/5 and 6/7. For example, 4 to 5 gives false, 4 to 6 gives
     * true, and 40 to 3 gives false. The new type is recorded in every case.
     */
    public final void loadKeymapFor(final byte type) {
        inputContext.typeChanged = true;
        if (type != inputContext.currentType && inputContext.currentType < 32) {
            switch (inputContext.currentType) {
                case 4: {
                    if (type == 5) {
                        inputContext.typeChanged = false;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (type == 4) {
                        inputContext.typeChanged = false;
                        break;
                    }
                    break;
                }
                case 6: {
                    if (type == 7) {
                        inputContext.typeChanged = false;
                        break;
                    }
                    break;
                }
                case 7: {
                    if (type == 6) {
                        inputContext.typeChanged = false;
                        break;
                    }
                    break;
                }
            }
        }
        else {
            inputContext.typeChanged = false;
        }
        inputContext.currentType = type;
    }

    public final void showInputPicker() {
        // Needs the host attached and no dialog showing. Without a token or attachment it falls
        // back to the helper view. The notice is shown only when the chosen view is visible: the
        // helper when the layout flag is on, this view otherwise.
        if (ViewUtils.isAttached(this.getHostView()) && (InputCoreManager.dialog == null || !InputCoreManager.dialog.isShowing())) {
            View token = this.getHostView();
            IBinder windowToken = this.getWindowToken();
            if ((windowToken == null || !ViewUtils.isAttached(token)) && this.imeHost.imeService.softHelper != null) {
                token = this.imeHost.imeService.softHelper;
                windowToken = this.imeHost.imeService.softHelper.getWindowToken();
            }
            if (ViewUtils.isAttached(token) && windowToken != null) {
                final boolean layoutFlagOn = InputCoreManager.isLayoutFlagOn();
                boolean forkedStatus = false;
                if (layoutFlagOn && InputCoreManager.imeService.softHelper != null) {
                    forkedStatus = InputCoreManager.imeService.softHelper.isShown();
                }
                else {
                    forkedStatus = this.isShown();
                }
                if (forkedStatus) {
                    ActionLauncher.showOemNotice(this.imeHost.imeService, windowToken);
                }
            }
        }
    }

    @Override
    public boolean canDrawCandidates() {
        return keyboardState.type != 50 && super.canDrawCandidates();
    }

    /**
     * False under temporary state when checkTempState is set, and false while the skin exists but
     * is not ready. Layer level 3 enables the key outright. Otherwise the key is enabled only when
     * the candidate widget's event binder says so, and the result stays false when any link in
     * that chain is missing.
     */
    public final boolean isKeyEnabled(final byte skinType, final boolean checkTempState) {
        boolean enabled = false;
        if (checkTempState && keyboardState.hasTempState()) {
            return false;
        }
        if (ExtraKeyMap.get(skinType) != null && !ExtraKeyMap.get(skinType).ready) {
            return false;
        }
        if (KeyMapSkin.layerLevel == 3) {
            enabled = true;
        }
        else {
            // Checks the service's soft keyboard view rather than this instance, so both must have
            // a panel.
            if (InputCoreManager.imeService.softKeyboardView.currentPanel == null) {
                return false;
            }
            if (ExtraKeyMap.get(skinType) != null) {
                final WidgetNode candidate = ExtraKeyMap.get(skinType).candidate;
                if (candidate != null && candidate.style != null && candidate.style.getEventBinder() != null) {
                    enabled = candidate.style.getEventBinder().isEnabled();
                }
            }
        }
        return enabled;
    }

    public final boolean isKeyEnabledFor(final boolean checkTempState) {
        return InputCoreManager.imeService.softKeyboardView.currentPanel != null && this.isKeyEnabled(this.currentPanel.skinType, checkTempState);
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
    }

    @Override
    public void onDraw(final Canvas canvas) {
    }

    /**
     * Type 50 gets a TouchTracker and every other type a SimpleTouchTracker. Each switch replaces
     * the tracker, which drops any tracking in progress.
     */
    public void isCompactModeSetup() {
        if (keyboardState.type == 50) {
            touchTracker = new TouchTracker();
        }
        else {
            touchTracker = new SimpleTouchTracker();
        }
    }

    @Override
    public IBinder getBinderToken() {
        if (InputCoreManager.isLayoutFlagOn() && InputCoreManager.imeService.softHelper != null) {
            return InputCoreManager.imeService.softHelper.getWindowToken();
        }
        return null;
    }

    public AnimatedSprite findKeyGroup(final EventKey eventKey) {
        if (this.currentPanel == null) {
            return null;
        }
        return this.currentPanel.getKeyRule(eventKey);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onTouch(final View view, final AccessibilityHelper touchDelegateHelper, final MotionEvent motionEvent) {
        if (!this.currentPanel.onTouch(view, touchDelegateHelper, motionEvent)) {
            HoverConverter.dispatch(view, motionEvent);
        }
        return true;
    }

    @Override
    public boolean onHoldAt(final int x, final int y) {
        if (this.currentPanel == null) {
            return false;
        }
        final int keyIndex = this.currentPanel.findKeyIndex((byte)2, 983078);
        if (keyIndex != -1) {
            final CandidateItem candidateItem = this.currentPanel.candidates[keyIndex];
            if (candidateItem.bounds.contains(x, y) && this.isHoldable(candidateItem)) {
                // Candidates are hidden first when text is supported and flag 4 is off.
                if (TextUtil.isSupported() && !InputCoreManager.flagBoolArray[4]) {
                    this.imeHost.hideCandidates();
                }
                inputContext.holdActive = true;
                InputModeState.setPosition(x, y);
                KeyboardPanel.touchKeyState.reset();
                this.imeHost.sendAction(72);
                MiVibrateUtil.vibrate(this.getView(), 300L);
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.setFlag(1939, true);
                }
                if (InputCoreManager.coreSettings != null) {
                    InputCoreManager.coreSettings.recordAction((short)404);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(final BusEvent event) {
        if (event instanceof SettingChangeEvent) {
            this.handleModeEvent((SettingChangeEvent)event);
        }
        else if (event instanceof DelegateShowReqEvent) {
            this.handleShowRequest((DelegateShowReqEvent)event);
        }
        else if (event instanceof StateRequestEvent) {
            this.handleStateEvent((StateRequestEvent)event);
        }
        else if (event instanceof InputTypeEvent) {
            this.handleTypeEvent((InputTypeEvent)event);
        }
    }

    /**
     * Type 0 sets the handwriting panel to mode 0, and any other type sets mode 1, without a
     * redraw. The controller is told in either case.
     */
    private void handleTypeEvent(final InputTypeEvent event) {
        final boolean b = event.getType() == 0;
        if (InputCoreManager.imeService.softKeyboardView.bubbleView != null) {
            InputCoreManager.imeService.softKeyboardView.bubbleView.setMode((byte) (b ? 0 : 1), false);
        }
        InputCoreManager.imeService.imeController.onTypeChanged(b);
    }

    /**
     * A height of 3 turns voice off, and only then is the width ignored. A width of 3 reloads the
     * settings from the secondary preferences. The voice flag is recomputed only when the voice
     * setting actually changed.
     */
    private void handleModeEvent(final SettingChangeEvent event) {
        boolean changed = false;
        final int height = event.getHeight();
        if (height == 3) {
            if (ImeSettings.voiceEnabled) {
                changed = true;
                ImeSettings.voiceEnabled = false;
            }
        }
        else if (event.getWidth() == 3) {
            final boolean previous = ImeSettings.voiceEnabled;
            final PreferenceStore prefsSecondary = PrefsHolder.prefsSecondary;
            if (prefsSecondary != null) {
                AppSettings.load(prefsSecondary);
            }
            changed = (previous != ImeSettings.voiceEnabled);
        }
        if (changed) {
            this.updateVoiceFlag();
        }
    }

    /**
     * A visible view shows the delegate at once; otherwise the request is kept, replacing any
     * earlier one.
     */
    private void handleShowRequest(final DelegateShowReqEvent pendingShowReq) {
        if (this.isShown()) {
            pendingShowReq.showDelegate();
        }
        else {
            this.pendingShowReq = pendingShowReq;
        }
    }

    /**
     * Ignored while hidden. Type 5 moves the service to state 2, any other type moves it to state
     * 3, and the view is redrawn.
     */
    private void handleStateEvent(final StateRequestEvent event) {
        if (this.isShown()) {
            if (event.getType() == 5) {
                InputCoreManager.imeService.updateState(1, 2);
            }
            else {
                InputCoreManager.imeService.updateState(1, 3);
            }
            this.postInvalidate();
        }
    }

    public boolean isPopupAllowed(final CandidateItem candidateItem, final boolean composing) {
        // Popups are allowed only for this key code, when the layout is not busy, nothing is
        // composing, the popup type is 0, the key type is neither 34 nor 37, and popups are
        // enabled in settings.
        return candidateItem != null && !InputCoreManager.isLayoutBusy() && candidateItem.keyCode == 983078 && !composing && candidateItem.popupType == 0 && candidateItem.getKeyType() != 34 && candidateItem.getKeyType() != 37 && ImeSettings.popupEnabled;
    }

    /**
     * In layout mode 5, loadKeymap keeps the cached type 18 panel when switching away from it.
     */
    public boolean isCompactMode() {
        return InputCoreManager.layoutMode == 5;
    }

    @Override
    protected void vibrateTick() {
        if (this.pressedKey != null && this.keyPressed && this.pressedKey.mCode == -5) {
            InputCoreManager.latinManager.onInput(this.pressedKey, this.touchX, this.touchY, true);
        }
    }

    /**
     * The interceptor is consulted on every applyPanel; null lets each panel apply its own layout.
     */
    public void setKeymapInterceptor(final IKeyboardInputController.OnKeymapChangeInterceptor keymapInterceptor) {
        this.keymapInterceptor = keymapInterceptor;
    }

    @Override
    public View getView() {
        return this.getHostView();
    }

    // ---- State and hooks the service drives ----

    /** A panel over the keyboard that takes the back key before the keyboard does. */
    public interface BackHandler {
        boolean handleBack();

        void close();
    }

    /** Told of every selection change of the editor while set. */
    public interface SelectionListener {
        void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                int candidatesStart, int candidatesEnd);

        /** The service set up the input anew; what was known of the selection no longer holds. */
        void onReset();
    }

    /** Whether a panel slide animation runs; when false nothing is in progress on the view. */
    public boolean isSliding() {
        return animDirection != 0;
    }

    /** Whether the key hints are drawn the next time the keyboard shows. */
    public boolean showHint;
    /** The skin animation drawer of the keyboard view (stopped when the skin goes off). */
    public SkinAnimDrawer skinAnim;

    /** A count kept across panel switches: a switch resets it, unless skipReset keeps it once. */
    public static final class SwitchState {
        /**
         * showPanel updates the counter only while this is true.
         */
        private boolean active;
        public boolean skipReset;
        public int counter;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    private final SwitchState switchState = new SwitchState();

    public SwitchState getState() {
        return switchState;
    }

    /** The AR emotion material panel of the emoji panel is shown: other functions are off then. */
    public boolean isArEmotionShowing() {
        if (!(this.currentPanel instanceof EmojiPanel)) {
            return false;
        }
        ArMaterialPanel panel = ((EmojiPanel) this.currentPanel).getPopupController();
        return panel != null && panel.isPanelVisible();
    }

    /** A key takes a hold only when it is shown and enabled. */
    private boolean isHoldable(CandidateItem item) {
        return item.isEnabled() && !item.isHidden();
    }
    /** Height unit of panel rows, set by the service from the base key height. */
    public static int panelUnitHeight;
    /** Candidate handler of the soft keyboard's candidate bar; null for the default one. */
    public HardCandidateHandler candHandler;
    public SelectionListener selectionListener;
    /** The handwriting panel and a sub panel while they are open over the keyboard. */
    public BackHandler handwritingPanel;
    public BackHandler subPanel;
    /** 0 lets the settings decide whether the keyboard goes full screen, 1 forces it, 2 forbids it. */
    public int fullscreenMode;
    /**
     * Changed only through the methods below. setOverlayVisible redraws only when the value
     * changes, while clearOverlay redraws only on request.
     */
    private boolean overlayVisible;

    /** Marks the keyboard for a refresh of its hand-writing bubble on the next handled touch. */
    public void setNeedRefresh(boolean needRefresh) {
        this.pendingRefresh = needRefresh;
    }

    public int getFullscreenMode() {
        return fullscreenMode;
    }

    /** Shows or hides the animation overlay drawn over the keys. */
    public void setOverlayVisible(boolean visible) {
        if (overlayVisible != visible) {
            overlayVisible = visible;
            invalidate();
        }
    }

    public void clearOverlay(boolean redraw) {
        overlayVisible = false;
        if (redraw) {
            invalidate();
        }
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public View getKeyboardView() {
        return getView();
    }

    /** Drops the built keyboards; they are built again when shown. */
    public void cleanKeyMaps() {
        releaseAll();
    }

    /**
     * Runs the same steps as refresh.
     */
    public void rebuild() {
        refresh();
    }

    /**
     * Invalidates the popup container, not this view.
     */
    public void afterRebuild() {
        requestRedraw();
    }

    /**
     * Asks for a new layout, which in turn runs onLayout's height check.
     */
    public void onOrientationChanged() {
        requestLayout();
    }

    /** The input view starts on an editor. */
    public void onViewStart() {
        isActive = true;
        invalidate();
    }

    /** The input view has its final size. */
    /** The service finished initialising: the panel shown before that gets its keymap and init. */
    public void onViewReady() {
        if (this.currentPanel != null) {
            this.readyPanel();
        }
        requestRedraw();
    }

    /**
     * Invalidates this whole view, keys included.
     */
    public void refreshCandBar() {
        invalidate();
    }
}
