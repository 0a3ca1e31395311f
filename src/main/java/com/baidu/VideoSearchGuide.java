/*
 * Shows a one-time guide popup that leads the user to a video tab. After show passes its checks,
 * it nudges the tab controller with a short scroll animation, then drops a popup below the anchor
 * view and plays a Lottie animation while a hint bubble fades in and lifts. Showing depends on two
 * preferences, hardware acceleration and a static switch. Starting the scroll marks the guide as
 * shown, so later calls return early. Any touch on the popup dismisses it, and a touch inside its
 * bounds also switches to the video tab.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input_heisha.R;

public class VideoSearchGuide {
    private Context mContext;
    private FrameLayout rootView;
    private PopupWindow popupWindow;
    private LottieAnimationView lottieView;
    private View bubbleView;
    private AnimatorSet animatorSet;
    private SearchTabController clickListener;
    private ValueAnimator moveAnimator;
    //整体开关，如果为否，不现实视频tab引导
    private static boolean enabled;

    public VideoSearchGuide(Context mContext) {
        this.mContext = mContext;
        // initViews must run first, because the popup and the animations use rootView, bubbleView
        // and lottieView.
        initViews();
        setupPopup();
        setupAnimations();
    }

    private void setupPopup() {
        popupWindow = new PopupWindow();
        popupWindow.setContentView(rootView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping off, the negative offsets used in showAsDropDown can place the popup
        // partly outside the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(true);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                v.getDrawingRect(rect);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Event coordinates and the drawing rect are both in the view's own space, so the
                // check tests whether the touch landed on the popup. The popup is dismissed either
                // way, and the touch is consumed.
                if (rect.contains(x, y)) {
                    clickListener.switchToVideoTab();
                }
                return true;
            }
        });
    }


    private void initViews() {
        rootView = (FrameLayout)
                LayoutInflater.from(mContext).inflate(R.layout.video_search_guide, null);

        bubbleView = rootView.findViewById(R.id.video_hint_bubble);
        lottieView = (LottieAnimationView) rootView.findViewById(R.id.lottie_view);
    }

    private void setupAnimations() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 0f, 1f);

        // The bubble rises 6 dp; at density 2 it ends 12 px above its start.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(bubbleView, "translationY",
                0f, -6 * InputCoreManager.density);

        animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(translationY);
        animatorSet.setDuration(700);

        // Starting the bubble animation from the Lottie start callback makes both begin together.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatorSet.start();
            }
        });

    }

    public void show(final View anchorView, final SearchTabController tabController) {
        if (!shouldShow()) {
            return;
        }
        this.clickListener = tabController;
        // Posting defers the animation to the anchor's message queue instead of running it inside
        // this call.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // The animator is built once, so later calls reuse the controller and anchor
                // captured on the first call.
                if (moveAnimator == null) {
                    startMoveAnimation(tabController, anchorView);
                }
                moveAnimator.start();
            }
        });

    }

    private void startMoveAnimation(final SearchTabController tabController, final View anchorView) {
        // Each update scrolls by the current animated value, not by the change since the last
        // frame. At density 2 the value runs from 0 to 2.6, so each frame scrolls 0, 1 or 2 px.
        moveAnimator = ValueAnimator.ofFloat(0, 1.3f * InputCoreManager.density);
        moveAnimator.setDuration(500);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                tabController.scrollBy(0, (int) animatedValue);
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The popup is skipped if the anchor has lost its window meanwhile. At density 3
                // the offsets are x -30 px and y -297 px.
                if (anchorView.getWindowToken() != null) {
                    int yOff = (int) (-99 * InputCoreManager.density);
                    int xOff = (int) (-10 * InputCoreManager.density);
                    popupWindow.showAsDropDown(anchorView, xOff, yOff);
                    lottieView.playAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The guide is marked as shown when the scroll starts, so it counts as shown even
                // if the popup is never displayed.
                markShown();
            }
        });
    }

    private boolean shouldShow() {
        boolean flag = PrefsHolder.flagPrefs.getBoolean(61,
                false);
        boolean shouldShow = PrefsHolder.mainPrefs.getBoolean(300,
                false);
        boolean hardwareAccelerated = InputCoreManager.imeService.isHardwareAccelerated();
        // All four conditions must hold, and enabled stays false until setEnabled(true) is called.
        return shouldShow && !flag && hardwareAccelerated && enabled;
    }

    private void markShown() {
        PrefsHolder.flagPrefs.putBooleanAt(61, true);
        PrefsHolder.flagPrefs.apply();
    }

    public void release() {
        // Only dismisses the popup; the animators and views are kept.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void setEnabled(boolean enable) {
        VideoSearchGuide.enabled = enable;
    }
}
