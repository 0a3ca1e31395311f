/*
 * Shows the candidate list in a popup above the keyboard and lets the user scroll it by touch.
 * switchMode picks one of four list kinds (types 1 to 4) from the cached text and the ime state,
 * builds or reuses a CellListView for it in views, and makes it current. show then creates the
 * popup and places it through showPopup, and dismiss takes it down. Touch events feed a
 * VelocityTracker, and on release a fast vertical swipe starts the Scroller. Each onPaint calls
 * handleScroll, which moves the list by the scroller's step and, once the scroller stops, snaps
 * the list onto a cell boundary.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;

public final class HardKeyboardView extends KeyboardTouchView implements PanelListener
{
    /**
     * Set by switchMode to the view for the chosen type. showPopup reads its layout height to size
     * and place the popup.
     */
    public CellListView currentView;
    /**
     * Index into views chosen by switchMode; always 1 to 4 once switchMode has run.
     */
    private byte modeIndex;
    private Scroller mScroller;
    /**
     * Created lazily with 11 slots. Only the slots switchMode picks ever get a view.
     */
    private CellListView[] views;
    private PanelPopup popup;
    private VelocityTracker mVelocityTracker;
    /**
     * Panel type as it was before switchMode replaced it. checkCloudTrigger goes on only when this
     * is 10 or 11.
     */
    private int savedPanelType;

    private Paint textPaint;
    /**
     * Only the sign matters here. It tells handleScroll and startSnapScroll which way to apply the
     * scroller's always-increasing y. scrollPrev and scrollNext set it to -1 and 1.
     */
    private int flingVelocity;
    /**
     * Last scroller y already applied to the list, so each frame moves the list only by the
     * difference from it.
     */
    private int lastScrollY;
    /**
     * Set when a touch down stops a fling that is still running. On release, the tap is then
     * swallowed unless the list is at an edge.
     */
    private boolean wasFlinging;
    private int mMinimumVelocity;
    /**
     * True while idleRunnable is posted or not needed, so the scroll end does not post it a second
     * time.
     */
    private boolean pendingIdle;
    private boolean ready;

    public HardKeyboardView(ImeService service, DelegatingView view)
    {
        super(service, (byte) 3, view);
        this.textPaint = new SystemFontTextPaint();
        // Starts true because no idle repaint is pending yet.
        this.pendingIdle = true;
        this.lastScrollY = 0;
        this.pendingRunner = WordMenuDialog.getInstance(service);
        this.mScroller = new Scroller(service);

        ViewConfiguration viewconfiguration = ViewConfiguration.get(service);
        // Device minimum fling speed in pixels per second. A release at this speed or slower never
        // starts a fling.
        this.mMinimumVelocity = viewconfiguration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected final void onPaint(Canvas canvas)
    {
        // Draws nothing at all while bit 2 of the input flags is set.
        if ((inputContext.inputFlags & 2) != 0) return;

        int redraw = 0;

        // When the list is freshly drawn, further drawing is turned off and both delayed repaints
        // are rearmed for 1.5 seconds later.
        if (canDrawCandidates())
        {
            flushCandidates(true);
            redraw = 1;
        }

        if (drawEnabled && !views[modeIndex].hasMorePages())
        {
            views[modeIndex].setRedrawNeeded(true);
            redraw = 1;
        }

        if (redraw != 0)
        {
            setDrawEnabled(false);
            postDelayedRunnable(this.idleRunnable, 1500L);
            postDelayedRunnable(this.invalidateRunner, 1500L);
        }

        // The canvas is saved only in mini map mode, so the drag handles can be drawn after the
        // list on the restored canvas.
        if (InputCoreManager.miniMapMode > 0)
        {
            canvas.save();
        }

        views[modeIndex]
                .drawKeyboard(canvas, textPaint, 0, clipRect);

        // tryMoveLeft runs only when tryMoveRight returns false. While either one reports a move,
        // another frame is requested; otherwise flag 3 is cleared.
        if (tryMoveRight() || tryMoveLeft())
        {
            postInvalidate();
        }
        else
        {
            if (tryConsume())
            {
                removeCallbacks(invalidateRunner);
                postDelayedRunnable(this.invalidateRunner, 1500L);
            }
            inputContext.setFlag((byte) 3, false);
        }

        // The scroll animation advances only as frames are painted, because handleScroll itself
        // posts the next invalidate.
        handleScroll();

        SoundPlayerFactory.getCurrentPlayer()
                .applyMode(getContext(), SoundPlayerFactory.getCurrentPlayer().getMode());

        if (InputCoreManager.miniMapMode > 0)
        {
            canvas.restore();
            drawHandles(canvas, this.textPaint, this.views[modeIndex].layoutInfo.bounds.height(), false);
        }

        // A pending commit is made once the frame is drawn, but only when flagBoolArray[4] allows
        // it or the sub state is 3.
        if ((imeHost.hasPendingCommit && InputCoreManager.flagBoolArray[4])
                || imeHost.imeState.subState == 3)
        {
            imeHost.commitPending();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        // Every path returns true, so the event is always consumed, even when it is ignored.
        if (inputContext == null || KeyboardPanel.keyDispatcher == null) return true;

        if (inputContext.inputFlags != 0) return true;

        touchTracker.onTouchDown(event);
        int touchX = touchTracker.getStartPoint(touchTracker.activeIndex).x;
        int touchY = touchTracker.getStartPoint(touchTracker.activeIndex).y;
        this.views[modeIndex].pointerIndex = 1;

        // Case 0 starts a touch, 1 ends it, 3 cancels it through endTouch, and any other action is
        // handled as a move.
        switch (touchTracker.action)
        {
            default:
                // Leaving the touch slop drops the pending long press.
                if (!this.views[modeIndex].isWithinTouchSlop(touchX, touchY))
                {
                    this.pendingUpdate = false;
                }
                if (this.views[modeIndex].startedOnGesture)
                {
                    removeCallbacks(idleRunnable);
                }
                if (this.views[modeIndex].startedOnKey)
                {
                    removeCallbacks(invalidateRunner);
                }
                // Without a tracker, no touch down was seen, so the move is ignored.
                if (this.mVelocityTracker == null)
                {
                    return true;
                }
                this.mScroller.abortAnimation();
                this.mVelocityTracker.addMovement(event);
                this.views[modeIndex].onTouchMove(touchX, touchY, event.getHistorySize());
                this.views[modeIndex].resetTouch();

                if (this.views[modeIndex].activeKeyIndex > 0)
                {
                    CandidateItem candidateitem = this.views[modeIndex].candidates[this.views[modeIndex].activeKeyIndex];
                    if (candidateitem != null)
                    {
                        // The code packs a type in bits 16 to 23 and a value in the low 16 bits.
                        // For example, 0x000f0037 gives type 0x000f0000 and value 55, the one pair
                        // that logs a stat and moves the touch point.
                        int codeType = candidateitem.code & 0x00ff0000;
                        int code = candidateitem.code & 0x0000ffff;
                        if (codeType == 0x000f0000 && code == 55)
                        {
                            PluginRegistry.get(InputStatLogger.class).writeByte((byte) 10, (byte) 1, (byte) -73);
                            this.views[modeIndex].setTouchPoint(touchX, touchY);
                        }
                    }
                }

                break;

            case 0:
                this.pendingIdle = false;
                if (this.mVelocityTracker == null)
                {
                    this.mVelocityTracker = VelocityTracker.obtain();
                }
                this.mVelocityTracker.addMovement(event);
                this.views[modeIndex].onTouchDown(touchX, touchY);

                if (this.views[modeIndex].startedOnKey)
                {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(6);
                }
                else if (this.views[modeIndex].activeKeyIndex != 0)
                {
                    SoundPlayerFactory.getCurrentPlayer().updateMode(1);
                }

                this.wasFlinging = false;
                // A touch that lands during a fling stops the fling, and wasFlinging records that
                // for the release.
                if (!this.mScroller.isFinished())
                {
                    this.mScroller.abortAnimation();
                    this.wasFlinging = true;
                }

                inputContext.setFlag((byte) 4, false);

                // Pressing on the list hands the cell under the finger to pendingRunner and to the
                // layout. It then posts this view as a Runnable for 800 ms later; endTouch cancels
                // it if the finger lifts first.
                if (this.views[modeIndex].startedOnGesture)
                {
                    this.views[modeIndex].setTouchPoint(touchX, touchY);
                    CoreString pStr = this.views[modeIndex].getCellAtTouch();
                    if (pStr != null)
                    {
                        this.pendingRunner.setEntry(pStr);
                        keyboardLayout.setSelectedCandidate(pStr);
                        this.pendingUpdate = true;
                        postDelayedRunnable(this, 800L);
                    }
                }
                else
                {
                    CandidateItem pElem = this.getPendingKey();
                    this.armPendingKey(pElem);
                }
                break;

            case 3:
                endTouch();
                break;

            case 1:
                if (this.mVelocityTracker == null)
                {
                    return true;
                }
                this.mVelocityTracker.addMovement(event);
                VelocityTracker velocitytracker = this.mVelocityTracker;
                // Velocity is measured in pixels per second.
                velocitytracker.computeCurrentVelocity(1000);
                this.flingVelocity = (int) velocitytracker.getYVelocity();
                this.lastScrollY = 0;
                endTouch();

                if (this.views[modeIndex].startedOnGesture)
                {
                    // A positive velocity flings only if the list is not at offset 0. A negative
                    // one flings only if the offset has not reached the full range. Both fling
                    // from y 0 with a positive speed, capped at twice the view height, so the
                    // direction stays in flingVelocity's sign.
                    if (Math.abs(this.flingVelocity) > this.mMinimumVelocity
                            && this.views[modeIndex].isVerticalSwipe(touchX, touchY))
                    {
                        if (this.flingVelocity > 0)
                        {
                            if (this.views[modeIndex].getScrollOffset() == 0)
                            {
                                this.mScroller.abortAnimation();
                            }
                            else
                            {
                                if (InputCoreManager.coreSettings.isSwitchOn(1815))
                                {
                                    InputCoreManager.coreSettings.addCount((short) 148);
                                }
                                this.mScroller
                                        .fling(0, 0, 0, this.flingVelocity, 0, 0, 0, this.views[modeIndex].getViewHeight() * 2);
                            }
                        }
                        else if (-this.views[modeIndex].getScrollOffset() == this.views[modeIndex].getScrollRange())
                        {
                            this.mScroller.abortAnimation();
                        }
                        else
                        {
                            if (InputCoreManager.coreSettings.isSwitchOn(1815))
                            {
                                InputCoreManager.coreSettings.addCount((short) 150);
                            }
                            this.mScroller
                                    .fling(0, 0, 0, -this.flingVelocity, 0, 0, 0, this.views[modeIndex].getViewHeight() * 2);
                        }
                    }
                    else
                    {
                        this.mScroller.abortAnimation();
                    }

                    // A release outside the slop, or after stopping a fling away from an edge,
                    // resets the key state and skips onTouchUp, so no cell is picked.
                    if (!this.views[modeIndex].isWithinTouchSlop(touchX, touchY))
                    {
                        KeyboardPanel.touchKeyState.reset();
                        break;
                    }
                    if (this.wasFlinging && !this.views[modeIndex].isAtEdge())
                    {
                        KeyboardPanel.touchKeyState.reset();
                        break;
                    }
                }
                else
                {
                    // A touch that did not start on the list cancels its pending key.
                    this.cancelPending();
                }

                this.views[modeIndex].onTouchUp(touchX, touchY);
                break;
        }

        imeHost.update();
        return true;
    }

    @Override
    protected final CandidateItem getPendingKey()
    {
        if (this.views[this.modeIndex] != null)
        {
            return this.views[this.modeIndex].getActiveKey();
        }
        return null;
    }

    /**
     * Only refreshes the text typeface; the drawing itself happens in onPaint.
     */
    @Override
    public void onDraw(Canvas canvas1)
    {
        Typeface typeface = FontManager.getInstance().getTypeface();
        if (typeface != null && this.textPaint != null)
        {
            this.textPaint.setTypeface(typeface);
        }
    }

    @Override
    protected final boolean isTouchBlocked(int x, int y)
    {
        return !inputContext.isTouchEnabled();
    }

    @Override
    protected final void onRelease()
    {
        // Hides the current list and tells the theme delegate which panel type went away.
        this.views[modeIndex].setVisible(false);
        if (InputCoreManager.themeDelegate != null)
        {
            InputCoreManager.themeDelegate.setVisible(toPanelType(this.modeIndex));
        }
    }

    public final void switchMode()
    {
        // panelType is set to 32 while the list is shown; only type 1 changes it again, to 14.
        this.savedPanelType = inputContext.panelType;
        inputContext.panelType = 32;

        byte type;
        // Cached text outside layout modes 10 and 11 gives type 4. Otherwise, state 36 gives 1,
        // states 17 and 49 give 3, states 33, 34, 35, 38 and 39 give 2, and any other state gives
        // 4.
        if (InputCoreManager.cachedText != null 
                && keyboardLayout.getMode() != 10 
                && keyboardLayout.getMode() != 11)
        {
            type = 4;
        }
        else if (imeHost.imeState.type == 36)
        {
            type = 1;
            inputContext.panelType = 14;
        }
        else
        {
            byte stateType = imeHost.imeState.type;
            
            if (stateType == 17 || stateType == 49)
            {
                type = 3;
            }
            else if (stateType == 33 || stateType == 34
                || stateType == 35 || stateType == 38
                || stateType == 39)
            {
                type = 2;
            }
            else
            {
                type = 4;
            }
        }

        this.modeIndex = type;
        if (views == null)
        {
            views = new CellListView[11];
        }

        KeyMapSkin keymapskin = ExtraKeyMap.getKeyMapSkin(40);
        // If the skin's loaded state no longer matches baseFlag, the view for this type is cleaned
        // and dropped so that it is rebuilt from the fresh skin. releaseCurrent already sees the
        // new modeIndex here.
        if (keymapskin != null && KeyMapSkin.baseFlag != keymapskin.isLoaded())
        {
            this.releaseCurrent();
            this.views[type] = null;
            keymapskin.clean();
            ExtraKeyMap.setKeyMapSkin(40, null);
        }

        if (views[type] == null)
        {
            // Type 1 gets a CandidateFlags view; the other types get a CandidateDrawer.
            if (type != 1)
            {
                views[type] = new CandidateDrawer();
            }
            else
            {
                views[type] = new CandidateFlags();
            }
        }

        // The keymap data must be stored under key 40 before applyKeymap(40) reads it, and init
        // runs last on the configured view.
        views[type].setType(type);
        ExtraKeyMap.put((byte) 40, inputContext.extraData);
        views[type].applyKeymap((byte) 40);
        views[type].init();
        // Drawing is re-enabled and both this view and imeHost are pointed at the new list's
        // navigator.
        this.setDrawEnabled(true);
        this.setNavigator(views[modeIndex].pageNavigator);
        imeHost.setNavigator(views[modeIndex].pageNavigator);

        // Any scroll left over from the previous list is stopped.
        this.mScroller.abortAnimation();
        this.ready = false;
        this.pendingIdle = true;

        if (hasCandidateState)
        {
            candidateState.reset();
        }

        currentView = views[type];
        if (InputCoreManager.themeDelegate != null)
        {
            InputCoreManager.themeDelegate.attach(toPanelType(type), getHostView());
        }
    }

    public final boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }

    public final void show(View view)
    {
        // createPopup dismisses any popup still showing before a new one is built.
        this.createPopup();

        if (SkinManager.getConfig().getSkinType() == 2)
        {
            InputCoreManager.candidateOffsetY = InputCoreManager.defaultOffsetY;
        }

        // Passing true lets the popup open whatever the editor package is.
        this.showPopup(view, true);
        this.isActive = true;

        // In cloud mode 2, the cloud helper's cache is replaced with result 1 from the cloud data
        // manager.
        if (InputCoreManager.imeService.imeController != null 
                && InputCoreManager.imeService.imeController.cloudHelper != null
                && 2 == CloudController.getCloudMode()
                && InputCoreManager.coreStringHolder != null)
        {
            InputCoreManager.imeService.imeController.cloudHelper.clearCache();
            InputCoreManager.imeService.imeController.cloudHelper
                    .applyResult(CloudDataManager.getInstance().getResult(1));
        }

        if (InputCoreManager.imeService.imeController != null)
        {
            InputCoreManager.imeService.imeController.onShow();
        }
    }

    /**
     * Repositions the popup against the soft keyboard's host view; with false, it only opens a
     * closed popup when the editor package matches the application's own.
     */
    private final void update()
    {
        this.showPopup(InputCoreManager.imeService.softKeyboardView.getHostView(), false);
    }

    private void createPopup()
    {
        boolean keymapEnabled = ServiceLocator.get(IInputCore.class).getSettings().isKeymapEnabled();
        View view;

        if (this.popup != null && this.popup.isShowing())
        {
            this.popup.dismiss();
        }

        // Both popup kinds are anchored to the host view; the keymap setting decides which one
        // wraps it.
        if (keymapEnabled)
        {
            view = this.getHostView();
            this.popup = new KeymapPopup(view, ServiceLocator.get(IPanel.class).getKeymapViewManager());
        }
        else
        {
            view = this.getHostView();
            this.popup = new OverlayWindow(new AnchorPopupWindow(view));
        }
        this.popup.setTouchable(true);
    }

    public final void showPopup(View view, boolean flag)
    {
        if (this.popup == null) return;

        // With the layout flag on, the soft helper's visibility counts instead of the anchor
        // view's own.
        boolean isVisible = view.isShown();

        if (InputCoreManager.isLayoutFlagOn()
                && InputCoreManager.imeService.softHelper != null)
        {
            isVisible = InputCoreManager.imeService.softHelper.isShown();
        }

        // Parses as (token present and visible and currentView set) ? layoutInfo != null : false,
        // so nothing happens without a laid-out current view.
        if (view.getWindowToken() != null
                && isVisible && this.currentView != null ? this.currentView.layoutInfo != null : false)
        {
            checkCloudTrigger();
            int yOffset;

            // The offset is negative, placing the popup above the anchor. With zero offsets and
            // height 120, it is -120. With the layout flag on, the room is topLimit: display 1920,
            // inset 60 and top 1700 give 160. A height of 200 does not fit, so yOffset becomes
            // -1920 + 1700 + 60 = -160.
            if (InputCoreManager.isLayoutFlagOn())
            {
                int topLimit = InputCoreManager.displayHeight - InputCoreManager.topInset - view.getTop()
                        + InputCoreManager.candidateOffsetY + InputCoreManager.extraOffsetY;
                if (topLimit < this.currentView.layoutInfo.bounds.height())
                {
                    yOffset = -InputCoreManager.displayHeight + view.getTop() + InputCoreManager.topInset;
                }
                else
                {
                    yOffset = InputCoreManager.candidateOffsetY + InputCoreManager.extraOffsetY - this.currentView.layoutInfo.bounds.height();
                }
            }
            else
            {
                yOffset = InputCoreManager.candidateOffsetY + InputCoreManager.extraOffsetY - this.currentView.layoutInfo.bounds.height();
            }

            // Listeners and the callback are attached only when the popup is actually opened here,
            // not on later updates.
            if ((flag || InputCoreManager.getApplication().getPackageName()
                    .equals(InputCoreManager.getEditorPackage())) && !this.popup.isShowing())
            {
                this.popup.showAtLocation(view, 0, 0, yOffset);
                this.popup.addLayoutListener();
                this.popup.attachCallback(this);
            }

            // Every call, including one that just opened the popup, resizes it to the popup width
            // and the list's height.
            if (this.popup.isShowing())
            {
                this.popup.update(0, yOffset, InputCoreManager.popupWidth, this.currentView.layoutInfo.bounds.height());
            }
        }
    }

    /**
     * Each check returns early. Mode 0 is off; mode 1 stops on state byte 2 or the state flag;
     * mode 3 needs state byte 3. The list must also have replaced panel type 10 or 11, and no
     * cloud card may be ready.
     */
    private void checkCloudTrigger()
    {
        if (ImeSettings.cloudInputMode == 0)
        {
            return;
        }
        if (ImeSettings.cloudInputMode == 1 
                && (InputCoreManager.stateByte == 2 || InputCoreManager.stateFlag))
        {
            return;
        }
        if (ImeSettings.cloudInputMode == 3 
                && InputCoreManager.stateByte != 3)
        {
            return;
        }
        if (this.savedPanelType != 10 
                && this.savedPanelType != 11)
        {
            return;
        }
        if (InputCoreManager.imeService.imeController.cloudController != null 
                && InputCoreManager.imeService.imeController.cloudController.isCardReady())
        {
            return;
        }

        // stateByte is tested again only after the connection check has run.
        NetworkHelper.checkConnection(this.getContext());
        if (InputCoreManager.stateByte == 0)
        {
            return;
        }
        if (CloudController.isEnabled())
        {
            imeHost.setKeyState((byte) 1, 2);
        }
    }

    public final void dismiss()
    {
        // Does nothing unless the popup exists and is showing.
        if (this.popup == null) return;

        if (this.popup.isShowing())
        {
            inputContext.setFlag((byte) 10, false);
            // The delayed repaints are removed first so that they cannot fire on the hidden list.
            removeCallbacks(invalidateRunner);
            removeCallbacks(idleRunnable);
            this.popup.update(0, 0);
            this.popup.dismiss();
            release();
            // Marks the cloud controller finished once the popup has gone.
            if (InputCoreManager.imeService != null
                    && InputCoreManager.imeService.imeController != null
                    && InputCoreManager.imeService.imeController.cloudController != null)
            {
                InputCoreManager.imeService.imeController.cloudController.setFinished(true);
            }
        }
    }

    /** Ends a touch, lifted or cancelled: drops the pending long press and the velocity tracker. */
    private void endTouch()
    {
        this.pendingUpdate = false;
        removeCallbacks(this);
        if (this.mVelocityTracker != null)
        {
            this.mVelocityTracker.recycle();
            this.mVelocityTracker = null;
        }
        this.views[modeIndex].resetTouch();
    }

    public final void scrollPrev()
    {
        // Scrolls one view height over 500 ms. The scroller starts at y 1, and lastScrollY is also
        // 1, so the first frame moves by the real step; the sign -1 reverses the direction in
        // handleScroll.
        this.flingVelocity = -1;
        this.lastScrollY = 1;
        this.mScroller.startScroll(0, 1, 0, this.views[modeIndex].getViewHeight(), 500);
    }

    public final void scrollNext()
    {
        // Same animation as scrollPrev; the sign 1 applies the steps forward.
        this.flingVelocity = 1;
        this.lastScrollY = 1;
        this.mScroller.startScroll(0, 1, 0, this.views[modeIndex].getViewHeight(), 500);
    }

    public final void refreshData()
    {
        if (keyboardOwner != null)
        {
            // The layout's fixed count is 1 unless candidate mode is 2 and the candidate view is
            // not scrolling, in which case it is the candidate view's visible count. The index map
            // is then rebuilt from the composing buffer.
            if (InputCoreManager.candidateMode == 2)
            {
                if (imeHost.serviceHost.candidateView.isCandidateScrolling())
                {
                    keyboardLayout.setFixedCount(1);
                }
                else
                {
                    int visibleCount = InputCoreManager.imeService.candidateView.getVisibleCount();
                    keyboardLayout.setFixedCount(visibleCount);
                }
            }
            else
            {
                keyboardLayout.setFixedCount(1);
            }
            keyboardLayout.buildIndexMap(false, imeHost.getComposingBuffer());
        }

        // The current list reloads its data even when there is no keyboard owner.
        if (this.views[this.modeIndex] != null)
        {
            this.views[this.modeIndex].initData();
        }
    }

    public final void resetTouchState()
    {
        if (this.views[this.modeIndex] != null)
        {
            // Clears the list's touch tracking and then cancels the touch in progress.
            this.views[this.modeIndex].resetTouch();
            this.views[this.modeIndex].cancelTouch();
        }
    }

    /** The page navigator of the list now shown. */
    private CellListView.PageNavigator navigator;

    public final void setNavigator(CellListView.PageNavigator navigator)
    {
        this.navigator = navigator;
    }

    public final void refreshPageNavigator()
    {
        // Refreshes both the navigation state and the page indicator of the current list, if it
        // has a navigator.
        if (this.views[this.modeIndex] != null && this.views[this.modeIndex].pageNavigator != null)
        {
            this.views[this.modeIndex].pageNavigator.updateNavigation();
            this.views[this.modeIndex].pageNavigator.updateIndicator();
        }
    }

    public final void setCandidates(String[] ps)
    {
        CellListView cellListView;
        // Ignored until the current index has a view.
        if ((cellListView = this.views[this.modeIndex]) != null)
        {
            cellListView.setCandidates(ps);
        }
    }

    public final void releaseCurrent()
    {
        // Cleans only the current list. The bitmap cache that resetBitmapCache clears is static,
        // so it is shared by every list.
        if (views != null && views[this.modeIndex] != null)
        {
            views[this.modeIndex].clean();
            CellListView.resetBitmapCache();
        }
    }

    public final void updateSelection()
    {
        // Passes the provider's raw selected position, whatever its range.
        views[this.modeIndex].onSelectionChanged(imeHost.getCandidateProvider().getSelectedIndex());
    }

    private final void handleScroll()
    {
        // While the scroller runs and its y changed, the list moves by the change, forward for a
        // positive flingVelocity and backward otherwise; the idle repaint is held off and flag 4
        // marks the scroll.
        if (this.mScroller.computeScrollOffset())
        {
            int currentY = this.mScroller.getCurrY();

            if (this.lastScrollY != currentY)
            {
                removeCallbacks(idleRunnable);
                this.pendingIdle = false;
                inputContext.setFlag((byte) 4, true);

                if (this.flingVelocity > 0)
                {
                    this.views[this.modeIndex].scrollByPixels(currentY - this.lastScrollY);
                }
                else
                {
                    this.views[this.modeIndex].scrollByPixels(this.lastScrollY - currentY);
                }
                this.postInvalidate();
                this.lastScrollY = currentY;
            }
            else
            {
                // Distance by which the list is off a cell boundary
                int remainder = -this.views[this.modeIndex].getScrollOffset()
                        % this.views[this.modeIndex].getCellHeight();

                // A frame with no change and the list off a boundary either jumps or animates to
                // the boundary. With cell 60 and offset -130, the remainder is 10: at y 0, a
                // positive velocity scrolls by 10 and a negative one by -50.
                if (remainder != 0)
                {
                    if (currentY == 0)
                    {
                        if (this.flingVelocity > 0)
                        {
                            this.views[this.modeIndex].scrollByPixels(remainder);
                        }
                        else
                        {
                            this.views[this.modeIndex]
                                    .scrollByPixels(-(this.views[this.modeIndex].getCellHeight() - remainder));
                        }
                        this.postInvalidate();
                        this.mScroller.abortAnimation();
                    }
                    else
                    {
                        this.startSnapScroll();
                    }
                }
                else
                {
                    // On a boundary the scroll ends: flag 4 clears and the idle repaint is posted
                    // once.
                    inputContext.setFlag((byte) 4, false);
                    this.mScroller.abortAnimation();
                    if (!this.pendingIdle)
                    {
                        postDelayedRunnable(idleRunnable, 1500L);
                        this.pendingIdle = true;
                    }
                }
            }
        }
        else
        {
            // A finished scroller hands over to the snap step, which acts only in touch phase 3.
            this.startSnapScroll();
        }
    }

    // Animates the list onto the nearest cell boundary
    private final void startSnapScroll()
    {
        if (touchPhase == 3)
        {
            int remainder = -this.views[this.modeIndex].getScrollOffset()
                    % this.views[this.modeIndex].getCellHeight();

            if (remainder != 0)
            {
                if (this.flingVelocity > 0)
                {
                    this.mScroller.startScroll(0, 0, 0, remainder, 500);
                }
                else
                {
                    this.mScroller.startScroll(0, 0, 0, this.views[this.modeIndex].getCellHeight() - remainder, 500);
                }
                this.lastScrollY = 0;
                this.postInvalidate();
            }
            else
            {
                // Already on a boundary: stops the scroll without a new animation and posts the
                // idle repaint if none is pending.
                inputContext.setFlag((byte) 4, false);
                this.mScroller.abortAnimation();
                if (!this.pendingIdle)
                {
                    postDelayedRunnable(idleRunnable, 1500L);
                    this.pendingIdle = true;
                }
            }
        }
    }

    public final void copyFirstWord()
    {
        if (views[this.modeIndex] != null)
        {
            // Hands the cell at the centre of the list to the layout as the selected candidate.
            keyboardLayout.setSelectedCandidate(views[this.modeIndex].getCellAtCenter());
        }
    }

    public final void startAnimation()
    {
        if (views[this.modeIndex] != null)
        {
            // Starts the current list's animation, if a view exists for the current index.
            views[this.modeIndex].setAnimating(true);
        }
    }

    /**
     * Posted 1.5 seconds after a draw or a scroll end; clears the current list's redraw flag and
     * repaints.
     */
    private final Runnable idleRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            HardKeyboardView.this.views[HardKeyboardView.this.modeIndex].setRedrawNeeded(false);
            postInvalidate();
        }
    };

    @Override
    public boolean onTouch(View view, AccessibilityHelper helper, MotionEvent event)
    {
        // The list handles the touch first; the hover conversion runs afterwards, whatever the
        // list returned.
        boolean result = this.views[this.modeIndex].onTouch(view, helper, event);
        HoverConverter.convert(view, event);
        return result;
    }

    /**
     * The panel listener methods below take no keys, ignore layout and size changes, report a
     * desired size of 0 and no binder token.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) { }

    @Override
    public void onMeasureChanged(int concreteWidth, int concreteHeight, 
            int desiredWidth, int desiredHeight) { }

    @Override
    public void onWindowVisibilityChanged(int visibility) { }

    @Override
    public int getDesiredHeight()
    {
        return 0;
    }

    @Override
    public int getDesiredWidth()
    {
        return 0;
    }

    @Override
    public View getView()
    {
        return getHostView();
    }

    @Override
    public IBinder getBinderToken()
    {
        return null;
    }

    /**
     * A panel change reruns showPopup to refit an open popup.
     */
    @Override
    public void onPanelChanged()
    {
        this.update();
    }

    /**
     * Maps list type 1 to panel type 3 and every other type to 2 for the theme delegate.
     */
    private static int toPanelType(byte type)
    {
        return type == 1 ? 3 : 2;
    }

    @Override
    protected boolean shouldDrawOverlay()
    {
        return false;
    }
}
