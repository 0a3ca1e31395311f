/*
 * Renders the input method's candidate area and turns touches and keys on it into commits, page
 * moves and menu actions. Handlers mostly record an action rather than run it: they set the static
 * touchState or the bar's nextState byte, then set refreshState to 1 and call imeHost.update().
 * update() and dispatchPendingAction() in this class carry out the pending step, commit focused
 * items and redraw. Paging is kept in listIndex and itemWidths. init() sizes the area through
 * updateHeightState() and renders the shared background bitmap that onPaint blits.
 * setCandidateList() must supply the bar before init() can mark it ready.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

/**
 * Candidate display surface.
 *
 * <p>Draws the candidate bar and the composition area, and routes touch and
 * key input to them.
 */
public final class CandidateView extends KeyboardTouchView implements EventSubscriber {

    /**
     * Which target the current touch or key focus belongs to: 0 for none, 1 for the composition
     * list (candidateState), 2 for the candidate bar; 3 is tested by onKeyDown. Being static, it
     * is shared by every instance and is reset to 0 on each ACTION_DOWN.
     */
    public static byte touchState;
    /** Scroll request of the launcher guide to the candidate bar: 2 on entering its first stage, 1 when it closes. */
    public static byte pendingScroll;
    /**
     * The candidate bar. It is installed by setCandidateList() or setHandler(), and most methods
     * require it to be non-null once ready is true.
     */
    public CandidateBar candidateList;
    /**
     * One-based number of the bar page on screen. refreshCandidates() sets it to 1 and paging
     * never moves it below 1, which getPrevItem() relies on when it reads entry listIndex - 1.
     */
    private int listIndex;
    /**
     * Page boundaries of the bar. Entry k holds the offset where page k ends, which is where page
     * k+1 begins, and entry 0 is always 0. For example, [0, 8, 15] means page 1 covers candidates
     * 0 to 7 and page 2 covers 8 to 14.
     */
    private ArrayList<Short> itemWidths;
    /**
     * Holds a System.currentTimeMillis() value: the time of the move event before the latest one,
     * or 0 when no move has happened since ACTION_DOWN.
     */
    private long prevEventTime; // duration of previous event in scrolling
    /**
     * Holds the System.currentTimeMillis() value of the latest move event.
     */
    private long lastEventTime; // duration of most recent event in scrolling
    private long downEventTime; // the time when ACTION_DOWN
    /**
     * Paint for the strip drawn by candidatePainter. It is created on first use in onPaint.
     */
    private Paint overlayPaint;
    /**
     * Last candidate-mode value reported to candModeListener. setCandMode() compares against it so
     * the listener only hears real changes.
     */
    private boolean candMode;
    private IKeyboardInputController.OnCandModeChangeListener candModeListener;
    private VelocityTracker mVelocityTracker;
    Paint drawPaint;
    private FunctionMenuItem menuHelper;
    /**
     * True when candidates are to be shown and a bar exists. It is set in updateHeightState() and
     * chooses between resetting the bar's scroll and re-initialising the bar in init().
     */
    private boolean candidateActive;
    /**
     * True when a bar exists and, after updateHeightState(), when its layoutCandidates()
     * succeeded. onPaint, init and setTouchMode skip all bar work while it is false.
     */
    private boolean ready;
    /**
     * Height of the strip candidatePainter measures above the bar, or 0 when search, the voice
     * entrance, voice input or a hidden soft keyboard rule the strip out.
     */
    private int scrollOffset;
    /**
     * The controller's key-output object, passed to candidateState.handleKey() when a composition
     * word is committed.
     */
    private CandidateInfo keyboardLayout2;
    public CandidateGridDrawer candidatePainter;
    public SkinAnimDrawer touchHintPainter;
    /**
     * Minimum fling speed in pixels per second, derived in the constructor.
     */
    private int flingVelocity;
    private int flingVelocityFloor;

    private boolean shouldIntercept(MotionEvent event) {
        return false;
    }

    @Override
    protected final void onPaint(Canvas canvas) {
        // An active overlay animation draws the whole frame itself; in that case nothing below
        // runs.
        if (OverlayAnimManager.getInstance() != null
            && OverlayAnimManager.getInstance().drawOverlay((byte) 1, canvas, drawPaint)) {
            return;
        }
        if (!inputContext.showCandidates && !keyboardState.isActive()
            && !SkinManager.getConfig().isEnabled()) {
            return;
        }
        // isLocked and isSuspended are recomputed on every paint. onTouchEvent and onKeyDown then
        // route input by what the last frame actually drew: isLocked means the composition list,
        // isSuspended means the bar.
        isLocked = false;
        if (hasCandidateState
            && candidateState.isTypeEnabled((byte) 2)) {
            isLocked = true;
        }
        // The bitmap built by renderCandidateBitmap() is bottom-aligned. For example, with
        // candViewHeight 220 and a 180 px bitmap it is drawn at y = 40, which leaves the top 40 px
        // for the strip painted by candidatePainter.
        if (AbstractKeyCell.backgroundBitmap != null) {
            drawPaint.setAlpha(255);
            canvas.save();
            ClipUtil.clipToBounds(canvas, clipRect,
                0, 0,
                InputCoreManager.keyboardWidth, InputCoreManager.candViewHeight);
            canvas.drawBitmap(AbstractKeyCell.backgroundBitmap,
                0.0F, InputCoreManager.candViewHeight
                    - AbstractKeyCell.backgroundBitmap.getHeight(),
                drawPaint);
            canvas.restore();
        }
        int candidateHeight;
        // The strip above the bar is only painted when search and the voice entrance are off (or
        // voice is enabled) and the soft keyboard is shown. These are the same conditions under
        // which updateHeightState() reserves scrollOffset for it.
        if (!InputCoreManager.imeService.isSearchServiceOn()
            && (!InputCoreManager.imeService.isVoiceEnranceOn()
                || ImeSettings.voiceEnabled)
            && InputCoreManager.imeService.softKeyboardView.isShown()) {
            candidateHeight = candidatePainter.measureHeight(true);
            if (candidateHeight > 0) {
                // With voice enabled, the strip is not drawn on this canvas. It is shown in a
                // popup overlay instead, and the call is posted through postRunnable rather than
                // made inside the draw pass.
                if (ImeSettings.voiceEnabled) {
                    if ((InputCoreManager.romMode == 2)
                            || (imeHost.inputView.isInputViewShown())) {
                        if (imeHost.popupOverlay == null) {
                            imeHost.popupOverlay = new PopupOverlayView(getContentView(), candidateHeight);
                        }
                        CandidateView self = this;
                        int height = candidateHeight;
                        this.postRunnable(() -> self.showPopupAt(height));
                    }
                } else {
                    canvas.save();
                    // The clip height candViewHeight - candBarHeight equals scrollOffset whenever
                    // updateHeightState() added it, so the painter cannot draw over the bar below.
                    ClipUtil.clipToBounds(canvas, clipRect,
                        0, 0,
                        InputCoreManager.keyboardWidth,
                        InputCoreManager.candViewHeight - InputCoreManager.candBarHeight);
                    if (overlayPaint == null) {
                        overlayPaint = new SystemFontTextPaint();
                    }
                    candidatePainter.draw(canvas, overlayPaint);
                    canvas.restore();
                }
            }
        } else {
            if (imeHost.popupOverlay != null) {
                imeHost.popupOverlay.dismiss();
            }
            // A height of 0 makes the touch hint below draw with no upward offset.
            candidateHeight = 0;
        }
        if (isLocked) {
            // While canDrawCandidates() holds, drawing is switched off, the list is flushed, and
            // invalidateRunner is scheduled 1.5 s later.
            if (canDrawCandidates()) {
                setDrawEnabled(false);
                flushCandidates(true);
                postDelayedRunnable(invalidateRunner, 1500L);
            }
            candidateState.drawWithOffset(canvas, 0, clipRect);
        }
        isSuspended = false;
        // Layout mode 2 places the bar inside this view. The bar's animation keeps requesting
        // frames until advanceAnim() reports it is finished, and only then is an update of type 1
        // requested.
        if (ready
            && SkinManager.getConfig().getLayoutMode() == 2) {
            isSuspended = true;
            canvas.save();
            ClipUtil.clipToBounds(canvas, clipRect,
                0, 0,
                InputCoreManager.keyboardWidth, InputCoreManager.candViewHeight);
            candidateList.drawBar(canvas, clipRect);
            if (candidateList.advanceAnim()) {
                postInvalidate();
            } else {
                inputContext.requestUpdate((byte) 1, false);
            }
            canvas.restore();
        }
        if (isLocked) {
            // While the composition list still slides left or right, a new frame is requested
            // every 15 ms. Once it settles, invalidateRunner is cancelled before being re-posted
            // so only one 1.5 s callback is pending.
            if (!tryMoveRight() && !tryMoveLeft()) {
                if (tryConsume()) {
                    setDrawEnabled(false);
                    removeCallbacks(invalidateRunner);
                    postDelayedRunnable(invalidateRunner, 1500L);
                }
                inputContext.requestUpdate((byte) 3, false);
            } else {
                postInvalidateDelayed(15L);
            }
        }
        if (touchHintPainter.isActive()) {
            touchHintPainter.draw(canvas, -candidateHeight,
                getHeight());
        }
    }

