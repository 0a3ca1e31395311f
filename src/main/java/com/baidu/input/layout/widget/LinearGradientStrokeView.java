/*
 * Draws a pill-shaped outline with a horizontal gradient stroke and a centred label inside it, and
 * sizes itself from the label's text metrics. The gradient is rebuilt on every draw from the
 * current width and colours. So only a text change needs a new layout; offset and colour changes
 * just redraw.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A label drawn centred in a rounded outline whose stroke runs through a left-to-right colour
 * gradient. The text can be moved right of centre (to make room for an icon).
 */
public class LinearGradientStrokeView extends View {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private float textCenterOffset;
    private int startColor = 0xFF478CFF;
    private int endColor = 0xFF8A6CFF;

    public LinearGradientStrokeView(Context context) {
        this(context, null);
    }

    public LinearGradientStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is one density-independent pixel wide and the text 14 of them, both converted
        // to pixels here.
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xFF333333);
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextCenterOffset(float offset) {
        textCenterOffset = offset;
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding equals the text size: the width adds it on both sides, the height adds it
        // once to the line spacing. At density 2 the text size is 28, so a label 100 px wide asks
        // for 156 px.
        int pad = (int) (textPaint.getTextSize());
        int w = (int) textPaint.measureText(text.toString()) + pad * 2;
        int h = (int) (textPaint.getFontSpacing() + pad);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is inset by half the stroke width so the whole stroke lies inside the view
        // and is not cut at its edges.
        float half = strokePaint.getStrokeWidth() / 2;
        strokePaint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        // A corner radius of half the height makes the ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half, radius, radius, strokePaint);
        // Centres the text vertically. Ascent is negative, so with ascent -26 and descent 6 the
        // baseline sits 10 px below the middle.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text.toString(), getWidth() / 2f + textCenterOffset, baseline, textPaint);
    }
}
