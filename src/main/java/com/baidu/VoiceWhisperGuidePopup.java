/*
 * Shows a bubble guide at the bottom centre of the popup and animates it in. onPrepare inflates
 * the guide, hides it and posts showRunnable 100 ms later; that runs playAnimations, which links
 * three animations through chainAnimations so each one's end starts the next. The dismissed field,
 * set by isSwipeEnabled, stops that chain; isSwipeEnabled also clears the animation, removes the
 * views, turns off the keymap panel's float hint and stores a preference. The bubble pieces and
 * text are tinted by one of three branches: game keyboard, night mode or default.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

/**
 * 语音悄悄说引导popup。
 *
 */
public class VoiceWhisperGuidePopup extends ArrowPopupBase {
    // 气泡样式暗黑主题
    public static final float[] DARK_MATRIX = {
            0, 0, 0, 0, 0, // red
            0, 0, 0, 0, 0, // green
            0, 0, 0, 0, 0, // blue
            0, 0, 0, 0.9F, 0  // alpha 透明度
    };

    /**
     * Pixel height of the guide, read from a dimension in onPrepare; getViewHeight and
     * getBottomGap are based on it, so before onPrepare it is zero.
     */
    private int viewHeight2;

    private ViewGroup guideView;
    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            playAnimations();
        }
    };

    /**
     * Checked in every chained onAnimationEnd, so once it is set no further animation in the
     * sequence is started.
     */
    private boolean dismissed = false;

    private final int offset;

    public VoiceWhisperGuidePopup(ImePopupContainer popup, int offset) {
        super(popup);
        // The caller's offset plus a fixed dimension; getBottomGap adds it in.
        this.offset = offset + imeService.getResources().getDimensionPixelSize(R.dimen.voice_whisper_guide_pop_offset);
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        popup.dismiss();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Although it returns false, this call tears the guide down: it stops the animation chain,
        // clears the running animation, empties the popup, hides the float hint on a KeymapPanel
        // and stores true under preference key 12.
        dismissed = true;
        if (guideView != null) {
            guideView.clearAnimation();
        }
        if (popup != null) {
            popup.removeAllViews();
        }
        KeyboardPanel keyboardLayout = InputCoreManager.imeService.softKeyboardView == null ? null
                : InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (null != keyboardLayout && keyboardLayout instanceof KeymapPanel) {
            KeymapPanel normalKeyboard = (KeymapPanel) keyboardLayout;
            normalKeyboard.setShowFloatHint(false);
        }

        PrefsHolder.prefs
                .putBoolean(12, true).apply();
        return false;
    }

    @Override
    protected void onRelease() {
        
    }

    @Override
    protected void onCreateViews() {
        
    }

    @Override
    protected void onPrepare() {
        viewHeight2 = imeService.getResources().getDimensionPixelSize(R.dimen.voice_whisper_guide_pop_height);
        guideView = (ViewGroup) LayoutInflater.from(imeService).inflate(R.layout.voice_whisper_guide, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        popup.addView(guideView, lp);
        // 播放动画
        guideView.setVisibility(View.INVISIBLE);
        // The guide stays invisible until the delayed runnable starts the animation chain.
        guideView.postDelayed(showRunnable, 100);

        // 暗黑背景色
        TextView bubbleTxtView = (TextView) guideView.findViewById(R.id.whisper_bubble_text);
        if(GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            // DARK_MATRIX zeroes the red, green and blue outputs and keeps 0.9 of the source
            // alpha, so each bubble piece becomes black at 90% of its own opacity; a new filter is
            // built on each prepare.
            ColorMatrixColorFilter darkFilter = new ColorMatrixColorFilter(DARK_MATRIX);
            ((ImageView) guideView.findViewById(R.id.bubble_left)).getBackground().setColorFilter(darkFilter);
            ((ImageView) guideView.findViewById(R.id.middle)).getBackground().setColorFilter(darkFilter);
            ((ImageView) guideView.findViewById(R.id.bubble_right)).getBackground().setColorFilter(darkFilter);
            bubbleTxtView.setTextColor(Color.WHITE);
        } else if (ImeSettings.nightMode) {
            // The night filter is created once and shared through KeyMapSkin.grayFilter, so later
            // prepares reuse the same instance.
            if (KeyMapSkin.grayFilter == null)
                KeyMapSkin.grayFilter = new ColorMatrixColorFilter(
                        ColorMatrices.NIGHT_MATRIX);

            ((ImageView) guideView.findViewById(R.id.bubble_left)).getBackground()
                    .setColorFilter(KeyMapSkin.grayFilter);
            ((ImageView) guideView.findViewById(R.id.middle)).getBackground()
                    .setColorFilter(KeyMapSkin.grayFilter);
            ((ImageView) guideView.findViewById(R.id.bubble_right)).getBackground()
                    .setColorFilter(KeyMapSkin.grayFilter);

            bubbleTxtView.setTextColor(GraphicsLibrary
                    .changeToNightMode(0xff778699));
        }else {
            bubbleTxtView.setTextColor(0xff778699);
        }
    }

    private void playAnimations() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setFillAfter(true);
        // Translate values are fractions of the guide's own height, and a negative y moves it up.
        // For a 100-pixel guide it rises to -8 px while fading in over 800 ms, then goes from -8
        // to -12 px in 300 ms.
        TranslateAnimation translateToAbove = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -0.08f);
        translateToAbove.setFillAfter(true);
        AnimationSet above = new AnimationSet(true);
        above.setInterpolator(new LinearInterpolator());
        above.addAnimation(translateToAbove);
        above.addAnimation(fadeIn);
        above.setDuration(800);
        above.setFillAfter(true);

        TranslateAnimation translateToBelow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -0.08f,
                Animation.RELATIVE_TO_SELF,
                -0.12f);
        translateToBelow.setDuration(300);
        translateToBelow.setInterpolator(new AccelerateInterpolator());
        translateToBelow.setFillAfter(true);

        TranslateAnimation bounceAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                -0.12f,
                Animation.RELATIVE_TO_SELF,
                -0.04f);
        bounceAnimation.setDuration(600);
        // Ten repeats in REVERSE mode give 11 passes between -12 and -4 px for a 100-pixel guide,
        // 6600 ms in all, ending at -4 px; fill-after keeps that last position.
        bounceAnimation.setRepeatCount(10);
        bounceAnimation.setRepeatMode(Animation.REVERSE);
        bounceAnimation.setFillAfter(true);

        chainAnimations(guideView, null, above, translateToBelow, bounceAnimation);
        // Only the first animation is started here; the listeners set by chainAnimations start the
        // rest.
        guideView.startAnimation(above);
    }

    private void chainAnimations(final View view, final Animation.AnimationListener listener, final Animation... animations) {
        // Each animation except the last gets a listener that starts the next one on end; the last
        // gets the caller's listener, which is null here. At least one animation must be passed,
        // since an empty array makes the last index -1.
        for(int i = 0; i < animations.length - 1; i++) {
            final int index = i;
            animations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!dismissed)  view.startAnimation(animations[index + 1]);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        animations[animations.length-1].setAnimationListener(listener);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        
    }

    @Override
    protected void onLayout() {
        
    }

    @Override
    protected int measureBodyHeight(int suggestedHeight) {
        return 0;
    }

    @Override
    protected int getViewHeight() {
        return viewHeight2;
    }

    @Override
    protected int getViewWidth() {
        return InputCoreManager.contentRight - InputCoreManager.contentLeft;
    }

    @Override
    public int getBottomGap() {
        // Example: height 120, panelOffsetY 0 and offset 40 give a gap of -80.
        return -viewHeight2 + InputCoreManager.panelOffsetY + offset;
    }

    @Override
    public int getPaddingTop() {
        return InputCoreManager.contentLeft;
    }
}
