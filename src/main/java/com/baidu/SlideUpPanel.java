/*
 * Base for a popup panel that reaches down to the bottom of the keyboard area. A transparent strip
 * on top closes the panel when tapped, and a subclass-supplied content view below it slides up
 * into place. The constructor builds the layout and the show animation. show() sizes, places and
 * animates the popup and subscribes to exit and screen-change events. dismiss() plays the reverse
 * animation and closes the window, whose dismiss listener unsubscribes. The height is recomputed
 * from the candidate bar or keyboard position on every show and update.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input_heisha.ImeService;

/**
 * 底部弹出面板基类：上方为半透明背景（点击关闭），下方为从底部滑入的内容视图
 */

public abstract class SlideUpPanel implements EventSubscriber {
    protected ImeService imeService;
    private View contentView;
    private Context mContext;
    /**
     * Result of computeLocationY(). It is used both as the window height and as the distance the
     * content view slides.
     */
    private int popupHeight;
    private LinearLayout containerLayout;
    private AnimatorSet showAnimator;
    /**
     * Becomes null after an ExitEvent. From then on show(), the hide animation in dismiss() and
     * update() do nothing.
     */
    private AnchorPopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;

    public SlideUpPanel() {
        imeService = AppContext.imeService;
        mContext = imeService.softKeyboardView == null ? AppContext.getApplication() : imeService.softKeyboardView.getContext();
        popupHeight = computeLocationY();
        containerLayout = new LinearLayout(mContext);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        contentView = getContent();
        View emptyFrame = new View(mContext);
        emptyFrame.setBackgroundColor(Color.TRANSPARENT);
        emptyFrame.setOnClickListener(v -> onBackgroundClick(v));
        // Weights 1 and 3 give the content view three quarters of the container height and the
        // tap-to-close strip the top quarter. For example, a 1600 px window gives a 400 px strip
        // and 1200 px of content.
        containerLayout.addView(emptyFrame,
                new LinearLayout.LayoutParams(AppContext.screenWidth, 0, 1f));
        containerLayout.addView(contentView, new LinearLayout.LayoutParams(AppContext.screenWidth, 0, 3f));
        popupWindow = new AnchorPopupWindow(containerLayout);
        popupWindow.setClippingEnabled(false);
        // Every dismissal path ends here, including the ExitEvent one, so the bus registrations
        // made in show() are always undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getInstance().unregister(SlideUpPanel.this, ExitEvent.class);
                EventBus.getInstance().unregister(SlideUpPanel.this, ScreenChangeEvent.class);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        // Runs from 1 to 0, so the content starts one full popupHeight below its place and ends at
        // translation 0. It plays together with the background fading from alpha 0 to 0.7.
        ValueAnimator showPopupAnim = ObjectAnimator.ofFloat(1f, 0f);
        showPopupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                contentView.setTranslationY(currentValue * popupHeight);
            }
        });
        ValueAnimator backgroundAnim = ObjectAnimator.ofFloat(0f, 0.7f);
        backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                containerLayout.setBackgroundColor(withAlpha(Color.BLACK, currentValue));
            }
        });
        showAnimator = new AnimatorSet();
        showAnimator.play(showPopupAnim).with(backgroundAnim);
    }


    /**
     * This is the only path in this class that calls the onBeforeDismiss() hook; direct dismiss()
     * calls skip it.
     */
    private void onBackgroundClick(View view) {
        onBeforeDismiss();
        dismiss();
    }

    public void show() {
        if (popupWindow != null && contentView != null && containerLayout != null) {
            int pos[] = new int[2];
            // Anchors on the candidate bar when its content is visible, otherwise on the keyboard
            // view. The anchor's screen position is negated and used as the window offset.
            if (!ViewUtils.isVisible(AppContext.imeService.candidateView.getContentView())) {
                AppContext.imeService.softKeyboardView.getLocationOnScreen(pos);
            } else {
                AppContext.imeService.candidateView.getLocationOnScreen(pos);
            }
            popupHeight = computeLocationY();
            popupWindow.setWidth(AppContext.getCachedWidth());
            popupWindow.setHeight(popupHeight);
            // Subscribing only when the window is not yet showing keeps repeated show() calls from
            // registering twice. The dismiss listener undoes the registration.
            if (!popupWindow.isShowing()) {
                // Registered on each showing. ExitEvent is delivered on the posting thread, screen
                // changes on the main thread.
                EventBus.getInstance().register(this, ExitEvent.class, false, 0, ThreadMode.PostThread);
                EventBus.getInstance().register(this, ScreenChangeEvent.class, false, 0, ThreadMode.MainThread);
            }
            popupWindow.showAtLocation(AppContext.imeService.getKeymapViewManager().getPopupParentView(), Gravity.NO_GRAVITY, -pos[0], -pos[1]);
            showAnimator.start();
        }
    }

    /**
     * Example: an anchor at screen y=1200 with a 100 px candidate bar and a 600 px keyboard gives
     * 1900.
     */
    private int computeLocationY() {
        int pos[] = new int[2];
        if (!ViewUtils.isVisible(AppContext.imeService.candidateView.getContentView())) {
            AppContext.imeService.softKeyboardView.getLocationOnScreen(pos);
        } else {
            AppContext.imeService.candidateView.getLocationOnScreen(pos);
        }
        return pos[1] + AppContext.imeService.getKeymapViewManager().getCandidateHeight() + AppContext.imeService.getKeymapViewManager().getKeyboardHeight();
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * Re-anchors and resizes an open popup with the same position and height rules as show(). Does
     * nothing while closed.
     */
    public void update() {
        if (isShowing()) {
            int pos[] = new int[2];
            if (!ViewUtils.isVisible(AppContext.imeService.candidateView.getContentView())) {
                AppContext.imeService.softKeyboardView.getLocationOnScreen(pos);
            } else {
                AppContext.imeService.candidateView.getLocationOnScreen(pos);
            }
            popupHeight = computeLocationY();
            popupWindow.update(-pos[0], -pos[1], AppContext.getCachedWidth(), popupHeight);
        }
    }

    /**
     * onRelease() runs before any animation, so the subclass hook fires immediately while the
     * window stays up until the hide animation ends.
     */
    public void dismiss() {
        onRelease();
        // A running show animation is cancelled so its updates don't compete with the hide
        // animation over translation and background.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (popupWindow != null && contentView != null && containerLayout != null) {
            // Mirror of the show animation: the content slides from 0 down to popupHeight while
            // the background fades from 0.7 to 0.
            ValueAnimator hidePopupAnim = ObjectAnimator.ofFloat(0f, 1f);
            hidePopupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    contentView.setTranslationY(currentValue * popupHeight);
                }
            });
            ValueAnimator backgroundAnim = ObjectAnimator.ofFloat(0.7f, 0f);
            backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    containerLayout.setBackgroundColor(withAlpha(Color.BLACK, currentValue));
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(hidePopupAnim).with(backgroundAnim);
            // The window closes only when the animation ends, which in turn fires the dismiss
            // listener and its unregistering.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            animatorSet.start();
        }
    }

    protected abstract View getContent();

    protected abstract void onRelease();

    protected void onBeforeDismiss() {
    }

    @Override
    public void onEvent(BusEvent event) {
        // On a screen change, an open popup is resized to the full screen width and height.
        if (event instanceof ScreenChangeEvent && popupWindow != null
                && popupWindow.isShowing()) {
            popupWindow.update(DisplayUtil.getScreenWidth(mContext),
                    DisplayUtil.getScreenHeight(mContext));
        } else if (event instanceof ExitEvent && popupWindow != null) {
            // Exit closes the window at once without animation and drops it, so this panel cannot
            // be shown again.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Keeps the color's RGB and sets alpha to alpha*255, truncated; 0.7 gives 178.
     */
    private int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
