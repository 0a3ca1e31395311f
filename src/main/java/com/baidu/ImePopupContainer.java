/*
 * Hosts one ArrowPopupBase handler at a time inside an AnchorPopupWindow, and hands the handler
 * its drawing, its touch events and its window size and position. A popup is chosen by a type byte
 * (or passed in directly), anchored through AppContext.cachedRect, shown with showPopup() and
 * closed with dismiss() or hidePopup(). Showing first settles IME state: it clears composing text
 * or collapses the expanded candidate panel, and it sets pendingShow so that the next dismiss()
 * can retry showPendingPopup(). dismiss() releases the handler, restores the candidate view and
 * accessibility registration, and clears IME flag 6, which showPopup() sets and each onDraw() also
 * clears.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.ImeService;

public final class ImePopupContainer extends RelativeLayout {
    /**
     * The window this view lives in; created once in the constructor and never replaced, so the
     * null checks on it in later methods never fail.
     */
    private AnchorPopupWindow popupWindow;

    /**
     * Current popup logic; drawing, touch, sizing and positioning all go through it, and it is
     * null until set or after dismiss()/hidePopup() drop a swipe-enabled handler.
     */
    private ArrowPopupBase popupHandler;
    private ImeService imeService;
    private InputController inputController;
    private Rect clipRect;
    /**
     * Vertical distance between the screen bottom and the drawn clip area, recomputed on every
     * onDraw() and passed to the handler.
     */
    private int popupOffsetY;
    /**
     * Last type code given to setPopupHandler(byte) or setPopupAndType(); getHelper() and
     * dismiss() branch on it.
     */
    private byte popupType;
    /**
     * Set when showing a popup collapsed the candidate panel or cleared composing text; dismiss()
     * consumes it to call showPendingPopup().
     */
    private boolean pendingShow;
    /**
     * Reset to false by every showPopup(), so it only takes effect in dismiss() if set after the
     * popup was shown.
     */
    private boolean needEnCap;

    /**
     * Needs imeService.imeController to be set already, because inputController is copied from it
     * here and used without further null checks in onTouchEvent() and onMeasure().
     */
    @SuppressLint("NewApi")
    public ImePopupContainer(ImeService imeService) {
        super(imeService, null);
        // ViewGroups skip onDraw by default; without this the handler's drawPopup would never be
        // called.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.imeService = imeService;
        this.inputController = this.imeService.imeController;
        clipRect = new Rect();
        popupWindow = new AnchorPopupWindow(this);
        popupWindow.setClippingEnabled(false);
        popupWindow.addLayoutListener();
    }

    /**
     * Maps a type code to a new handler after closing a full-screen popup and removing child
     * views. Several codes share a class: 1 and 25 both build DraggablePanel, 5, 13 and 34 build
     * AnimatedGuide, and 18, 41, 44 and 49 build SpaceHintPopup with variants 0 to 3. popupType is
     * stored before the switch, so it changes for every code.
     */
    public final void setPopupHandler(byte type) {
        dismissIfNeeded();
        popupType = type;
        if (getChildCount() > 0) {
            removeAllViews();
        }
        switch (type) {
            case 1:
                popupHandler = new DraggablePanel(this);
                break;
            case 2:
                popupHandler = new AnchoredTipPanel(this);
                break;
            case 3:
                popupHandler = new EnglishPopup(this);
                break;
            case 5:
                popupHandler = new AnimatedGuide(this);
                break;
            case 7:
                popupHandler = new DictPopup(this);
                break;
            case 8:
                popupHandler = new HandwritingModeView(this);
                break;
            case 9:
                popupHandler = new HistoryPopup(this);
                break;
            case 11:
                popupHandler = new WxSessionHintView(this);
                break;
            case 12:
                popupHandler = new CandidatePopup(this);
                break;
            case 13:
                popupHandler = new AnimatedGuide(this);
                break;
            case 14:
                popupHandler = new GameCorpusPanel(this);
                break;
            case 15:
                popupHandler = new AdjustHeightView(this);
                break;
            case 16:
                popupHandler = new CloseFloatHintPopup(this);
                break;
            case 17:
                popupHandler = new TwoStepConfirmView(this);
                break;
            case 18:
                popupHandler = new SpaceHintPopup(this, 0);
                break;
            case 19:
                popupHandler = new LanguageSwitchView(this);
                break;
            case 20:
                popupHandler = new MiniMapSlideLayer(this);
                break;
            case 21:
                popupHandler = new MiniMapCropView(this);
                break;
            case 22:
                popupHandler = new InputTypeSelectView(this);
                break;
            case 23:
                popupHandler = new AboutPopup(this);
                break;
            case 24:
                popupHandler = new ArContainerPopup(this);
                break;
            case 25:
                popupHandler = new DraggablePanel(this);
                break;
            case 27:
                popupHandler = new InputTypeTipView(this);
                break;
            case 29:
                popupHandler = new PromotePopup(this);
                break;
            case 30:
                popupHandler = new CursorMoveGuidePopup(this);
                break;
            case 31:
                popupHandler = new ToolbarHostView(this);
                break;
            case 33:
                popupHandler = new SettingsFeedbackView(this);
                break;
            case 34:
                popupHandler = new AnimatedGuide(this);
                break;
            case 36:
                popupHandler = new KeymapSelectView(this);
                break;
            case 39:
                popupHandler = new SettingsFeedbackView(this);
                break;
            case 40:
                popupHandler = new TransLangSelectorPopup(this);
                break;
            case 41:
                popupHandler = new SpaceHintPopup(this, 1);
                break;
            case 42:
                popupHandler = new ForceUpdateView(this);
                break;
            case 43:
                popupHandler = new SplitLineScrollPanel(this);
                break;
            case 44:
                popupHandler = new SpaceHintPopup(this, 2);
                break;
            case 45:
                popupHandler = new HandwritePopup(this);
                break;
            case 47:
                popupHandler = new LanguageSwitchView(this);
                break;
            case 48:
                popupHandler = new FlaunchGuide(this);
                break;
            case 49:
                popupHandler = new SpaceHintPopup(this, 3);
                break;
            case 50:
                popupHandler = new ReservePopup(this);
                break;
            case 51:
                popupHandler = new LazyCorpusPopup(this);
                break;
            case 52:
                popupHandler = new HistoryPopup(this);
                break;
            case 53:
                popupHandler = new AcsGuidePopup(this);
                break;
            case 55:
                popupHandler = new SplitBoardView(this);
                break;
            default:
                break;
        }
    }

    /**
     * Same cleanup as setPopupHandler(byte), but the caller supplies the handler and the type, so
     * popups outside the switch can still get the type-specific behaviour in getHelper() and
     * dismiss().
     */
    public final void setPopupAndType(ArrowPopupBase popup, byte type) {
        dismissIfNeeded();
        if (getChildCount() > 0) {
            removeAllViews();
        }
        popupHandler = popup;
        popupType = type;
    }

    /**
     * Only a showing full-screen popup is closed before it is replaced; a smaller one stays in the
     * window, and the next update() resizes the window to the new handler.
     */
    private void dismissIfNeeded() {
        if (isShowing() && popupHandler.isFullScreen()) {
            dismiss();
        }
    }

    public void setNeedEnCap(boolean needEnCap) {
        this.needEnCap = needEnCap;
    }

    public ArrowPopupBase getPopupHandler() {
        return popupHandler;
    }

    /**
     * Unlike the byte overload, this keeps popupType and any child views as they are.
     */
    public final void setPopupHandler(ArrowPopupBase popupHandler) {
        dismissIfNeeded();
        this.popupHandler = popupHandler;
    }

    public PopupWindow getParentPopupWindow() {
        return popupWindow;
    }

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public final ImeService getIMEService() {
        return imeService;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(clipRect);
        // Example: with screenHeight 2340 and a clip height of 900, the offset is 1440.
        popupOffsetY = AppContext.screenHeight - clipRect.height();
        if (imeService != null && imeService.imeFlags != null) {
            // Flag 6 is set in showPopup(); it is cleared once the popup has actually drawn.
            imeService.imeFlags.setFlag((byte)6, false);
        }
        if (popupHandler != null) {
            popupHandler.drawPopup(popupOffsetY, canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches wait for the loader before reaching the handler; the event is always consumed,
        // even with no handler.
        inputController.waitForLoader();
        if (popupHandler != null) {
            popupHandler.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Picks the accessibility helper registered in showPopup(). The choice goes by type, not
     * handler class, so type 25 (also DraggablePanel) and type 52 (also HistoryPopup) get the
     * default helper.
     */
    private AccessibilityHelper getHelper() {
        switch (popupType) {
            case 1:
                return new PopupHelperSpecial(getContext(), AppContext.accessibilityDispatcher);
            case 9:
                return new PopupHelperAlt(getContext(), AppContext.accessibilityDispatcher);
            default:
                return new AccessibilityHelper(getContext(), AppContext.accessibilityDispatcher);
        }
    }

    /**
     * The rect the next popup is placed against (its arrow points at it): popups read it from
     * AppContext.cachedRect in ArrowPopupBase.init().
     */
    public final void setAnchorRect(Rect rect) {
        // Allocated lazily and then filled with set(), which copies the coordinates, so the caller
        // may reuse or change its rect afterwards.
        if (AppContext.cachedRect == null) {
            AppContext.cachedRect = new Rect();
        }
        AppContext.cachedRect.set(rect);
    }

    public final void showAt(View parent) {
        showPopup(parent, false);
    }

    /**
     * needPractise only matters while AppContext.modeFlags[4] is set: if it is false, the method
     * refreshes the candidate list and returns without showing anything. The accessibility helper
     * is registered before that check, so it is registered even on that early return.
     */
    public final void showPopup(View parent, boolean needPractise) {
        needEnCap = false;
         if(AppContext.isLayoutFlagOn()) {
            EditorUtil.getInstance(getContext()).setSoftViewVisible(0);
        }

        if (AppContext.accessibilityDispatcher != null) {
            AppContext.accessibilityDispatcher.register(4, popupHandler, getHelper());
        }
        if (AppContext.modeFlags[4] && !needPractise) {
            if (imeService.candidateView.candidateList != null) {
                imeService.candidateView.candidateList.init();
            }
            imeService.candidateView.update();
            return;
        }
        if (imeService != null && imeService.imeState != null) {
            // Composing text is dropped before the popup opens, and pendingShow makes the next
            // dismiss() retry showPendingPopup().
            if (imeService.imeController.isComposing()) {
                inputController.getComposer().setListener(null);
                inputController.clearComposing();
                imeService.resetSysState();
                pendingShow = true;
            } else {
                // An arrow-style popup points into the keyboard area, so an expanded candidate
                // panel is collapsed first.
                if (popupHandler != null && popupHandler.isShowArrow()) {
                    closeCandidateView();
                }
            }
            imeService.imeFlags.setFlag((byte)6, true);
        }
        if (popupHandler != null) {
            // init() runs before the offsets are read, so the handler can take the anchor from
            // AppContext.cachedRect and compute its size and gaps.
            popupHandler.init();
            int x = popupHandler.getPaddingTop();
            int y = popupHandler.getBottomGap();
            // The window can only be shown on an attached, visible parent; otherwise nothing is
            // shown, but the view is still invalidated.
            if (parent != null && parent.getWindowToken() != null && parent.isShown()) {
                update(parent, x, y);
            }
            postInvalidate();
            inputController.resetCandidatePopup();
        }
    }

    /**
     * Only acts when the candidate panel is expanded. Setting pendingShow lets dismiss() expand it
     * again through showPendingPopup() when the IME state has pending items.
     */
    public void closeCandidateView() {
        if (imeService.softKeyboardView.candidateView != null &&
                imeService.softKeyboardView.candidateView.isExpanded()) {
            imeService.softKeyboardView.candidateView.setExpanded(false, false);
            pendingShow = true;
            imeService.softKeyboardView.requestLayout();
            imeService.softKeyboardView.reset();
            imeService.softKeyboardView.refresh();
            inputController.onCandidateClosed();
        }
    }

    /**
     * On first show the window takes the handler's viewWidth/viewHeight and is placed with gravity
     * 0 at (x, y), and a DataEvent with code 0 is posted; code 1 is posted when the popup is
     * hidden. The final update() call also repositions a window that was already showing.
     */
    public final void update(View parent, int x, int y) {
        if (popupHandler == null) {
            return;
        }
        popupWindow.setAdjustEnabled(popupHandler.canDismiss());
        if (!popupWindow.isShowing()) {
            popupWindow.setWidth(popupHandler.viewWidth);
            popupWindow.setHeight(popupHandler.viewHeight);
            popupWindow.showAtLocation(parent, 0, x, y);
            EventBus.getInstance().post(new DataEvent(popupHandler, (byte) 0));
            ConfigHolder.getInstance().onPopupShown();
        }
        popupWindow.update(x, y, popupHandler.viewWidth, popupHandler.viewHeight);
    }

    public final void update() {
        if (popupHandler != null) {
            // Repositions the current handler against the keymap view, using the same handler
            // values that showPopup() passes.
            update(AppContext.imeService.getKeymapViewManager().getKeymapView(), popupHandler.getPaddingTop(), popupHandler.getBottomGap());
        }
    }

    /**
     * Does nothing unless the game keyboard is active. Unlike dismiss(), it does not release the
     * handler, restore candidates or run a pending show.
     */
    public final void hidePopup() {
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return;
        }
        if (AppContext.isLayoutFlagOn()) {
            EditorUtil.getInstance(getContext()).setSoftViewVisible(0);
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(0, 0);
            popupWindow.dismiss();
            EventBus.getInstance().post(new DataEvent(popupHandler, (byte) 1));
            ConfigHolder.getInstance().onPopupHidden();
        }
        if (popupHandler != null) {
            // Here only a swipe-enabled LazyCorpusPopup handler is dropped, so a later show needs
            // a new handler.
            if (popupHandler instanceof LazyCorpusPopup &&
                    popupHandler.isSwipeEnabled()) {
                popupHandler = null;
            }
        }
    }

    public final void dismiss() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if(AppContext.isLayoutFlagOn()) {
            EditorUtil.getInstance(getContext()).setSoftViewVisible(0);
        }
        // The key-10 step runs once per setting and only for types 2 and 9, before the handler is
        // released.
        if (needEnCap) {
            needEnCap = false;
            if (2 == popupType ||
                    9 == popupType) {
                inputController.handleKey(10);
                inputController.update();
            }
        }
        if (imeService.imeFlags != null) {
            imeService.imeFlags.popupFlag = false;
        }
        KeyboardSwitchState.popupState = 3;
        if (popupHandler != null) {
            // The handler is released before the window closes; it stays assigned so the DataEvent
            // below still refers to it.
            popupHandler.release();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            // Moving to (0, 0) before dismiss() matches hidePopup().
            popupWindow.update(0, 0);
            popupWindow.dismiss();
            EventBus.getInstance().post(new DataEvent(popupHandler, (byte) 1));
            ConfigHolder.getInstance().onPopupHidden();
        }
        if (inputController != null) {
            if (inputController.emptyKeyPending) {
                // A pending empty key is delivered now that the popup no longer covers the input.
                inputController.handleKey(61);
            }
            if (imeService.imeFlags.candidateVisible) {
                imeService.softKeyboardView.showHint = false;
                if (AppContext.candidateCount > 0) {
                    inputController.update();
                }
            }
        }

        // Rebuilds the candidate list and marks candidateState 1 so candidates show again after
        // the popup.
        if (imeService.candidateView != null && imeService.imeFlags.candidateVisible &&
                imeService.candidateView.candidateList != null) {
            imeService.candidateView.candidateList.init();
            AppContext.candidateState = 1;
            imeService.candidateView.update();
        }
        if (AppContext.accessibilityDispatcher != null) {
            AppContext.accessibilityDispatcher.unregister(4);
        }
        // Swipe-enabled handlers are dropped after use; all others stay assigned and can be shown
        // again.
        if (popupHandler != null &&
                popupHandler.isSwipeEnabled()) {
            popupHandler = null;
        }
        // pendingShow is cleared before the retry, so a retry that finds a popup still showing
        // sets it again instead of looping.
        if (pendingShow) {
            pendingShow = false;
            if (imeService != null && imeService.imeState.getPendingCount() > 0) {
                showPendingPopup();
            }
        }
        if (imeService != null && imeService.imeFlags != null) {
            imeService.imeFlags.setFlag((byte)6, false);
        }

        // Runs last, after every flag and candidate change above, so the candidate popup is laid
        // out against the final state.
        if (inputController != null) {
            inputController.layoutCandidatePopup();
        }
    }

    public final byte getType() {
        return popupType;
    }

    /**
     * While a popup is up, the request is kept in pendingShow and retried on the next dismiss().
     * Otherwise the handwriting popup is tried first, and then the candidate panel is expanded.
     */
    public final void showPendingPopup() {
        if (isShowing()) {
            pendingShow = true;
            return;
        }
        // The && short-circuits: the quick popup is only tried when a handwriting file exists. If
        // it is not shown, the candidate panel is expanded instead.
        final boolean shown = AppContext.hasHandWritingFile() && tryShowQuickPopup();
        if (!shown && imeService.softKeyboardView.candidateView != null) {
            imeService.softKeyboardView.candidateView.setExpanded(true, true);
        }
    }

    /**
     * Shows the handwriting mode popup (type 8) on the keymap view only if the game keyboard is
     * inactive, core setting 2731 is false and NEON is supported. It returns whether that path was
     * taken.
     */
    private final boolean tryShowQuickPopup() {
        boolean shown = false;
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive() &&
                !AppContext.coreSettings.getBoolean(2731) && EmojiInitializer.isNeonSupported()) {
            shown = true;
            setPopupHandler((byte) 8);
            showAt(imeService.getKeymapViewManager().getKeymapView());
            // Resume the handwriting mode view shortly after it has been shown
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // By the time the 31 ms delay ends, another popup may have replaced this one,
                    // so the type and class are checked again before the cast.
                    if (ImePopupContainer.this.popupHandler != null && ImePopupContainer.this.popupType == 8 &&
                            ImePopupContainer.this.popupHandler instanceof HandwritingModeView) {
                        ((HandwritingModeView) ImePopupContainer.this.popupHandler).onResume();
                    }
                }
            }, 31);
        }
        return shown;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Only the changed drawable's bounds are redrawn, not the whole container.
        invalidate(drawable.getBounds());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass closes any tip the input controller is showing, so a tip does not stay
        // on top of a relaid popup.
        inputController.dismissTip();
    }

    /**
     * Only registers the callback when RomUtil.needsLayoutWorkaround() is true; otherwise the
     * callback is ignored.
     */
    public void setSoftViewLayoutChangedListener(AnchorPopupWindow.LayoutCallback callback) {
        if(!RomUtil.needsLayoutWorkaround()) {
            return;
        }

        if(popupWindow != null) {
            popupWindow.addLayoutListener();
            popupWindow.registerLayoutCallback(callback);
        }
    }
}
