// Stand-in for the handwriting board library (not available): a SurfaceView that collects the
// strokes drawn on it, draws them, and hands them on through its listener: onWriteStart when a
// word's first stroke starts, onStrokeStart/onStrokeEnd per stroke, and onWriteEnd once no new
// stroke came within the word-finish delay (the strokes are then cleared for the next word).
package com.carelife.handwriter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class HandWriteView extends SurfaceView {

    /** Receives the writing events; strokes are read with getStrokes(). */
    public interface HandWriteListener {
        void onWriteStart();

        void onWriteEnd();

        void onStrokeStart();

        void onStrokeEnd();
    }

    private final List<List<float[]>> strokes = new ArrayList<>();
    private List<float[]> current;
    private HandWriteListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap brush;
    private Rect activeRect;
    private long wordFinishDelay = 800;
    private int skipRate = 1;
    private int moveCount;
    private boolean writing;

    private final Runnable finishWord = new Runnable() {
        @Override
        public void run() {
            if (writing && current == null) {
                writing = false;
                if (listener != null) {
                    listener.onWriteEnd();
                }
                strokes.clear();
                invalidate();
            }
        }
    };

    public HandWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6f);
    }

    /** Sets the stroke width from the screen density (the size of the screen is not needed). */
    public void init(float density, int screenWidth, int screenHeight, float strokeWidth) {
        paint.setStrokeWidth(strokeWidth > 0 ? strokeWidth : 3f * density);
    }

    public void setHandWriteListener(HandWriteListener listener) {
        this.listener = listener;
    }

    /** Stroke opacity from 0 (clear) to 1 (opaque). */
    public void setStrokeAlpha(float alpha) {
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }

    public void setWordFinishDelayTime(long delayMs) {
        wordFinishDelay = delayMs;
    }

    /** Keeps one move point out of every rate points. */
    public void skipPointRate(int rate) {
        skipRate = Math.max(1, rate);
    }

    /** The brush's colour is taken from the bitmap's centre pixel. */
    public void setBrushBitmap(Bitmap bitmap) {
        brush = bitmap;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            int alpha = paint.getAlpha();
            paint.setColor(c);
            paint.setAlpha(alpha);
        }
    }

    /** Only touches that start inside this area begin a stroke. */
    public void setActiveRect(int left, int top, int right, int bottom) {
        activeRect = new Rect(left, top, right, bottom);
    }

    /** Drops the strokes of the word being written. */
    public void resetWrite() {
        removeCallbacks(finishWord);
        strokes.clear();
        current = null;
        writing = false;
        invalidate();
    }

    /** The strokes of the current word: each a list of {x, y} points. */
    public List<List<float[]>> getStrokes() {
        return strokes;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (activeRect != null && !activeRect.contains((int) x, (int) y)) {
                    return false;
                }
                removeCallbacks(finishWord);
                if (!writing) {
                    writing = true;
                    if (listener != null) {
                        listener.onWriteStart();
                    }
                }
                current = new ArrayList<>();
                current.add(new float[]{x, y});
                strokes.add(current);
                moveCount = 0;
                if (listener != null) {
                    listener.onStrokeStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null && (++moveCount % skipRate) == 0) {
                    current.add(new float[]{x, y});
                    invalidate();
                }
                return current != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) {
                    return false;
                }
                current.add(new float[]{x, y});
                current = null;
                if (listener != null) {
                    listener.onStrokeEnd();
                }
                postDelayed(finishWord, wordFinishDelay);
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (List<float[]> stroke : strokes) {
            if (stroke.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(stroke.get(0)[0], stroke.get(0)[1]);
            for (int i = 1; i < stroke.size(); i++) {
                path.lineTo(stroke.get(i)[0], stroke.get(i)[1]);
            }
            canvas.drawPath(path, paint);
        }
    }
}
