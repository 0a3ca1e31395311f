/*
 * Base for keyboard views: it draws subclass content, a touch trail shared by every instance, and
 * an optional translucency mask, and it routes touch events through a tracker before they reach
 * onTouchEvent. dispatchTouchEvent records each press and move in a static ring buffer of points
 * and sets touchPhase, and draw() polls that buffer to make the trail fade. armPendingKey posts
 * this object as a delayed Runnable, and run() then acts on the pending key: a variant popup, a
 * key dispatch, or repeat ticks that re-post every 63 ms until cancelPending removes them. Trail,
 * pending-key and handle-bitmap state is static, and trailOwner, compared with viewType, picks
 * which instance draws the trail and handles a long press. The class also lays out and draws three
 * handles whose positions depend on InputCoreManager.miniMapMode.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;
import com.baidu.util.MiVibrateUtil;

/**
 * Base class for keyboard views.
 * Handles touch dispatch, the touch trail, long press and the one-handed mode handles.
 */
public abstract class KeyboardTouchView extends ViewDelegate implements Runnable, HelperHolder {
    /**
     * Movement threshold for the move branch of dispatchTouchEvent, used once touchDown is set or
     * when inputContext.useTouchSlop is on; otherwise the threshold is twice
     * InputCoreManager.touchSlopBase.
     */
    public static int sTouchSlop;

    /**
     * Compared with the static trailOwner to decide whether this instance draws the trail and runs
     * the long-press branch of run(). A value of 1 selects SimpleTouchTracker, and 2 makes release
     * events take the last move point as their location.
     */
    protected byte viewType;
    protected boolean isSuspended;
    protected boolean isLocked;
    /**
     * Gates both draw() and touch handling; release() clears it, and the constructor starts it
     * false.
     */
    protected boolean isActive;
    protected boolean stateFlag;
    protected CandidateList candidateState;
    public boolean hasCandidateState;
    /**
     * tryMoveLeft, tryMoveRight and tryConsume act only when this equals 3, meaning a press and
     * then a release were seen; release() puts it back to 0.
     */
    protected byte touchPhase; // 1 after a press, with 2 or-ed in on release
    protected boolean lastNightMode; // night mode the handle bitmaps were loaded for
    /**
     * Set by armPendingKey when no key is pressed but a candidate with tags is, so that run()
     * takes the candidate branch instead of the key branch; any qualifying move clears it.
     */
    private boolean longPressArmed = false;
    /**
     * While set, later moves only need to exceed sTouchSlop rather than the doubled base slop.
     */
    private boolean touchDown = false; // set once the finger moves beyond the threshold, cleared on ACTION_UP
    /**
     * Read by canDrawCandidates; release() sets it back to true.
     */
    protected boolean drawEnabled = true;
    public InputController imeHost;
    protected CandidateManager keyboardLayout;
    public ComposingHelper inputContext;
    public InputState keyboardState;
    protected InputBuffer keyboardOwner;
    /**
     * Filled by getClipBounds at the start of each draw() and reused by drawAlphaMask.
     */
    protected Rect clipRect = new Rect();

    private AccessibilityHelper helperRef;
    protected TouchTracker touchTracker;

    /**
     * Takes the controller, candidate manager, flags and input state from the service. viewType
     * must be assigned before initTouchTracker runs, because the tracker class is chosen from it.
     */
    public KeyboardTouchView(ImeService service, byte viewType, DelegatingView delegatingView) {
        super(delegatingView);
        this.viewType = viewType;
        this.imeHost = service.imeController;
        this.keyboardLayout = this.imeHost.getCandidateManager();
        this.inputContext = service.imeFlags;
        this.keyboardState = service.imeState;
        this.keyboardOwner = ImeService.spTableManager;
        this.isSuspended = false;
        this.isLocked = false;
        this.isActive = false;
        initTouchTracker();
    }

    @Override
    public final void draw(Canvas canvas) {
        // getClipBounds returns false for an empty clip, so nothing is painted then; when it
        // succeeds it also fills clipRect for drawAlphaMask.
        if (!this.isActive || !canvas.getClipBounds(this.clipRect)) {
            return;
        }

        onPaint(canvas);

        // Draw the touch trail only when the current input state allows it
        boolean trailAllowed;
        // With no controller the trail is always allowed. Otherwise it needs imeState2 to be null
        // or report isNotSymbol, and the candidate manager must not have input disabled.
        if (InputCoreManager.imeService.imeController == null) {
            trailAllowed = true;
        } else {
            trailAllowed = InputCoreManager.imeService.imeController.imeState2 == null || InputCoreManager.imeService.imeController.imeState2.isNotSymbol();
            if (InputCoreManager.imeService.imeController.getCandidateManager().isInputDisabled()) {
                trailAllowed = false;
            }
        }
        // Trail state is static and shared, so only the view whose viewType was recorded as
        // trailOwner on the last press or long-press arm draws it.
        if (ImeSettings.touchTrailEnabled && trailAllowed && trailOwner == this.viewType) {
            drawTrail(canvas, trailPaint);
            // 1 means the trail is shrinking, so a redraw follows in 31 ms. 2 means the trail is
            // held after a move, so sRedrawPending is set and this runnable is re-posted in 127
            // ms, where run() turns the flag into postInvalidate. Any queued run of this runnable
            // is removed first, so only one is pending.
            switch (pollTrailState()) {
                case 1:
                    postInvalidateDelayed(31L);
                    break;
                case 2:
                    sRedrawPending = true;
                    removeCallbacks(this);
                    postDelayedRunnable(this, 127L);
                    break;
                default:
                    break;
            }
        }

        // Fire post-draw hook
        EventBus eventBus = EventBus.getInstance();
        eventBus.post(new KeyboardDrawnEvent());

        // Drawn last, so the mask covers both the subclass painting and the trail.
        drawAlphaMask(canvas);
    }

