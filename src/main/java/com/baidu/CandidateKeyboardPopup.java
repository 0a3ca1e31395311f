/*
 * Hosts the service's candidate view and soft keyboard view together in one RelativeLayout, shown
 * through a PopupWindow whose vertical place is measured upward from the keyboard top. show()
 * builds the window and the input views on demand, moves both views into the container, opens the
 * window if needed and then calls update(), which applies the width and brings up the shared
 * candidate overlay. setPosition() clamps and stores the offsets, then either updates the window
 * or shows it again. dismiss() closes the window and the overlay and resets the offsets to -1. The
 * window's dismiss listener also calls dismiss(), so a dismissal from outside resets the same
 * state.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.ImeService;

public class CandidateKeyboardPopup implements PopupController {
    private final RelativeLayout container;
    private PopupWindow popup;
    private final ImeService service;
    /**
     * Lets setPosition() show the window again on the stored anchor while it isn't up; reset()
     * clears it.
     */
    private boolean shown = false;
    /**
     * -1 marks the offsets as unset until show() fills in defaults; y is measured upward, so the
     * window's screen y is keyboardTopY - y.
     */
    private int x = -1;
    private int y = -1;
    private View anchorView;

    public CandidateKeyboardPopup(ImeService service) {
        this.service = service;
        this.container = new RelativeLayout(this.service);
    }

    @TargetApi(22)
    private void createPopup() {
        // -2 is WRAP_CONTENT for both sizes; with clipping off the window may extend past the
        // screen edges.
        this.popup = new PopupWindow(this.container, -2, -2);
        this.popup.setTouchable(true);
        this.popup.setClippingEnabled(false);
        this.popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CandidateKeyboardPopup.this.dismiss();
            }
        });
        // setAttachedInDecor needs API 22, which the TargetApi annotation covers.
        if (RomUtil.shouldDetachPopup()) {
            this.popup.setAttachedInDecor(false);
        }
    }

    @Override
    public boolean isShowing() {
        return (this.popup == null || !this.popup.isShowing()) ? false : true;
    }

    @Override
    public void show(View anchor) {
        // A popup can't be shown on a view that isn't attached to a window, so without a window
        // token nothing happens.
        if (anchor != null && anchor.getWindowToken() != null) {
            this.anchorView = anchor;
            this.shown = true;
            // With rowHeight 60 and keyboard top 800, the default y of 120 puts the window's top
            // at 680.
            if (-1 == this.x || -1 == this.y) {
                this.x = 0;
                this.y = InputCoreManager.rowHeight << 1;
            }
            if (this.popup == null) {
                createPopup();
            }
            ensureInputViews();
            invalidateViews();
            View viewSoftView = this.service.softKeyboardView.getView();
            View viewCandidateView = this.service.candidateView.getContentView();
            layoutViews(viewSoftView, viewCandidateView);
            if (!isShowing()) {
                PopupWindow popupWindow = this.popup;
                View view = anchor;
                popupWindow.showAtLocation(view, 0, this.x, (-this.y) + InputCoreManager.getKeyboardTopY());
            }
            // Runs after the first showAtLocation too, so the width from getWidth() is applied;
            // height -1 keeps the current height.
            update();
        }
    }

    private void update() {
        if (this.popup != null && this.anchorView != null) {
            if (isShowing()) {
                this.popup.update(this.x, (-this.y) + InputCoreManager.getKeyboardTopY(), getWidth(), -1);
                updateCandidateView();
            }
        }
    }

    private void updateCandidateView() {
        if (this.service.softKeyboardView.isKeyEnabledFor(false)) {
            int h = this.service.candidateView.candidatePainter.measureHeight(true);
            // Besides a positive measured height, the overlay needs the candidate bar setting and
            // either romMode 2 or a visible input view.
            if (h > 0 && ImeSettings.showCandidateBar && (InputCoreManager.romMode == 2 || this.service.imeController.inputMethodService.isInputViewShown())) {
                // Created only while imeController holds none, using the first height; later calls
                // reuse it and pass the current height.
                if (this.service.imeController.overlayPopup == null) {
                    this.service.imeController.overlayPopup = new PopupOverlayView(this.container, h);
                }
                this.service.imeController.overlayPopup.showPopup(this.service.candidateView.getContentView(), h);
            }
        }
    }

    private void layoutViews(View viewSoftView, View viewCandidateView) {
        this.container.removeAllViews();
        RelativeLayout.LayoutParams candidateParams = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams keyboardParams = new RelativeLayout.LayoutParams(-2, -2);
        if (viewCandidateView != null) {
            // A view can have only one parent, so it must leave its old one before addView.
            if (viewCandidateView.getParent() != null) {
                ((ViewGroup) viewCandidateView.getParent()).removeView(viewCandidateView);
            }
            this.container.addView(viewCandidateView, candidateParams);
        }
        // The keyboard view goes under the candidate view.
        keyboardParams.addRule(RelativeLayout.BELOW, viewCandidateView.getId());
        if (viewSoftView != null) {
            if (viewSoftView.getParent() != null) {
                ((ViewGroup) viewSoftView.getParent()).removeView(viewSoftView);
            }
            this.container.addView(viewSoftView, keyboardParams);
        }
    }

    private void invalidateViews() {
        if (this.service.candidateView != null) {
            this.service.candidateView.postInvalidate();
        }
        if (this.service.softKeyboardView != null) {
            this.service.softKeyboardView.postInvalidate();
        }
    }

    private void ensureInputViews() {
        if (this.service != null) {
            DelegatingView dView;
            // Each missing view gets its own DelegatingView, which is linked back to it and shown;
            // existing views are reused.
            if (this.service.softKeyboardView == null) {
                dView = new DelegatingView(this.service);
                this.service.softKeyboardView = new SoftView(this.service, dView);
                dView.setInputView(this.service.softKeyboardView);
                dView.showInputView();
            }
            if (this.service.candidateView == null) {
                dView = new DelegatingView(this.service);
                this.service.candidateView = new CandidateView(this.service, dView);
                dView.setInputView(this.service.candidateView);
                dView.showInputView();
            }
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
        if (this.service.imeController.overlayPopup != null) {
            this.service.imeController.overlayPopup.dismiss();
        }
        reset();
    }

    private void reset() {
        // Dropping the window makes the next show() build a fresh one.
        this.popup = null;
        this.x = -1;
        this.y = -1;
        this.shown = false;
        this.anchorView = null;
    }

    @Override
    public void setPosition(int nx, int ny) {
        clampPosition(nx, ny);
        if (isShowing()) {
            update();
        } else if (this.shown) {
            show(this.anchorView);
        }
    }

    private void clampPosition(int nx, int ny) {
        // Only a changed position is clamped, and only on the right: with screenWidth 1080 and
        // width 1080, nx 50 gives 1130 >= 1080, so x becomes 0. y is never clamped.
        if (this.x != nx || this.y != ny) {
            if (getWidth() + nx >= getMaxX()) {
                this.x = getMaxX() - getWidth();
            } else {
                this.x = nx;
            }
            this.y = ny;
        }
    }

    /**
     * Phones use the full screen width. Tablets scale the font size by a factor that depends on
     * orientation and cap the result at the screen width, so font size 2 in portrait gives 638.
     */
    public static int getWidth() {
        int minWidth;
        if (!InputCoreManager.isTablet) {
            return InputCoreManager.screenWidth;
        }
        if (InputCoreManager.isPortrait) {
            minWidth = (int) (InputCoreManager.getFontSize() * 319.33334f);
        } else {
            minWidth = (int) (InputCoreManager.getFontSize() * 386.0f);
        }
        return Math.min(InputCoreManager.screenWidth, minWidth);
    }

    private int getMaxX() {
        return InputCoreManager.screenWidth;
    }

    @Override
    public int getX() {
        return this.x;
    }

    @Override
    public int getY() {
        return this.y;
    }
}
