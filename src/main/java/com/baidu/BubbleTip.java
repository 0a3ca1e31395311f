/*
 * Fades a one-line hint bubble in over a popup. start runs a 300 ms animator from 0 to 1; each
 * frame stores alpha and invalidates the popup, whose drawing calls draw or drawTip to paint the
 * bubble at that alpha.
 */
package com.baidu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.input_heisha.ImeService;

/**
 * A hint bubble drawn in a popup next to an anchor rectangle, fading in when started. Type 1 tells
 * how to move the mini keyboard, type 2 that the panel can be closed by tapping outside it.
 */
public class BubbleTip {
    private final ImePopupContainer popup;
    private final String text;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final float padding;
    private ValueAnimator animator;
    private float alpha;

    public BubbleTip(ImePopupContainer popup, ImeService service, Rect anchor, int type) {
        this.popup = popup;
        float density = service.getResources().getDisplayMetrics().density;
        this.padding = 8 * density;
        this.text = type == 1 ? "\u62d6\u52a8\u53ef\u79fb\u52a8\u952e\u76d8" : "\u70b9\u51fb\u5916\u90e8\u533a\u57df\u5173\u95ed";
        bgPaint.setColor(0xE6333333);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(13 * density);
    }

    public int getTipHeight() {
        // Text size plus padding above and below; at density 2 that is 26 + 2 × 16 = 58 px.
        return (int) (textPaint.getTextSize() + 2 * padding);
    }

    public void start() {
        // Cancelling first keeps two animators from writing alpha at once on a repeated start.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                alpha = (Float) a.getAnimatedValue();
                if (popup != null) {
                    popup.invalidate();
                }
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void release() {
        stop();
        // With alpha at 0, draw paints nothing until start runs again; stop alone leaves the last
        // alpha.
        alpha = 0f;
    }

    /** Draws the bubble above the anchor (below it when above is false). */
    public void draw(Canvas canvas, Rect anchor, boolean above) {
        if (anchor == null || alpha <= 0f) {
            return;
        }
        float w = textPaint.measureText(text) + 2 * padding;
        float h = getTipHeight();
        float left = anchor.exactCenterX() - w / 2;
        // Centred on the anchor, the bubble ends one padding above its top, or starts one padding
        // below its bottom.
        float top = above ? anchor.top - h - padding : anchor.bottom + padding;
        bubble.set(left, top, left + w, top + h);
        int a = (int) (alpha * 255);
        // The background fades up to its own 0xE6 alpha while the text reaches 255; at alpha 0.5
        // they are 115 and 127.
        bgPaint.setAlpha((int) (alpha * 0xE6));
        textPaint.setAlpha(a);
        canvas.drawRoundRect(bubble, padding, padding, bgPaint);
        // Ascent is negative, so subtracting it puts the text's top one padding below the bubble's
        // top.
        canvas.drawText(text, left + padding, top + padding - textPaint.ascent(), textPaint);
    }

    public void drawTip(Canvas canvas, Rect anchor, boolean visible) {
        if (visible) {
            draw(canvas, anchor, true);
        }
    }
}
