/*
 * Renders an Android Picture into a Bitmap. isValid accepts only a non-null picture with positive
 * width and height. renderPicture returns null for a null or zero-sized picture.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

public class PictureUtils {
    
    public static boolean isValid(Picture aPicture) {
        return aPicture != null && aPicture.getWidth() > 0
                && aPicture.getHeight() > 0;
    }
    
    public static Bitmap renderPicture(Picture aPicture, int scrollX, int scrollY) {
        if (aPicture == null) {
            return null;
        }
        Bitmap bitmap = null;
        int width = aPicture.getWidth();
        int height = aPicture.getHeight();
        if (width != 0 && height != 0) {
            // RGB_565 has no alpha channel, so the bitmap is opaque and uses two bytes per pixel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the negative scroll offset places the picture's point (scrollX, scrollY)
            // at the bitmap's top-left corner.
            canvas.translate(-scrollX, -scrollY);
            aPicture.draw(canvas);
        }
        return bitmap;
    }
}
