/*
 * Plays a one-off animated hint over the keyboard for a hint type chosen at construction: a bubble
 * with text and either a breathing circle or a sliding finger, placed on the space key. onPrepare
 * inflates a fresh full-size view and sets the text, onLayout positions and scales it around the
 * space key and hides it, and showBubbleRunnable starts showAnimation 100 ms later. showAnimation
 * chains into hideAnimation, which ends by dismissing the popup. isSwipeEnabled records that the
 * hint was handled and stops every animation. The shared dismissing flag keeps animation callbacks
 * from running hideAnimation or dismiss after that, and onRelease removes the inflated view.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.voicerecognize.anim.SpaceHintView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

public final class SpaceHintPopup extends ArrowPopupBase {
    private Context mContext;
    private ViewGroup spaceHintBubble;  // 空格提示区域
    private ImageView fingerImage;  // 手指
    private SpaceHintView breathImage;  // 空格呼吸指示
    private View hintView;

    /**
     * Cleared in onPrepare and set in isSwipeEnabled; every delayed or end-of-animation callback
     * checks it before showing, hiding or dismissing.
     */
    private boolean dismissing = false;
    /**
     * Chooses text, layout and animation: 3 uses the finger, other values use the breathing
     * circle; 1 also widens the bubble.
     */
    private int hintType = -1;
    /**
     * Latest bubble and indicator animators, kept so isSwipeEnabled can cancel whichever is
     * running.
     */
    private Animator bubbleAnimator;
    private Animator indicatorAnimator;

    /**
     * Posted from onLayout 100 ms after the views are placed and hidden.
     */
    private Runnable showBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dismissing) {
                showAnimation();  // 展示气泡和指示的动画
            }
        }
    };

    /**
     * 待显示的提示：<br/>
     *
     * 0 - 空格提示.<br/>
     * 1 - 手写提示.<br/>
     * 3 - 空格滑动切换语言提示.
     */
    public SpaceHintPopup(ImePopupContainer popup, int hintType) {
        super(popup);
        mContext = popup.getContext();
        this.hintType = hintType;
    }

    @Override
    protected final void onCreateViews() {
        // NO-OP.
    }

    @Override
    protected final void onPrepare() {
        // A new view is inflated on each prepare, so layout margins start from the layout file
        // values every time.
        dismissing = false;
        hintView = LayoutInflater.from(mContext).inflate(R.layout.voice_space_hint, null, false);
        popup.addView(hintView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  // 全屏

        spaceHintBubble = (ViewGroup) hintView.findViewById(R.id.space_hint_bubble);
        breathImage = (SpaceHintView) hintView.findViewById(R.id.breath_image);
        fingerImage = (ImageView) hintView.findViewById(R.id.finger_image);
        TextView bubbleTV = (TextView) hintView.findViewById(R.id.bubble_tv);

        // Types without a case here keep the layout's default text; type 1 sets its text and
        // records the event only when the current panel is a HighlightRenderer.
        switch (hintType) {
            case 0:
                bubbleTV.setText(mContext.getResources().getString(R.string.space_hint_1));
                break;
            case 1:
                if (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof HighlightRenderer) {
                    bubbleTV.setText(R.string.write_hint);
                    StatisticsManager.getInstance().recordEvent(646);
                }
                break;
            case 3:
                bubbleTV.setText(mContext.getResources().getString(R.string.space_switch_language_hint));
                break;
        }
    }

    /**
     * Grays the bubble only in night mode; the filter is created lazily and stored in
     * KeyMapSkin.grayFilter for reuse.
     */
    private void applyBubbleColorFilter() {
        if (!ImeSettings.nightMode) {
            return;
        }

        if (KeyMapSkin.grayFilter == null) {
            KeyMapSkin.grayFilter = new ColorMatrixColorFilter(ColorMatrices.grayMatrix);
        }

        applyColorFilterTo(spaceHintBubble, KeyMapSkin.grayFilter);
    }

    /**
     * Walks the view tree: each view's background is filtered, groups recurse into children,
     * TextViews filter their paint and ImageViews their drawable, if any.
     */
    private void applyColorFilterTo(View view, ColorFilter colorFilter) {
        if (view.getBackground() != null) {
            view.getBackground().setColorFilter(colorFilter);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                applyColorFilterTo(viewGroup.getChildAt(i), colorFilter);
            }
        } else if (view instanceof TextView) {
            ((TextView)view).getPaint().setColorFilter(colorFilter);
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView)view).getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    protected void onLayout() {
        // Places the bubble and indicator relative to the space key, using bottom margins measured
        // from the keymap bottom so they line up with key bounds in keymap coordinates.
        int bubbleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.space_hint_bubble_width);
        int circleSize = mContext.getResources().getDimensionPixelSize(R.dimen.space_hint_circle_size);
        int fingerWidth = mContext.getResources().getDimensionPixelSize(R.dimen.space_hint_finger_size);
        int fingerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.space_hint_finger_height);

        /** 设置提示气泡的位置 */
        if (imeService.softKeyboardView.currentPanel != null) {
            // 查找空格键位置
            int kidx = imeService.softKeyboardView.currentPanel.findKeyIndex((byte)2, 983078);
            CandidateItem[] candidates = imeService.softKeyboardView.currentPanel.candidates;
            // Without a valid space key, every margin keeps its inflated value and the hint
            // appears at the layout's default position.
            if (kidx >= 0 && candidates != null && kidx < candidates.length && candidates[kidx] != null) {
                CandidateItem spaceKey = candidates[kidx];
                short r = InputCoreManager.keymapHeight;
                // 调整空格提示气泡的位置
                if (hintType != 1) {
                    RelativeLayout.LayoutParams bubbleParams;
                    if (hintType == 3) {
                        // 调整气泡和手指图标位置
                        bubbleParams = (RelativeLayout.LayoutParams) spaceHintBubble.getLayoutParams();
                        bubbleParams.leftMargin = spaceKey.bounds.centerX() - bubbleWidth / 2;  // 水平居中
                        // Distance from the keymap bottom to the key's top edge, so the bubble
                        // rests on the key; e.g. keymapHeight 800 and key top 700 give 100, then
                        // reduced by the 6-unit dip2px value.
                        bubbleParams.bottomMargin = r-spaceKey.bounds.top;
                        bubbleParams.bottomMargin -= EmojiInitializer.dip2px(popup.getContext(), 6.0f);

                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
                        imgParams.leftMargin = spaceKey.bounds.centerX() - fingerWidth / 2;
                        // Places the finger's bottom fingerHeight below the key's vertical center,
                        // so the finger image ends at the center line; e.g. 800-750-90 = -40 for
                        // centerY 750 and height 90.
                        int fingerBottom = r - spaceKey.bounds.centerY()
                                        - fingerHeight;
                        imgParams.bottomMargin = fingerBottom;

                    } else {
                        // 调整空格气泡位置
                        bubbleParams = (RelativeLayout.LayoutParams) spaceHintBubble.getLayoutParams();
                        bubbleParams.leftMargin = spaceKey.bounds.centerX() - bubbleWidth / 2;  // 水平居中
                        // Added to the inflated margin rather than assigned; since each prepare
                        // inflates anew, it is added once per show. E.g. key centerY 750,
                        // circleSize 60, keymapHeight 800: 800-750-30 = 20 extra.
                        bubbleParams.bottomMargin += r - spaceKey.bounds.centerY() - circleSize / 2;

                        // 调整shape位置
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                        imgParams.leftMargin = spaceKey.bounds.centerX() - circleSize / 2;  // 水平居中
                        imgParams.bottomMargin += r - spaceKey.bounds.centerY() - circleSize / 2;
                    }
                } else {
                    // Type 1 uses the large bubble width, sets it on the layout params and centers
                    // on that width instead.
                    bubbleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.space_hint_bubble_width_large);
                    RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) spaceHintBubble.getLayoutParams();
                    bubbleParams.width = bubbleWidth;
                    bubbleParams.leftMargin = spaceKey.bounds.centerX() - bubbleWidth / 2;  // 水平居中
                    bubbleParams.bottomMargin += r - spaceKey.bounds.centerY() - circleSize / 2;

                    // 调整shape位置
                    RelativeLayout.LayoutParams breathParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                    breathParams.leftMargin = spaceKey.bounds.centerX() - circleSize / 2;  // 水平居中
                    breathParams.bottomMargin += r - spaceKey.bounds.centerY() - circleSize / 2;
                }
            }
        }
        /** 按键盘缩放比例缩放提示视图 */
        if(InputCoreManager.miniMapMode >0 || InputCoreManager.isLayoutFlagOn()) {
            int pivotX = 0,pivotY = 0;
            if (hintType != 3) {
                RelativeLayout.LayoutParams breathParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                pivotX = breathParams.leftMargin + circleSize / 2;
                pivotY = getViewHeight()-(InputCoreManager.isMiniMapEnabled()?NavigationBar.getBottom():0);
            }else{
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
                pivotX = imgParams.leftMargin + fingerWidth/2;
                pivotY = getViewHeight()-(InputCoreManager.isMiniMapEnabled()?NavigationBar.getBottom():0);
            }
            hintView.setScaleX(InputCoreManager.getFontSize() / InputCoreManager.baseScale);
            hintView.setScaleY(InputCoreManager.getFontSize() / InputCoreManager.baseScale);
            hintView.setPivotX(pivotX);
            hintView.setPivotY(pivotY);
        }
        applyBubbleColorFilter();

        // All three parts stay invisible until showAnimation fades them in, so the hint never
        // shows at its final state first.
        spaceHintBubble.setVisibility(View.INVISIBLE);
        fingerImage.setVisibility(View.INVISIBLE);
        breathImage.setVisibility(View.INVISIBLE);
        // 延迟显示气泡和圆圈
        hintView.postDelayed(showBubbleRunnable, 100);
    }

    @Override
    public void onUpAt(int x, int y) {
        // 点击事件 UP 时，关闭提示
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public final void onDownAt(int x, int y) {
    }

    @Override
    public void onMoveAt(int x, int y) {
    }

    @Override
    protected int measureBodyHeight(int maxHeight) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void onRelease() {
        // Removes the view that onPrepare added, so the next prepare does not stack a second copy.
        popup.removeAllViews();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Records that the hint was handled, per type: a core flag for 0, a timestamp for 1 and a
        // boolean preference for 2 and 3.
        switch (hintType) {
        case 0:
            if (InputCoreManager.coreSettings != null) {
                InputCoreManager.coreSettings.setFlag(2856, true);
            }
            break;
        case 1:
            // 记录设置项
            final PreferenceKeys pKeys = PreferenceKeys.getInstance();
            PrefsHolder.tipPrefs
                    .putLong(pKeys.getKey(287), System.currentTimeMillis()).apply();
            break;
        case 2:
            // 记录设置项
            PrefsHolder.hintPrefs.putBoolean(25, true);
            PrefsHolder.hintPrefs.apply();
            break;
        case 3:
            // 记录设置项
            PrefsHolder.hintPrefs.putBoolean(45, true).apply();
            break;
        }
        // Set before cancelling because Animator.cancel fires onAnimationEnd, and those listeners
        // would otherwise start hideAnimation or dismiss the popup.
        dismissing = true;
        if (bubbleAnimator != null) {
            bubbleAnimator.cancel();
        }
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        ViewPropertyAnimator spaceHintBubbleAnimator = spaceHintBubble == null ? null : spaceHintBubble.animate();
        if (spaceHintBubbleAnimator != null) {
            spaceHintBubbleAnimator.cancel();
        }
        if (breathImage != null) {
            ViewPropertyAnimator breathImageAnimator = breathImage.animate();
            if (breathImageAnimator != null) {
                breathImageAnimator.cancel();
            }
            breathImage.cancelBreathAnimation();
        }
        if (breathImage != null) {
            ViewPropertyAnimator breathImageAnimator = breathImage.animate();
            if (breathImageAnimator != null) {
                breathImageAnimator.cancel();
            }
            breathImage.cancelBreathAnimation();
        }
        if (fingerImage != null) {
            ViewPropertyAnimator fingerAnimator  = fingerImage.animate();
            if (fingerAnimator != null) {
                fingerAnimator.cancel();
            }
        }
        // Returns true whatever the hint type.
        return true;
    }

    private void showAnimation() {
        // The bubble fades in over 500 ms while moving down by the 6-unit dip2px value from its
        // layout top.
        int translate = EmojiInitializer.dip2px(popup.getContext(), 6.0f);
        ObjectAnimator bubbleAlpha = ObjectAnimator.ofFloat(spaceHintBubble, "alpha", 0.0f, 1.0f);
        ObjectAnimator bubbleTranslate = ObjectAnimator.ofFloat(spaceHintBubble, "y",
                spaceHintBubble.getTop(), spaceHintBubble.getTop() + translate);
        AnimatorSet bubbleAnimatorSet = new AnimatorSet();
        bubbleAnimatorSet.playTogether(bubbleAlpha, bubbleTranslate);
        bubbleAnimatorSet.setDuration(500);
        bubbleAnimatorSet.start();
        bubbleAnimator = bubbleAnimatorSet;
        spaceHintBubble.setVisibility(View.VISIBLE);
        // Circle hints fade and grow from 0.8 to full size, then run the breathing animation,
        // whose finish starts hideAnimation unless dismissing.
        if (hintType != 3) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(breathImage, "alpha", 0.0f, 1.0f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(breathImage, "scaleX", 0.8f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(breathImage, "scaleY", 0.8f, 1.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alpha, scaleX, scaleY);
            animatorSet.setDuration(500);
            animatorSet.start();
            indicatorAnimator = animatorSet;
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    breathImage.startBreathAnimation(new Runnable() {
                        @Override
                        public void run() {
                            if (!dismissing) {  // 呼吸动画执行完后，关闭提示气泡
                                hideAnimation();
                            }
                        }
                    });
                }
            });
            breathImage.setVisibility(View.VISIBLE);
        } else {
            // The finger slides from 200 px right to its place for 1000 ms, repeating 5 times in
            // reverse, i.e. six passes lasting 6 s that end back at 200; only then does
            // hideAnimation run.
            ObjectAnimator fingerAnimator = ObjectAnimator.ofFloat(fingerImage, "translationX", 200f, 0f);
            fingerAnimator.setDuration(1000);
            fingerAnimator.setRepeatMode(ValueAnimator.REVERSE);
            fingerAnimator.setRepeatCount(5);
            fingerAnimator.start();
            indicatorAnimator = fingerAnimator;
            fingerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!dismissing) {
                        hideAnimation();
                    }
                }
            });
            fingerImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnimation() {
        // Reverses the show animation: the bubble fades out while moving back up to its layout top
        // over 500 ms.
        int translate = EmojiInitializer.dip2px(popup.getContext(), 6.0f);
        ObjectAnimator bubbleAlpha = ObjectAnimator.ofFloat(spaceHintBubble, "alpha", 1.0f, 0.0f);
        ObjectAnimator bubbleTranslate = ObjectAnimator.ofFloat(spaceHintBubble, "y",
                spaceHintBubble.getTop() + translate, spaceHintBubble.getTop());
        AnimatorSet bubbleAnimatorSet = new AnimatorSet();
        bubbleAnimatorSet.playTogether(bubbleAlpha, bubbleTranslate);
        bubbleAnimatorSet.setDuration(500);
        bubbleAnimatorSet.start();
        bubbleAnimator = bubbleAnimatorSet;

        // For circle hints the popup is dismissed when the circle's fade-and-shrink ends, unless
        // dismissing was set in the meantime.
        if (hintType != 3) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(breathImage, "alpha", 1.0f, 0.0f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(breathImage, "scaleX", 1.0f, 0.8f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(breathImage, "scaleY", 1.0f, 0.8f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alpha, scaleX, scaleY);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!dismissing) { // 关闭动画结束，隐藏气泡
                        popup.dismiss();
                    }
                }
            });
            animatorSet.start();
            indicatorAnimator = animatorSet;
        } else {
            // Finger hints dismiss at once, without waiting for the bubble fade started above.
            if (!dismissing) {
                popup.dismiss();
            }
        }
    }

    @Override
    protected void onPointerDown(MotionEvent event) {}

    @Override
    protected void onPointerMove(MotionEvent event) {}

    @Override
    protected void onPointerUp(MotionEvent event) {
    }
}
