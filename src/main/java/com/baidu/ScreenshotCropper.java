/*
 * Cuts the strip between InputCoreManager.cropLeft and cropRight, minus NavigationBar.getBottom()
 * pixels at the bottom, out of a screenshot and draws it into a new ARGB_8888 bitmap the size of
 * the source. A null or too-small source, or any exception, yields null.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ScreenshotCropper {

    public Bitmap cropBitmap(Bitmap src) {
        Bitmap cropBitmap = null;
        try {
            /* 0-1､参数合法性检测          */
            if (src == null || src.getWidth()  < InputCoreManager.cropRight - InputCoreManager.cropLeft
                    || src.getHeight() <= NavigationBar.getBottom()) {
                return null;
            }
            /* 1-1､创建新的bitmap  */
            int newBitmapWidth = src.getWidth();
            int newBitmapHeight = src.getHeight();
            cropBitmap = Bitmap.createBitmap(newBitmapWidth,
                    newBitmapHeight, Bitmap.Config.ARGB_8888);

            /* 2-1､设置cropbitmap的画布  */
            Canvas cropCanvas = new Canvas(cropBitmap);

            /* 2-2､截取区域        */
            Rect srcRect = new Rect(
                    InputCoreManager.cropLeft,
                    0,
                    InputCoreManager.cropRight,
                    src.getHeight() - NavigationBar.getBottom());

            /* 2-3､粘贴图片        */
            cropCanvas.drawBitmap(src, srcRect,
                    new Rect(0, 0, src.getWidth(), src.getHeight()), null);
        } catch (Exception e) {
            return null;
        }
        return cropBitmap;
    }
}
