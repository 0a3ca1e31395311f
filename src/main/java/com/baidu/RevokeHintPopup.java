/*
 * Shows a small centered bubble above the keyboard, in one of two forms: a text bubble from
 * showText that hides itself after two seconds, and a taller swipe-cancel bubble with a fixed
 * caption and an icon from showSwipeCancel that stays until dismissed. Both entry points go
 * through showBubble, which sets bubbleHeight, the single value that sizes the view, the bubble
 * and the bottom gap. drawContent picks the form from swipeCancelMode. initPaint must run before
 * any drawing, since it creates bubblePaint and sets enabled, which isSwipeEnabled reports.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;

public class RevokeHintPopup extends ArrowPopupBase {
    /**
     * Height of both the bubble and the popup view: 41*baseScale for text, 95*baseScale for
     * swipe-cancel, and reset to 0 by isSwipeEnabled; showBubble compares it with the new height
     * to choose between redraw and re-show.
     */
    private int bubbleHeight;
    private SystemFontTextPaint bubblePaint;
    private RectF bubbleRect;
    private String text;
    private Bitmap iconBitmap;
    /**
     * True after initPaint and false after disableAndDismiss; isSwipeEnabled returns it.
     */
    private boolean enabled;
    private boolean swipeCancelMode = false;

    /**
     * Posted by showBubble only for auto-dismissing text; it clears text and dismisses the shared
     * InputCoreManager.popupContainer rather than the popup field.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            text = null;
            InputCoreManager.popupContainer.dismiss();
        }
    };

    public RevokeHintPopup(ImePopupContainer popup) {
        super(popup);
        bubbleRect = new RectF();
    }

    /**
     * Resets the bubble state and cancels any pending auto-hide before returning enabled, so a
     * later show starts from height 0 and always goes through the full show path.
     */
    @Override
    public boolean isSwipeEnabled() {
        text = null;
        swipeCancelMode = false;
        bubbleHeight = 0;
        popup.removeCallbacks(hideRunnable);
        return enabled;
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        popup.dismiss();
    }

    @Override
    protected int measureBodyHeight(int maxHeight) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (swipeCancelMode) {
            drawIconBubble(canvas);
        } else {
            drawTextBubble(canvas);
        }
    }

    /**
     * The bubble is 95*baseScale wide and centered on half the screen width, spanning y from 0 to
     * bubbleHeight; e.g. screenWidth 1080 and baseScale 2 give width 190 and left 540-95 = 445.
     */
    private void drawIconBubble(Canvas canvas) {
        float radius = 5.0f * InputCoreManager.baseScale;
        float bubbleWidth = 95.0f * InputCoreManager.baseScale;
        //背景框，水平居中
        float bubbleLeftOffset = bubbleWidth / 2.0f;
        float bubbleLeft = -bubbleLeftOffset + (float) (InputCoreManager.screenWidth / 2);
        float bubbleTop = bubbleHeight;
        //背景
        bubblePaint.setColor(2130706432);
        bubbleRect.set(bubbleLeft, 0f, bubbleLeft + bubbleWidth, bubbleTop);
        canvas.drawRoundRect(bubbleRect, radius, radius, bubblePaint);
        //文字
        float textSize = 12.0f * InputCoreManager.baseScale;
        float textMarginBottom = 12.0f * InputCoreManager.baseScale;
        float textMarginTop = textSize / 6.0f;
        // The caption baseline sits near the bottom edge; with baseScale 2 and bubbleHeight 190:
        // textSize 24, top margin 4, bottom margin 24, so textY = 190-4-24 = 162.
        float textY = this.bubbleHeight - textMarginTop - textMarginBottom;
        bubblePaint.setColor(-1);
        bubblePaint.setTextSize(textSize);
        canvas.drawText(text, (InputCoreManager.screenWidth / 2), textY, bubblePaint);
        //图标，水平居中，位于文字上方，12f为padding
        if (iconBitmap == null) {
            return;
        }
        // iconBottom is used as the top y of the bitmap: the middle of the area above the caption
        // minus half the icon height; with bubbleHeight 190, textSize 24 and margin 24 that is
        // (190-72-24)/2+24 = 71, less half the height.
        float offsetMargin = 12.0f * InputCoreManager.baseScale;
        float iconLeft = (InputCoreManager.screenWidth / 2) - (iconBitmap.getWidth() / 2);
        float iconBottom = ((((float) this.bubbleHeight) - (textSize + (2.0f * offsetMargin))) - offsetMargin) / 2.0f
                + offsetMargin - (iconBitmap.getHeight() / 2);
        // The icon is drawn at its own size if its left lies inside the bubble and its top is at or
        // below 0. Otherwise it is shrunk by the larger ratio to fit the area above the text,
        // keeping its aspect. E.g. a 120x80 icon in a 160x60 area: max(0.75, 1.33) = 1.33, giving
        // 90x60.
        if (!(iconLeft >= (-bubbleLeftOffset) + (float) (InputCoreManager.screenWidth / 2)) || !(iconBottom >= 0f)) {
            float iconWidth = bubbleWidth - (2.0f * offsetMargin);
            float iconHeight = ((float) bubbleHeight) - (textSize + (2.0f * offsetMargin)) - (2.0f * offsetMargin);
            float maxScale = Math.max(((float) iconBitmap.getWidth()) / iconWidth, ((float) iconBitmap.getHeight()) / iconHeight);
            float width = ((float) iconBitmap.getWidth()) / maxScale;
            float height = ((float) iconBitmap.getHeight()) / maxScale;
            // textY is reused here as the vertical center of the scaled icon, the same middle
            // point as above without the half-height term.
            textY = (((((float) this.bubbleHeight) - (textSize + (2.0f * offsetMargin))) - offsetMargin) / 2.0f) + offsetMargin;
            Rect src = new Rect();
            src.left = (int) ((((float) (InputCoreManager.screenWidth / 2)) - (width / 2.0f)));
            src.top = (int) (textY - (height / 2.0f));
            src.right = (int) ((((float) (InputCoreManager.screenWidth / 2)) + (width / 2.0f)));
            src.bottom = (int) (textY + (height / 2.0f));
            canvas.drawBitmap(iconBitmap, null, src, bubblePaint);
        } else {
            //按图片原始大小绘制
            canvas.drawBitmap(iconBitmap, iconLeft, iconBottom, bubblePaint);
        }
    }

    /**
     * Centers on half the keymap width; e.g. keymap width 1080, baseScale 2 and a 200-px text give
     * padding 20, bubbleWidth 240 and bubbleX 540-120 = 420.
     */
    private void drawTextBubble(Canvas canvas) {
        //文字大小
        float textSize = 17.0f * InputCoreManager.baseScale;
        bubblePaint.setTextSize(textSize);
        //背景，浮窗水平居中
        float textWidth = bubblePaint.measureText(text);
        float textPadingH = 10.0f * InputCoreManager.baseScale;
        float bubbleRadius = 5.0f * InputCoreManager.baseScale;
        float bubbleWidth = textWidth + (2.0f * textPadingH);
        float bubbleX = (float) ((InputCoreManager.keymapRight - InputCoreManager.keymapLeft) / 2) - (bubbleWidth / 2.0f);
        float bubbleY = this.bubbleHeight;
        bubblePaint.setColor(-1308622848);
        bubbleRect.set(bubbleX, 0f, bubbleWidth + bubbleX, bubbleY);
        canvas.drawRoundRect(bubbleRect, bubbleRadius, bubbleRadius, bubblePaint);
        bubblePaint.setColor(-1);
        // Paint is center-aligned, so x is the midpoint; the baseline bubbleY/2 + textSize/3
        // places the text roughly at mid-height, e.g. 82/2 + 34/3 ≈ 52.3.
        canvas.drawText(text, (float) ((InputCoreManager.keymapRight - InputCoreManager.keymapLeft) / 2), bubbleY / 2.0f + textSize / 3f, bubblePaint);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {
        // Decoded once here; if it is null, drawIconBubble draws only the background and caption.
        iconBitmap = BitmapFactory.decodeResource(InputCoreManager.imeService.getResources(), R.drawable.tiny_voice_icon_revocation);
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected int getViewHeight() {
        return this.bubbleHeight;
    }

    @Override
    public int getBottomGap() {
        // Adds a mode-dependent offset to the bubble height, rounds by +0.5 and negates it; e.g.
        // baseScale 2, text mode, height 82: 44+82+0.5 = 126.5 → 126, returned as -126.
        int gap = (int)((swipeCancelMode ? (InputCoreManager.baseScale * 67f) : (InputCoreManager.baseScale * 22f)) + (float)this.bubbleHeight + 0.5f);
        return gap * -1;
    }

    @Override
    protected void onLayout() {
    }

    public void initPaint() {
        enabled = true;
        bubblePaint = new SystemFontTextPaint();
        bubblePaint.setTextSize(17.0f * InputCoreManager.baseScale);
        bubblePaint.setColor(-1);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void disableAndDismiss() {
        enabled = false;
        // Dismisses only when this popup is the container's current handler, so another popup
        // shown in the same container is left alone.
        if (popup.isShowing() && popup.getPopupHandler() == this) {
            popup.dismiss();
        }
    }

    public void showText(String text) {
        this.text = text;
        this.swipeCancelMode = false;
        // Text bubbles auto-dismiss via hideRunnable two seconds after the latest call.
        showBubble((int) (InputCoreManager.baseScale * 41.0f), true);
    }

    public void showSwipeCancel() {
        this.text = "上滑取消";
        this.swipeCancelMode = true;
        // Passes no auto-dismiss, so this bubble stays until something dismisses it.
        showBubble((int) (InputCoreManager.baseScale * 95.0f), false);
    }

    private void showBubble(int newBubbleHeight, boolean autoDismiss) {
        // If the container is already showing at the same height, a redraw is enough; a new height
        // needs dismiss and showAt again with bubbleHeight updated first, because getViewHeight
        // and getBottomGap read it.
        if (InputCoreManager.popupContainer.isShowing()) {
            if (this.bubbleHeight == newBubbleHeight) {
                popup.invalidate();
            } else {
                this.bubbleHeight = newBubbleHeight;
                popup.dismiss();
                popup.setPopupAndType(this, (byte)0x23);
                popup.showAt(InputCoreManager.imeService.getKeymapViewManager().getAnchorView());
                InputCoreManager.imeService.imeFlags.setFlag((byte) 6, false);
            }
        } else {
            this.bubbleHeight = newBubbleHeight;
            popup.setPopupAndType(this, (byte) 0x23);
            popup.showAt(InputCoreManager.imeService.getKeymapViewManager().getAnchorView());
            InputCoreManager.imeService.imeFlags.setFlag((byte) 6, false);
        }
        // Clearing any earlier timer first means repeated showText calls restart the two-second
        // count, and switching to swipe-cancel removes a pending hide.
        popup.removeCallbacks(hideRunnable);
        if (autoDismiss) {
            popup.postDelayed(hideRunnable, 2000);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
