/*
 * Shows a subclass-supplied content view inside the arrow popup and animates it in and out.
 * onCreateViews measures that view with no size limit, caches the size and adds the view to popup;
 * onPrepare then runs a grow-and-fade-in animation from the view's top-left corner. dismiss, after
 * an optional delay, either plays the reverse animation or removes the view at once, and removal
 * posts a dismissal of popup. The cached size, enlarged by the factor from setScale, is what
 * getViewWidth and getViewHeight report, and the offset setters feed getPaddingTop and
 * getBottomGap.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.view.View;

public abstract class AnimatedPopupView extends ArrowPopupBase {

    private View contentView;

    private AnimatorSet showAnim;

    private AnimatorSet hideAnim;

    /**
     * xOffset is stored already reduced by 5 density units and is returned from getPaddingTop;
     * yOffset is returned unchanged from getBottomGap.
     */
    private int xOffset, yOffset;

    private int contentHeight, contentWidth;

    /**
     * End value of scaleX/scaleY in the show animation and start value in the hide animation; 1
     * means the view keeps its measured size.
     */
    private float scale = 1.0f;


    public AnimatedPopupView(ImePopupContainer popupContainer) {
        super(popupContainer);
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onPrepare() {
        show();
    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected int measureBodyHeight(int height) {
        return 0;
    }

    @Override
    protected void onCreateViews() {
        contentView = getContentView();
        // Both specs are UNSPECIFIED, so the view reports its natural size with no limit from the
        // popup.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
        popup.addView(contentView);
    }

    public abstract View getContentView();

    @Override
    public int getBottomGap() {
        return yOffset;
    }

    @Override
    public int getPaddingTop() {
        return xOffset;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected int getViewWidth() {
        return contentWidth;
    }

    @Override
    protected int getViewHeight() {
        return contentHeight;
    }

    private void show() {
        // A show already in progress is left to finish rather than restarted.
        if (showAnim != null && showAnim.isRunning()) {
            return;
        }
        // Only factors above 1 change the reported size; for example, 200x80 measured at scale 1.5
        // becomes 300x120. The product is truncated back to int.
        if (scale > 1.0f) {
            contentWidth *= scale;
            contentHeight *= scale;
        }
        // Pivot (0,0) makes the view grow from its top-left corner instead of its centre.
        contentView.setPivotX(0);
        contentView.setPivotY(0);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentView, "scaleX", 0f, scale);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentView, "scaleY", 0f, scale);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        showAnim = new AnimatorSet();
        showAnim.setDuration(400);
        showAnim.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
        showAnim.start();
    }

    /**
     * Runs after time milliseconds via popup.postDelayed. A second animated request while a hide
     * is running is dropped; a non-animated one cancels it and removes the view immediately, and
     * its posted removal then finds the view detached and does nothing.
     */
    public void dismiss(long time, final boolean animated) {
        if (hideAnim != null && hideAnim.isRunning()) {
            if (animated) {
                return;
            } else {
                hideAnim.cancel();
                removeContentView();
            }
        }
        popup.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animated) {
                    // Starts from scale, not from the view's current value, so hiding during an
                    // unfinished show jumps to full size first.
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(contentView, "scaleX", scale, 0f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(contentView, "scaleY", scale, 0f);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
                    hideAnim = new AnimatorSet();
                    hideAnim.setDuration(400);
                    hideAnim.playTogether(scaleXAnim, scaleYAnim, alphaAnim);
                    hideAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeContentView();
                        }
                    });
                    hideAnim.start();
                } else {
                    removeContentView();
                }
            }
        }, time);
    }

    private void removeContentView() {
        // The parent check means only the first call that still finds the view in popup removes it
        // and schedules the dismissal.
        if (contentView != null && contentView.getParent() == popup) {
            popup.removeView(contentView);
            // Dismissal is posted to run after the removal and is skipped if popup is no longer
            // showing.
            popup.post(new Runnable() {
                @Override
                public void run() {
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            });
        }
    }

    public void setXOffset(int xOffset) {
        // At density 3.0, an input of 40 is stored as 40 - 15 = 25.
        this.xOffset = xOffset - (int)(5.0f * AppContext.density);
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
