/*
 * Draws a horizontal segmented toggle. The width is split into one equal cell per state label, a
 * thumb drawable is drawn under the current cell, and every label is drawn in its cell, the
 * current one with a separate paint. Clicks advance the state cyclically through toggle. onLayout
 * computes the label and thumb rectangles, and setStates reruns it with the current bounds so that
 * new labels get cells without waiting for a layout pass.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

final public class ToggleStateView extends View implements View.OnClickListener {

    // 滑块资源
    private Drawable thumbDrawable;
    // 滑块区域内边距
    private Rect padding = new Rect();
    // 滑块绘制范围
    private Rect thumbDrawBounds = new Rect();
    // 滑块在View中的位置
    private Rect thumbBounds = new Rect();
    // 控件绘制区域
    private Rect drawingRect = new Rect();
    // 文字绘制范围缓存
    private Rect cellBounds = new Rect();
    // 字体缓存未选中
    private Paint normalPaint = new Paint();
    // 字体缓存选中
    private Paint selectedPaint = new Paint();
    // 文字范围
    private Rect stateBounds = new Rect();

    // 状态介绍
    private String[] states;

    // 当前状态
    private int mState;

    public ToggleStateView(Context context) {
        super(context);
    }

    /**
     * @return the state
     */
    public final int getState() {
        return mState;
    }

    /**
     * @param state
     *            the state to set
     */
    public final void setState(int state) {
        // Out-of-range or negative states, or having no states at all, leave mState unchanged.
        if (states == null || state >= states.length || state < 0) {
            return;
        }
        this.mState = state;
        postInvalidate();
    }

    /**
     * 轮流切换状态
     */
    public final void toggle() {
        if (states == null || states.length == 0) {
            return;
        }
        mState++;
        if (mState >= states.length) {
            mState = 0;
        }
        postInvalidate();
    }

    public void setStates(String[] states) {
        mState = 0;
        this.states = states;
        // Passing true forces the cell recalculation that onLayout would otherwise skip.
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        invalidate();
    }
    
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // When nothing changed, the rectangles from the last layout are kept.
        if (!changed || states == null || states.length == 0) {
            return;
        }
        // 根据控件宽和状态数计算每格大小
        int w = r - l;
        w = w - getPaddingLeft() - getPaddingRight();
        int h = b - t;
        h = h - getPaddingTop() - getPaddingBottom();
        // Integer division leaves a remainder that is split on both sides. An inner width of 101
        // with 3 states gives cells of 33 and an offset of (101 − 99) / 2 = 1.
        stateBounds.set(0, 0, w / states.length, h);
        // 水平居中
        stateBounds.offset((w - stateBounds.width() * states.length) / 2, 0);
        stateBounds.offset(getPaddingLeft(), getPaddingTop());

        w = r - l;
        // The thumb row is measured with the padding rect instead of the view's own padding, so
        // the thumb cells can differ from the label cells.
        w = w - padding.left - padding.right;
        h = b - t;
        h = h - padding.top - padding.bottom;
        // 水平居中
        thumbBounds.set(0, 0, w / states.length, h);
        thumbBounds.offset((w - thumbBounds.width() * states.length) / 2, 0);
        thumbBounds.offset(padding.left, padding.top);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (states == null) {
            return;
        }

        getDrawingRect(drawingRect);

        // 先画滑块然后才能在上面画字
        if (thumbDrawable != null) {
            thumbDrawBounds.set(thumbBounds);
            // The thumb moves one cell width per state: state 2 with 33-pixel cells shifts it 66
            // pixels.
            thumbDrawBounds.offset(mState * (thumbBounds.width()), 0);

            if (isEnabled()) {
                thumbDrawable.setAlpha(255);
            } else {
                // When disabled, the thumb is drawn at alpha 80 out of 255.
                thumbDrawable.setAlpha(80);
            }
            thumbDrawable.setBounds(thumbDrawBounds);
            thumbDrawable.draw(canvas);
        }

        // 逐格显示字符
        cellBounds.set(stateBounds);
        Paint paintTmp = null;
        for (int i = 0; i < states.length; i++) {
            paintTmp = (i == mState) ? selectedPaint : normalPaint;
            // Adding a third of the text size to the vertical center lowers the baseline so the
            // glyphs sit roughly centered in the cell.
            canvas.drawText(states[i], cellBounds.centerX(), cellBounds.centerY()
                    + paintTmp.getTextSize() / 3, paintTmp);
            cellBounds.offset(cellBounds.width(), 0);
        }
    }

    @Override
    public final void onClick(View v) {
        toggle();
    }
}
