package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

/** Colour and pixel operations for skins: night mode, average colours and recolouring. */
public final class GraphicsLibrary {

    /** Night mode keeps this share (in 1/256) of each colour channel. */
    private static final int NIGHT_SHARE = 128;

    private GraphicsLibrary() {
    }

    /** The colour as night mode shows it: RGB darkened, alpha kept. */
    public static int changeToNightMode(int color) {
        int r = ((color >> 16) & 0xFF) * NIGHT_SHARE >> 8;
        int g = ((color >> 8) & 0xFF) * NIGHT_SHARE >> 8;
        int b = (color & 0xFF) * NIGHT_SHARE >> 8;
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Undoes changeToNightMode as far as the channels allow. */
    public static int changeToDayMode(int color) {
        int r = Math.min(255, (((color >> 16) & 0xFF) << 8) / NIGHT_SHARE);
        int g = Math.min(255, (((color >> 8) & 0xFF) << 8) / NIGHT_SHARE);
        int b = Math.min(255, ((color & 0xFF) << 8) / NIGHT_SHARE);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Darkens a mutable bitmap in place for night mode; an immutable one is left as it is. */
    public static void glSetNight(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = changeToNightMode(pixels[i]);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The average ARGB colour of the bitmap's pixels inside rect (clipped to the bitmap). */
    public static int getAvgClr(Bitmap bitmap, Rect rect) {
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return 0;
        }
        int w = r.width();
        int h = r.height();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, r.left, r.top, w, h);
        long a = 0, red = 0, g = 0, b = 0;
        for (int p : pixels) {
            a += (p >>> 24);
            red += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        int n = pixels.length;
        return (int) ((a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n));
    }

    /** The brightness of the colour, 0 (black) to 255 (white). */
    public static int isDarkClr(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /** A copy of the bitmap painted in color where it is opaque (its alpha shape kept). */
    public static Bitmap getBitmapByColor(Bitmap src, int color) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    /** Writes to dst the pixels of src with their RGB replaced by rgb and their alpha kept. */
    public static void glChangeColor(int[] src, int[] dst, int rgb) {
        int c = rgb & 0xFFFFFF;
        int n = Math.min(src.length, dst.length);
        for (int i = 0; i < n; i++) {
            dst[i] = (src[i] & 0xFF000000) | c;
        }
    }
}
