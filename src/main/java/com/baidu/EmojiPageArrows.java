package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Lays out and draws a pair of page arrows at the right end of a keyboard row and maps touches to
 * the left arrow, right arrow or content area. initLayout shrinks contentRect from screen width so
 * the arrows, their gaps and margins fit to its right, and records each arrow's tip position.
 * drawOverlay draws both arrows, highlighting the one matching pendingKeyCode and dimming one at a
 * page edge. resolveKeyAt reuses those same positions, so layout must run before hit testing.
 */
public final class EmojiPageArrows extends BaseVoiceKeyboard {
    private int arrowMargin;
    private int arrowInset;
    private int leftArrowX;
    private int rightArrowX;
    private int arrowCenterY;
    private int rightArrowY;
    private int leftArrowOffset;
    private int arrowGap;

    public EmojiPageArrows() {
        suppressed = false;
    }

    @Override
    protected final void layoutContent() {
        initLayout();
        paint.setTypeface(FontManager.getInstance().getTypeface());
        hasRightPanel = false;
    }

    private void initLayout() {
        // All sizes scale with the font size; tablet, portrait and landscape each use their own
        // offsets.
        arrowGap = (int) (InputCoreManager.getFontSize() * 6.6666665F);
        if (InputCoreManager.isTablet) {
            leftArrowOffset = (int) (InputCoreManager.getFontSize() * 15);
            arrowMargin = (int) (InputCoreManager.getFontSize() * 15);
            arrowInset = (int) (InputCoreManager.getFontSize() * 6.6666665F);
        } else if (InputCoreManager.isPortrait) {
            leftArrowOffset = (int) (InputCoreManager.getFontSize() * 8.333333F);
            arrowMargin = (int) (InputCoreManager.getFontSize() * 24);
            arrowInset = (int) (InputCoreManager.getFontSize() * 6.6666665F);
        } else {
            leftArrowOffset = (int) (InputCoreManager.getFontSize() * 22.666666F);
            arrowMargin = (int) (InputCoreManager.getFontSize() * 24);
            arrowInset = (int) (InputCoreManager.getFontSize() * 11.666667F);
        }

        // For a tablet with fontSize 2 the reserved width is 30 + 13 + 30 + 13 + 13 = 99, so on a
        // 1080 px screen contentRect ends at 980, the left arrow tip sits at 1010, and the right
        // tip is 30 px in from keyRect.right.
        this.contentRect.set(1, keyRect.top + 1, InputCoreManager.screenWidth - 1, keyRect.bottom - 1);
        contentRect.right -= leftArrowOffset + arrowInset + arrowMargin + arrowGap + arrowGap;
        leftArrowX = contentRect.right + leftArrowOffset;
        arrowCenterY = contentRect.centerY();
        rightArrowX = keyRect.right - arrowMargin;
        rightArrowY = arrowCenterY;
    }

    @Override
    protected final void drawOverlay(Canvas canvas) {
        if (!showIndex) {
            return;
        }

        short stateCode = keyData.getTextStyleId();
        ColorEntry ce = KeyMapSkin.cssLoader.getColorEntry(stateCode);

        // 左箭头
        if (pendingKeyCode == 2) { // highlight
            paint.setColor(ce.pressedColor);
        } else {
            paint.setColor(ce.normalColor);
            if (atEndEdge) {
                // A non-pressed left arrow drops to half alpha when atEndEdge is set; the right
                // arrow does the same for atStartEdge.
                paint.setAlpha(128);
            }
        }
        // Direction 1 draws both strokes to the right of the tip, so the tip points left;
        // direction -1 makes the right arrow point right.
        drawArrow(canvas, 1, leftArrowX, arrowCenterY);

        // 右箭头
        if (pendingKeyCode == 3) {
            paint.setColor(ce.pressedColor);
        } else {
            paint.setColor(ce.normalColor);
            if (atStartEdge) {
                paint.setAlpha(128);
            }
        }
        drawArrow(canvas, -1, rightArrowX, rightArrowY);

        // On the special ROM with a dark theme, gray bottom, left and right borders outline the
        // key row.
        if (InputCoreManager.isSpecialRomMode() && SkinManager.getSettings().isDarkTheme()) {
            paint.setColor(0xffb3b3b3);
            canvas.drawLine(keyRect.left, keyRect.bottom, keyRect.right, keyRect.bottom, paint);
            canvas.drawLine(keyRect.left, keyRect.top, keyRect.left, keyRect.bottom, paint);
            canvas.drawLine(keyRect.right, keyRect.top, keyRect.right, keyRect.bottom, paint);
        }

    }

    @Override
    protected final byte resolveKeyAt(int x, int y) {
        byte ret;
        if (showIndex && keyRect.contains(x, y)) {
            // Touches right of the content area split at the midpoint between the two arrow tips;
            // with tips at 1010 and 1050, x below 1030 gives 2.
            if (x > contentRect.right) {
                if (x < (leftArrowX + rightArrowX) / 2) {
                    ret = 2;
                } else {
                    ret = 3;
                }
            } else {
                ret = 4;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Each arrow is two lines from the tip, arrowGap wide and 2 * arrowGap tall; the stroke width
     * is restored so the caller's paint is left as it was.
     */
    private final void drawArrow(Canvas canvas, int dir, int x, int y) {
        float currentWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(InputCoreManager.getFontSize());
        canvas.drawLine(x, y, x + dir * arrowGap, y - arrowGap, paint);
        canvas.drawLine(x, y, x + dir * arrowGap, y + arrowGap, paint);
        paint.setStrokeWidth(currentWidth);
    }

}
