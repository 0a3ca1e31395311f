/*
 * Draws a scale of max + 1 evenly spaced ticks over the top third of the view, inset 16 px inside
 * the padding on each side, with labels along the bottom edge.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scale under a SeekBarPref: one tick per step with its value (start + i * add), and the two
 * end labels when SeekBarPref set them (defaultLabels false).
 */
public class MarkView extends View {
    public int max;
    public int add;
    public int start;
    public String labelStart;
    public String labelEnd;
    public boolean defaultLabels = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkView(Context context) {
        this(context, null);
    }

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // max is both the number of steps and the divisor of the spacing, so nothing is drawn
        // until it is positive.
        if (max <= 0) {
            return;
        }
        int left = getPaddingLeft() + 16;
        int width = getWidth() - left - getPaddingRight() - 16;
        // For example, a width of 300 and max 4 give a step of 75, so ticks fall at left, left +
        // 75, and so on up to left + 300.
        float step = width / (float) max;
        float tickBottom = getHeight() / 3f;
        for (int i = 0; i <= max; i++) {
            float x = left + i * step;
            canvas.drawLine(x, 0, x, tickBottom, paint);
        }
        // Raising the baseline by the descent keeps letters inside the view.
        float y = getHeight() - paint.descent();
        if (defaultLabels) {
            for (int i = 0; i <= max; i++) {
                String text = String.valueOf(start + i * add);
                // Each value is centred on its tick; with start 10 and add 5, the third tick reads
                // 20.
                float x = left + i * step - paint.measureText(text) / 2;
                canvas.drawText(text, x, y, paint);
            }
        } else {
            if (labelStart != null) {
                canvas.drawText(labelStart, left, y, paint);
            }
            if (labelEnd != null) {
                // The end label's right edge lines up with the last tick.
                canvas.drawText(labelEnd, left + width - paint.measureText(labelEnd), y, paint);
            }
        }
    }
}
