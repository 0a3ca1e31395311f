package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Nine-patches made from skin bitmaps: a bitmap decoded from a .9.png keeps its own stretch
 * areas; any other bitmap stretches its middle third. Dark skin art can be turned light for light
 * themes.
 */
public final class CustomNinePatch {
    private CustomNinePatch() {
    }

    /** The middle third of the bitmap, the part that stretches by default. */
    public static Rect createDefaultInnerRect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return new Rect(w / 3, h / 3, w - w / 3, h - h / 3);
    }

    public static NinePatch createNpByTheme(Bitmap bitmap, boolean darkToLight) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = darkToLight ? invert(bitmap) : bitmap;
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            Rect inner = createDefaultInnerRect(source);
            chunk = buildChunk(inner.left, inner.right, inner.top, inner.bottom);
        }
        return new NinePatch(source, chunk, null);
    }

    /** A copy with the colours inverted, keeping alpha. */
    private static Bitmap invert(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0})));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** A serialized nine-patch chunk stretching x in [left, right) and y in [top, bottom). */
    public static byte[] buildChunk(int left, int right, int top, int bottom) {
        ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }
}
