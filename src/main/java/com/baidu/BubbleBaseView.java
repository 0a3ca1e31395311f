/*
 * Base for a timed bubble shown in a popup window above the keyboard's anchor view. Subclasses
 * supply the content view, its size and a handler, and may change the alignment and dismiss delay.
 * show() rebuilds the content, attaches or moves the popup and posts dismissRunnable on the
 * subclass handler. Each touch on the popup restarts that timer. When it fires, onDismissTimeout()
 * may animate the view out before cancel() closes the popup.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.R;

/**
 * Provide basic operation pattern, show, dismiss
 */
public abstract class BubbleBaseView extends RelativeLayout {

    private AnchorPopupWindow popupWindow;
    private Context mContext;
    public BubbleBaseView(Context context) {
        super(context);
        this.mContext = context;
        // The popup starts non-touchable and becomes touchable in show() only after it is
        // attached. With clipping disabled, the window may extend past the screen bounds.
        popupWindow = new AnchorPopupWindow(this);
        popupWindow.setTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setKeepOnTop(true);
    }

    /**
     * implement the method to create contentview of bubble view
     */
    public abstract View createContentView();

    /**
     * 1: bubble will be aligned to the right border of its container
     * any other value: bubble will be aligned to the left border
     */
    public int getAlignment() {
        return 1; // align to right border of container
    }

    protected abstract Handler getBubuleHandler();

    /**
     * the width expect to contained by the bubble
     */
    public abstract int getViewWidth();

    /**
     * the height expect to contaied by the bubble
     */
    public abstract int getViewHeight();

    /**
     * Milliseconds from show() or the last touch until auto-dismiss. Zero or less means the timer
     * never closes the bubble.
     */
    public long getDelayOfDismissTime() {
        return 2000L;
    }

    // dismiss tooltip
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismissTimeout();
        }
    };

    /**
     * When animations are supported, the view is hidden and the popup closed only once the exit
     * animation ends. Otherwise both happen at once.
     */
    protected void onDismissTimeout() {
        if (RomUtil.isAnimationSupported()) {
            Animation inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.searchbubble_implicit);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    BubbleBaseView.this.setVisibility(GONE);
                    cancel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(inAnimation);
        } else {
            BubbleBaseView.this.setVisibility(GONE);
            cancel();
        }
    }

    protected void cancel() {
        // Does nothing unless the popup is showing. The pending dismiss callback is removed as
        // well, so a later timeout cannot fire on a closed bubble.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(0, 0);
            popupWindow.dismiss();
            getBubuleHandler().removeCallbacks(dismissRunnable);
        }
    }

    protected boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * call this mothod to show bubble view with limited duration
     */
    protected void show() {
        // A timeout left over from an earlier show() is dropped, so the new bubble gets a full
        // delay.
        getBubuleHandler().removeCallbacks(dismissRunnable);

        removeAllViews();

        setVisibility(VISIBLE);
        addView(createContentView());

        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();

        // Places the bubble's top viewHeight pixels above the anchor point. For example,
        // viewHeight 200, anchorOffsetY 50 and anchorPaddingY 10 give yOffset -160. With right
        // alignment and displayWidth 1080, a 400-wide bubble gets xOffset 680.
        int yOffset = - viewHeight + (InputCoreManager.anchorOffsetY - InputCoreManager.anchorPaddingY);
        int xOffset = 0;
        if (getAlignment() == 1) {
            xOffset = InputCoreManager.displayWidth - viewWidth;
        }
        // The popup is attached only once, and only when the anchor has a window token and is
        // shown. If it is not attached, the update below has no effect.
        if (!popupWindow.isShowing()) {
            View view = InputCoreManager.imeService.getKeymapViewManager().getAnchorView();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null && view.isShown()) {
                    popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
                    popupWindow.showAtLocation(
                            view, Gravity.NO_GRAVITY, xOffset, yOffset);
                    popupWindow.setTouchable(true);
                }
            }
        }
        popupWindow.update(xOffset, yOffset, viewWidth, viewHeight);
        // Each touch restarts the dismiss timer. Returning false lets the touch go on to the
        // content.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getBubuleHandler().removeCallbacks(dismissRunnable);
                if (getDelayOfDismissTime() > 0) {
                    getBubuleHandler().postDelayed(dismissRunnable, getDelayOfDismissTime());
                }
                return false;
            }
        });
        if (getDelayOfDismissTime() > 0) {
            getBubuleHandler().postDelayed(dismissRunnable, getDelayOfDismissTime());
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Recomputes the same offsets as show() from the current anchor values and size, but only
     * while showing.
     */
    public void updatePosition() {
        if (isShowing()) {
            int yOffset = - getViewHeight() + (InputCoreManager.anchorOffsetY - InputCoreManager.anchorPaddingY);
            int xOffset = getAlignment() == 1 ? InputCoreManager.displayWidth - getViewWidth() : 0;
            popupWindow.update(xOffset, yOffset, getViewWidth(), getViewHeight());
        }
    }
}
