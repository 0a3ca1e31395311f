/*
 * Draws the whole button itself in onDraw from what getState, getProgress and isUpdate report, so
 * the look changes only when the view is redrawn after one of those values changes.
 */
package com.baidu.input.ime.international.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The download button of the input-type lists: an outlined pill reading "下载" or "更新", filled
 * from the left while downloading with the percentage shown, "等待" while waiting.
 */
public class RealInputTypeDownloadButton extends AbsInputTypeDownloadCompactButton {

    private static final int COLOR = 0xFF3C8CFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RealInputTypeDownloadButton(Context context) {
        super(context);
    }

    public RealInputTypeDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = density;
        // The outline is inset by one stroke width (one dp in pixels) so the stroked edge is not
        // cut off at the view's bounds; a radius of half the height gives round ends.
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float radius = rect.height() / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);

        String label;
        int textColor = COLOR;
        if (getState() == STATE_DOWNLOADING) {
            paint.setStyle(Paint.Style.FILL);
            canvas.save();
            // The clip keeps the fill to the left progress percent of the pill: at 40 on a
            // 200-pixel-wide rect it ends 80 pixels in; save and restore keep this clip off the
            // text drawn after.
            canvas.clipRect(rect.left, rect.top, rect.left + rect.width() * getProgress() / 100f, rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            label = getProgress() + "%";
            // From 50 the fill reaches the centred label, so the text turns white to stay readable
            // on it.
            textColor = getProgress() >= 50 ? Color.WHITE : COLOR;
        } else if (getState() == STATE_WAITING) {
            label = "等待";
        } else {
            label = isUpdate() ? "更新" : "下载";
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifting the centre by half of ascent plus descent centres the glyphs vertically rather
        // than the baseline.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(label, rect.centerX(), baseline, paint);
    }
}
