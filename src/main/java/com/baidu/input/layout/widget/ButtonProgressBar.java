package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A button that turns into its own progress bar: DETERMINATE fills with the progress (0-100) and
 * shows the percentage, INDETERMINATE shows a moving band and its text while the loader runs.
 * With no progress it shows the init text.
 */
public class ButtonProgressBar extends View {
    public enum Type {
        DETERMINATE,
        INDETERMINATE
    }

    private static final int COLOR = 0xFF2A7DE1;
    private static final int COLOR_TEXT_ON = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Type type = Type.DETERMINATE;
    private String initText = "";
    private String indeterminateText = "";
    private int progress;
    private boolean loading;
    private int bandOffset;

    public ButtonProgressBar(Context context) {
        this(context, null);
    }

    public ButtonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setInitText(String text) {
        initText = text == null ? "" : text;
        invalidate();
    }

    public void setIndeterminateText(String text) {
        indeterminateText = text == null ? "" : text;
        invalidate();
    }

    public void setLoaderType(Type type) {
        this.type = type;
        invalidate();
    }

    public void resetProgress() {
        progress = 0;
        loading = false;
        setEnabled(true);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        loading = true;
        setEnabled(false);
        invalidate();
    }

    public void startLoader() {
        loading = true;
        setEnabled(false);
        invalidate();
    }

    public void stopLoader() {
        loading = false;
        setEnabled(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float radius = rect.height() / 2;
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        String text;
        if (!loading) {
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(COLOR_TEXT_ON);
            text = initText;
        } else if (type == Type.DETERMINATE) {
            canvas.save();
            canvas.clipRect(rect.left, rect.top, rect.left + rect.width() * progress / 100f, rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            text = progress + "%";
            paint.setColor(0xFF333333);
        } else {
            float band = rect.width() / 4;
            float left = rect.left + bandOffset % (int) Math.max(1, rect.width());
            canvas.save();
            canvas.clipRect(left, rect.top, Math.min(rect.right, left + band), rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
            bandOffset += (int) (4 * stroke);
            postInvalidateDelayed(30);
            text = indeterminateText;
            paint.setColor(0xFF333333);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
