/*
 * Popup window for the keyboard whose show and update calls can be rerouted to another anchor.
 * When the positioning strategy reports that an anchor should be redirected, the anchor is swapped
 * for the service's softHelper view, and in most overloads the strategy's X and Y offsets are
 * added. The strategy is chosen again on each call: hardKeyboardPositioner in the hard keyboard
 * candidate state, normalPositioner otherwise. Where RomUtil.needsLayoutListener() is true,
 * addLayoutListener installs a global layout listener that forwards to one registered
 * LayoutCallback. The dismiss handler set up in each constructor removes that listener and clears
 * the callback before calling the caller's own dismiss listener.
 */
package com.baidu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.input.common.utils.RomUtil;

/**
 * Popup window that redirects its anchor view and offsets to the candidate
 * view while the floating or hard keyboard candidate is shown.
 *
 */
public class AnchorPopupWindow extends KeyboardPopupWindow implements CandPositioner, PopupLayoutHost {
    /**
     * Invoked from the global layout listener on each layout pass of the observed view, and only
     * while it is the one registered callback.
     */
    public interface LayoutCallback {
        void onLayout();
    }

    /**
     * Caller's dismiss listener. It is kept here because setOnDismissListener is overridden, so
     * the internal handler stays on the superclass and calls this one last.
     */
    private PopupWindow.OnDismissListener l;
    /**
     * Created by addLayoutListener; it stays null when RomUtil reports no listener is needed and
     * is reset to null on dismissal.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The single callback the layout listener forwards to; registerLayoutCallback refuses a second
     * one until dismissal or removeLayoutListener clears this.
     */
    private LayoutCallback layoutCallback;

    /**
     * Defaults to true and is read back through isAdjustEnabled.
     */
    private boolean adjustEnabled = true;

    public AnchorPopupWindow(View contentView) {
        super(contentView);
        // Each constructor must install the handler, or the layout listener would stay attached
        // after dismissal and the caller's listener would never run.
        setupDismissListener();
    }

