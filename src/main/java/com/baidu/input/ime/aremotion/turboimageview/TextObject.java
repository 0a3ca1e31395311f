/*
 * Draws one line of caption text as a movable object; the constructor fixes a white,
 * black-shadowed, centred 22sp paint, and the size and drawing overrides report and paint the text
 * with its box centred on the local origin that the MultiTouchObject base positions.
 */
package com.baidu.input.ime.aremotion.turboimageview;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/** A caption on the AR editing layer. */
public class TextObject extends MultiTouchObject {
    private final String text;
    private final Paint paint;

    public TextObject(String text, Resources res) {
        // A null caption becomes empty, so measuring and drawing never see null.
        this.text = text == null ? "" : text;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, res.getDisplayMetrics()));
    }

    public TextObject(TextObject other) {
        super(other);
        text = other.text;
        paint = new Paint(other.paint);
    }

    public String getText() {
        return text;
    }

    @Override
    protected float getWidth() {
        return paint.measureText(text);
    }

    @Override
    protected float getHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With ascent -20 and descent 5 the baseline sits at 7.5, so the glyphs span -12.5 to
        // 12.5, centred on y 0 just as CENTER alignment centres x.
        canvas.drawText(text, 0, -(fm.ascent + fm.descent) / 2f, paint);
    }
}
