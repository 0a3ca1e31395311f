/*
 * Shows a rounded, semi-transparent dark bubble with one line of white text from a string
 * resource, centred on the view's width. onPrepare reads the text and sets the paint and the
 * bubble height. Each onLayout restarts a 2 s timer whose runnable closes the popup. A touch
 * lifted anywhere closes it at once, and onRelease cancels any pending close.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A bubble above the keyboard showing one line of text (popup types 3, 29 and 50). It hides itself
 * after 2 s or on a touch.
 */
public class HintBubblePopup extends ArrowPopupBase {
    private final int textId;
    private final SystemFontTextPaint textPaint = new SystemFontTextPaint();
    private final RectF bubbleRect = new RectF();
    private String text;
    private int bubbleHeight;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The shared popup may be showing another handler by the time the delay runs, so it is
            // closed only while this bubble is still its handler.
            if (popup.isShowing() && popup.getPopupHandler() == HintBubblePopup.this) {
                popup.dismiss();
            }
        }
    };

    public HintBubblePopup(ImePopupContainer container, int textId) {
        super(container);
        this.textId = textId;
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPrepare() {
        text = imeService.getResources().getString(textId);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16f * InputCoreManager.baseScale);
        bubbleHeight = (int) (40f * InputCoreManager.baseScale);
    }

    @Override
    protected void onLayout() {
        // Removing before posting makes every layout restart the 2 s count instead of stacking
        // several close runnables.
        popup.removeCallbacks(hideRunnable);
        popup.postDelayed(hideRunnable, 2000);
    }

    @Override
    protected int measureBodyHeight(int arrowBottomDiff) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (text == null) {
            return;
        }
        float padding = 12f * InputCoreManager.baseScale;
        // The bubble hugs the text, for example a 100 px wide text at baseScale 1 gives 100 + 2 ×
        // 12 = 124 px.
        float width = textPaint.measureText(text) + 2 * padding;
        float centerX = viewWidth / 2f;
        bubbleRect.set(centerX - width / 2, 0, centerX + width / 2, bubbleHeight);
        textPaint.setColor(0xb2000000);
        float radius = 5f * InputCoreManager.baseScale;
        canvas.drawRoundRect(bubbleRect, radius, radius, textPaint);
        textPaint.setColor(0xffffffff);
        // The baseline sits a third of the text size below the middle, which roughly centres the
        // glyphs: 40 px height and 16 px text give 20 + 5.33 = 25.33.
        canvas.drawText(text, centerX, bubbleHeight / 2f + textPaint.getTextSize() / 3f, textPaint);
    }

    @Override
    protected void onUpAt(int x, int y) {
        popup.dismiss();
    }

    @Override
    protected void onRelease() {
        popup.removeCallbacks(hideRunnable);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isShowArrow() {
        return false;
    }

    @Override
    protected int getViewHeight() {
        return bubbleHeight;
    }

    @Override
    public int getBottomGap() {
        // Above the keyboard by the bubble height plus a small margin.
        return -(bubbleHeight + (int) (22f * InputCoreManager.baseScale));
    }
}
