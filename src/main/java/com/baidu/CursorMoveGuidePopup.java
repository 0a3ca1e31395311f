/*
 * Shows an inflated guide with a bubble and an arrow pointing at the cursor area, and fades it in
 * after a short delay. onPrepare places both images from the horizontal center of the cached rect,
 * adds the guide to the popup while invisible, and posts mShowRunnable. startGuideAnimation builds
 * the fade and hands it to chainAnimations. The mCancelled flag, set when swiping is queried,
 * stops further chained animations. A touch-up dismisses the popup.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

/**
 * Popup window for displaying the cursor move guide.
 */
public class CursorMoveGuidePopup extends ArrowPopupBase {
    /** Height of move guide view. */
    private int mGuideHeight;
    /** Guide animation container view. */
    private ViewGroup mGuideView;
    /** Guide arrow offset. */
    private int mArrowOffset = (int)(InputCoreManager.density * 8);
    /** Guide bubble top margin */
    private int mBubbleTopMargin = (int)(InputCoreManager.density * 3);


    /** Posted with a 100 milliseconds delay to start the guide animation. */
    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            startGuideAnimation();
        }
    };

    /**
     * Set by isSwipeEnabled; the chained-animation listeners read it before starting the next
     * step.
     */
    private boolean mCancelled = false;

    public CursorMoveGuidePopup(ImePopupContainer container) {
        super(container);
    }

    /**
     * Lays out the guide views and schedules the guide animation.
     */
    @Override
    protected void onPrepare() {
        int midX = InputCoreManager.cachedRect.centerX();
        if (InputCoreManager.isMiniMapEnabled()) {
            // With the mini map on, the keyboard view is offset, so the center is converted into
            // the view's own coordinates.
            midX -= imeService.softKeyboardView.getView().getLeft();
        }
        mGuideHeight = imeService.getResources().getDimensionPixelSize(R.dimen.cursor_move_guide_pop_height);
        mGuideView = (ViewGroup) LayoutInflater.from(imeService).inflate(R.layout.cursor_move_guide, null);

        ImageView bubble = (ImageView) mGuideView.findViewById(R.id.cursor_move_bubble);
        RelativeLayout.LayoutParams bubbleLayoutParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        bubbleLayoutParams.setMargins(computeLeftMargin(midX), mBubbleTopMargin, 0, 0); // bubble.leftMargin, bubble.topmargin
        bubble.setLayoutParams(bubbleLayoutParams);

        ImageView arrow = (ImageView) mGuideView.findViewById(R.id.cursor_move_arrow);
        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        // The arrow's left edge sits 8 dp left of the center so that it points at midX.
        arrowLayoutParams.setMargins(midX - mArrowOffset, 0, 0, 0); // arrow.leftMargin
        arrow.setLayoutParams(arrowLayoutParams);

        RelativeLayout.LayoutParams layoutlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        popup.addView(mGuideView, layoutlayoutParams);

        // Kept invisible until the delayed runnable runs 100 ms later.
        mGuideView.setVisibility(View.INVISIBLE);
        mGuideView.postDelayed(mShowRunnable, 100);
    }

    /**
     * Translate midX into guide bubble center to left margin value.
     */
    private int computeLeftMargin(final int midX) {
        // Half the bubble width is subtracted so the bubble centers on midX. A negative result is
        // clamped to 0. In portrait the result is scaled by 0.7 and truncated; for example, midX
        // 500 and width 300 give 350, then 245.
        int left = midX - (imeService.getResources()
                .getDimensionPixelSize(R.dimen.cursor_move_guide_pop_width) >> 1);
        if (left < 0) {
            left = 0;
        } else if (InputCoreManager.isPortrait) {
            left *= 0.7;
        }
        return left;
    }

    /**
     * Animate guide view with alpha animation for 0.25 seconds, linear interpolation.
     */
    private void startGuideAnimation() {
        Animation alpha = new AlphaAnimation(0.0f,  1.0f);
        alpha.setFillAfter(true);

        AnimationSet guideAnim = new AnimationSet(true);
        guideAnim.setInterpolator(new LinearInterpolator());
        guideAnim.addAnimation(alpha);
        guideAnim.setDuration(250);
        guideAnim.setFillAfter(true);

        // With a single animation the chaining loop does nothing, and only the null end listener
        // is attached.
        chainAnimations(mGuideView, null, guideAnim);
        mGuideView.startAnimation(guideAnim);
    }

    /**
     * Chain animations in a sequential way.
     */
    private void chainAnimations(final View view, Animation.AnimationListener l, Animation... anims) {
        // Each animation but the last starts the next one when it ends, unless the popup was
        // cancelled. The caller's listener goes on the last animation.
        for (int i = 0; i < anims.length - 1; i++) {
            final int index = i;
            anims[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!mCancelled) {
                        view.startAnimation(anims[index + 1]);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationStart(Animation animation) { }
            });
        }
        anims[anims.length - 1].setAnimationListener(l);
    }

    /**
     * Add "touch up" semantic to this popup.
     */
    @Override
    protected void onTouchUp(MotionEvent motionEvent) {
        popup.dismiss();
    }

    /**
     * Disable swipe function; cancels the guide animation and removes the guide.
     */
    @Override
    public boolean isSwipeEnabled() {
        // Querying this also stops the guide: it sets the cancel flag, clears the running fade and
        // removes the views. It relies on onPrepare having set mGuideView.
        mCancelled = true;
        mGuideView.clearAnimation();
        popup.removeAllViews();
        return false;
    }

    /**
     * Height of the inflated guide view.
     */
    @Override
    protected int getViewHeight() {
        return mGuideHeight;
    }

    @Override
    protected int getViewWidth() {
        // The guide spans the full keyboard width.
        return InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
    }

    @Override
    public int getBottomGap() {
        // The bottom gap is reduced by the bubble's top margin, which offsets that margin inside
        // the guide.
        return InputCoreManager.keyboardBottomMargin - mBubbleTopMargin;
    }

    @Override
    public int getPaddingTop() {
        return InputCoreManager.keyboardLeft;
    }

    @Override
    protected void onCreateViews() {
        // do nothing
    }

    @Override
    protected void onLayout() {
        // do nothing
    }

    @Override
    protected void onRelease() {
        // do nothing
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // do nothing
    }

    @Override
    protected int measureBodyHeight(int heightMeasureSpec) {
        return 0;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }
}