    /**
     * Subclasses can turn the mask off through shouldDrawOverlay. It is applied only while the
     * layout flag is on and the alpha from FloatCandUtil is below 255.
     */
    private void drawAlphaMask(Canvas canvas) {
        if (!shouldDrawOverlay()) {
            return;
        }

        if (InputCoreManager.isLayoutFlagOn()) {
            int alpha = FloatCandUtil.getAlpha();
            if (alpha != 255) {
                canvas.save();
                ClipUtil.clipToBounds(canvas, this.clipRect, 0, 0, getWidth(), getHeight());
                // XOR with a black source of alpha 255 minus alpha leaves opaque pixels at the
                // wanted alpha. For example, alpha 204 gives a source of 0x33000000, and an opaque
                // pixel keeps 1 - 51/255, which is 204/255 of its alpha and premultiplied colour.
                canvas.drawColor((255 - FloatCandUtil.getAlpha()) << 24, PorterDuff.Mode.XOR);
                canvas.restore();
            }
        }
    }

    /**
     * Hit-tests the event's view-local coordinates against the candidate list cells; it returns
     * false when there is no candidate view.
     */
    private boolean isEventOnCandidate(MotionEvent event) {
        if (InputCoreManager.imeService.candidateView != null) {
            return InputCoreManager.imeService.candidateView.candidateList.isCellAt((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    /**
     * Builds a new MotionEvent through MotionEvent.obtain with the same pointers, properties,
     * times and flags. Only for a SoftView, each pointer's y is shifted down by
     * InputCoreManager.softViewYOffset; other views get an unshifted copy.
     */
    public final MotionEvent copyEventWithOffset(MotionEvent source) {
        int pointerCount = source.getPointerCount();

        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerCount];
        for (int i = 0; i < pointerCount; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            source.getPointerCoords(i, coords[i]);
            if (this instanceof SoftView) {
                coords[i].y += InputCoreManager.softViewYOffset;
            }
        }

        int i = 0;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerCount];
        while (i < pointerCount) {
            properties[i] = new MotionEvent.PointerProperties();
            source.getPointerProperties(i, properties[i]);
            i++;
        }
        return MotionEvent.obtain(source.getDownTime(), source.getEventTime(), source.getAction(), source.getPointerCount(), properties, coords, source.getMetaState(), source.getButtonState(), source.getXPrecision(), source.getYPrecision(), source.getDeviceId(), source.getEdgeFlags(), source.getSource(), source.getFlags());
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Until the service finishes initialising, every event is reported as consumed and nothing
        // else runs.
        if (!InputCoreManager.imeService.isServiceInitialFinished()) {
            return true;
        }

        // These steps, along with touch recording and popup dismissal, run before the
        // touchDisabled and isActive checks, so they happen even for events this view later
        // swallows.
        InputEventHandler.onTouchDown(event);
        if (InputCoreManager.popupContainer == null || !InputCoreManager.popupContainer.isShowing()) {
            SkinManager.getTouchRecorder().record(event);
        }

        ExpressionPanel.consumedTouch = false;
        // On a down, a showing expression panel is dismissed and allowOpen is cleared, so the same
        // tap cannot reopen it; otherwise opening is allowed again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (ExpressionPanel.isShowing()) {
                ExpressionPanel.dismiss();
                ExpressionPanel.allowOpen = false;
            } else {
                ExpressionPanel.allowOpen = true;
            }
        }

        if (InputCoreManager.isLayoutFlagOn()) {
            FadePaint.markTouched();
        }

        // Handle popup dismissal when tapping elsewhere
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing() &&
                InputCoreManager.popupContainer.getPopupHandler() != null &&
                InputCoreManager.popupContainer.getPopupHandler().isAnimated()) {

            // A tap on a candidate cell while a DictPopup is up, with the BearheadManager view not
            // showing, makes SmartReplyManager ignore input before the popup is dismissed.
            if (InputCoreManager.popupContainer.getPopupHandler() instanceof DictPopup && isEventOnCandidate(event) && !BearheadManager.getInstance().isShowing()) {
                SmartReplyManager.getInstance().setIgnoreInput(true);
            }
            InputCoreManager.popupContainer.dismiss();
            if (BearheadManager.getInstance().isShowing() && !isEventOnCandidate(event)) {
                BearheadManager.getInstance().clearDismissed();
            }
        }

        // Main touch handling
        if (InputCoreManager.touchDisabled || !this.isActive) {
            return true;
        }

        if (UpdateNotiHelper.handleUpdatePopup(getContext())) {
            return true;
        }

        boolean consumed = false;
        // The subclass hook sees the raw event first. The tracker's onTouchDown is then called for
        // every action and sets activeIndex and action, which are used below instead of the
        // event's own action.
        preprocessTouch(event);
        this.touchTracker.onTouchDown(event);
        int index = this.touchTracker.activeIndex;
        Point start = this.touchTracker.getStartPoint(index);
        Point move = this.touchTracker.getMovePoint(index);
        if (start == null || move == null || this.touchTracker.isInvalidIndex(index)) {
            return true;
        }

        int startX = start.x;
        int startY = start.y;
        int moveX = move.x;
        int moveY = move.y;
        int action = this.touchTracker.action;

