/*
 * Mirrors a candidate helper in a popup window of its own, anchored to another view. onAttach
 * takes the helper, reads its bounds and shows, moves or dismisses the popup. draw paints the
 * helper right-aligned at the top of this view, and touches are passed to it unless input is
 * locked.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class PopupAnchorView extends View implements CandidateHost.Container {
    private View anchorView;
    private CandidateHelper drawable;
    private AnchorPopupWindow popupWindow;
    private Rect drawingRect = new Rect();
    private Rect drawBounds = new Rect();

    public PopupAnchorView(View anchorView) {
        super(anchorView.getContext());
        this.anchorView = anchorView;
        this.popupWindow = new AnchorPopupWindow(this);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOutsideTouchable(false);
    }

    public final void draw(Canvas canvas) {
        getDrawingRect(this.drawingRect);
        if (this.drawable != null) {
            // Moves the bounds from onAttach so their right edge meets this view's right edge; a
            // 100-wide view with 40-wide bounds draws from x 60.
            this.drawBounds.offsetTo(this.drawingRect.right - this.drawBounds.width(), this.drawingRect.top);
            this.drawable.draw(canvas, this.drawBounds);
        }
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (InputLock.getInstance().isLocked()) {
            // Every path returns true, so touches never pass through the popup.
            return true;
        }
        if (this.drawable != null) {
            this.drawable.onTouch(motionEvent);
        }
        return true;
    }

    @Override
    public final void onAttach(CandidateHelper candidate) {
        this.drawable = candidate;
        candidate.getBounds(this.drawBounds);
        if (this.drawBounds.width() > 0 && this.drawBounds.height() > 0) {
            if (this.anchorView != null && this.anchorView.getWindowToken() != null && this.anchorView.isShown()) {
                // Places the popup so its bottom meets the top of the keyboard: screenHeight 1920,
                // keyboardHeight 800 and a drawing height of 120 give y 1000.
                int height = (AppContext.screenHeight - AppContext.keyboardHeight) - this.drawBounds.height();
                if (!this.popupWindow.isShowing()) {
                    this.popupWindow.showAtLocation(this.anchorView, 0, 0, height);
                }
                this.popupWindow.update(0, height, this.drawBounds.width(), this.drawBounds.height());
            }
        } else if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.update(0, 0);
            this.popupWindow.dismiss();
        }
    }

    @Override
    public final void onDetach(CandidateHelper candidate) {
        if (this.drawable == candidate) {
            this.drawable = null;
        }
    }

    @Override
    public final View getView() {
        return this;
    }
}