    private void showPopupAt(int height) {
        imeHost.popupOverlay.showPopup(getContentView(), height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Input state is reset before any handler runs, including when an overlay animation takes
        // the event and false is returned.
        InputCoreManager.imeService.imeController.resetInput();
        if (OverlayAnimManager.getInstance() != null
            && OverlayAnimManager.getInstance().onTouchEvent(event)) {
            return false;
        }
        if (BearheadManager.getInstance() != null) {
            if (BearheadManager.getInstance().bearheadPending) {
                BearheadManager.getInstance().bearheadPending = false;
                VisibilityFlag.sceneShowing = false;
            }
            BearheadManager.getInstance().cancelAnimations();
        }
        EasterEggManager.getInstance().releaseIf(false);

        // onTouchDown must run before the points are read, and onTouchMove after. lastX and lastY
        // therefore hold the previous move position, while curX holds the one this event brings.
        touchTracker.onTouchDown(event);
        int startX = touchTracker.getStartPoint(touchTracker.activeIndex).x;
        int startY = touchTracker.getStartPoint(touchTracker.activeIndex).y;
        int lastX = touchTracker.getMovePoint(touchTracker.activeIndex).x;
        int lastY = touchTracker.getMovePoint(touchTracker.activeIndex).y;
        touchTracker.onTouchMove(event);
        int curX = touchTracker.getMovePoint(touchTracker.activeIndex).x;
        switch (touchTracker.action) {
            case MotionEvent.ACTION_DOWN: {
                InputCoreManager.longPressHandled = false;
                // The bar gets the first chance at a down event, and only when it was drawn on the
                // last frame. The composition list takes the touch only if the bar did not and the
                // start point lies inside it. The chosen target is recorded in touchState through
                // setTouchMode().
                touchState = 0;

                boolean dispatched;
                if (isSuspended && (inputContext.showCandidates || SkinManager.getConfig().isEnabled())) {
                    dispatched = candidateList.dispatchTouchEvent(event);
                    if (dispatched) {
                        setTouchMode((byte) 2, false);
                    }
                } else {
                    dispatched = false;
                }
                if (!dispatched && isLocked
                    && candidateState.containsPoint(startX, startY)) {
                    candidateState.onTouchDown(startX, startY);
                    setTouchMode((byte) 1, false);
                }

                // The feedback sound mode follows the target. Mode 6 is used for the composition
                // list. For a focused bar, mode 2 is used only when an item is selected; for an
                // unfocused bar, mode 3 is used when pressedIndex is non-zero.
                switch (touchState) {
                    case 1: {
                        SoundPlayerFactory.getCurrentPlayer().updateMode(6);
                        break;
                    }
                    case 2: {
                        if (candidateList.focused) {
                            if (candidateList.selectedIndex != -1) {
                                SoundPlayerFactory.getCurrentPlayer().updateMode(2);
                            }
                            break;
                        }
                        if (candidateList.pressedIndex != 0) {
                            SoundPlayerFactory.getCurrentPlayer().updateMode(3);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // These timestamps measure the gesture for the fling started on ACTION_UP.
                downEventTime = System.currentTimeMillis();
                prevEventTime = 0L;
                lastEventTime = 0L;
                break;
            }
            case MotionEvent.ACTION_UP: {
                CandidateBar bar = this.candidateList;
                if (bar != null) {
                    bar.closeOverlay();
                }

                // Long press processed
                if (InputCoreManager.longPressHandled) {
                    candidateList.resetFlags(false, false);
                    break;
                }

                cancelPending();
                switch (touchState) {
                    case 0: { // no need to process up event
                        if (candidateList != null) {
                            candidateList.resetFlags(false, false);
                        }
                        break;
                    }

                    case 1: {
                        // Without any move event, the fling duration runs from ACTION_DOWN.
                        // Otherwise prevEventTime is the time of the second-to-last move, so a
                        // touch whose last two moves came at 1000 and 1016 ms and lifted at 1030
                        // ms passes 30 ms.
                        if (prevEventTime == 0L) {
                            prevEventTime = downEventTime;
                        }
                        // The selection is captured before onTouchRelease so that a fling can
                        // restore it. A fling only scrolls the list; it never commits a word.
                        int currentIndex = candidateState.getSelectedIndex();
                        candidateState.onTouchRelease(startX, startY);
                        candidateState.startFling(System.currentTimeMillis() - prevEventTime);
                        boolean selected = candidateState.containsPoint(startX, startY);

                        if (candidateState.isScrolling()) {
                            inputContext.requestUpdate((byte) 3, true);
                        }
                        if (candidateState.isFlinging()) {
                            candidateState.clearPressed();
                            candidateState.setSelectedIndex(currentIndex);
                            break;
                        }
                        // The commit is made with autoSpace set only if the gesture began inside
                        // the list.
                        commitCurrentWord(selected);
                        break;
                    }

                    case 2: {
                        if (candidateList != null) {
                            candidateList.dispatchTouchEvent(event);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default: { // ACTION_MOVE typically
                switch (touchState) {
                    case 1: {
                        candidateState.onScroll(lastX, lastY, startX, startY);

                        prevEventTime = lastEventTime;
                        lastEventTime = System.currentTimeMillis();
                        break;
                    }
                    case 2: {
                        // Outside candidate mode, bar moves drive the cursor. Both return true
                        // paths skip the refreshState and imeHost.update() calls at the end of
                        // this method.
                        if (!keyboardLayout.isCandidateMode()) {
                            if (candidateList.candView.isPanelOpen()) {
                                CandidateOverlay cursor = candidateList.getOverlay();
                                if (cursor != null) {
                                    cursor.moveTo(startX);
                                }
                                return true;
                            }
                            int moveX = touchTracker.getMovePoint(touchTracker.activeIndex).x;
                            candidateList.trackTouchX(moveX);
                            // For the slot whose icon is 3845, the cursor handle appears only once
                            // the start x leaves cachedRect. Passing cachedRect.top as y makes
                            // contains() test the x range alone.
                            if (candidateList.getHitSlot() > 0
                                && candidateList.getCellIcon(candidateList.getHitSlot()) == 3845
                                && InputCoreManager.cachedRect != null
                                && !InputCoreManager.cachedRect.contains(startX, InputCoreManager.cachedRect.top)) {
                                imeHost.getCursorController().setVisible(true);
                                ensureCursorHandle();
                                candidateList.getOverlay().moveTo(startX);
                            }
                            return true;
                        }
                        if (!InputCoreManager.longPressHandled) {
                            if (candidateList != null) {
                                candidateList.dispatchTouchEvent(event);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
        }

        // Setting refreshState to 1 is what makes update() in this class recompute candidate mode
        // and invalidate.
        InputCoreManager.refreshState = 1;
        imeHost.update();
        return true;
    }

    @Override
    public void preprocessTouch(MotionEvent event) {
        super.preprocessTouch(event);
        // Velocity is tracked before the current panel is stopped, so the down event that stops it
        // still reaches the tracker.
        trackVelocity(event);

        if (InputCoreManager.imeService.softKeyboardView != null
            && InputCoreManager.imeService.softKeyboardView.currentPanel != null) {
            KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
            if (panel instanceof AbstractCandidateView) {
                ((AbstractCandidateView) panel).stop();
            }
        }

        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            shouldIntercept(event);
        }
    }

    /**
     * The tracker is obtained on the first ACTION_DOWN and then reused for later gestures. Nothing
     * is tracked at all while ImeSettings.skipVelocity is set.
     */
    private void trackVelocity(MotionEvent ev) {
        if (ImeSettings.skipVelocity) {
            return;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);

            if (candidateList != null) {
                if (candidateList.keyRect != null && ev.getAction() != MotionEvent.ACTION_DOWN) {
                    if (ev.getX() <= candidateList.keyRect.left
                        || ev.getX() >= candidateList.keyRect.right
                        || ev.getY() <= candidateList.keyRect.top
                        || ev.getY() >= candidateList.keyRect.bottom) {
                        shouldIntercept(ev);
                    }
                }
            }
        }
    }

    /**
     * Runs the action of the bar cell that was hit, chosen by its icon id. A negative slot or an
     * icon of 0 does nothing, and the closing statistics log and resetSelection() are skipped with
     * it.
     */
    public final void handleMenuFunction() {
        short cell;
        int slot = candidateList.getHitSlot();
        if (slot < 0) {
            return;
        }
        cell = (short) candidateList.getCellIcon(slot);
        if (cell != 0) {
            switch (cell) {
                case 3842: // Previous keyboard layout
                case 3841: { // next keyboard layout
                    // The byte logged is slot + 1, so slot 2 logs 3.
                    PluginRegistry.get(InputStatLogger.class).writeByte((byte) 4, (byte) 1, (byte) (slot + 2 - 1));
                    CandidateBar.pinyinMode = false;
                    // keyMode decides how a layout cell acts: 1 opens the switch popup (type 1 for
                    // 3841, 2 for 3842), 0 does nothing, and any other value switches the layout
                    // at once.
                    switch (KeyboardSwitchState.keyMode) {
                        case 1: // show popup window
                        {
                            InputCoreManager.popupContainer.dismiss();
                            candidateList.setFacadeRectForSlot(slot);
                            InputCoreManager.popupContainer.setPopupHandler((byte) 1);
                            if (cell == 3841) {
                                KeyboardSwitchState.setPopupType(1);
                            } else {
                                KeyboardSwitchState.setPopupType(2);
                            }
                            InputCoreManager.popupContainer.showAt(imeHost.inputView.getKeymapViewManager()
                                    .getView());
                            KeyboardSwitchState.keyIndex = 0;
                            break;
                        }
                        case 0:
                            break;
                        default:  {// change keyboard layout directly
                            InputCoreManager.popupContainer.dismiss();
                            InputCoreManager.coreSettings.applyCommand((short) 112);
                            // The menu index is relative to the current layout. With layoutIndex
                            // 3, slot 3 gives 1, slot 4 gives 2, and slot 6 is passed through as
                            // 6.
                            if (ConfigManager.getInstance().getLayoutIndex() == slot) {
                                KeyboardSwitchState.setMenuIndex(1);
                            } else if (ConfigManager.getInstance().getLayoutIndex() + 1 == slot) {
                                KeyboardSwitchState.setMenuIndex(2);
                            } else {
                                KeyboardSwitchState.setMenuIndex(slot);
                            }
                            imeHost.handleKey(KeyboardSwitchState.keyMode);
                            break;
                        }
                    }
                    KeyboardSwitchState.setPendingIndex(-1);
                    break;
                }

                case 3846: { // aremotion keyboard switch
                    // While the AR emotion keyboard is showing, a hint is shown. The return skips
                    // the statistics log and the selection reset that follow the switch.
                    if (InputCoreManager.imeService.softKeyboardView.isArEmotionShowing()) {
                        HintPopup.showHintRes(R.string.aremotion_others_function_disable, false);
                        return;
                    } else {
                        if (InputCoreManager.guideCounts[1] > 0) {
                            InputCoreManager.guideCounts[1] = 0;
                            InputCoreManager.coreSettings.setFlag(1709, false);
                        }
                        InputCoreManager.coreSettings.applyCommand((short) 108);
                        InputCoreManager.coreSettings.markFlag(2460);
                        StatisticsManager.getInstance().recordEvent(134);
                        imeHost.handleKey(7);
                    }
                    break;
                }
                case 3849: {
                    imeHost.handleKey(82);
                    break;
                }
                case 3844: { // arm hand write
                    if (InputCoreManager.handwriteState == 0) {
                        candidateList.setFacadeRectForSlot(slot);
                        imeHost.handleKey(73);
                        PluginRegistry.get(InputStatLogger.class).writeByte((byte) 4, (byte) 1, (byte) 4);
                    }
                    break;
                }
                case 3843: { // voice recognition
                    // Voice input is never started for keyboard types 40 and 53. On other types, a
                    // ROM without voice support gets a toast instead.
                    if (keyboardState.type != 40 && keyboardState.type != 53) {
                        if (RomUtil.supportsVoice()) {
                            candidateList.setFacadeRectForSlot(slot);
                            InputModeState.setMode(1);
                            imeHost.handleKey(72);// voice recognition
                            PluginRegistry.get(InputStatLogger.class).writeByte((byte) 4, (byte) 1, (byte) 1);
                            break;
                        }
                        ToastUtil.show(getContext(), getResources().getString(R.string.voice_rec_not_supported),
                                1);
                    }
                    break;
                }
                case 3847: {
                    InputCoreManager.coreSettings.setFlag(2480, true);
                    imeHost.handleKey(100);
                    break;
                }

                case 3845: { // cursor positioning
                    candidateList.setFacadeRectForSlot(slot);
                    imeHost.handleKey(83);
                    break;
                }
                default: {
                    candidateList.setFacadeRectForSlot(slot);
                    // Icon ids from 7936 up belong to menu-bar entries and run through
                    // MenuBarManager; lower ids map to a MenuFunction run through menuHelper.
                    if (cell >= 7936) {
                        MenuEntry bItem = MenuBarManager.getIconById(cell);
                        if (bItem != null) {
                            bItem.execute();
                        }
                    } else {
                        MenuFunction menuFunction = MenuFunctionCodes.getMenuFunction(cell);
                        if (menuFunction != null) {
                            menuHelper.setFunction(menuFunction);
                            menuHelper.execute();
                            if (menuHelper.getMenuFunction().equals(MenuFunction.CLICK_INDEX_EMOJI)
                                || menuHelper.getMenuFunction().equals(MenuFunction.CLICK_INDEX_CK)
                                || menuHelper.getMenuFunction().equals(MenuFunction.CLICK_INDEX_LAZY)) {

                                // For these three functions the extra statistic is logged only
                                // when the timestamp stored under 2868 is less than 600000 ms old.
                                if ((System.currentTimeMillis() - InputCoreManager.coreSettings.getTimestamp(2868))
                                        < 600000L) {
                                    StatManager.getInstance().log(
                                        50090, BearheadManager.TOOLBAR_TAG);
                                }
                            }
                        }
                    }
                    break;
                }
            }
            StatManager.getInstance().log(50057, MenuBarManager.getFunctionName(cell));
            candidateList.resetSelection();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean changed;
        // On a physical keyboard, either Alt key pages the composition list forward and commits
        // the current word. Only if that changed nothing are the arrow keys routed by touchState.
        if (InputCoreManager.physicalKeyboard
            && (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT)) {
            changed = candidateState.movePage(1);
            if (changed)
                commitCurrentWord(true);
        } else {
            changed = false;
        }
        if (!changed) {
            switch (touchState) {
                // Mode 1 is the composition list.
                case 1:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // DPAD_UP with a selection moves to the next page. With no selection,
                            // it selects entry 0 and counts as a change.
                            if (candidateState.getSelectedIndex() >= 0)
                                changed = candidateState.nextPage();
                            else {
                                candidateState.setSelectedIndex(0);
                                changed = true;
                            }
                            if (changed) {
                                // After any change a physical keyboard commits the word at once.
                                // The soft keyboard clears the selection, except in type group 16.
                                if (InputCoreManager.physicalKeyboard) {
                                    candidateState.clearSelection();
                                    commitCurrentWord(true);
                                } else if (keyboardState.typeGroup != 16)
                                    candidateState.clearSelection();
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // DPAD_DOWN moves focus to the bar with its selection reset to 0. In
                            // type group 16, the composition selection is dropped unless listMode
                            // is 5.
                            if (candidateState.listMode != 5 && keyboardState.typeGroup == 16)
                                candidateState.setSelectedIndex(-1);
                            setTouchMode((byte) 2, true);
                            changed = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            changed = candidateState.movePage(-1);
                            if (changed) {
                                if (InputCoreManager.physicalKeyboard) {
                                    candidateState.clearSelection();
                                    commitCurrentWord(true);
                                } else if (keyboardState.typeGroup != 16)
                                    candidateState.clearSelection();
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            changed = candidateState.movePage(1);
                            if (changed) {
                                if (InputCoreManager.physicalKeyboard) {
                                    candidateState.clearSelection();
                                    commitCurrentWord(true);
                                } else if (keyboardState.typeGroup != 16)
                                   candidateState.clearSelection();
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            if (candidateState.getSelectedIndex() >= 0) {
                                candidateState.clearSelection();
                                candidateState.getSelectedIndex();
                                commitCurrentWord(true);
                                changed = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // DPAD_UP on the first bar page returns focus to the composition list, but
                    // only if that list was drawn on the last frame.
                    if (isLocked && keyCode == KeyEvent.KEYCODE_DPAD_UP && listIndex <= 1) {
                        setTouchMode((byte) 1, true);
                        if (candidateState.listMode != 5) {
                            candidateState.setSelectedIndex(0);
                            if (keyboardState.typeGroup != 16)
                                candidateState.clearSelection();
                        }
                        changed = true;
                    }
                    if (!changed) {
                        // Other keys are mapped by the bar to a pending action in nextState.
                        // dispatchPendingAction() runs it on the next update().
                        byte keyAction = candidateList.getKeyAction(keyCode);
                        if (keyAction > 0) {
                            candidateList.nextState = keyAction;
                            if (pendingRunner != null)
                                pendingRunner.setEntry(keyboardLayout.getSelectedCandidate());
                            changed = true;
                        }
                    }
                    break;
                case 3:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (isLocked) {
                                setTouchMode((byte) 1, true);
                                candidateState.setSelectedIndex(0);
                                if (InputCoreManager.physicalKeyboard) {
                                    candidateState.clearSelection();
                                    commitCurrentWord(true);
                                } else if (keyboardState.typeGroup != 16)
                                    candidateState.clearSelection();
                                changed = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // In mode 3, the side and down arrows move focus to the bar only when
                            // the bar was drawn on the last frame.
                            if (isSuspended) {
                                setTouchMode((byte) 2, true);
                                changed = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        if (changed) {
            InputCoreManager.refreshState = 1;
            imeHost.update();
        }
        // Every key is reported as handled, even when changed stays false. changed only decides whether a
        // redraw is forced.
        return true;
    }

    public final void onViewSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Only a physical keyboard with candidates shown rebuilds the pages after a resize,
        // starting again from page 1.
        if (inputContext.showCandidates && candidateList != null && InputCoreManager.physicalKeyboard) {
            refreshCandidates(true);
        }
    }

    @Override
    public final short getLongPressId() {
        if (candidateList == null)
            return 0;
        // The bar's pressedIndex is narrowed to a short. dispatchPendingAction() treats any value
        // above 0 as a press worth a long-press timer.
        return (short) candidateList.pressedIndex;
    }

    public final void refreshFacade() {
        if (candidateList != null
            && candidateList.getScrollArea() != null) {
            inputContext.requestUpdate((byte) 1, true);
            postInvalidate();
        }
    }

    /**
     * Re-lays out the current page. The fixed count is 0 when the bar can fit its message, and
     * otherwise the stored end offset of the page. The stale entry at listIndex is removed and the
     * recomputed end is appended.
     */
    public final void replaceCurrentItem() {
        int temp = 0;
        if (itemWidths != null
                && keyboardOwner != null
                && candidateList != null) {
            if (candidateList.canFitMessage()) {
                keyboardLayout.setFixedCount(0);
            } else {
                keyboardLayout.setFixedCount(itemWidths.get(listIndex).shortValue());
            }
            // --- Candidate counting is rebuilt
            keyboardLayout.buildIndexMap(false, imeHost.getComposingBuffer());
            itemWidths.remove(listIndex);// --- Clean up the last page number information

            if (SkinManager.getConfig().isEnabled())
                temp = 2;

            temp = fetchNextCandidate(temp);
            itemWidths.add(Short.valueOf((short) temp));// --- The current page number information in reserve
        }
        // A result of 0 is also what remains when the list, owner or bar is missing. With setting
        // 9 on, the input is flushed in either case.
        if (temp == 0
            && InputCoreManager.settingsFlags[9]) {
            imeHost.flushInput();
        }
    }

    /**
     * Bounds of the candidate scroll area, shifted below the candidate bar when it is on top.
     */
    /** The number of candidates the bar shows at once, 0 without a candidate list. */
    public final int getVisibleCount() {
        return candidateState != null ? candidateState.getVisibleCount() : 0;
    }

    public final boolean isCandidateScrolling() {
        return candidateState != null && candidateState.isScrolling();
    }

    /**
     * Bounds of the launcher on the candidate bar (the cell with icon 3841, which opens the logo
     * menu), in bar coordinates; empty when the bar has no such cell.
     */
    public Rect getLauncherRect() {
        // The scan starts at cell 1, so cell 0 is never returned.
        Rect[] cells = candidateList.cellRects;
        if (cells != null) {
            for (int i = 1; i < cells.length; i++) {
                if (cells[i] != null && candidateList.getCellIcon(i) == 3841) {
                    return new Rect(cells[i]);
                }
            }
        }
        return new Rect();
    }

    public final Rect getCursorRect() {
        if (candidateList == null) {
            return null;
        }
        Rect scrollArea = candidateList.getScrollArea();
        if (scrollArea == null)
            return null;
        Rect cursorRect = new Rect(scrollArea);
        // In layout modes below 2 the bar sits under the composition list, so the area is shifted
        // down. For example, (0,0,1080,120) with candBarHeight 90 becomes (0,90,1080,210). An
        // empty result yields null.
        if (SkinManager.getConfig().getLayoutMode() < 2) {
            cursorRect.offset(0, InputCoreManager.candBarHeight);
        }
        if (cursorRect.width() > 0 && cursorRect.height() > 0) {
            return cursorRect;
        }
        return null;
    }

    public short getCurrentItem() {
        if (itemWidths != null && listIndex >= 0
                && listIndex < itemWidths.size())
            return this.itemWidths.get(this.listIndex).shortValue();
        return 0;
    }

    @Override
    public IBinder getBinderToken() {
        // Special ROM mode returns the fallback helper's token with no null check. With the layout
        // flag on, a non-null helper is required, and otherwise null is returned.
        if (InputCoreManager.isSpecialRomMode())
            return InputCoreManager.imeService.fallbackHelper.getWindowToken();
        if ((InputCoreManager.isLayoutFlagOn())
            && (InputCoreManager.imeService.fallbackHelper != null))
            return InputCoreManager.imeService.fallbackHelper.getWindowToken();
        return null;
    }

    public AnimatedSprite getLayoutFor(EventKey key) {
        // Returns null from layer level 1 up, and whenever the bar's key data or style is missing.
        if (KeyMapSkin.layerLevel >= 1)
            return null;
        if ((candidateList != null) && (candidateList.keyData != null)
            && (candidateList.keyData.style != null)) {
            return candidateList.keyData.style.getEventBinder().getAction(key);
        }
        return null;
    }

    @Override
    public boolean onTouch(View view, AccessibilityHelper helper, MotionEvent me) {
        // The holder starts out true, and hover events are converted after the bar has handled the
        // event.
        AccessibilityHelper.BooleanHolder confirmed = new AccessibilityHelper.BooleanHolder(true);
        boolean result = candidateList.dispatchTouch((AccessibilityHelper.EventCallback) helper, me, confirmed);
        HoverConverter.convertHover(view, me);
        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event instanceof MeasureEvent) {
            handleStateEvent((MeasureEvent) event);
        }
    }

    private void handleStateEvent(MeasureEvent event) {
        // A measure event whose height or width is 3 re-runs init(), but only with voice disabled
        // and the soft keyboard shown.
        if ((event.getHeight() == 3
                || event.getWidth() == 3)
            && !ImeSettings.voiceEnabled) {
            if (!InputCoreManager.imeService.softKeyboardView.isShown()) {
                return;
            }
            init();
        }
    }

    public CandidateView(ImeService core, DelegatingView dispatcher) {
        // The type byte 2 passed to the superclass identifies this view there.
        super(core, (byte) 2, dispatcher);
        drawPaint = new SystemFontTextPaint();
        menuHelper = new FunctionMenuItem(null, null, null);
        candidateActive = false;
        scrollOffset = 0;

        setLongClickable(true);
        keyboardLayout.reset();
        // pendingRunner receives the candidate to preview. The long-press and preview actions post
        // this view as a runnable to show it later.
        pendingRunner = WordMenuDialog.getInstance(core);
        keyboardLayout2 = core.imeController.keyOutput;
        candidatePainter = new CandidateGridDrawer();
        touchHintPainter = new SkinAnimDrawer(getContentView());

        ViewConfiguration vc = ViewConfiguration.get(core);
        // velocity level for fling
        flingVelocity = (int) Math.max(InputCoreManager.density * 300.0F, vc.getScaledMinimumFlingVelocity());

        // assign reverse velocity as upper bound of velocity changing
        flingVelocityFloor = (int) (-flingVelocity * 1.5F);

        if (InputCoreManager.themeDelegate != null) {
            InputCoreManager.themeDelegate.register(0, getHostView());
        }
        // watch candidate view state events
        EventBus.getInstance().register(
                this, MeasureEvent.class,
                false, 0, ThreadMode.PostThread);
    }

    @Override
    public int getDesiredWidth() {
        return InputCoreManager.keyboardWidth;
    }

    @Override
    public int getDesiredHeight() {
        return InputCoreManager.candViewHeight;
    }

    /**
     * Does nothing while darkThemeState is non-zero. The bitmap is rendered before
     * updateHeightState(), so it uses the ready value and heights left by the previous layout or
     * by setCandidateList().
     */
    public final void init() {
        if (InputCoreManager.darkThemeState != 0) {
            return;
        }
        renderCandidateBitmap();
        // True when the total candidate height changed. Only then is the keymap reopened, at the
        // end of this method.
        boolean showKeyboard = updateHeightState();

        if (!candidateActive) {
           CandidateBar.resetScroll();
           inputContext.requestUpdate((byte) 1, false);
        } else {
            candidateList.init();
        }

        if (ready) {
           candidateList.refreshCandidates();
        }

        // The strip offset is applied under the same condition that updateHeightState() uses to
        // add it to candViewHeight. For the composition list, it also requires suggestion layout
        // mode 2.
        if (scrollOffset > 0
            && (InputCoreManager.settingsFlags[59] || !imeHost.inputView.onEvaluateFullscreenMode())) {
            if (candidateList != null) {
                candidateList.setOffset(scrollOffset);
            }
            if (hasCandidateState
                && (SkinManager.getConfig().getSuggestionLayoutMode() == 2))
                candidateState.setOffset(scrollOffset);
        }

        if (!SkinManager.getConfig().isReady()) {
            inputContext.requestUpdate((byte) 1, false);
        }
        // isLocked and isSuspended stay false until the next onPaint decides what was drawn.
        isActive = true;
        isLocked = false;
        isSuspended = false;

        if (showKeyboard) {
            tryOpenKeymap();
        }
    }

    public boolean tryOpenKeymap() {
        boolean isOpen = false;
        // Setting 59 keeps the keymap closed; the return value says whether open() was called.
        if (!InputCoreManager.settingsFlags[59]) {
            InputCoreManager.imeService.getKeymapViewManager().open();
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Does nothing until init() or onViewStart() has set isActive. setCandidateList() clears it
     * again.
     */
    public final void update() {
        if (!isActive) {
            return;
        }
        dispatchPendingAction();
        if (candidateList != null) {
            // A focused item is committed once and its flag cleared. Bit 1 commits the candidate
            // at selectedIndex; bit 2 commits the cell at the slot index. Bit 1 wins, so bit 2
            // waits for the next update. The pending preview runnable is cancelled first.
            if (FlagUtil.hasFlag(candidateList.focusState, (byte) 1)) {
                pendingUpdate = false;
                removeCallbacks(this);
                candidateList.focusState = FlagUtil.clearFlag(candidateList.focusState, (byte) 1);
                commitCandidate(1, candidateList.selectedIndex);
            } else if (FlagUtil.hasFlag(candidateList.focusState, (byte) 2)) {
                pendingUpdate = false;
                removeCallbacks(this);
                candidateList.focusState = FlagUtil.clearFlag(candidateList.focusState, (byte) 2);
                commitCandidate(2, candidateList.getSlotIndex());
            }
        }
        // In batched mode nothing is redrawn and refreshState is kept, so the redraw happens on
        // the first update after batching ends. Only the value 1 forces a redraw; 2, set by
        // refreshCandidates(), does not.
        if (!inputContext.isBatched) {
            if (InputCoreManager.refreshState == 1) {
                setCandMode(keyboardLayout.isCandidateMode());
                invalidate();
            }
            InputCoreManager.refreshState = 0;
        }

        // A key sound is played on every update that gets past the isActive check.
        SoundFeedback player = SoundPlayerFactory.getCurrentPlayer();
        player.playKeySound(getContext(), player.resolveSoundId());
    }

    /**
     * Restarts paging at page 1. itemWidths becomes [0, end of page 1], or [0, 0] when no bar
     * exists.
     */
    public final void refreshCandidates(boolean needScan) {
        setCandMode(keyboardLayout.isCandidateMode());
        listIndex = 1;
        itemWidths = new ArrayList<>();
        itemWidths.add(Short.valueOf((short) 0));
        if (candidateList == null) {
            itemWidths.add(Short.valueOf((short) 0));
            return;
        }
        candidateList.resetState(true);
        int mode = 0;
        if (SkinManager.getConfig().isEnabled()) {
            mode = 2;
        }
        // computeSpan reads entry 0 as the start of page 1, which is why that entry is added
        // before the call.
        int val = computeSpan(mode, needScan);// --- Number of candidates
        itemWidths.add(Short.valueOf((short) val));

        // On ROMs that need it, the accessibility helper is told the pressed key and the first
        // candidate, unless input is disabled.
        if (RomUtil.needsAccessibilityHelper()) {
            AccessibilityHelper helper = getHelper();

            if ((helper != null) && (!keyboardLayout.isInputDisabled())) {
                ((AccessibilityHelper.KeyHandler) helper).onKey(KeyboardPanel.pressedKeyCode,
                    keyboardLayout.getCandidate(0));
            }
        }
        CoreString[] candidates = keyboardLayout.getCandidates();
        // When the candidates match a cloud output service, that service is handed to the popup
        // controller.
        CloudOutputService service = ReplyFetcher.findMatchingService(candidates);

        if ((service != null) && (InputCoreManager.imeService.imeController != null)) {
            InputCoreManager.imeService.imeController.popupController.setCloudService(
                    service, 1);
        }

        if (inputContext.isBatched) {
            return;
        }
        invalidate();
        InputCoreManager.refreshState = 2;
    }

    /**
     * Type 1 commits the candidate at the given index, but only when the index is within the bar's
     * candCount. Type 2 commits the bar cell at that slot. Any other type, or a missing entry,
     * commits nothing.
     */
    public final void commitCandidate(int type, int parameter) {
        CoreString cs = null;
        if (1 == type) {
            if (parameter >= 0
                && parameter < candidateList.candCount) {
                cs = keyboardLayout.getCandidate(parameter);
            }
        } else if (2 == type) {
            cs = candidateList.getCellData(parameter);
        } else {
            cs = null;
        }

        if (cs == null) {
            return;
        }

        if ((1 == type) && cs.isAvailable()) {
            String s = cs.getWordInfo();
            PluginRegistry.get(InputStatLogger.class).writeElapsed((byte) 3);
            PluginRegistry.get(InputStatLogger.class).writeString((byte) 3, (byte) 18, s);
        }
        if ((imeHost != null)
                && (imeHost.popupController != null)
                && (imeHost.popupController.isShowing())) {
            StatisticsManager.getInstance().recordEvent(782);
        }

        CoreString[] candidates = keyboardLayout.getCandidates();

        if (candidates != null) {
            // Statistic 784 is recorded once for each cloud-cache candidate among the first five,
            // whichever one was chosen.
            int checkCount = Math.min(candidates.length, 5);

            for (int i = 0; i < checkCount; i++) {
                if (candidates[i] != null && candidates[i].isCloudCache()) {
                    // cloud candidate in candidate list selected
                    StatisticsManager.getInstance().recordEvent(784);
                }
            }
        }
        if (cs.isCloudCache()) {
            StatisticsManager.getInstance().recordEvent(780);
        }

        // A physical keyboard sets the text and, unless flag 8 is set, adds the word to the user
        // dictionary. It sends key 4 unless auto-commit is on for the current state index. The
        // soft keyboard commits through commitWord instead.
        if (InputCoreManager.physicalKeyboard) {
            imeHost.setInputText(cs.value);
            if (!cs.hasFlag((short) 8)) {
                InputCoreManager.userDictionary.addEntry(cs.value);
            }
            if (!InputCoreManager.autoCommitFlags[imeHost.getStateHolder().getCurrentIndex()]) {
                imeHost.handleKey(4);
            }
        } else {
            imeHost.commitWord(cs);
            TouchAreaCorrector.getInstance().exportMisKeyTrace();
        }
    }

    public final void applyWordInfo(int index) {
        // Nothing happens on keyboard type 17 in variant 2, nor for an index outside the bar's
        // candidates.
        if ((keyboardState != null)
            && (keyboardState.type == 17)
            && (InputCoreManager.keyboardVariant == 2)) {
            return;
        }
        if ((index >= 0) && (index < candidateList.candCount)) {
            CoreString e = keyboardLayout.getCandidate(index);
            if (e.isAvailable()) {
                // The composing text is set first and then replaced by the candidate's display
                // text, or by its raw value when the host gives no display text, before the input
                // is flushed.
                imeHost.setInputText(imeHost.getComposingBuffer().getComposingText(false));
                String value = e.value;
                String displayText = imeHost.getDisplayText(e);
                if (displayText == null)
                    displayText = value;
                imeHost.setInputText(displayText);
                imeHost.flushInput();
            }
        }
    }

    public final void refreshSuggestState() {
        // With setting 61 off, the reset needs the skin to be enabled and the bar's suggestion
        // state to be 1. With it on, those checks are skipped.
        if (!InputCoreManager.settingsFlags[61]) {
            if (!SkinManager.getConfig().isEnabled()) {
                return;
            }
            if (candidateList == null || candidateList.suggestState == null
                    || candidateList.suggestState.getState() != 1) {
                return;
            }
        }
        // A missing or unavailable core string turns cloud input on and marks the holder's index
        // -12. With the skin enabled, the suggestion state also goes back to 0.
        if ((InputCoreManager.coreStringHolder == null)
                || (!InputCoreManager.coreStringHolder.isAvailable())) {
            InputCoreManager.imeService.imeController.cloudController.setActive(true);
            if (InputCoreManager.coreStringHolder != null) {
                InputCoreManager.coreStringHolder.index = -12;
            }
            if (SkinManager.getConfig().isEnabled()) {
                candidateList.suggestState.setState((byte) 0);
            }
        }
    }

    /**
     * Sets the bar's action and runs it at once, instead of waiting for the next update().
     */
    public void setPendingAction(byte action) {
        candidateList.nextState = action;
        dispatchPendingAction();
        InputCoreManager.refreshState = 1;
        imeHost.update();
    }

    /**
     * Runs the action stored in nextState once, then clears it to 0. Values of 0 or below mean no
     * action.
     */
    private final void dispatchPendingAction() {
        if ((candidateList == null)
                || (candidateList.nextState <= 0)) {
            return;
        }

        // Every action except 15 first calls finishComposing() when the host reports it is not
        // composing.
        if ((candidateList.nextState != 15)
            && (!imeHost.isComposing())) {
            imeHost.finishComposing();
        }
        byte action = candidateList.nextState;
        switch (action) {
            case 1: {
                // Action 1 sends key 9, unless the first page is shown and the bar is at its start
                // edge, or the keyboard is in type group 48.
                if ((listIndex == 1 && candidateList.atStartEdge)
                        || keyboardState.typeGroup == 48) {
                    break;
                }
                imeHost.handleKey(9);
                break;
            }
            case 2: // pull left
            case 8:
            case 11:
            case 12: {
                if (InputCoreManager.settingsFlags[9]
                    && 33 == InputCoreManager.imeService.imeState.type
                    && 1 == InputCoreManager.keyboardVariant) {
                    StatisticsManager.getInstance().recordEvent(590);
                }
                // The left actions step back one page; 12 tries to step back two. The page start
                // is read from itemWidths, so no entry is added. When no earlier page exists, 8,
                // 11 and a blocked 12 set flingDirection to 1 after fetching, since computeSpan
                // resets it to 0.
                if (listIndex > 1) {
                    listIndex -= 1;
                    if (action == 2) {
                        candidateList.selectIndex((byte) 1);
                    }
                    refreshSuggestState();
                    fetchNextCandidate(0);
                    if (action == 12) {
                        if (listIndex > 1) {
                            listIndex -= 1;
                            fetchNextCandidate(0);
                        } else {
                            CandidateBar.flingDirection = 1;
                        }
                    }
                } else {
                    refreshSuggestState();
                    if (action == 8 || action == 11) {
                        CandidateBar.flingDirection = 1;
                    }
                }
                break;
            }
            case 3: // pull right
            case 9:
            case 10:
            case 13: {
                if (InputCoreManager.settingsFlags[9]
                    && 33 == InputCoreManager.imeService.imeState.type
                    && 1 == InputCoreManager.keyboardVariant) {
                    StatisticsManager.getInstance().recordEvent(590);
                }
                // The right actions advance only while the bar has more candidates. An end offset
                // is appended only for a page not seen before. For example, [0, 8] on page 1
                // becomes [0, 8, 15] when page 2 shows 7 candidates. Action 13 tries a second
                // page; 9 and 10 at the end set flingDirection to 2.
                if ((candidateList.hasPendingText())) {
                    listIndex += 1;
                    if (action == 3) {
                        candidateList.selectIndex((byte) -1);
                    }
                    refreshSuggestState();
                    int length = fetchNextCandidate(0);
                    if (listIndex >= itemWidths.size()) {
                        itemWidths.add(Short.valueOf((short) length));
                    }
                    if (action == 13) {
                        if ((candidateList.hasPendingText())) {
                            listIndex += 1;
                            int nextLength = fetchNextCandidate(0);
                            if (listIndex >= itemWidths.size()) {
                                itemWidths.add(Short.valueOf((short) nextLength));
                            }
                        } else {
                            CandidateBar.flingDirection = 2;
                        }
                    }
                    break;
                }
                refreshSuggestState();
                if (action == 9 || action == 10) {
                    CandidateBar.flingDirection = 2;
                }
                break;
            }
            case 14:
                imeHost.handleKey(8);
                break;
            // A press arms the long-press runnable: 200 ms for the cursor-positioning cell (icon
            // 3845), 800 ms for others. Nothing is posted when no item is pressed.
            case 17: {
                removeCallbacks(this);
                pendingLongPressId = getLongPressId();
                if (pendingLongPressId > 0) {
                    if ((candidateList.getHitSlot() > 0)
                            && (candidateList.getCellIcon(candidateList.getHitSlot()) == 3845)) {
                        postDelayedRunnable(this, 200L);
                    } else {
                        postDelayedRunnable(this, 800L);
                    }
                }
                break;
            }
            case 16: {
                pendingLongPressId = 0;
                ItemRef item = candidateList.getSelectedCellData();
                if (item != null) {
                    int code = item.keyCode;
                    // A linked key replaces the item only when its index lies between 1 and the
                    // layout's cell count.
                    if (item.hasLinkedKey) {
                        short idx = item.getLinkedIndex();
                        if ((idx > 0)
                                && (idx <= candidateList.keyData.style.getLayout().cellCount)) {
                            item = candidateList.keyData.style.getCell(idx);
                            code = item.keyCode;
                        }
                    }
                    // The code is split into a group (bits 16 to 23) and a key code (the low 16
                    // bits). 983071 gives group 983040 and key 31, and 983049 gives key 9. Group
                    // 983040 sends the key itself.
                    int filter = 0xff0000 & code;
                    int keyCode = 0xffff & code;
                    if (code == 983071) {
                        if (candidateList.selectFacade()) {
                            if (BearheadManager.getInstance().isShowing()) {
                                new CandidateDialog(getContentView(), null).show();
                                BearheadManager.getInstance().clearDismissed();
                                StatisticsManager.getInstance().recordEvent(644);
                            } else {
                                imeHost.handleKey(31);
                            }
                        }
                    } else if (code == 983054) {
                        handleMenuFunction();
                    } else if (filter == 983040) {
                        candidateList.resetState(false);
                        // Code 983049 is dropped on the first page at the start edge, except for
                        // keyboard type 33.
                        if (code == 983049
                            && keyboardState.type != 33
                            && listIndex == 1
                            && candidateList.atStartEdge) {
                            return;
                        }
                        imeHost.handleKey(keyCode);
                    } else {
                        // For group 65536, the item's text is entered when present. Otherwise the
                        // key code is entered as a single character, so code 65601 (group 65536,
                        // key 65) with no text enters "A".
                        if ((filter == 65536)
                            && (item.text != null)) {
                            imeHost.setInputText(item.text);
                        } else {
                            imeHost.setInputText(String.valueOf((char) keyCode));
                        }
                        imeHost.flushInput();
                    }
                }
                break;
            }
            case 18: {
                // Action 18 cancels any pending press or preview runnable.
                pendingUpdate = false;
                pendingLongPressId = 0;
                removeCallbacks(this);
                break;
            }
            case 15: {
                removeCallbacks(this);
                pendingUpdate = true;
                // The preview entry is set only for selected indices from 0 to 16, but the
                // runnable is posted 800 ms later either way.
                if ((candidateList.selectedIndex >= 0)
                    && (candidateList.selectedIndex <= 16)) {
                    pendingRunner.setEntry(keyboardLayout.getCandidate(candidateList.selectedIndex));
                }
                postDelayedRunnable(this, 800L);
                break;
            }
            case 20: {
                cancelPending();
                KeyboardSwitchState.setPendingIndex(-1);
                break;
            }
            case 19: {
                refreshFacade();
                break;
            }
            case 22: {
                if (SmartReplyManager.getInstance().isReplyShowing()) {
                    SmartReplyManager.getInstance().reset();
                }
                if (InputCoreManager.imeService.getSmartPredictor().needsUpdate()) {
                    InputCoreManager.imeService.getSmartPredictor().update();
                }
                break;
            }
            default:
                break;
        }
        if (candidateList != null) {
            candidateList.nextState = 0;
        }
    }

    /**
     * The handle starts at the current touch x and is bounded by the bar's scroll rect. An
     * existing handle is kept.
     */
    public void ensureCursorHandle() {
        if (candidateList.getOverlay() == null) {
            candidateList.setOverlay(new CandidateOverlay(getContentView(), touchTracker.getMovePoint(touchTracker.activeIndex).x,
                   candidateList.getScrollRect().left, candidateList.getScrollRect().right, 0));
       }
    }

    /**
     * Maps a digit key to a candidate index. 48 maps to 9; other codes use their low four bits
     * minus one, so 49 gives 0 and 57 gives 8. Only a bar-focused state handles it, and only with
     * candidates or a physical keyboard.
     */
    public final boolean handleDigitKey(int keyEvent) {
        int select;
        if (keyEvent == 48) {
            select = 9;
        } else {
            select = (0x000F & keyEvent) - 1;
        }
        switch (touchState) {
            case 2: {//--- Input mode
                if (!keyboardLayout.hasCandidates()
                        && !InputCoreManager.physicalKeyboard) {
                    break;
                }
                // Index 9 is handed to the controller's nine-key handler; the other indices commit
                // that candidate.
                if (9 == select) {
                    InputCoreManager.imeService.imeController.handleNineKey();
                } else {// --- get candidates
                    commitCandidate(1, select);
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Start offset of the current page. It needs listIndex of at least 1, and returns 0 when the
     * list was never built.
     */
    public int getPrevItem() {
        if (itemWidths == null) {
            return 0;
        }
        return itemWidths.get(listIndex - 1).shortValue();
    }

    public final int fetchNextCandidate(int trigger) {
        return computeSpan(trigger, true);
    }

    /**
     * Lays out the candidates of the current page.
     *
     * @param mode
     * @param check
     * @return the end position of the current page
     */
    public final int computeSpan(int mode, boolean check) {
        // The total counts from the start of the bar list, so it becomes the next page's start.
        // For example, a start of 8 with 7 items laid out gives 15. In ROM mode 2, loadCandidates
        // adds its own amount on top.
        int prevItem = getPrevItem();
        int right;
        if (2 == InputCoreManager.romMode) {
            right = keyboardLayout.loadCandidates(prevItem, mode);
        } else {
            keyboardLayout.fillCandidates(prevItem, mode, check, InputCoreManager.imeService.imeController.getComposingBuffer());
            right = 0;
        }

        if (keyboardLayout.hasCandidates()) {
            pendingRunner.setEntry(keyboardLayout.getSelectedCandidate());
        }
        int total = candidateList.layoutAll() + prevItem;

        if (2 == InputCoreManager.romMode) {
            total = total + right;
        }

        // firstItem marks a page that starts at offset 0. atStartEdge is raised once the total
        // reaches the bar's candidate count, and this method never lowers it.
        candidateList.firstItem = (prevItem == 0);
        if (!candidateList.atStartEdge) {
            candidateList.atStartEdge = (total >= candidateList.getCandidateCount());
        }

        // Every layout clears the fling direction, so the paging actions set it after calling
        // here.
        CandidateBar.flingDirection = 0;
        if (InputCoreManager.romMode == 2) {
            if (touchState == 2) {
                candidateList.selectedIndex = 0;
            }
        }

        // While the current state has type 6, its popup is shown for a non-empty page and
        // dismissed for an empty one.
        if (InputCoreManager.imeService.getCurentState() != null
                && InputCoreManager.imeService.getCurentState().getType() == 6) {
            PopupController popup = ((CancelCandController) InputCoreManager.imeService
                    .getCurentState()).getPopup();
            if (total > 0) {
                if (!popup.isShowing()) {
                    popup.show(InputCoreManager.imeService.getWindow().getWindow().getDecorView());
                }
            } else {
                popup.dismiss();
            }
        }
        return total;
    }

    /**
     * The bitmap height is the composition list height plus the bar row height, excluding the
     * strip. For example, 60 plus 120 gives 180. A bitmap of equal height is erased and reused;
     * otherwise one of keyboardWidth by the new height is allocated.
     */
    private final void renderCandidateBitmap() {
        boolean fromPanelStyle;
        int bitmapHeight = 0;
        int candidateHeight = 0;
        if (hasCandidateState) {
            candidateHeight = candidateHeight + candidateState.height;
            bitmapHeight = bitmapHeight + candidateState.height;
        }
        if (ready) {
            bitmapHeight = bitmapHeight + candidateList.keyRect.height();
        }
        if (bitmapHeight == 0) {
            return;
        }
        if (bitmapHeight == (AbstractKeyCell.backgroundBitmap != null ? AbstractKeyCell.backgroundBitmap
                .getHeight() : 0)) {
            AbstractKeyCell.backgroundBitmap.eraseColor(0);
        } else {
            AbstractKeyCell.backgroundBitmap = Bitmap.createBitmap(InputCoreManager.keyboardWidth,
                    bitmapHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(AbstractKeyCell.backgroundBitmap);
        // A panel-style background needs a layer level above 0 and a panel bitmap that has been
        // drawn.
        fromPanelStyle = KeyMapSkin.layerLevel > 0;
        if (KeyMapSkin.bitmapDrawnHeight <= 0) {
            fromPanelStyle = false;
        }
        if (InputCoreManager.miniMapMode > 0
                && KeyMapSkin.bitmapDrawnHeight > 0) {
            KeyMapSkin.drawPanelBitmapAt(canvas, drawPaint, 0, (byte) 0);
        }
        // At layer level 3, the panel bitmap is drawn only in panel mode 1, and the candidates are
        // drawn with the default style. The method then returns early.
        if (fromPanelStyle) {
            if (KeyMapSkin.layerLevel == 3) {
                if (KeyMapSkin.layerLevel > 1) {
                    if (KeyMapSkin.defaultStyle.panelMode == 1) {
                        canvas.drawBitmap(KeyMapSkin.panelBitmap, 0.0F, 0.0F,
                            null);
                    }
                }
                candidatePainter.drawCandidates(canvas, candidateHeight,
                        bitmapHeight, KeyMapSkin.defaultStyle);
                // This return skips the CandidatesRenderedEvent post at the end of the method.
                return;
            }
            canvas.drawBitmap(KeyMapSkin.panelBitmap, 0.0F, 0.0F, null);
        }
        Rect contentRect = new Rect();
        contentRect.left = InputCoreManager.contentLeft;
        contentRect.right = InputCoreManager.contentRight;
        SystemFontTextPaint paint = new SystemFontTextPaint();

        // The composition list's NORMAL face is drawn only without a panel background; its PRESSED
        // face is always drawn, with flag 1 over a panel.
        if ((hasCandidateState)
            && (candidateState.listFacade != null)) {
            contentRect.bottom = candidateState.height;
            if ((!fromPanelStyle)
                    && (candidateState.listFacade != null)) {
                candidateState.listFacade.draw(canvas, paint,
                        contentRect, FacadeState.NORMAL, (byte) 0);
            }
            candidateState.listFacade.draw(canvas, paint,
                    contentRect, FacadeState.PRESSED,
                    (byte) (fromPanelStyle ? 1 : 0));
        }
        // The bar row occupies the bottom keyRect height of the bitmap. For 180 and 120, that is
        // rows 60 to 180.
        if (ready && candidateList.bgFacade != null) {
            contentRect.bottom = bitmapHeight;
            contentRect.top = (bitmapHeight - candidateList.keyRect
                    .height());
            boolean hasStyleBackground = true;
            StyleData style = null;
            ColorSource fill = candidateList.bgFacade.colorSource;
            if (fill != null) {
                style = fill.getStyle();
            }
            // A bar background with a style is clipped to the full screen width; one without is
            // clipped to the content rect.
            if ((style == null)
                    || (style.background == null)) {
                hasStyleBackground = false;
            }
            if (hasStyleBackground) {
                canvas.clipRect(0, contentRect.top, InputCoreManager.screenWidth,
                        contentRect.bottom);
            } else {
                canvas.clipRect(contentRect);
            }
            // Without a panel, a styled background is drawn through candidatePainter only if its
            // bitmap exists and is not recycled. An unstyled one is drawn NORMAL then PRESSED.
            // Over a panel, only the PRESSED face of an unstyled background is drawn.
            if (!fromPanelStyle) {
                if (hasStyleBackground) {
                    if ((style != null)
                            && (style.bitmap != null)
                            && (!style.bitmap.isRecycled())) {
                        candidatePainter.drawCandidates(canvas, candidateHeight,
                                bitmapHeight, style);
                    }
                } else if (candidateList.bgFacade != null) {
                    candidateList.bgFacade.draw(canvas, paint,
                            contentRect, FacadeState.NORMAL, (byte) 0);
                    candidateList.bgFacade.draw(canvas, paint,
                            contentRect, FacadeState.PRESSED, (byte) 0);
                }
            } else if (!hasStyleBackground && candidateList.bgFacade != null) {
                candidateList.bgFacade.draw(canvas, paint,
                        contentRect, FacadeState.PRESSED,
                        (byte) (fromPanelStyle ? 1 : 0));
            }
        }
        EventBus.getInstance().post(new CandidatesRenderedEvent());
    }

    /**
     * Installing a bar marks it ready, but clears isActive until init() or onViewStart() runs
     * again.
     */
    public final void setCandidateList(CandidateBar view) {
        candidateList = view;
        // The bar shows the candidates this view's manager holds.
        if (view != null) {
            view.setCandidateSource(keyboardLayout);
        }
        ready = view != null;
        isActive = false;
    }

    public final void copyFirstWord() {
        if (candidateList == null) {
            return;
        }
        // Copies candidate 0's value, provided a bar exists.
        CoreString cs = keyboardLayout.getCandidate(0);
        ClipboardUtils.copyToClipboard(getContext(), cs.value);
    }

    public final void setSuggestions(String[] suggestions) {
        if (candidateState == null) {
            return;
        }

        // A null array clears the list, with the clear flag set only below API level 14, and
        // resets listMode to 0. Otherwise the items are updated for the current keyboard state.
        if (suggestions == null) {
            boolean clear = (inputContext.apiLevel < 14);
            candidateState.setCandidates(null, clear);
            candidateState.listMode = 0;
            candidateState.reset();
            return;
        }

        candidateState.updateItems(keyboardState, suggestions);
    }

    /**
     * Switches the touch mode of this widget.
     *
     * @param m mode type to switch
     * @param r whether to reset the selected candidate index
     */
    public final void setTouchMode(byte m, boolean r) {
        // Without a ready bar, mode 2 falls back to 0 and the bar's fields are left untouched.
        touchState = m;
        if (!ready) {
            if (m == 2) {
                touchState = 0;
            }
            return;
        }
        switch (m) {
            case 2: {
                // Only in ROM mode 2 does the focused bar show its item indices. A reset selects
                // item 0 for the bar and -1 in the other modes.
                if (InputCoreManager.romMode == 2) {
                    candidateList.showIndex = true;
                } else {
                    candidateList.showIndex = false;
                }
                if (r) {
                    candidateList.selectedIndex = 0;
                }
                break;
            }
            case 1: {
                candidateList.showIndex = false;
                if (r) {
                    candidateList.selectedIndex = -1;
                }
                break;
            }
            case 3: {
                candidateList.showIndex = false;
                if (r) {
                    candidateList.selectedIndex = -1;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A result of 2 from the list stores the index in the host's state and then sends key 111.
     */
    private final void commitCurrentWord(boolean autoSpace) {
        int index = candidateState.getSelectedIndex();
        int result = candidateState.handleKey(index, autoSpace, keyboardLayout2,
                true);

        if (result == 2) {
            imeHost.getStateHolder().setIndex(index);
            imeHost.handleKey(111);
        }
    }

    @Override
    public View getView() {
        return getContentView();
    }

    /**
     * Refresh bounding and hit areas for candidate display.
     */
    public boolean updateHeightState() {
        // Recomputes every candidate height from zero. It returns true when candViewHeight differs
        // from its value on entry.
        int oldHeight = InputCoreManager.candViewHeight;

        candidateActive = inputContext.showCandidates && candidateList != null;

        if (InputCoreManager.imeService.isSearchServiceOn()
            || InputCoreManager.imeService.isVoiceEnranceOn()) {
            scrollOffset = 0;
        } else if (ImeSettings.voiceEnabled
               || !InputCoreManager.imeService.softKeyboardView.isShown()) {
            scrollOffset = 0;
        } else {
            scrollOffset = candidatePainter.measureHeight(true);
        }

        InputCoreManager.candViewHeight = 0;

        InputCoreManager.candBarHeight = 0;

        InputCoreManager.compositionHeight = 0;// --- Composition area control height
        if (hasCandidateState) {
            // The list's layout type maps to a skin layout mode and compactness: 0 is mode 1
            // compact, 1 is mode 1 full, 2 is mode 2 compact and 3 is mode 2 full.
            switch (candidateState.config.layoutType) {
                case 0: {
                    SkinManager.getConfig().setLayoutMode((byte) 1);
                    SkinManager.getConfig().setCompact(true);
                    break;
                }
                case 1: {
                    SkinManager.getConfig().setLayoutMode((byte) 1);
                    SkinManager.getConfig().setCompact(false);
                    break;
                }
                case 2: {
                    SkinManager.getConfig().setLayoutMode((byte) 2);
                    SkinManager.getConfig().setCompact(true);
                    break;
                }
                case 3: {
                    SkinManager.getConfig().setLayoutMode((byte) 2);
                    SkinManager.getConfig().setCompact(false);
                    break;
                }
                default:
                    break;
            }
            // The list height counts only when list type 2 is enabled, which is the same test that
            // sets isLocked in onPaint.
            if (candidateState.isTypeEnabled((byte) 2)) {
                InputCoreManager.candBarHeight += candidateState.height;
            }
        }
        ready = false;
        if (candidateActive) {
            ready = candidateList.layoutCandidates(InputCoreManager.candBarHeight);
            // In layout mode 2 the bar sits inside this view, so its row height is added as
            // composition height. For example, a 60 px list and a 120 px bar give a candBarHeight
            // of 180.
            if (SkinManager.getConfig().getLayoutMode() == 2) {
                InputCoreManager.compositionHeight = candidateList.keyRect.height();
                InputCoreManager.candBarHeight = (InputCoreManager.candBarHeight + InputCoreManager.compositionHeight);
            }
        }

        InputCoreManager.candViewHeight = InputCoreManager.candBarHeight;
        // The bar's background (below the scroll-offset strip) is what the handwriting views lie over.
        InputCoreManager.candBackHeight = InputCoreManager.candBarHeight;
        // The strip is added unless the input view is fullscreen and setting 59 is off. With a 40
        // px strip, the 180 above becomes a candViewHeight of 220.
        if ((InputCoreManager.settingsFlags[59])
                || (!imeHost.inputView.onEvaluateFullscreenMode())) {
            InputCoreManager.candViewHeight += scrollOffset;
        }
        // The whole candidate area, its main row (the bar under the scroll-offset strip) and the
        // content's extent, which the popups over the bar (cloud suggestions, preedit) take.
        InputCoreManager.wholeCandHeight = InputCoreManager.candViewHeight;
        InputCoreManager.mainCandHeight = InputCoreManager.candBarHeight;
        InputCoreManager.candLeft = (short) InputCoreManager.contentLeft;
        InputCoreManager.candRight = InputCoreManager.contentRight;

        // The keymap is told the width, the new height and the bounds rect on every call, whether
        // or not the height changed.
        ServiceLocator.get(IPanel.class).getKeymapViewManager()
                .setConfig(
                    new KeymapViewConfig(InputCoreManager.keyboardWidth,
                        InputCoreManager.candViewHeight, getBoundsRect(true)));

        if (InputCoreManager.candViewHeight == oldHeight) {
            return false;
        }
        return true;
    }

    /**
     * true uses the bounds edges and false the content edges; both run from 0 to candViewHeight.
     */
    private Rect getBoundsRect(boolean excludeShadow) {
        if (excludeShadow) {
            return new Rect(InputCoreManager.boundsLeft, 0,
                InputCoreManager.boundsRight,
                InputCoreManager.candViewHeight);
        }
        return new Rect(InputCoreManager.contentLeft, 0,
                InputCoreManager.contentRight,
                InputCoreManager.candViewHeight);
    }

    public void setCandModeListener(
            IKeyboardInputController.OnCandModeChangeListener onCandModeChangeListener) {
        candModeListener = onCandModeChangeListener;
    }

    /**
     * The listener is only called when the mode actually changes, and may be null.
     */
    private void setCandMode(boolean mode) {
        if (candMode != mode) {
            candMode = mode;
            IKeyboardInputController.OnCandModeChangeListener listener = candModeListener;
            if (listener != null) {
                listener.onCandModeChanged(mode);
            }
        }
    }

    // ---- Hooks the service drives ----

    private HardCandidateHandler candHandler;

    /** The candidate handler in use: a hardware keyboard's, or null for the soft keyboard's. */
    public void setHandler(HardCandidateHandler handler) {
        // A non-null handler also becomes the candidate bar through setCandidateList(). A null one
        // only clears candHandler and leaves the current bar in place.
        this.candHandler = handler;
        if (handler != null) {
            setCandidateList(handler);
        }
        invalidate();
    }

    public HardCandidateHandler getHandler() {
        return candHandler;
    }

    /** The back key: an expanded candidate area is folded; true when that happened. */
    public boolean handleBack() {
        // Folding only clears the local mode. The next update() with refreshState 1 sets it again
        // from keyboardLayout.isCandidateMode().
        if (candMode) {
            setCandMode(false);
            invalidate();
            return true;
        }
        return false;
    }

    /** The input view starts on an editor. */
    public void onViewStart() {
        // Re-enables update(), which setCandidateList() disables.
        isActive = true;
        invalidate();
    }

    /** The input view has its final size. */
    public void onViewReady() {
        invalidate();
    }

    /** The view the candidate bar is drawn in. */
    public View getContentView() {
        return getHostView();
    }

    /** A new size of the host view redraws the bar. */
    @Override
    public void onMeasureChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // Equal sizes are ignored. A change may rebuild the pages through onViewSizeChanged()
        // before the redraw.
        if (oldWidth != newWidth || oldHeight != newHeight) {
            onViewSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
            invalidate();
        }
    }
}
