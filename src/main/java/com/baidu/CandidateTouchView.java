/*
 * Draws a keyboard panel whose candidates are laid out by the base class, and turns raw touch
 * events into key presses, key repeats and long-press actions. The constructor starts background
 * helpers, sets global flags and attaches a SmartPresenter. init() must run before any touch,
 * because hostView is set there and is used to post and cancel delayed callbacks.
 * onInterceptTouchEvent maps each MotionEvent to an action code and passes it to
 * dispatchTouchAction. The presenter may consume the action first; otherwise the method updates
 * the touch state and arms or cancels the press timer, whose run() repeats or fires the held item,
 * with pendingItem linking all three steps.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.util.MiVibrateUtil;

public class CandidateTouchView extends AbstractCandidateView {

    /**
     * Repeat counter for a held item with code 983076. schedulePress sets it to 8, and each run()
     * tick repeats pressCount >> 3 times and then adds one.
     */
    private short pressCount;
    /**
     * Item whose delayed callback is armed on hostView. null means nothing is pending, and run()
     * then returns at once.
     */
    private CandidateItem pendingItem;
    /**
     * View used to post and remove this runnable. It is null until init() runs.
     */
    private View hostView;
    /**
     * Candidate with code 983119, found by applyLayout. drawKeyboard reads it whenever the overlay
     * is drawn.
     */
    private CandidateItem voiceItem;
    /**
     * Scratch rectangle reused for both half-height clips in drawKeyboard, so no Rect is allocated
     * per frame.
     */
    private Rect clipRect;
    /**
     * Clears no paint flags and sets anti-aliasing and bitmap filtering (1 | 2) on everything
     * drawn on the canvas it is installed on.
     */
    private PaintFlagsDrawFilter drawFilter;

    public CandidateTouchView() {
        super();
        this.clipRect = new Rect();
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        this.initialized = false;
        this.skinType = 20;
        this.keyboardType = 22;
        try {
            // The cleaner is started only when it is not already running. Any exception is
            // swallowed, so construction always continues.
            if (!DictCleaner.getInstance().isRunning()) {
                DictCleaner.getInstance().start(0);
            }
        } catch (Exception e) {
            // Starting the cleaner is optional.
        }
        EmojiInitializer.updateKeyboardConfig(InputCoreManager.getApplication()
                .getResources());
        // Loads the dictionary and keymap for type 20, the same value given to skinType above.
        this.initDefaults();
        InputCoreManager.flagBoolArray[50] = !GameKeyboardManager.getInstance()
                .isStateOn();
        InputCoreManager.flagBoolArray[51] = PrefsHolder.boolPrefs.getBoolean(
                67, true);
        // The presenter is created and attached last, so all of the setup above is in place before
        // it sees this host.
        this.presenter = new SmartPresenter();
        this.presenter.attachHost(this);
    }

    private void initDefaults() {
        short type = 20;
        this.checkDictionary(((byte) type));
        this.applyKeymap(((byte) type));
    }

    @Override
    public void init() {
        super.init();
        // hostView must be set here before any touch, because schedulePress posts to it and
        // cancelPendingPress removes callbacks from it.
        this.hostView = InputCoreManager.imeService.softKeyboardView.getView();
    }

    @Override
    protected void applyLayout() {
        short insetFactor = 9;
        // topRect becomes the lower half of drawRect. It is inset 10 * baseScale at each side and
        // 9 * baseScale (4 in landscape) at top and bottom. For example, drawRect 0,0,1080,600
        // with baseScale 3 in portrait gives left 30, right 1050, top 327 and bottom 573.
        this.topRect.set(this.drawRect);
        int centerY = this.topRect.centerY();
        this.topRect.top = centerY;
        if (!InputCoreManager.isPortrait) {
            insetFactor = 4;
        }
        int inset = ((int) (insetFactor * InputCoreManager.baseScale));
        this.topRect.left = ((int) (this.topRect.left + InputCoreManager.baseScale * 10f));
        this.topRect.right = ((int) (this.topRect.right - InputCoreManager.baseScale * 10f));
        this.topRect.top += inset;
        this.topRect.bottom -= inset;
        this.mode = -12088065;
        this.state = -12088065;
        // The base layout runs after topRect is set, and candidates is scanned only after that.
        super.applyLayout();
        int count = this.candidates == null ? 0 : this.candidates.length;
        int index;
        // When several entries have code 983119 the last one wins. When none does, voiceItem keeps
        // its earlier value.
        for (index = 0; index < count; ++index) {
            if (this.candidates[index] != null
                    && this.candidates[index].code == 983119) {
                this.voiceItem = this.candidates[index];
            }
        }
    }

    @Override
    protected CandidatePresenter.LayoutInfo createLayoutInfo() {
        CandidatePresenter.LayoutInfo info = new CandidatePresenter.LayoutInfo();
        // Uses the same value that applyLayout assigns to mode and state.
        info.color = -12088065;
        return info;
    }

    @Override
    public void drawKeyboard(Canvas canvas, Paint paint, int panelType,
                             Rect rect) {
        byte clipOverlay = 1;
        paint.setAntiAlias(true);
        canvas.setDrawFilter(this.drawFilter);
        boolean visible = ((SmartPresenter) this.presenter).isVisible();
        // The caller's rect is overwritten with the full keyboard size and serves as the bounds in
        // both branches below.
        rect.set(0, 0, InputCoreManager.keyboardWidth,
                InputCoreManager.keyboardHeight);
        if (visible) {
            // Upper half shows the keyboard, lower half the extra keys.
            canvas.save();
            this.clipRect.set(rect);
            Rect upperHalf = this.clipRect;
            int upperCenterY = this.clipRect.centerY();
            upperHalf.bottom = upperCenterY;
            canvas.clipRect(this.clipRect);
            super.drawKeyboard(canvas, paint, panelType, this.clipRect);
            canvas.restore();
            // This clip is not inside a save/restore pair, so the lower-half clip stays on the
            // canvas for the presenter and item drawing that follow.
            this.clipRect.set(rect);
            Rect lowerHalf = this.clipRect;
            int lowerCenterY = this.clipRect.centerY();
            lowerHalf.top = lowerCenterY;
            canvas.clipRect(this.clipRect);
            ExtraKeyMap.forSkin(this.skinType).drawPanel(canvas, paint, 0,
                    this.drawRect.height());
        } else {
            super.drawKeyboard(canvas, paint, panelType, rect);
        }

        // The overlay clip is used only when the presenter is visible and not dismissed. Otherwise
        // onDraw paints without bottomRect being excluded.
        if (!visible || this.presenter.isDismissed()) {
            clipOverlay = 0;
        }

        if (clipOverlay != 0) {
            canvas.save();
            // DIFFERENCE removes bottomRect from the clip, so the presenter cannot paint inside
            // it.
            canvas.clipRect(this.bottomRect, Region.Op.DIFFERENCE);
        }

        this.presenter.onDraw(canvas);
        if (clipOverlay != 0) {
            canvas.restore();
            // In panel state 0, voiceItem is drawn directly. If it links to a slot from 1 to
            // LayoutConfig.maxLinkIndex, that keys2 item is drawn instead after voiceItem is
            // copied into it. Any other panel state draws voiceItem through drawCandidate.
            if (this.presenter.getPanelState() == 0) {
                CandidateItem item = this.voiceItem;
                if (item.hasLinkedItem()) {
                    short linkedIndex = this.voiceItem.getLinkedIndex();
                    if (linkedIndex > 0 && linkedIndex <= LayoutConfig.maxLinkIndex) {
                        item = this.keys2[linkedIndex];
                        item.copyFrom(this.voiceItem);
                    }
                }

                if (item != null) {
                    item.draw(canvas, paint, panelType, this.tempRect, false);
                }
            } else {
                this.drawCandidate(this.voiceItem, canvas, paint,
                        this.isComposing());
            }
        }
    }

    @Override
    public void setCandidatesEnabled(boolean enabled) {
        if (this.candidates != null) {
            int i;
            // Enabling skips items with code 983119, which keep whatever state they had. Disabling
            // applies to every non-null item.
            for (i = 0; i < this.candidates.length; ++i) {
                if (this.candidates[i] != null) {
                    if (enabled) {
                        if (this.candidates[i].code == 983119) {
                            continue;
                        }
                        this.candidates[i].setEnabled(true);
                    } else {
                        this.candidates[i].setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Any open popup is closed on each first-finger down, before the event is routed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (InputCoreManager.popupContainer != null
                    && InputCoreManager.popupContainer.isShowing()) {
                InputCoreManager.popupContainer.dismiss();
            }
        }

        // Masking strips the pointer index. For example, 0x105 becomes 5,
        // ACTION_POINTER_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // getX() and getY() without an index return the first pointer's position, so x and y come
        // from index 0 even for pointer down and up.
        int x = ((int) event.getX());
        int y = ((int) event.getY());

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The codes passed on equal the MotionEvent constants: 0 down, 1 up, 3 cancel, 5
                // pointer down, 6 pointer up and 2 move.
                this.dispatchTouch(0, x, y);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.dispatchTouch(1, x, y);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                this.dispatchTouch(3, x, y);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.dispatchTouchAction(5, event.getActionIndex(), x, y);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                this.dispatchTouchAction(6, event.getActionIndex(), x, y);
                break;
            }
            // Every other action, including move, is sent as 2. With more than one pointer, the
            // action index is passed along too.
            default: {
                int pointerCount = event.getPointerCount();
                if (pointerCount <= 1) {
                    this.dispatchTouch(2, x, y);
                } else {
                    this.dispatchTouchAction(2, event.getActionIndex(), x, y);
                }
                break;
            }
        }

        // Returns true for every event, so this view consumes every touch it intercepts.
        return true;
    }

    public void dispatchTouch(int action, int x, int y) {
        this.dispatchTouchAction(action, 0, x, y);
    }

    /**
     * The presenter sees each action first and ends handling when it returns true. While
     * imeState.locked is set, an up resets the controller and the touch state, and any other
     * action only passes x to onLockedTouch. Only index 0 reaches the key logic, and cancel (3)
     * matches no case.
     */
    public void dispatchTouchAction(int action, int pointerId, int x, int y) {
        if (this.presenter.handleTouch(action, pointerId, x, y)) {
            return;
        }
        if (imeState.locked) {
            if (action == 1) {
                InputCoreManager.imeService.imeController.resetState(null, true, false);
                this.resetTouchState();
            } else {
                InputCoreManager.imeService.imeController.onLockedTouch(x);
            }
            return;
        }
        switch(action) {
            // Pointer down and down take the same steps: play a sound when the active key index is
            // not 0, hit-test, arm the timer for the active key, forward to the presenter, then
            // dispatch keyDispatcher.code.
            case 5: {
                if (pointerId == 0) {
                    if (this.getActiveKeyIndex() != 0) {
                        SoundPlayerFactory.getCurrentPlayer().playSound(1);
                    }
                    touchKeyState.down = false;
                    onTouchDown(x, y);
                    schedulePress(getActiveKey());
                    forwardTouch(action, x, y);
                    presenter.dispatchKey(keyDispatcher.code);
                    // Code 983044 resets the dispatcher, goes to clickTinyVoice and skips
                    // imeController.update().
                    if (keyDispatcher.code == 983044) {
                        keyDispatcher.reset();
                        VoiceEntryManager.getInstance().updateHitList(false, InputCoreManager.getEditorPackage());
                        InputCoreManager.imeService.clickTinyVoice(true);
                        return;
                    }
                    InputCoreManager.imeService.imeController.update();
                    return;
                }
                break;
            }
            case 0: {
                if (pointerId == 0) {
                    if (this.getActiveKeyIndex() != 0) {
                        SoundPlayerFactory.getCurrentPlayer().playSound(1);
                    }
                    touchKeyState.down = false;
                    onTouchDown(x, y);
                    schedulePress(getActiveKey());
                    forwardTouch(action, x, y);
                    presenter.dispatchKey(keyDispatcher.code);
                    if (keyDispatcher.code == 983044) {
                        keyDispatcher.reset();
                        VoiceEntryManager.getInstance().updateHitList(false, InputCoreManager.getEditorPackage());
                        InputCoreManager.imeService.clickTinyVoice(true);
                        return;
                    }
                    InputCoreManager.imeService.imeController.update();
                    return;
                }
                break;
            }
            case 2: {
                if (pointerId == 0) {
                    // Move marks the key as still held and leaves the press timer untouched.
                    touchKeyState.down = true;
                    onTouchMove(x, y, 0);
                    forwardTouch(action, x, y);
                    presenter.dispatchKey(keyDispatcher.code);
                    if (keyDispatcher.code == 983044) {
                        keyDispatcher.reset();
                        VoiceEntryManager.getInstance().updateHitList(false, InputCoreManager.getEditorPackage());
                        InputCoreManager.imeService.clickTinyVoice(true);
                        return;
                    }
                    InputCoreManager.imeService.imeController.update();
                    return;
                }
                break;
            }
            case 1: {
                if (pointerId == 0) {
                    touchKeyState.down = false;
                    onTouchUp(x, y);
                    // Lifting the finger cancels any armed long press or repeat before the up is
                    // forwarded.
                    cancelPendingPress();
                    forwardTouch(action, x, y);
                    presenter.dispatchKey(keyDispatcher.code);
                    if (keyDispatcher.code == 983044) {
                        keyDispatcher.reset();
                        VoiceEntryManager.getInstance().updateHitList(false, InputCoreManager.getEditorPackage());
                        InputCoreManager.imeService.clickTinyVoice(true);
                        return;
                    }
                    InputCoreManager.imeService.imeController.update();
                    return;
                }
                break;
            }
            case 6: {
                if (pointerId == 0) {
                    touchKeyState.down = false;
                    onTouchUp(x, y);
                    cancelPendingPress();
                    forwardTouch(action, x, y);
                    presenter.dispatchKey(keyDispatcher.code);
                    if (keyDispatcher.code == 983044) {
                        keyDispatcher.reset();
                        VoiceEntryManager.getInstance().updateHitList(false, InputCoreManager.getEditorPackage());
                        InputCoreManager.imeService.clickTinyVoice(true);
                        return;
                    }
                    InputCoreManager.imeService.imeController.update();
                    return;
                }
                break;
            }
        }
    }

    private void forwardTouch(int action, int x, int y) {
        presenter.forwardEvent(action, x, y);
    }

    @Override
    public void clean() {
        super.clean();
    }

    private void cancelPendingPress() {
        // Callbacks are removed only when something was pending. This drops every queued post of
        // this runnable from hostView.
        if (this.pendingItem != null) {
            this.pendingItem = null;
            this.hostView.removeCallbacks(this);
        }

        this.pendingItem = null;
    }

    // Arms the long-press / repeat callback for the pressed item.
    private void schedulePress(CandidateItem item) {
        boolean schedule = false;
        int delayMs = 0;

        if (item != null) {
            // The mask keeps bits 16 to 23, so any actionCode whose bits there equal 0x0F matches,
            // such as 983133. Those items and code 983076 are armed whatever the touch state.
            // Other items need no temporary input state, touch state 2, and a code other than
            // 983119. The delay is 450 ms, or 500 ms for 983076.
            if ((item.actionCode & 16711680) == 983040) {
                StatManager.getInstance()
                        .recordStat(50172, 4);
                schedule = true;
                delayMs = 450;
            } else {
                if (item.code == 983076) {
                    StatManager.getInstance()
                            .recordStat(50172, 3);
                    schedule = true;
                    delayMs = 500;
                    this.pressCount = 8;
                } else if (this.inputSettings.hasTempState()
                        || KeyboardPanel.touchKeyState.state != 2) {
                    schedule = false;
                } else {
                    if (item.code == 983119) {
                        schedule = false;
                    } else {
                        if (item.code == 983079) {
                            StatManager.getInstance()
                                    .recordStat(50172, 5);
                        }

                        schedule = true;
                        delayMs = 450;
                    }
                }
            }
        }

        if (schedule) {
            this.pendingItem = item;
            this.hostView.postDelayed(this, delayMs);
        } else {
            this.pendingItem = null;
        }
    }

    @Override
    public void run() {
        if (this.pendingItem == null) {
            return;
        }

        // The callback fires only while the armed item is still the active key and the touch state
        // is 2. Otherwise the pending press is dropped.
        if (this.getActiveKey() == this.pendingItem
                && KeyboardPanel.touchKeyState.state == 2) {
            int index;
            if (this.pendingItem.code == 983076) {
                // Repeats faster the longer the key is held, at most 8 per tick.
                InputController controller = InputCoreManager.imeService.imeController;
                this.touchKeyState.reset();
                // pressCount starts at 8, so ticks 1 to 8 repeat once and the next 8 ticks repeat
                // twice. From pressCount 64 onward the cap of 8 applies. Ticks follow every 63 ms
                // after the first 500 ms delay.
                int repeats = this.pressCount >> 3;
                if (repeats > 8) {
                    repeats = 8;
                }
                MiVibrateUtil.vibrateLongPress(this.hostView,
                        ImeSettings.vibrateStrength * 10);
                for (index = 0; index < repeats; ++index) {
                    controller.onRepeatKey();
                }
                ++this.pressCount;
                this.hostView.postDelayed(this, 63);
                return;
            }

            // For an actionCode that is neither 983133 nor in the masked range, this tick does
            // nothing, and pendingItem stays set until cancelPendingPress clears it.
            int actionCode = this.pendingItem.actionCode;
            // 983133 is tested before the mask because it matches the mask too. It commits the
            // item's text instead of sending a key code.
            if (actionCode == 983133) {
                InputCoreManager.imeService.imeController.clearComposing();
                InputCoreManager.cachedRect = new Rect(this.pendingItem.bounds);
                // The cached bounds are moved down by the keyboard height minus the bottom bar
                // height; for example, 600 - 100 shifts them by 500.
                int offsetY = InputCoreManager.keyboardHeight
                        - LayoutConfig.bottomBar.height();
                if (offsetY != 0) {
                    InputCoreManager.cachedRect.offset(0, offsetY);
                }

                // The whole text is committed when the item has it. Otherwise textBefore and
                // textAfter are passed as char arrays, each null when absent.
                if (this.pendingItem.hasText() && this.pendingItem.text != null) {
                    InputCoreManager.imeService.imeController.commitText(this.pendingItem.text, this.pendingItem.cursor, false);
                } else {
                    char[] before = this.pendingItem.textBefore != null ? this.pendingItem.textBefore.toCharArray() : null;
                    char[] after = this.pendingItem.textAfter != null ? this.pendingItem.textAfter.toCharArray() : null;
                    InputCoreManager.imeService.imeController.commitText(before, after, this.pendingItem.cursor, false, false);
                }

                this.pendingItem = null;
            } else if ((actionCode & 16711680) == 983040) {
                // Stores the action code as a handled pending key, then runs update() with it.
                KeyboardPanel.touchKeyState.reset();
                KeyboardPanel.keyDispatcher.code = actionCode;
                KeyboardPanel.keyDispatcher.handled = true;
                InputCoreManager.keyPending = true;
                InputCoreManager.imeService.imeController.update();
                this.pendingItem = null;
            }
        } else {
            this.pendingItem = null;
        }
    }

    @Override
    protected byte getPresenterMode() {
        return 0;
    }
}
