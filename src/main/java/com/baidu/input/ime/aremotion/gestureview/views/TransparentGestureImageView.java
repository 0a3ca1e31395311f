package com.baidu.input.ime.aremotion.gestureview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.input.ime.aremotion.gestureview.GestureController;

/**
 * The picture the user picked for the AR scene, moved and zoomed by gestures over the camera
 * view. After each draw the shown picture is handed to the listener (for the scene's input).
 */
public class TransparentGestureImageView extends ImageView {
    /** Told the drawn picture, when a gesture starts or ends, and when a draw is done. */
    public interface DrawingListener {
        void onBitmapChanged(Bitmap bmp);

        void onGestureChanged(boolean show);

        void onDrawFinished();
    }

    private final GestureController controller = new GestureController();
    private DrawingListener drawingListener;
    private boolean needDraw;
    private boolean needHookCanvas;

    public TransparentGestureImageView(Context context) {
        super(context);
    }

    public GestureController getController() {
        return controller;
    }

    public void setDrawingListener(DrawingListener l) {
        drawingListener = l;
    }

    public void setNeedDraw(boolean v) {
        needDraw = v;
    }

    /** Whether each draw is also captured as a bitmap for the listener. */
    public void setNeedHookCanvas(boolean v) {
        needHookCanvas = v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingListener != null) {
            int a = event.getActionMasked();
            if (a == MotionEvent.ACTION_DOWN) {
                drawingListener.onGestureChanged(true);
            } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                drawingListener.onGestureChanged(false);
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!needDraw) {
            return;
        }
        super.onDraw(canvas);
        if (needHookCanvas && drawingListener != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            super.onDraw(new Canvas(shot));
            drawingListener.onBitmapChanged(shot);
        }
        if (drawingListener != null) {
            drawingListener.onDrawFinished();
        }
    }
}