        // The default isTouchBlocked returns true, so during playback every touch is swallowed
        // unless a subclass narrows the blocked area.
        if (this.inputContext.isPlaying() && isTouchBlocked(startX, startY)) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here: a primary down also runs every pointer-down step below.
                this.touchTracker.onTouchUp(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                InputCoreManager.coreSettings.incrementCount(1911);
                this.touchPhase = 1;

                // Resets the trail to the single start point: slot 0 holds it, the head is 0, the
                // count is 1, and timer 0 makes pollTrailState return 0 until a move arrives. The
                // buffer holds 20 ints, which is 10 points and covers the largest trailLength of
                // 10.
                if (ImeSettings.touchTrailEnabled) {
                    trailOwner = this.viewType;
                    if (trailPoints == null) {
                        trailPoints = new int[20];
                    }
                    trailPoints[0] = startX;
                    trailPoints[1] = startY;
                    trailHead = 0;
                    trailCount = 1;
                    trailTimer = 0;
                }

                if (InputCoreManager.imeService.candidateView != null) {
                    SkinAnimDrawer touchHintPainter = InputCoreManager.imeService.candidateView.touchHintPainter;
                    // Pauses a running candidate hint animation and drops its queued callback.
                    if (touchHintPainter.isActive()) {
                        removeCallbacks(touchHintPainter);
                        touchHintPainter.pause();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // ORing in 2 after a press gives 3, the value the try* methods need. Setting the
                // timer to trailLength makes the next poll drop below it, so the trail starts
                // shrinking one point per 31 ms redraw.
                this.touchPhase = (byte) (this.touchPhase | 2);
                trailTimer = trailLength;
                if (action == MotionEvent.ACTION_UP) {
                    this.touchDown = false;
                }
                if (this.viewType == 2) {
                    event.setLocation(moveX, moveY);
                    break;
                }
                break;

            default:
                // Before the first accepted move, and without useTouchSlop, the threshold is
                // doubled; for example, a base of 8 px needs a 16 px move. Smaller moves return
                // here and never reach onTouchEvent or the tracker's onTouchMove.
                int threshold;
                if (this.touchDown || this.inputContext.useTouchSlop) {
                    threshold = sTouchSlop;
                } else {
                    threshold = InputCoreManager.touchSlopBase << 1;
                }
                if (!this.touchTracker.isMoved(threshold)) {
                    return true;
                }

                this.touchDown = true;
                // A real move cancels an armed candidate long press and any pending word menu,
                // though a queued run stays posted.
                this.longPressArmed = false;
                pendingUpdate = false;
                if (ImeSettings.touchTrailEnabled) {
                    // A timer of trailLength + 1 makes the next poll return 2, which holds the
                    // trail. The head advances modulo trailLength, so with trailLength 8 and head
                    // 7 it wraps to 0 and writes ints 0 and 1. The count grows up to trailLength.
                    trailTimer = trailLength + 1;
                    trailHead = (byte) (trailHead + 1);
                    if (trailHead >= trailLength) {
                        trailHead = 0;
                    }
                    int offset = trailHead << 1;
                    trailPoints[offset] = startX;
                    trailPoints[offset + 1] = startY;
                    byte tempTrailCount = trailCount;
                    if (tempTrailCount < trailLength) {
                        tempTrailCount = (byte) (tempTrailCount + 1);
                    }
                    trailCount = tempTrailCount;
                }
                break;
        }

        // Forwarding to the bubble view needs the layout flag, a ROM that is not excluded, an
        // existing bubble, advanced handwriting mode, a SoftView or CandidateView, and an input
        // type flag of 1 or 2.
        boolean forwardToBubble = InputCoreManager.isLayoutFlagOn() && !RomUtil.isHandwritingExcludedRom() && InputCoreManager.imeService.softKeyboardView.bubbleView != null && HandWritingFactory.isAdvancedMode() && ((this instanceof SoftView) || (this instanceof CandidateView)) && (1 == InputCoreManager.imeService.imeState.getTypeFlag() || 2 == InputCoreManager.imeService.imeState.getTypeFlag());
        if (forwardToBubble) {
            // A getIsFromHw value of 2 before the event skips forwarding for it. Any other value
            // becomes 1 and the event is forwarded; type flag 1 gets an offset copy. A 2 set
            // during onTouch3 is reset to 1, so the next event is forwarded again.
            if (2 != InputCoreManager.imeService.softKeyboardView.bubbleView.getIsFromHw()) {
                InputCoreManager.imeService.softKeyboardView.bubbleView.setIsFromHw((byte) 1);
            }
            if (InputCoreManager.imeService.softKeyboardView.bubbleView != null && 1 == InputCoreManager.imeService.softKeyboardView.bubbleView.getIsFromHw()) {
                MotionEvent eventForBubble = event;
                if (1 == InputCoreManager.imeService.imeState.getTypeFlag()) {
                    eventForBubble = copyEventWithOffset(event);
                }
                consumed = InputCoreManager.imeService.softKeyboardView.bubbleView.onTouch3(eventForBubble);
                if (InputCoreManager.imeService.softKeyboardView.bubbleView != null && 2 == InputCoreManager.imeService.softKeyboardView.bubbleView.getIsFromHw()) {
                    InputCoreManager.imeService.softKeyboardView.bubbleView.setIsFromHw((byte) 1);
                }
            }
        }
        // The view's own onTouchEvent runs only when the bubble did not consume the event.
        if (!consumed) {
            consumed = onTouchEvent(event);
        }
        // The tracker's onTouchMove runs after handling, for every event that gets this far.
        this.touchTracker.onTouchMove(event);
        return consumed;
    }

    /**
     * One repeat step: vibrate, reset the touched-key state, call vibrateTick vibrateCount / 8
     * times with a cap of 8, count the step and re-post in 63 ms. armPendingKey starts the count
     * at 8, so steps 1 to 8 make one call, steps 9 to 16 make two, and the cap is reached at a
     * count of 64.
     */
    private void handleLongPressTickAlt() {
        MiVibrateUtil.vibrateLongPress(getHostView(), ImeSettings.vibrateLevel * 10);
        KeyboardPanel.touchKeyState.reset();
        int loopCount = vibrateCount >> 3;
        if (loopCount > 8) {
            loopCount = 8;
        }

        for (int i = 0; i < loopCount; i++) {
            vibrateTick();
        }

        vibrateCount = (short) (vibrateCount + 1);
        postDelayedRunnable(this, 63L);
    }

    @Override
    public final void run() {
        // Waits for the controller's loader before touching any state, since every branch below
        // can call into the controller.
        this.imeHost.waitForLoader();
        // Set by draw() when the trail is held; this is the delayed redraw it asked for.
        if (sRedrawPending) {
            sRedrawPending = false;
            postInvalidate();
        }
        // A pending word-menu request from pendingRunner is shown here when this runnable fires.
        if (pendingUpdate) {
            pendingUpdate = false;
            if (this.pendingRunner != null) {
                // The long press has fired: lifting the finger no longer commits the word.
                InputCoreManager.longPressHandled = true;
                this.pendingRunner.showMenu();
            }
        }
        // Acts only when the posted id still equals the subclass's getLongPressId; the default id
        // of 0 never matches a positive pending id. A negative hit slot returns before
        // pendingLongPressId is reset.
        if (pendingLongPressId > 0) {
            if (pendingLongPressId == getLongPressId()) {
                InputCoreManager.forceRefresh = true;
                if (this instanceof CandidateView) {
                    CandidateView candidateView = (CandidateView) this;
                    CandidateBar candidateBar = candidateView.candidateList;
                    int pressedIndex = candidateBar.getHitSlot();
                    if (pressedIndex < 0) {
                        return;
                    }
                    // A cell whose icon is 3845 expands the bar, moves its facade rect to the
                    // pressed slot and adds a cursor handle. When ImeController is enabled, slots
                    // 1 and 2 also get the facade rect and a stat entry that differs by slot.
                    if (candidateBar.getCellIcon(pressedIndex) == 3845) {
                        candidateBar.setExpanded(true, false);
                        candidateBar.setFacadeRectForSlot(pressedIndex);
                        candidateView.ensureCursorHandle();
                        invalidate();
                    }
                    if (ImeController.getInstance().isEnabled()) {
                        candidateBar.resetSelection();
                        if (pressedIndex == 1 || pressedIndex == 2) {
                            candidateBar.setFacadeRectForSlot(pressedIndex);
                            if (pressedIndex == 1) {
                                PluginRegistry.get(InputStatLogger.class).writeByte((byte) 4, (byte) 3, (byte) 2);
                            } else {
                                PluginRegistry.get(InputStatLogger.class).writeByte((byte) 4, (byte) 3, (byte) 3);
                            }
                        }
                    }
                }
            }
            pendingLongPressId = 0;
        }

        // The key long-press path runs only for the view that armed it (trailOwner) while
        // longPressPending is still set.
        if (trailOwner == this.viewType && this.inputContext.longPressPending) {
            // Candidate long press: input type 50 switches the candidate state to centre mode, and
            // without a temporary state key 106 is sent. If neither applies, it falls through to
            // the key path below.
            if (this.longPressArmed) {
                this.longPressArmed = false;
                if (this.keyboardState.type == 50) {
                    this.inputContext.longPressPending = false;
                    this.candidateState.setCenterMode(true);
                    this.imeHost.update();
                    return;
                } else if (!this.keyboardState.hasTempState()) {
                    PluginRegistry.get(InputStatLogger.class).writeByte((byte) 9, (byte) 3, (byte) 0);
                    this.inputContext.longPressPending = false;
                    this.imeHost.handleKey(106);
                    return;
                }
            }
            // The subclass supplies the key currently under the finger; the default is null, which
            // just clears the pending flag.
            CandidateItem key = getPendingKey();
            if (key == null) {
                this.inputContext.longPressPending = false;
                return;
            }
            // While the layout is busy, the same key still held in touch state 2 is handed to
            // dispatchPendingKey instead of the normal handling.
            if (InputCoreManager.isLayoutBusy() && key == pendingKey && KeyboardPanel.touchKeyState.state == 2) {
                dispatchPendingKey(key);
                return;
            }
            // A different key, or a touch state other than 2, means the press moved or ended, so
            // the long press is dropped.
            if (key != pendingKey || KeyboardPanel.touchKeyState.state != 2) {
                this.inputContext.longPressPending = false;
                return;
            } else if (key.keyType == 983076) {
                handleLongPressTick();
                return;
            } else if (matchesSpecialKey(key)) {
                // On ROMs that support it, voice input starts from the touch position with key 72,
                // and a shown suggestion is reset first unless stateFlags[4] is set. Otherwise a
                // toast is shown and handling continues with the key code below.
                if (RomUtil.isVoiceSupportedRom()) {
                    if (this.keyboardLayout.isSuggesting() && !InputCoreManager.stateFlags[4]) {
                        this.imeHost.resetInputState();
                    }
                    this.inputContext.voiceStarted = true;
                    InputModeState.setPosition(KeyboardPanel.touchKeyState.x, KeyboardPanel.touchKeyState.y);
                    KeyboardPanel.touchKeyState.reset();
                    this.imeHost.handleKey(72);
                    if (InputCoreManager.coreSettings != null) {
                        InputCoreManager.coreSettings.setFlag(1939, true);
                    }
                    if (InputCoreManager.coreSettings != null) {
                        InputCoreManager.coreSettings.addStat((short) 404);
                    }
                    return;
                }
                ToastUtil.show(getContext(), getResources().getString(R.string.voice_rec_not_supported), 1);
            }
            // 983133 selects the popup-data and popup-text branches. Otherwise the mask 16711680
            // keeps bits 16 to 23, and a value of 983040 there sends the code to the key
            // dispatcher. Codes 1 to 65535 commit pending input first and are dispatched the same
            // way. Any other code opens character variants.
            int keycode = key.keyCode;
            if (keycode != 983133) {
                if ((keycode & 16711680) == 983040) {
                    // With voice disabled, this one key returns while leaving longPressPending
                    // set.
                    if (!ImeSettings.voiceEnabled && key.keyType == 983078 && keycode == 983112) {
                        return;
                    }
                    this.inputContext.longPressPending = false;
                    KeyboardPanel.touchKeyState.reset();
                    KeyboardPanel.keyDispatcher.keyCode = keycode;
                    KeyboardPanel.keyDispatcher.dispatchPending = true;
                    InputCoreManager.forceRefresh = true;
                    this.imeHost.update();
                    return;
                } else if (keycode > 0 && keycode <= 65535) {
                    this.imeHost.commitPending();
                    this.inputContext.longPressPending = false;
                    KeyboardPanel.touchKeyState.reset();
                    KeyboardPanel.keyDispatcher.keyCode = keycode;
                    KeyboardPanel.keyDispatcher.dispatchPending = true;
                    InputCoreManager.forceRefresh = true;
                    this.imeHost.update();
                    return;
                } else {
                    this.inputContext.longPressPending = false;
                    this.imeHost.dismissPreview();
                    if (!InputCoreManager.stateFlags[4]) {
                        // Input types 34, 38 and 39 pass false to getVariants. Types 38 and 39
                        // count only variants[15] and need more than one. Other types add
                        // variants[17]; for example, 1 plus 0 makes a single variant, so
                        // variants[16] then decides whether variants[0] is committed directly.
                        char[] variants = key.getVariants((this.keyboardState.type == 34 || this.keyboardState.type == 39 || this.keyboardState.type == 38) ? false : true);
                        int variantCount = 0;
                        if (this.keyboardState.type == 38 || this.keyboardState.type == 39) {
                            variantCount = variants[15];
                            if (variantCount <= 1) {
                                return;
                            }
                        } else {
                            variantCount = variants[15] + variants[17];
                        }
                        if (variantCount > 1) {
                            // The key bounds are copied into the shared cachedRect before any
                            // popup opens, here and in the branches below.
                            InputCoreManager.cachedRect = new Rect(key.bounds);
                            this.imeHost.showVariantPopup(variants, true, false);
                            return;
                        } else if (variants[16] > 0) {
                            this.imeHost.commitText(String.valueOf(variants[0]));
                            this.imeHost.showVariantPopup(null, true, true);
                            InputCoreManager.forceRefresh = true;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            } else if (key.hasPopupData() && key.popupData != null) {
                this.inputContext.longPressPending = false;
                this.imeHost.dismissPreview();
                InputCoreManager.cachedRect = new Rect(key.bounds);
                this.imeHost.showMorePopup(key.popupData, key.popupOption, false);
                return;
            } else if (key.popupText != null) {
                this.inputContext.longPressPending = false;
                this.imeHost.dismissPreview();
                InputCoreManager.cachedRect = new Rect(key.bounds);
                char[] chars = key.popupText.toCharArray();
                char[] altChars = key.popupAltText != null ? key.popupAltText.toCharArray() : null;
                this.imeHost.showCharPopup(chars, altChars, key.popupOption, false, false);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Repeat step for key type 983076. If stateFlags[4] was set before the reset, it sends key 40,
     * refreshes candidates and stops repeating. Otherwise it resets a shown suggestion, calls
     * resetInputStateAndAssociation vibrateCount / 8 times with a cap of 8, counts the step and
     * re-posts in 63 ms.
     */
    private void handleLongPressTick() {
        boolean actionPerformed = InputCoreManager.stateFlags[4];
        KeyboardPanel.touchKeyState.reset();
        MiVibrateUtil.vibrateLongPress(getView(), ImeSettings.vibrateLevel * 10);

        if (actionPerformed) {
            this.imeHost.handleKey(40);
            this.imeHost.refreshCandidates();
            return;
        }

        if (this.keyboardLayout.isSuggesting()) {
            this.imeHost.resetInputState();
        }

        int vibrateIterations = vibrateCount >> 3;
        if (vibrateIterations > 8) {
            vibrateIterations = 8;
        }

        for (int i = 0; i < vibrateIterations; i++) {
            this.imeHost.resetInputStateAndAssociation();
        }

        vibrateCount = (short) (vibrateCount + 1);
        postDelayedRunnable(this, 63L);
    }

    /**
     * Used while the layout is busy. Key type 983076 takes the alternate repeat step, and a key
     * with no extKeyboard is left pending. Otherwise it ends the long press and opens the ext
     * popup, but only when extKeyboard is a KeyboardExt.
     */
    private void dispatchPendingKey(CandidateItem candidateItem) {
        if (candidateItem == null) {
            return;
        }
        if (candidateItem.keyType == 983076) {
            handleLongPressTickAlt();
            return;
        }

        if (candidateItem.extKeyboard == null) {
            return;
        }

        this.inputContext.longPressPending = false;
        this.imeHost.dismissPreview();
        InputCoreManager.cachedRect = new Rect(candidateItem.bounds);

        if (candidateItem.extKeyboard instanceof KeyboardExt) {
            this.imeHost.showExtPopup(((KeyboardExt) candidateItem.extKeyboard));
        }
    }

    /**
     * Resets transient touch, trail and long-press state and notifies the subclass.
     */
    public final void release() {
        // Most of these fields are static, so releasing one view also clears the trail and
        // long-press state of every other instance.
        this.isActive = false;
        trailCount = 0;
        trailTimer = 0;
        sRedrawPending = false;
        pendingUpdate = false;
        pendingLongPressId = 0;
        pendingKey = null;
        this.drawEnabled = true;
        this.touchPhase = 0;
        onRelease();
    }

    /**
     * Creates the touch tracker matching this view's type.
     */
    protected final void initTouchTracker() {
        // Only viewType 1 gets a SimpleTouchTracker; every other type gets the plain TouchTracker.
        if (this.viewType == 1) {
            this.touchTracker = new SimpleTouchTracker();
        } else {
            this.touchTracker = new TouchTracker();
        }
    }

    /**
     * Attaches the shared candidate state object and records whether one is set.
     */
    public final void setCandidateState(CandidateList candidateState) {
        this.candidateState = candidateState;
        this.hasCandidateState = candidateState != null;
    }

    /**
     * Resets the shared candidate state, if one is attached.
     */
    public final void resetCandidateState() {
        if (this.candidateState != null) {
            this.candidateState.reset();
        }
    }

    /**
     * Returns whether this view is suspended or locked.
     */
    public final boolean isLockedOrSuspended() {
        return this.isSuspended || this.isLocked;
    }

    /**
     * Passes the flag on to the shared candidate state, if one is attached.
     */
    public final void flushCandidates(boolean synced) {
        if (this.candidateState != null) {
            this.candidateState.setScrollRequested(synced);
        }
    }

    public final void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }

    /**
     * Returns whether a candidate state is attached, is pageable and drawing is enabled.
     */
    public boolean canDrawCandidates() {
        if (this.candidateState == null) {
            return false;
        }

        return this.candidateState.isPageable() && this.drawEnabled;
    }

    protected boolean isTouchBlocked(int x, int y) {
        return true;
    }

    protected boolean shouldDrawOverlay() {
        return true;
    }

    public final boolean tryMoveLeft() {
        // Needs a completed press and release, plus a candidate state that reports canScroll.
        if (this.touchPhase != 3 || this.candidateState == null || !this.candidateState.canScroll()) {
            return false;
        } else {
            this.candidateState.applyScrollStep();
            return true;
        }
    }

    public final boolean tryMoveRight() {
        // Same touchPhase rule; it advances the fling only while one is running.
        if (this.touchPhase != 3 || this.candidateState == null || !this.candidateState.isFlinging()) {
            return false;
        } else {
            this.candidateState.updateFling();
            return true;
        }
    }

    public final boolean tryConsume() {
        // After a completed press and release, the result comes from the candidate state's
        // consumeScrollRequest.
        if (this.touchPhase != 3 || this.candidateState == null) {
            return false;
        } else {
            return this.candidateState.consumeScrollRequest();
        }
    }

    /**
     * Draws the fading touch trail through the recorded points, thinning towards its tail.
     */
    private final void drawTrail(Canvas canvas, Paint paint) {
        // Walks the ring buffer backwards from the head and smooths each step through midpoints.
        // Each half-segment is 0.5 px thinner than the one before, starting at trailLength px. The
        // last piece fades to trailColor & 0x33FFFFFF, which turns an opaque alpha of 255 into 51.
        // With trailLength 8 and a count of 4, the loop runs twice at widths 8, 7.5, 7 and 6.5,
        // and the tail is drawn at 6.
        if (trailCount <= 1 || trailColor == 0) {
            return;
        }

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);
        float currentPenWidth = trailLength;
        paint.setStrokeWidth(currentPenWidth);
        int offset = trailHead << 1;
        int px = trailPoints[offset];
        int py = trailPoints[offset + 1];
        paint.setColor(trailColor);

        for (int i = 2; i < trailCount; i++) {
            offset -= 2;
            // Wraps a negative offset to the end of the used buffer; for example, with trailLength
            // 8, head 0 steps to offset 14, which is point 7.
            if (offset < 0) {
                offset += trailLength << 1;
            }
            paint.setStrokeWidth(currentPenWidth);
            // Each new point is halfway between the last drawn point and the stored one, and
            // midX/midY split that segment so the width can drop in the middle.
            int nx = (trailPoints[offset] + px) >> 1;
            int ny = (trailPoints[offset + 1] + py) >> 1;
            float midX = (px + nx) >> 1;
            float midY = (py + ny) >> 1;
            canvas.drawLine(px, py, midX, midY, paint);
            currentPenWidth = (float) (currentPenWidth - 0.5d);
            paint.setStrokeWidth(currentPenWidth);
            canvas.drawLine(midX, midY, nx, ny, paint);
            currentPenWidth = (float) (currentPenWidth - 0.5d);
            px = nx;
            py = ny;
        }

        offset -= 2;
        if (offset < 0) {
            offset += trailLength << 1;
        }
        int nx = (trailPoints[offset] + px) >> 1;
        int ny = (trailPoints[offset + 1] + py) >> 1;
        paint.setShader(new LinearGradient(px, py, nx, ny, trailColor, trailColor & 0x33FFFFFF, Shader.TileMode.CLAMP));
        paint.setStrokeWidth(currentPenWidth);
        canvas.drawLine(px, py, nx, ny, paint);
        // trailPaint is shared, so the shader and fill style are reset after drawing.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    /**
     * Static: it is called once per draw of the trail owner. It returns 0 when fewer than two
     * points exist or the timer is 0. Otherwise it decrements the timer and returns 2 while the
     * timer is still at least trailLength, which is the hold after a move. Below that it removes
     * one point and returns 1, and at a count of 0 it also resets head and timer. After a move the
     * timer is trailLength + 1, so one hold poll comes before shrinking starts.
     */
    public static final byte pollTrailState() {
        if (trailCount < 2 || trailTimer <= 0) {
            return 0;
        }

        trailTimer--;
        if (trailTimer >= trailLength) {
            return 2;
        } else {
            trailCount--;
            if (trailCount <= 0) {
                trailHead = 0;
                trailTimer = 0;
            }
            return 1;
        }
    }

    /**
     * trailLength is 8 points, 7 below a screen scale of 1.0 and 10 from 1.5 up, so it always fits
     * the 10 points of the 20-int buffer. Counters and the redraw flag are cleared, and the paint
     * is created only once.
     */
    public static final void initTrail(int color) {
        if (trailPoints == null) {
            trailPoints = new int[20];
        }

        trailLength = 8;
        if (InputCoreManager.getScreenScale() < 1.0f) {
            trailLength--;
        } else if (InputCoreManager.getScreenScale() >= 1.5d) {
            trailLength += 2;
        }

        trailCount = 0;
        trailHead = 0;
        trailTimer = 0;
        sRedrawPending = false;
        trailColor = color;

        if (trailPaint == null) {
            trailPaint = new SystemFontTextPaint();
        }
    }

    /**
     * Decides whether to post the long-press timer, 450 ms by default. Codes with the 983040
     * prefix always arm it. Type 983076 arms it at 500 ms and starts vibrateCount at 8. Other keys
     * need no temporary state and touch state 2. With no key, a pressed candidate that can show
     * tags sets longPressArmed.
     */
    protected final void armPendingKey(CandidateItem key) {
        boolean needsTimer = false;
        this.longPressArmed = false;
        long delay = 450;
        if (key != null) {
            if ((key.keyCode & 16711680) == 983040) {
                needsTimer = true;
            } else if (key.keyType == 983076) {
                vibrateCount = 8;
                needsTimer = true;
                delay = 500;
            } else if (!this.keyboardState.hasTempState() && KeyboardPanel.touchKeyState.state == 2) {
                needsTimer = true;
            }
        } else if (!this.keyboardState.hasTempState() && this.candidateState != null && this.candidateState.getPressedIndex() >= 0 && this.candidateState.canShowTags()) {
            this.longPressArmed = true;
            needsTimer = true;
        }

        if (needsTimer) {
            // Recording this view as trailOwner makes run() accept the long press for this
            // instance, and pendingKey lets run() check that the same key is still held.
            trailOwner = this.viewType;
            pendingKey = key;
            this.inputContext.longPressPending = true;
            postDelayedRunnable(this, delay);
        } else {
            pendingKey = null;
        }
    }

    public final void cancelPending() {
        // Callbacks are removed only when something is pending; this also drops a queued trail
        // redraw, since both use the same runnable. pendingKey is always cleared.
        if (this.inputContext.longPressPending || pendingLongPressId > 0 || pendingUpdate) {
            pendingLongPressId = 0;
            this.inputContext.longPressPending = false;
            pendingUpdate = false;
            removeCallbacks(this);
        }
        pendingKey = null;
    }

    /**
     * Clears the three pressed highlights, then stops unless miniMapMode is positive. A new
     * highlight array of 5 is allocated only when the left bitmaps are missing.
     */
    protected final void layoutHandles() {
        if (handleHighlight != null) {
            handleHighlight[2] = false;
            handleHighlight[1] = false;
            handleHighlight[0] = false;
        }

        if (InputCoreManager.miniMapMode <= 0) {
            return;
        }

        if (handleRects == null) {
            handleRects = new Rect[3];
            handleRects[0] = new Rect();
            handleRects[1] = new Rect();
            handleRects[2] = new Rect();
        }

        if (handleLeftBitmap == null || handleLeftFlipped == null) {
            handleHighlight = new boolean[5];
        }

        loadHandleBitmaps(ImeSettings.nightMode);

        switch (InputCoreManager.miniMapMode) {
            case 1:
                // Mode 1 centres each handle on the middle of sideAreaStart..sideAreaEnd; for
                // example, 0..200 with a 40 px bitmap gives left 80 and right 120. Mode 2 centres
                // them on half of sideAreaWidth.
                handleRects[1].right = (InputCoreManager.sideAreaEnd - ((InputCoreManager.sideAreaEnd - InputCoreManager.sideAreaStart) / 2)) + (handleCenterBitmap.getWidth() / 2);
                handleRects[1].left = handleRects[1].right - handleCenterBitmap.getWidth();
                handleRects[0].right = (InputCoreManager.sideAreaEnd - ((InputCoreManager.sideAreaEnd - InputCoreManager.sideAreaStart) / 2)) + (handleLeftBitmap.getWidth() / 2);
                handleRects[0].left = handleRects[0].right - handleLeftBitmap.getWidth();
                handleRects[2].right = (InputCoreManager.sideAreaEnd - ((InputCoreManager.sideAreaEnd - InputCoreManager.sideAreaStart) / 2)) + (handleRightBitmap.getWidth() / 2);
                handleRects[2].left = handleRects[2].right - handleRightBitmap.getWidth();
                break;
            case 2:
                handleRects[1].left = (InputCoreManager.sideAreaWidth / 2) - (handleCenterBitmap.getWidth() / 2);
                handleRects[1].right = handleRects[1].left + handleCenterBitmap.getWidth();
                handleRects[0].left = (InputCoreManager.sideAreaWidth / 2) - (handleLeftBitmap.getWidth() / 2);
                handleRects[0].right = handleRects[0].left + handleLeftBitmap.getWidth();
                handleRects[2].left = (InputCoreManager.sideAreaWidth / 2) - (handleRightBitmapAlt.getWidth() / 2);
                handleRects[2].right = handleRects[2].left + handleRightBitmapAlt.getWidth();
                break;
        }

        // Vertical values are distances above the yOffset that drawHandles passes, so top is
        // numerically larger than bottom. Handle 1 sits 5 * baseScale below handleAreaHeight.
        // Handle 0 is centred at 5/8 of the height; for a height of 160 and a 40 px bitmap, bottom
        // is 80 and top is 120. Handle 2 starts at a quarter of the height.
        handleRects[1].top = InputCoreManager.handleAreaHeight - ((int) (InputCoreManager.baseScale * 5.0f));
        handleRects[1].bottom = handleRects[1].top - handleCenterBitmap.getHeight();
        handleRects[0].bottom = ((InputCoreManager.handleAreaHeight * 5) >> 3) - (handleLeftBitmap.getHeight() >> 1);
        handleRects[0].top = handleRects[0].bottom + handleLeftBitmap.getHeight();
        handleRects[2].bottom = InputCoreManager.handleAreaHeight >> 2;
        handleRects[2].top = handleRects[2].bottom + handleRightBitmap.getHeight();
    }

    private void loadHandleBitmaps(boolean nightMode) {
        // Bitmaps are decoded again only when missing or when night mode changed from the mode
        // this instance last loaded. extractAlpha turns them into masks that are tinted by the
        // paint colour. The flipped copy is a 180 degree rotation.
        if (handleLeftBitmap == null || handleLeftFlipped == null || lastNightMode != nightMode) {
            handleLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.minictrl).extractAlpha();
            Matrix matrix = new Matrix();
            matrix.postRotate(180.0f);
            if (handleLeftFlipped == null || !nightMode) {
                handleLeftFlipped = Bitmap.createBitmap(handleLeftBitmap, 0, 0, handleLeftBitmap.getWidth(), handleLeftBitmap.getHeight(), matrix, false);
            }
        }

        if (handleCenterBitmap == null || lastNightMode != nightMode) {
            handleCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miniedit).extractAlpha();
        }

        if (handleRightBitmap == null || lastNightMode != nightMode) {
            handleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.singlehand_quit_normal_left).extractAlpha();
        }

        if (handleRightBitmapAlt == null || lastNightMode != nightMode) {
            handleRightBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.singlehand_quit_normal_right);
            if (handleRightBitmapAlt != null) {
                handleRightBitmapAlt = handleRightBitmapAlt.extractAlpha();
            }
        }

        lastNightMode = nightMode;
    }

    /**
     * Draws only in modes 1 and 2. Handles are active when enabled is true and no popup is
     * showing; active alpha is 170 at night, 255 for an opaque skin and 153 otherwise, and
     * inactive alpha is 76. Each rect is mapped through yOffset, and a pressed handle first gets a
     * padded rounded highlight at alpha 51.
     */
    public final void drawHandles(Canvas canvas, Paint paint, int yOffset, boolean enabled) {
        if (InputCoreManager.miniMapMode == 1 || InputCoreManager.miniMapMode == 2) {
            if (handleHighlight == null) {
                return;
            }
            handleHighlight[3] = (InputCoreManager.miniMapMode == 1 || InputCoreManager.miniMapMode == 2) && !InputCoreManager.popupContainer.isShowing() && enabled;
            int baseColor = ThemeState.isSkinUnlocked() ? (ImeSettings.nightMode ? GraphicsLibrary.changeToNightMode(11121090) : 11121090) : ColorPicker.getUnSelectedColor();
            paint.setColor(baseColor);
            int alpha = handleHighlight[3] ? (ImeSettings.nightMode ? 170 : SkinManager.getCurrentSkin().isOpaque() ? 255 : 153) : 76;
            paint.setAlpha(alpha);
            int padding = (int) (5.0f * InputCoreManager.baseScale);
            Rect cellRect = new Rect();
            RectF cellRectF = new RectF();
            cellRect.left = handleRects[0].left;
            cellRect.right = handleRects[0].right;
            cellRect.top = yOffset - handleRects[0].top;
            cellRect.bottom = yOffset - handleRects[0].bottom;
            cellRectF.set(cellRect.left - padding, cellRect.top - padding, cellRect.right + padding, cellRect.bottom + padding);
            if (handleHighlight[0]) {
                paint.setAlpha(51);
                canvas.drawRoundRect(cellRectF, 3.0f * InputCoreManager.baseScale, 3.0f * InputCoreManager.baseScale, paint);
                paint.setAlpha(alpha);
            }
            // Layout side 1 uses the flipped left bitmap and the first right bitmap; any other
            // side uses the plain left bitmap and the alternate right bitmap.
            if (NavigationBar.getLayoutSide() == 1) {
                canvas.drawBitmap(handleLeftFlipped, null, cellRect, paint);
            } else {
                canvas.drawBitmap(handleLeftBitmap, null, cellRect, paint);
            }
            cellRect.left = handleRects[1].left;
            cellRect.right = handleRects[1].right;
            cellRect.top = yOffset - handleRects[1].top;
            cellRect.bottom = yOffset - handleRects[1].bottom;
            cellRectF.set(cellRect.left - padding, cellRect.top - padding, cellRect.right + padding, cellRect.bottom + padding);
            if (handleHighlight[1]) {
                paint.setAlpha(51);
                canvas.drawRoundRect(cellRectF, 3.0f * InputCoreManager.baseScale, 3.0f * InputCoreManager.baseScale, paint);
                paint.setAlpha(alpha);
            }
            canvas.drawBitmap(handleCenterBitmap, null, cellRect, paint);
            cellRect.left = handleRects[2].left;
            cellRect.right = handleRects[2].right;
            cellRect.top = yOffset - handleRects[2].top;
            cellRect.bottom = yOffset - handleRects[2].bottom;
            cellRectF.set(cellRect.left - padding, cellRect.top - padding, cellRect.right + padding, cellRect.bottom + padding);
            if (handleHighlight[2]) {
                paint.setAlpha(51);
                canvas.drawRoundRect(cellRectF, 3.0f * InputCoreManager.baseScale, 3.0f * InputCoreManager.baseScale, paint);
                paint.setAlpha(alpha);
            }
            if (NavigationBar.getLayoutSide() == 1) {
                canvas.drawBitmap(handleRightBitmap, null, cellRect, paint);
            } else {
                canvas.drawBitmap(handleRightBitmapAlt, null, cellRect, paint);
            }
            // Leaves the caller's paint at alpha 119 when inactive, 255 at night, and otherwise at
            // the alpha used for the handles.
            if (!handleHighlight[3]) {
                alpha = 119;
            } else if (ImeSettings.nightMode) {
                alpha = 255;
            }
            paint.setAlpha(alpha);
        } else if (InputCoreManager.miniMapMode == -1) {
            handleHighlight[3] = false;
        }
    }

    /**
     * Returns whether the key starts the special long-press action.
     */
    public boolean matchesSpecialKey(CandidateItem candidateItem) {
        // Requires voice to be enabled, key type 983078 and a key code of 0 or 983112.
        if (candidateItem == null) {
            return false;
        }

        return ImeSettings.voiceEnabled && (candidateItem.keyCode == 0 || candidateItem.keyCode == 983112) && candidateItem.keyType == 983078;
    }

    /**
     * Removes the pending invalidate runnable.
     */
    public final void cancelInvalidate() {
        if (this.invalidateRunner != null) {
            removeCallbacks(this.invalidateRunner);
        }
    }

    /**
     * Called at the end of {@link #release()}.
     */
    protected void onRelease() {
    }

    /**
     * Called before the touch tracker handles the event.
     */
    public void preprocessTouch(MotionEvent event) {
    }

    /**
     * Draws the view's content.
     */
    protected abstract void onPaint(Canvas canvas);

    /**
     * Returns the key whose long press is pending; none by default.
     */
    protected CandidateItem getPendingKey() {
        // With the default null, run() drops every key long press; subclasses return the key under
        // the finger.
        return null;
    }

    /**
     * Returns the id a pending long press must match; none by default.
     */
    public short getLongPressId() {
        // The default 0 never equals a positive pendingLongPressId, so the candidate long-press
        // branch of run() needs an override.
        return 0;
    }

    /**
     * Called once per repeat step of a long press.
     */
    protected void vibrateTick() {
    }

    // Static fields
    protected static boolean pendingUpdate = false;
    /**
     * Positive while a candidate long press waits; run() acts on it only when it matches
     * getLongPressId, then resets it.
     */
    protected static short pendingLongPressId = 0;
    protected static CandidateItem pendingKey = null;
    /**
     * viewType of the instance that last pressed or armed a long press, shared by all instances.
     */
    private static byte trailOwner;
    /**
     * Three handle rects holding horizontal pixels and vertical distances above the draw offset,
     * filled by layoutHandles.
     */
    protected static Rect[] handleRects = null;
    /**
     * Entries 0 to 2 mark pressed handles and entry 3 records whether the handles are active; the
     * array holds 5 entries.
     */
    protected static boolean[] handleHighlight = null;
    private static Bitmap handleLeftBitmap = null;
    private static Bitmap handleLeftFlipped = null;
    private static Bitmap handleCenterBitmap = null;
    private static Bitmap handleRightBitmap = null;
    private static Bitmap handleRightBitmapAlt = null;
    private static Paint trailPaint = null;
    private static boolean sRedrawPending = false;
    protected static int trailTimer = 0;
    protected static byte trailCount = 0;
    /**
     * Maximum number of trail points, from 7 to 10 as set by initTrail.
     */
    private static byte trailLength;
    /**
     * Index of the newest trail point; its x and y sit at twice this index in trailPoints.
     */
    private static byte trailHead = 0;
    private static int trailColor = 0;
    private static int[] trailPoints = null;
    /**
     * Step counter for repeat long presses; the calls per step are this value divided by 8, capped
     * at 8.
     */
    private static short vibrateCount = 0;
    public WordMenuDialog pendingRunner;
    /**
     * Flushes candidates without a scroll request, then redraws unless inputContext suppresses it;
     * cancelInvalidate removes it from the queue.
     */
    protected Runnable invalidateRunner = new Runnable() {
        @Override
        public final void run() {
            KeyboardTouchView.this.flushCandidates(false);
            if (!KeyboardTouchView.this.inputContext.invalidateSuppressed) {
                KeyboardTouchView.this.postInvalidate();
            }
        }
    };

    @Override
    public void setHelper(AccessibilityHelper helper) {
        this.helperRef = helper;
    }

    @Override
    public AccessibilityHelper getHelper() {
        return this.helperRef;
    }

    @Override
    @TargetApi(14)
    public void setHoverListener(View.OnHoverListener listener) {
        // View.setOnHoverListener exists from API level 14, which is what TargetApi marks.
        setOnHoverListener(listener);
    }

    /**
     * Removes the hover listener from this view.
     */
    @Override
    @TargetApi(14)
    public void clearHoverListener() {
        setOnHoverListener(null);
    }
}