    public AnchorPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setupDismissListener();
    }

    /** A popup kept on top lies in a window layer above the other popups of the keyboard. */
    public void setKeepOnTop(boolean keepOnTop) {
        setWindowLayoutType(keepOnTop ? WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                : WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
    }

    /** An overlay popup may lie over the keyboard window and outside the screen bounds. */
    public void setOverlayMode(boolean overlay) {
        setClippingEnabled(!overlay);
        setLayoutInScreenEnabled(overlay);
    }

    /*
     * 控制是否对显示位置做偏移调整
     */
    public void setAdjustEnabled(boolean enabled){
        adjustEnabled = enabled;
    }

    private void setupDismissListener() {
        // Goes to the superclass directly because this class's own setOnDismissListener only
        // stores the listener in l.
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // addLayoutListener attaches to one of the two views depending on isCandShowing at
                // that time, and which one is not recorded, so removal is tried on both.
                if (layoutListener != null) {
                    if (getAnchorView() != null)
                        getAnchorView().getViewTreeObserver()
                                .removeGlobalOnLayoutListener(layoutListener);
                    if (getCandidateView() != null)
                        getCandidateView().getViewTreeObserver()
                                .removeGlobalOnLayoutListener(layoutListener);
                }
                layoutCallback = null;
                layoutListener = null;
                if (l != null)
                    l.onDismiss();
            }
        });
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener l) {
        this.l = l;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Unlike the overloads that take offsets, this one only swaps the anchor; the strategy's
        // offsets are not applied.
        if (shouldRedirect(anchor)) {
            anchor = getAnchorView();
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (shouldRedirect(parent)) {
             // Example: x 10, y 20, strategy offsets 5 and 30, keyboard top 100 gives
             // super.showAtLocation(x 15, y 150). The keyboard top is added whether or not the
             // call is redirected.
             x += getOffsetX(parent);
             y += getOffsetY(parent);
             parent = getAnchorView();
        }
        super.showAtLocation(parent, gravity, x, y
                + InputCoreManager.getKeyboardTopY());
    }

    public void showAtLocationDirect(View parent, int gravity, int x, int y, boolean isNewSkin) {
        // The position passes through unchanged: no redirect, no offsets and no keyboard top
        // shift.
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff){
        if (shouldRedirect(anchor)) {
            xoff += getOffsetX(anchor);
            yoff += getOffsetY(anchor);
            anchor = getAnchorView();
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity){
        if (shouldRedirect(anchor)) {
            xoff += getOffsetX(anchor);
            yoff += getOffsetY(anchor);
            anchor = getAnchorView();
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        // There is no anchor here, so visible mode decides instead of shouldRedirect and the
        // offsets are asked for with a null anchor. The keyboard top is added in every case, as in
        // showAtLocation.
        if (isVisibleMode()) {
             x += getOffsetX(null);
             y += getOffsetY(null);
        }
        super.update(x, y + InputCoreManager.getKeyboardTopY(), width, height);
    }
    @Override
    public void update(View anchor, int xoff, int yoff) {
        if (shouldRedirect(anchor)) {
            // As in showAsDropDown(View), only the anchor changes here; the offsets are not
            // applied.
            anchor = getAnchorView();
        }
        super.update(anchor, xoff, yoff);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        if (shouldRedirect(anchor)) {
            xoff += getOffsetX(anchor);
            yoff += getOffsetY(anchor);
            anchor = getAnchorView();
        }
        super.update(anchor, xoff, yoff, width, height);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void update(int x, int y) {
        super.update(x, y);
    }

    @Override
    public void setAnimStyle(int style, int padding, int keyboardTop) {
        setAnimationStyle(style);
    }

    // 增加布局改变的监听器
    @Override
    public void addLayoutListener() {
        // No listener is created in this case, so layoutListener stays null and the dismiss
        // handler skips removal.
        if (!RomUtil.needsLayoutListener())
            return;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (layoutCallback != null)
                    layoutCallback.onLayout();
            }
        };
        // While candidates show, the listener watches the softHelper view; otherwise it watches
        // the softKeyboardView.
        if (isCandShowing()) {
            if (getAnchorView() != null)
                getAnchorView().getViewTreeObserver().addOnGlobalLayoutListener(
                        layoutListener);

        } else {
            if (getCandidateView() != null)
                getCandidateView().getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void attachCallback(final PanelListener listener){
        // Goes through registerLayoutCallback, so nothing happens when a callback is already held
        // or the layout listener is not needed.
        if(listener != null){
            registerLayoutCallback(new LayoutCallback(){
                @Override
                public void onLayout() {
                    if(listener != null){
                        listener.onPanelChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns false without replacing anything when the listener is not needed or a callback is
     * already held; returns true after storing the callback.
     */
    public boolean registerLayoutCallback(LayoutCallback callback) {
        if (!RomUtil.needsLayoutListener())
            return false;
        if (layoutCallback != null)
            return false;
        layoutCallback = callback;
        return true;
    }

    /**
     * Unlike the dismiss handler, this keeps the layoutListener reference and only clears the
     * callback.
     */
    public void removeLayoutListener() {
        if (!RomUtil.needsLayoutListener())
            return;
        if (layoutListener != null) {
            if (getAnchorView() != null)
                getAnchorView().getViewTreeObserver()
                        .removeGlobalOnLayoutListener(layoutListener);
            if (getCandidateView() != null)
                getCandidateView().getViewTreeObserver()
                        .removeGlobalOnLayoutListener(layoutListener);
        }
        layoutCallback = null;
    }


    private final CandPositioner normalPositioner =
            new NormalPositioner(this);

    private final CandPositioner hardKeyboardPositioner =
            new HardKeyboardPositioner(this);

    private CandPositioner getStrategy(){
        // Falls back to the normal positioner when there is no service.
        if(InputCoreManager.imeService != null && InputCoreManager.imeService.isHardKeyboardCandState()){
            return hardKeyboardPositioner;
        }
        return normalPositioner;
    }

    private SoftView getCandidateView(){
        return InputCoreManager.imeService == null ? null :
                InputCoreManager.imeService.softKeyboardView;
    }


    private CandViewHelper getAnchorView(){
        return InputCoreManager.imeService == null ? null :
                InputCoreManager.imeService.softHelper;
    }

    public boolean isAdjustEnabled(){
        return adjustEnabled;
    }

    @Override
    public boolean isVisibleMode() {
        return getStrategy().isVisibleMode();
    }

    @Override
    public boolean shouldRedirect(View anchor) {
        // An anchor that is already the softHelper view is never redirected, so its offsets are
        // not added a second time.
        return getAnchorView() != anchor && getStrategy().shouldRedirect(anchor);
    }

    @Override
    public boolean isCandShowing() {
        return getStrategy().isCandShowing();
    }

    @Override
    public int getOffsetX(View anchor) {
        return getStrategy().getOffsetX(anchor);
    }

    @Override
    public int getOffsetY(View anchor) {
        return getStrategy().getOffsetY(anchor);
    }
}
