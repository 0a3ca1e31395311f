package com.baidu.input.ime.searchservice.acs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The area where words are picked by touch: each touch leaves a ring at its point that fades
 * out, so the user sees where the pick landed.
 */
public class TouchFeedBackView extends View {
    private static final long FADE_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    private long touchTime;
    private boolean released;

    public TouchFeedBackView(Context context) {
        this(context, null);
    }

    public TouchFeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (released) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        touchTime = System.currentTimeMillis();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long age = System.currentTimeMillis() - touchTime;
        if (released || touchTime == 0 || age > FADE_MS) {
            return;
        }
        float fraction = age / (float) FADE_MS;
        paint.setColor(0x2A7DE1 | ((int) (255 * (1 - fraction)) << 24));
        float radius = (12 + 24 * fraction) * getResources().getDisplayMetrics().density;
        canvas.drawCircle(touchX, touchY, radius, paint);
        postInvalidateDelayed(16);
    }

    /** Stops the feedback; the view is about to be dropped. */
    public void release() {
        released = true;
        touchTime = 0;
        invalidate();
    }
}
