package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The image of one skin style: a bitmap, stretched as a nine-patch when it has one, or a region
 * (bounds) of a shared sheet (cachedBitmap). margins are its insets, background what it lays under
 * its owner, sceneBitmap the frames of an animated scene.
 */
public class StyleData {
    public Bitmap bitmap;
    public NinePatch ninePatch;
    public Bitmap cachedBitmap;
    public Rect bounds;
    public Rect margins;
    public Drawable background;
    public Bitmap sceneBitmap;
    /** Draws this style's image. */
    public final Image drawable = new Image();

    /** Width and height of the image. */
    public int[] getSize() {
        if (bitmap != null) {
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
        if (bounds != null) {
            return new int[]{bounds.width(), bounds.height()};
        }
        return new int[2];
    }

    /** The style's image as something to draw into a rectangle. */
    public final class Image {
        public Bitmap getBitmap() {
            if (bitmap != null) {
                return bitmap;
            }
            if (cachedBitmap != null && bounds != null) {
                return Bitmap.createBitmap(cachedBitmap, bounds.left, bounds.top, bounds.width(),
                        bounds.height());
            }
            return null;
        }

        public int getWidth() {
            return getSize()[0];
        }

        public int getHeight() {
            return getSize()[1];
        }

        /** Stretches the image over target: as a nine-patch when it is one. */
        public void draw(Canvas canvas, Rect target) {
            if (ninePatch != null) {
                ninePatch.draw(canvas, target);
                return;
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, target, null);
            } else if (cachedBitmap != null && bounds != null) {
                canvas.drawBitmap(cachedBitmap, bounds, target, null);
            }
        }
    }
}
