/*
 * Paints a white bar inputWidth wide and barHeight tall, both read from InputCoreManager on every
 * call, and adds a one-pixel grey stroke when its layout flag is on; onDraw is empty, so only draw
 * produces output.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BorderView extends NoOpInputView {

    private final Paint strokePaint = new Paint();

    public BorderView() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFF7C8B9E);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0xFFFFFFFF);
        //加上边框
        if (InputCoreManager.isLayoutFlagOn()) {
            // Only the left, top and right edges are drawn; there is no bottom line.
            canvas.drawLine(0, 0, 0, getDesiredHeight(), strokePaint);
            canvas.drawLine(0, 0, getDesiredWidth(), 0, strokePaint);
            canvas.drawLine(getDesiredWidth(), 0, getDesiredWidth(), getDesiredHeight(), strokePaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public int getDesiredWidth() {
        return InputCoreManager.inputWidth;
    }

    @Override
    public int getDesiredHeight() {
        return InputCoreManager.barHeight;
    }
}
