/*
 * Drives a keymap candidate panel and scales its candidate items to the current keyboard height.
 * It routes each touch first to the presenter, then to cursor movement, then to key down/move/up
 * handling, and anything left unhandled goes to a TouchGestureHandler. Long presses work by
 * posting the panel itself, as a Runnable, on hostView. run then either repeats key 0x000F0024
 * every 63 ms or fires the item's action code. Calls must come in order: resetRect sets hostView,
 * and applyLayout or rebuildAll creates the gesture handler, before any touch or draw. The panel
 * is registered for PauseEvent from construction until clean and rebuilds itself there when the
 * picker colours changed.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.eventbus.ThreadMode;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;
import com.baidu.util.MiVibrateUtil;

public class KeymapPanel extends AbstractCandidateView<KeymapPresenter> implements EventSubscriber, Runnable {
    private View hostView;
    /**
     * When true, updateColors recolours all items from the picker colours; refreshFloatState sets
     * it from checkDictionary.
     */
    private boolean useFloatMode = true;
    private TouchGestureHandler touchGestureHandler;
    /**
     * Set by a down that arrives while the presenter is active; it keeps gestures away from the
     * handler until an unhandled up clears it.
     */
    private boolean ignoreTouch = false;
    /**
     * Height recorded by the last resetRect; 0 means no resetRect has run yet.
     */
    private int lastHeight = 0;
    private int floatColor = ColorPicker.getDefaultFloatColor();
    private boolean showFloatHint = true;
    private boolean isLongPressed = false;
    /**
     * Result of the last primary-pointer down; secondary pointers report this value instead of
     * being dispatched.
     */
    private boolean handled;
    /**
     * Item whose long-press callback is posted on hostView; null when nothing is pending.
     */
    private CandidateItem pendingKey;
    /**
     * Drives the repeat rate in run: starts at 8 and grows by one each 63 ms tick.
     */
    private short longPressCount;
    /**
     * Horizontal inset on each side in mini map mode, taken from the selected keymap's minOffset.
     */
    private short sidePadding;

    public KeymapPanel() {
        initialized = false;
        skinType = 19;
        keyboardType = 21;
        // Default inset of 5 px times the display scale.
        sidePadding = (short) (5 * InputCoreManager.getScale());
        refreshFloatState();
        // The initial height comes from the layout bounds; resetRect later replaces it with the
        // keyboard height.
        drawRect.set(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardRight, layoutInfo.bounds.height());
        presenter = new KeymapPresenter();
        presenter.setPanel(this);
        // Registration is paired with the unregister in clean.
        EventBus.getInstance().register(this, PauseEvent.class, false, 0, ThreadMode.PostThread);
    }

    @Override
    public void setSelectedIndex(int index) {
        // Index 12, the panel's own skinType and indexes without a keymap all keep the current
        // inset.
        if (index > 0 && index != skinType && index != 12 && ExtraKeyMap.getKeymap(index) != null) {
            sidePadding = ExtraKeyMap.getKeymap(index).minOffset;
        }
        super.setSelectedIndex(index);
        Preferences pref = PrefsHolder.clientPreferences;
        // The hint is turned off only when preferences 10 and 12 are both true; nothing here turns
        // it back on.
        if (pref.getBoolean(10, false)) {
            if (pref.getBoolean(12, false)) {
                showFloatHint = false;
            }
        }
        presenter.setHintEnabled(showFloatHint);
    }

    /** Replays a pending touch that falls inside the panel, otherwise shows the presenter when allowed. */
    @Override
    public void init() {
        super.init();
        boolean pending = InputModeState.isPendingZeroMode();
        int offsetY = 0;
        boolean hit = false;

        if (pending) {
            // Shifts the stored Y by the difference between panel height and pressedKeyCode; for
            // example 600 - 500 moves the point 100 px down.
            offsetY = drawRect.height() - KeyboardPanel.pressedKeyCode;
            Rect bounds = getTouchBounds();
            hit = bounds.contains(InputModeState.getX(), InputModeState.getY() + offsetY);
            if (InputCoreManager.popupContainer != null
                    && InputCoreManager.popupContainer.isShowing()) {
                InputCoreManager.popupContainer.dismiss();
            }
        }
        if (hit) {
            vibrateIfNeeded();
            // The replayed down uses the stored coordinates. Clearing the
            // pending state afterwards keeps it from being replayed on the next init.
            MotionEvent e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN,
                    InputModeState.getX(), InputModeState.getY() + offsetY, 0);
            onInterceptTouchEvent(e);
            e.recycle();
            InputModeState.clearPending();
        } else if (canShowPopup()) {
            showIfNeeded();
        }
    }

    /** Vibrates through the keymap view while the input mode is 0. */
    private void vibrateIfNeeded() {
        if (InputModeState.getMode() == 0
                && InputCoreManager.imeService != null
                && InputCoreManager.imeService.getKeymapViewManager() != null) {
            MiVibrateUtil.vibrate(InputCoreManager.imeService.getKeymapViewManager().getKeymapView(), 50L);
        }
    }

    /**
     * Resets the view rectangle when the keyboard height changes.
     *
     * @param targetView view that posts the long-press callbacks
     */
    @Override
    public void resetRect(View targetView, int kbType) {
        // Stored so that the long-press callbacks posted by schedulePending have a view to run on.
        hostView = targetView;
        short height = getKeyboardHeight();
        if (height == drawRect.height()) {
            // With unchanged height, scaling is applied only on the first call in mini map mode,
            // while lastHeight is still 0.
            if (InputCoreManager.miniMapMode > 0 && lastHeight == 0) {
                applyScale(drawRect.height());
            }
            lastHeight = drawRect.height();
            return;
        }

        Rect bounds = new Rect();
        // In mini map mode the panel is narrowed by sidePadding on both sides.
        if (InputCoreManager.miniMapMode > 0) {
            bounds.set(InputCoreManager.keyboardLeft + sidePadding, 0, InputCoreManager.keyboardRight - sidePadding, height);
        } else {
            bounds.set(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardRight, height);
        }

        // The rebuild happens only when the bounds really change. The keymap is released, float
        // state refreshed and the layout invalidated before the items are scaled and drawRect
        // takes the new bounds.
        if (!drawRect.equals(bounds)) {
            ExtraKeyMap.release(skinType);
            refreshFloatState();
            super.invalidateLayout(true);
            applyScale(bounds.height());
            drawRect.set(bounds);
        }
        lastHeight = drawRect.height();
    }

    /**
     * Returns the keyboard panel height.
     *
     * @return adjusted height based on current mode
     */
    @Override
    public short getKeyboardHeight() {
        int height = 0;
        byte mode = CandidateShowEvent.getInstance().getCurrentType();
        if (!isSpecialMode(mode)) {
            if (InputCoreManager.miniMapMode > 0) {
                // Here pressedKeyCode is used as a height, and it wins when it is positive.
                height = KeyboardPanel.pressedKeyCode > 0 ?
                        (int) KeyboardPanel.pressedKeyCode : (int) super.getKeyboardHeight();
            } else if (13 == mode) {
                AnimationGroup layout = ExtraKeyMap.getKeymap(10) != null
                        ? ExtraKeyMap.getKeymap(10).panel : null;
                short aniHeight = layout != null ? (short) layout.bounds.height() : 0;
                int clsHeight = KeyboardPanel.pressedKeyCode + InputCoreManager.extraHeight;
                short minHeight = (short) (int) (214 * InputCoreManager.getScale());
                // The largest of the three heights is used. With scale 2, a 400 px keymap-10 panel
                // and clsHeight 450, the result is max(400, 450, 428) = 450.
                height = Math.max(Math.max(aniHeight, clsHeight), minHeight);
            } else {
                height = KeyboardPanel.pressedKeyCode > 0 ?
                        (int) KeyboardPanel.pressedKeyCode : (int) super.getKeyboardHeight();
            }
        } else {
            height = super.getKeyboardHeight();
        }
        // The cast to short truncates any height above 32767.
        return (short) height;
    }

    private void applyScale(int height) {
        // Vertical factor is the target height over the layout height; for example 600 / 500 =
        // 1.2.
        float scaleY = height == 0 ? 1.0f : height / (float)layoutInfo.bounds.height();
        float scaleX = 1.0f;
        int offsetX = 0;
        if (InputCoreManager.miniMapMode > 0) {
            // For example sidePadding 10 on a 1000 px keyboard gives scaleX = 0.98 and shifts the
            // items 10 px right.
            scaleX = 1.0f - ((float) sidePadding * 2) / (InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft);
            offsetX = sidePadding;
            ExtraKeyMap.getKeymap(skinType).minOffset = sidePadding;
        }

        if (scaleY != 1.0f || scaleX != 1.0f) {
            if (layoutInfo != null) {
                layoutInfo.bounds.top = (int)(layoutInfo.bounds.top * scaleY + 0.5f);
                layoutInfo.bounds.bottom = (int)(layoutInfo.bounds.bottom * scaleY + 0.5f);
            }

            int count = candidates.length;
            int bottomOff = InputCoreManager.miniMapMode > 0 && NavigationBar.getBottom() > 0 ? -1 : 0;
            // Starts at index 1, so the first candidate is never scaled. Each item is moved to
            // keyboard-left origin, scaled, then moved back plus offsetX, and raised 1 px when a
            // navigation bar is present in mini map mode.
            for (int i = 1; i < count; ++i) {
                if (candidates[i] != null) {
                    candidates[i].offset(-InputCoreManager.keyboardLeft, 0);
                    candidates[i].scale(scaleX, scaleY, scaleY);
                    candidates[i].offset(InputCoreManager.keyboardLeft + offsetX, bottomOff);
                }
            }
        }

        KeyMapSkin skin = ExtraKeyMap.getKeymap(selectedIndex);
        int targetH = 0;
        if (selectedIndex != -1 && skin != null && skin.candidate != null) {
            targetH = skin.candidate.bounds.height();
        }

        // Rescales colorInfo vertically to the selected keymap's candidate height; for example
        // target 120 over 100 gives top 50 -> 60.
        if (colorInfo != null && targetH != 0 && colorInfo.bounds.height() != targetH) {
            float factor = targetH / (float)colorInfo.bounds.height();
            colorInfo.bounds.top = (int)(colorInfo.bounds.top * factor + 0.5f);
            colorInfo.bounds.bottom = (int)(colorInfo.bounds.bottom * factor + 0.5f);
        }
    }

    private boolean isSpecialMode(int mode) {
        if (InputCoreManager.miniMapMode > 0) {
            // Modes 12 and 13 count as special only in mini map mode, so getKeyboardHeight then
            // takes the inherited height for them.
            return 20 == mode || -1 == mode || mode == 12 || mode == 13;
        }
        return 20 == mode || -1 == mode;
    }

    private void refreshFloatState() {
        useFloatMode = !checkDictionary((byte) 19);
        applyKeymap((byte) 19);
    }

    @Override
    protected void applyLayout() {
        updateColors();
        super.applyLayout();
        // The gesture handler is rebuilt after updateColors, so it gets the current state.
        touchGestureHandler = new TouchGestureHandler(InputCoreManager.imeService.softKeyboardView.getHostView(), state, topRect);
    }

    /**
     * Mirrors applyLayout, except that it hands a fresh layout to the presenter instead of running
     * the inherited layout pass.
     */
    protected void rebuildAll() {
        updateColors();
        presenter.updateLayout(createLayoutInfo());
        touchGestureHandler = new TouchGestureHandler(InputCoreManager.imeService.softKeyboardView.getHostView(), state, topRect);
    }

    @Override
    protected CandidatePresenter.LayoutInfo createLayoutInfo() {
        CandidatePresenter.LayoutInfo info = new CandidatePresenter.LayoutInfo();
        // Bounds are horizontally inset by sidePadding in mini map mode and vertically follow
        // drawRect.
        int left = InputCoreManager.miniMapMode > 0 ? InputCoreManager.keyboardLeft + sidePadding : InputCoreManager.keyboardLeft;
        int right = InputCoreManager.miniMapMode > 0 ? InputCoreManager.keyboardRight - sidePadding : InputCoreManager.keyboardRight;
        info.bounds = new Rect(left, drawRect.top, right, drawRect.bottom);
        info.selectedColor = state;
        info.unselectedColor = mode;
        info.floatColor = floatColor;

        int tintColor;
        // Unlocked skins tint with the picker's selected colour when a black skin is available,
        // otherwise with defaultColor, converted for night mode. Locked skins use the selected
        // state colour.
        if (ThemeState.isSkinUnlocked()) {
            if (ThemeColors.isBlackSkinAvailable()) {
                tintColor = ColorPicker.getSelectedColor();
            } else {
                tintColor = defaultColor;
            }
            if (ImeSettings.nightMode) {
                tintColor = GraphicsLibrary.changeToNightMode(tintColor);
            }
        } else {
            tintColor = state;
        }
        info.tintColor = tintColor;
        return info;
    }

    private boolean canShowPopup() {
        // A popup needs a real selection other than 20 or the panel's own skin, and no enabled
        // theme delegate; the pending-active flag then decides.
        if (selectedIndex != -1
                && selectedIndex != 20
                && selectedIndex != skinType
                && (InputCoreManager.themeDelegate == null
                || !InputCoreManager.themeDelegate.isEnabled())) {
            return InputModeState.isPendingActive();
        }
        return false;
    }

    public Rect getTouchBounds() {
        // Returns a copy, so callers cannot change bottomRect.
        return new Rect(bottomRect);
    }

    @Override
    public void drawKeyboard(Canvas canvas, Paint paint, int xOffset, Rect rect) {
        canvas.save();
        // The xOffset argument is ignored and 0 is passed. save and restore keep the inherited
        // drawing's canvas changes away from the presenter and gesture layers drawn on top.
        super.drawKeyboard(canvas, paint, 0, rect);
        canvas.restore();
        presenter.onDraw(canvas);
        // touchGestureHandler is created only in applyLayout or rebuildAll, and one of those must have
        // run first.
        touchGestureHandler.onDraw(canvas);
    }

    @Override
    public void clean() {
        super.clean();
        EventBus.getInstance().unregister(this, PauseEvent.class);
    }

    public void updateColors() {
        mode = ColorPicker.getUnSelectedColor();
        state = ColorPicker.getSelectedColor();
        // The default float colour is reloaded only after the picker reports a change; otherwise
        // the lazily cached one is used.
        if (ColorPicker.isFloatColorChanged()) {
            floatColor = ColorPicker.getDefaultFloatColor();
        } else {
            floatColor = ColorPicker.getFloatColorLazy();
        }

        // Item colours are rewritten only in float mode; otherwise items keep the colours they
        // had.
        if (useFloatMode) {
            presenter.setColors(floatColor, floatColor);
            // Keeps the RGB and replaces the alpha: mode 0xFF112233 becomes 0x99112233; pressed
            // uses alpha 0x33.
            int inactive = (mode & 0x00FFFFFF)|0x99000000;
            int pressed  = (state & 0x00FFFFFF) | 0x33000000;
            int enabled = mode;

            if (candidates != null) {
                for (CandidateItem item : candidates) {
                    if (item != null) {
                        item.setColors(inactive, pressed, enabled, mode);
                    }
                }
            }
            if (keys2 != null) {
                for (CandidateItem item : keys2) {
                    if (item != null) {
                        item.setColors(inactive, pressed, enabled, mode);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Removes any posted long-press callback before the gesture handler is cancelled with no
        // event.
        cancelPending();
        if (touchGestureHandler != null) {
            touchGestureHandler.cancel(null);
        }
    }

    public boolean dispatchViewTouch(View view, MotionEvent me) {
        // Only mode 0 forwards touches; other modes return false so the caller handles the event.
        int kbMode = InputModeState.getMode();
        if (kbMode == 0) {
            int action = me.getAction();
            int[] loc = new int[2];
            InputCoreManager.imeService.softKeyboardView.getHostView().getLocationOnScreen(loc);
            int offset = loc[1];
            view.getLocationOnScreen(loc);
            // Converts the child view's position into host coordinates: host at screen y 1200 and
            // view at 1300 give viewTop = 100, added to each Y.
            int viewTop = loc[1] - offset;
            onInterceptTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), action, me.getX(), me.getY() + viewTop, 0));
            // Returning true until the up keeps the caller sending the rest of the gesture here.
            return action != MotionEvent.ACTION_UP;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        // Runs before the switch, so a down in the top or bottom strip cancels prediction even
        // when the panel consumes the touch.
        handleOutsideDown(me);
        // Masking drops the pointer index bits; the default covers MOVE and the rest.
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        // Coordinates come from the first pointer even for pointer events; the action index
        // travels separately.
        int x = (int)me.getX();
        int y = (int)me.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A down outside the panel cancels the gesture, calls stop() and dispatches
                // nothing.
                if (!drawRect.contains(x, y)) {
                    touchGestureHandler.cancel(me);
                    stop();
                    break;
                }
                if (presenter.isActive()) {
                    ignoreTouch = true;
                }
                boolean handled = dispatchTouch(MotionEvent.ACTION_DOWN, x, y);
                if (getActiveKeyIndex() != 0) {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(1);
                }
                // The presenter's key is released unless the down was handled on a key code that
                // isEnterOrSearch accepts.
                if (!handled || !isEnterOrSearch(KeyboardPanel.touchKeyState.keyCode)) {
                    presenter.releaseKey(0);
                }
                // Only downs that neither the keys nor an active presenter took start a gesture.
                if (!handled && !ignoreTouch) {
                    touchGestureHandler.onDown(me);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = me.getActionIndex();
                if (!dispatchTouchInternal(MotionEvent.ACTION_POINTER_DOWN, index, x, y)
                        && !ignoreTouch) {
                    touchGestureHandler.onPointerDown(me);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = me.getActionIndex();
                dispatchTouchInternal(MotionEvent.ACTION_POINTER_UP, index, x, y);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                presenter.releaseKey(0);
                if (!dispatchTouch(MotionEvent.ACTION_CANCEL, x, y) && !ignoreTouch) {
                    touchGestureHandler.cancel(me);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // ignoreTouch is cleared only by an unhandled up, which ends the suppression
                // started at down.
                if (!dispatchTouch(MotionEvent.ACTION_UP, x, y)) {
                    ignoreTouch = false;
                    touchGestureHandler.onUp(me);
                }
                break;
            }
            default: {
                if (me.getPointerCount() > 1) {
                    int index = me.getActionIndex();
                    if (!dispatchTouchInternal(MotionEvent.ACTION_MOVE, index, x, y)
                            && !ignoreTouch) {
                        touchGestureHandler.onMultiMove(me);
                    }
                } else if (!dispatchTouch(MotionEvent.ACTION_MOVE, x, y) && !ignoreTouch) {
                    touchGestureHandler.onMove(me);
                }
            }
        }
        // Always consumes the event, whether or not anything handled it.
        return true;
    }

    private void handleOutsideDown(MotionEvent me) {
        // Applies only to a down inside topRect or bottomRect; any other event passes through
        // unchanged.
        if (me.getAction() == MotionEvent.ACTION_DOWN
                && (topRect.contains((int)me.getX(), (int)me.getY())
                || bottomRect.contains((int)me.getX(), (int)me.getY()))) {
            if (InputCoreManager.imeService.getSmartPredictor().getPrediction() != null) {
                InputCoreManager.imeService.getSmartPredictor().cancel();
            }
            if (SmartReplyManager.getInstance().isReplyShowing()) {
                SmartReplyManager.getInstance().dismiss();
            }
        }
    }

    public boolean dispatchTouch(int action, int x, int y) {
        return dispatchTouchInternal(action, 0, x, y);
    }

    public boolean dispatchTouchInternal(int action, int pointerIdx, int x, int y) {
        // The presenter gets first claim, and a consumed touch skips all key handling.
        boolean result = presenter.handleTouch(action, pointerIdx, x, y);
        if (result) {
            return true;
        }

        // While the cursor is being moved, every action but up moves it to x and up commits; the
        // touch never reaches key handling.
        if (imeState.cursorMoving) {
            if (action == MotionEvent.ACTION_UP) {
                InputCoreManager.imeService.imeController.commit(null, true, false);
                resetTouchState();
            } else {
                InputCoreManager.imeService.imeController.moveCursor(x);
            }
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                isLongPressed = false;
                // Secondary pointers leave key state untouched and repeat the primary pointer's
                // result.
                if (pointerIdx == 0) {
                    KeyboardPanel.touchKeyState.moving = false;
                    onTouchDown(x, y);
                    schedulePending(getActiveKey());
                    // A down counts as handled only when it landed on a non-zero key code.
                    handled = KeyboardPanel.touchKeyState.keyCode != 0;
                    break;
                }
                return handled;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pointerIdx == 0) {
                    KeyboardPanel.touchKeyState.moving = true;
                    onTouchMove(x, y, 0);
                    break;
                }
                return handled;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                if (pointerIdx == 0) {
                    KeyboardPanel.touchKeyState.moving = false;
                    onTouchUp(x, y);
                    // Lifting the primary pointer cancels any pending long press before
                    // updateLongPressState checks whether one fired.
                    cancelPending();
                    handled = false;
                    updateLongPressState();
                    break;
                }
                return handled;
            }
            default:
                return handled;
        }
        // Reached only by primary-pointer down, move and up; the presenter then sees the touch and
        // the current dispatcher key.
        notifyTouch(action, x, y);
        presenter.pressKey(KeyboardPanel.keyDispatcher.keyCode);
        return handled;
    }

    private void updateLongPressState() {
        boolean longPress = isEnterOrSearch(KeyboardPanel.keyDispatcher.keyCode);
        // A long press that fired on another key first presses 0x000F0024 on the presenter; either
        // way the dispatcher key is then released.
        if (!longPress && isLongPressed) {
            presenter.pressKey(0x000F0024);
            longPress = true;
        }
        if (longPress) {
            presenter.releaseKey(KeyboardPanel.keyDispatcher.keyCode);
        }
    }

    private void notifyTouch(int action, int x, int y) {
        presenter.onTouch(action, x, y);
    }

    private void cancelPending() {
        // Callbacks are removed only when something is pending, which also means hostView was set
        // by resetRect.
        if (pendingKey != null) {
            pendingKey = null;
            hostView.removeCallbacks(this);
        }
        pendingKey = null;
    }

    private void schedulePending(CandidateItem item) {
        boolean valid = true;
        // Items whose actionCode has 0x0F in bits 16-23 are always scheduled after 450 ms. Key
        // 0x000F0024 waits 500 ms and resets the repeat counter. Other keys are scheduled only
        // while unlocked with touchState 2, and 0x000F004F never is. A null item clears
        // pendingKey.
        int delay = 450;
        if (item != null) {
            if ((item.actionCode & 0xff0000) != 0x00F0000) {
                int layer = item.keyCode;
                if (layer == 0x000F0024) {
                    delay = 500;
                    longPressCount = 8;
                } else if (!inputSettings.isLocked && KeyboardPanel.touchKeyState.touchState == 2) {
                    if (layer == 0x000F004F) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
        } else {
            valid = false;
        }

        if (valid) {
            pendingKey = item;
            hostView.postDelayed(this, delay);
        } else {
            pendingKey = null;
        }
    }

    public void run() {
        if (pendingKey == null) {
            return;
        }

        // The callback is dropped when the finger has moved to another key or touchState is no
        // longer 2.
        if (getActiveKey() != pendingKey
                || KeyboardPanel.touchKeyState.touchState != 2) {
            pendingKey = null;
            return;
        }

        int layer = pendingKey.keyCode;
        if (layer == 0x000F0024) {
            // Repeats the key while held, more often the longer it is held
            isLongPressed = true;
            InputController keyContext = InputCoreManager.imeService.imeController;
            KeyboardPanel.touchKeyState.reset();
            // longPressCount >> 3 starts at 1 repeat per tick and gains one every 8 ticks, capped
            // at 8 from count 64 on.
            int repeat = longPressCount >> 3;
            if (repeat > 8) {
                repeat = 8;
            }
            MiVibrateUtil.vibrateLongPress(hostView, ImeSettings.vibrateLevel * 10);
            for (int i = 0; i < repeat; ++i) {
                keyContext.repeatKey();
            }
            ++longPressCount;
            // Reposting itself keeps the repeat going until cancelPending removes the callback.
            hostView.postDelayed(this, 63);
            return;
        }

        int type = pendingKey.actionCode;
        if (type == 0x000F005D) {
            InputCoreManager.imeService.imeController.resetComposing();
            // Commit data takes priority; otherwise the item's text is committed as characters, or
            // null when it has none.
            if (pendingKey.hasCommitData() && pendingKey.commitData != null) {
                InputCoreManager.imeService.imeController.commit(pendingKey.commitData, pendingKey.commitFlag, false);
            } else {
                char[] upper = pendingKey.text != null
                        ? pendingKey.text.toCharArray() : null;
                if (pendingKey.altText != null) {
                    pendingKey.altText.toCharArray();
                }
                InputCoreManager.imeService.imeController.commitChars(upper, null, pendingKey.commitFlag, false, false);
            }
            pendingKey = null;
        } else if ((type & 0xff0000) == 0x00F0000) {
            KeyboardPanel.touchKeyState.reset();
            KeyboardPanel.keyDispatcher.keyCode = type;
            KeyboardPanel.keyDispatcher.fromLongPress = true;
            InputCoreManager.refreshPending = true;
            InputCoreManager.imeService.imeController.update();
            pendingKey = null;
        }
    }

    @Override
    public void onEvent(BusEvent event) {
        super.onEvent(event);
        if (event instanceof ExitEvent) {
            // Exiting re-derives the float hint from preference 10 alone.
            showFloatHint = !PrefsHolder.clientPreferences
                    .getBoolean(10, false);
        }

        if (event instanceof PauseEvent && InputCoreManager.imeService.softKeyboardView.currentPanel == this) {
            int curMode = ColorPicker.getUnSelectedColor();
            int curState = ColorPicker.getSelectedColor();
            int curFloat = ColorPicker.getFloatColorLazy();
            // The float colour counts as a change only in float mode. After a rebuild, the panel
            // bitmap is refreshed for a positive display mode, the popup handler re-initialised in
            // mini map mode, and the keymap data bound again.
            if (mode != curMode
                    || state != curState
                    || (useFloatMode && floatColor != curFloat)) {
                rebuildAll();
                byte sub = ExtraKeyMap.getKeymap(skinType).getDisplayMode(skinType);
                if (sub > 0) {
                    ExtraKeyMap.getKeymap(skinType).updatePanelBitmap(sub, InputCoreManager.displayState, true);
                }
                if (InputCoreManager.miniMapMode > 0) {
                    InputCoreManager.popupContainer.getPopupHandler().init();
                }
                bindData(ExtraKeyMap.getKeymap(skinType));
            }
        }
    }

    public void showIfNeeded() {
        // Does nothing while the presenter is already active; otherwise it vibrates, shows the
        // presenter and clears the pending input state.
        if (presenter.isActive()) {
            return;
        }
        vibrateIfNeeded();
        presenter.show();
        InputModeState.clearPending();
    }

    public void setShowFloatHint(boolean show) {
        showFloatHint = show;
    }

    @Override
    public boolean isPresenterActive() {
        // An animating or expanded presenter also counts as active.
        return super.isPresenterActive()
                || presenter.isAnimating()
                || presenter.isExpanded();
    }

    @Override
    protected byte getPresenterMode() {
        return 0;
    }

    @Override
    protected boolean isAutoHeight() {
        return true;
    }

    @Override
    protected boolean hasSwipeSupport() {
        return false;
    }

    public boolean isEnterOrSearch(int keyCode) {
        // Accepts exactly the key codes 0x000F0024 and 0x000F0028; the first is also the key that
        // run repeats while it is held.
        return keyCode == 0x000F0024 || keyCode == 0x000F0028;
    }
}
