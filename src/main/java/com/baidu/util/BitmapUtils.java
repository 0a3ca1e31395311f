package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Bitmap helpers: night-mode copies, sizes and watermarks. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A darkened copy of the bitmap for night mode; alpha is kept. */
    public static Bitmap getNightBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        GraphicsLibrary.glSetNight(out);
        return out;
    }

    /** Width and height of the image file, read without decoding it; {0, 0} when unreadable. */
    public static int[] getBitmapWH(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, opts);
        }
        return new int[]{Math.max(0, opts.outWidth), Math.max(0, opts.outHeight)};
    }

    /** A copy of src with the watermark drawn at (x, y) with the given alpha (0-255). */
    public static Bitmap addImageWatermark(Bitmap src, Bitmap watermark, int x, int y, int alpha) {
        if (src == null || watermark == null) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(watermark, x, y, paint);
        return out;
    }
}
