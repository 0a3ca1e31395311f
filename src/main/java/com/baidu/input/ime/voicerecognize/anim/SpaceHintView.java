/*
 * Draws a breathing microphone hint: an oval with a top-to-bottom gradient, a thin ring and a
 * centred mic icon, with the fill and the ring each scaled about the view centre by its own
 * factor. initDrawables picks the gradient colours, icon tint and ring colour once, at
 * construction, from the skin, black-skin and night-mode settings. onLayout then sizes the
 * gradient to the view. startBreathAnimation drives innerScale and outerScale from one
 * ValueAnimator and invalidates on every frame, so draw always reads the latest pair.
 * cancelBreathAnimation stops the animator and keeps the end action from running.
 */
package com.baidu.input.ime.voicerecognize.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.EmojiInitializer;
import com.baidu.ImeSettings;
import com.baidu.SkinManager;
import com.baidu.ThemeColors;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

public class SpaceHintView extends View {

    private GradientDrawable backgroundGradient;
    private Bitmap micBitmap;

    /**
     * Scale of the gradient fill about the centre. It starts at 0.75, the animator's upper bound,
     * so a view that never animates shows the expanded state.
     */
    private float innerScale;
    private float outerScale;

    private Paint strokePaint;
    private Matrix mMatrix;

    /**
     * Set by the cancel callback and read by the end callback. ValueAnimator calls onAnimationEnd
     * after onAnimationCancel, so this flag is what stops endAction from running on a cancel.
     */
    private boolean animationCancelled;
    /**
     * Created on the first start and then reused. Its update listener is attached once, while its
     * lifecycle listener is replaced on every start.
     */
    private ValueAnimator breathAnimator;

    public SpaceHintView(Context context) {
        super(context);
        strokePaint = new Paint();
        innerScale = 0.75f;
        outerScale = 0.95f;

        animationCancelled = false;
        mMatrix = new Matrix();

        initDrawables();
    }

    public SpaceHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        innerScale = 0.75f;
        outerScale = 0.95f;

        animationCancelled = false;
        mMatrix = new Matrix();

        initDrawables();
    }

    public SpaceHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint();
        innerScale = 0.75f;
        outerScale = 0.95f;

        animationCancelled = false;
        mMatrix = new Matrix();

        initDrawables();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpaceHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        strokePaint = new Paint();
        innerScale = 0.75f;
        outerScale = 0.95f;

        animationCancelled = false;
        mMatrix = new Matrix();

        initDrawables();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are relative to the view's own origin because draw paints in view coordinates.
        // Without this the gradient has empty bounds and draws nothing.
        backgroundGradient.setBounds(0, 0, right - left, bottom - top);
    }

    private void initDrawables() {
        setBackgroundDrawable(null);

        final int[] gradientColors;
        if (SkinManager.getInstance().isCustomSkin()) {
            if (ThemeColors.isBlackSkinAvailable()) {
                // Two stops: the picked colour, then the same RGB with its alpha cleared, so the
                // oval fades from opaque at the top to transparent at the bottom.
                gradientColors = new int[]{
                        ColorPicker.getSelectedColor(),
                        ColorPicker.getSelectedColor() & 0x00ffffff
                };
            } else {
                gradientColors = new int[]{0xff846df8, 0xff007dff, 0x00007DFF};
            }

            // Night mode is applied here only in the custom-skin branch, to each gradient stop in
            // turn.
            if (ImeSettings.nightMode) {
                for (int i = 0; i < gradientColors.length; i++) {
                    gradientColors[i] = GraphicsLibrary.changeToNightMode(gradientColors[i]);
                }
            }
        } else {
            gradientColors = new int[]{
                    ColorPicker.getSelectedColor(),
                    ColorPicker.getSelectedColor() & 0x00ffffff
            };
        }

        final GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        backgroundGradient = gradientDrawable;

        micBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.space_hint_mic);
        // In night mode the icon is recoloured with the night-mode form of white.
        if (ImeSettings.nightMode) {
            micBitmap = GraphicsLibrary.getBitmapByColor(
                    micBitmap,
                    GraphicsLibrary.changeToNightMode(Color.WHITE)
            );
        }

        final int strokeColor;
        if (SkinManager.getInstance().isCustomSkin()) {
            if (ImeSettings.nightMode) {
                strokeColor = GraphicsLibrary.changeToNightMode(0x7f447bf6);
            } else {
                strokeColor = 0x7f447bf6;
            }
        } else {
            strokeColor = ColorPicker.getSelectedColor();
        }

        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        // The ring is 1 dp wide, converted to pixels for this display.
        final int widthInPixel = EmojiInitializer.dip2px(getContext(), 1.0f);
        strokePaint.setStrokeWidth(widthInPixel);
        strokePaint.setAntiAlias(true);
    }

    public void startBreathAnimation(final Runnable endAction) {
        if (breathAnimator == null) {
            // The value runs 1→0 over 1000 ms. REVERSE with a repeat count of 7 gives 8 passes,
            // about 8 s in all. The eighth pass runs 0→1, so the animation ends back at the
            // expanded scales.
            breathAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            breathAnimator.setDuration(1000);
            breathAnimator.setRepeatMode(ValueAnimator.REVERSE);
            breathAnimator.setRepeatCount(7);
            breathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // For example, a value of 0.5 gives innerScale 0.70 and outerScale of about
                    // 0.85.
                    final float value = (float) animation.getAnimatedValue();
                    // inner fill scales between 0.65 and 0.75, outer ring between 0.75 and 0.95
                    innerScale = 0.65f + value * 0.100000024f;
                    outerScale = 0.75f + value * 0.19999999f;
                    invalidate();
                }
            });
        }

        // removeAllListeners drops only the previous start's end and cancel listener. The update
        // listener added above is kept.
        breathAnimator.removeAllListeners();
        // Reset before starting, so that an earlier cancel cannot suppress this run's end action.
        animationCancelled = false;
        breathAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!animationCancelled && endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animationCancelled = true;
            }
        });
        breathAnimator.start();
    }

    public void cancelBreathAnimation() {
        if (breathAnimator != null) {
            breathAnimator.cancel();
        }
    }

    @Override
    public void draw(Canvas c) {
        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;

        mMatrix.reset();
        // The pivot is the centre, so the full-size oval shrinks toward the middle. For example, a
        // 200×100 view at 0.75 gets a 150×75 oval, centred.
        mMatrix.setScale(innerScale, innerScale, cx, cy);
        c.save();
        c.concat(mMatrix);
        backgroundGradient.draw(c);
        c.restore();

        mMatrix.reset();
        mMatrix.setScale(outerScale, outerScale, cx, cy);
        c.save();
        c.concat(mMatrix);
        // The radius is half the width, scaled by outerScale. A 200 px wide view at 0.95 gives a
        // 95 px ring. The 1 dp stroke shrinks by the same factor.
        c.drawCircle(cx, cy, cx, strokePaint);
        c.restore();

        // The icon is drawn outside the scaled canvas state at its natural size, so it stays still
        // while the fill and ring breathe.
        final int left = (int) (cx - micBitmap.getWidth() / 2);
        final int top = (int) (cy - micBitmap.getHeight() / 2);
        c.drawBitmap(micBitmap, left, top, null);
    }
}
