package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Draws a bitmap at its own size placed inside bounds. */
public final class DrawUtils {

    private DrawUtils() {
    }

    /** Centres the bitmap in bounds. */
    public static void drawImgCenterInBounds(Canvas canvas, Rect bounds, Bitmap bitmap, Paint paint) {
        if (canvas == null || bounds == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float left = bounds.left + (bounds.width() - bitmap.getWidth()) / 2f;
        float top = bounds.top + (bounds.height() - bitmap.getHeight()) / 2f;
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    /** Puts the bitmap at the right edge of bounds, centred vertically. */
    public static void drawImgRightInBounds(Canvas canvas, Rect bounds, Bitmap bitmap, Paint paint) {
        if (canvas == null || bounds == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float left = bounds.right - bitmap.getWidth();
        float top = bounds.top + (bounds.height() - bitmap.getHeight()) / 2f;
        canvas.drawBitmap(bitmap, left, top, paint);
    }
}
