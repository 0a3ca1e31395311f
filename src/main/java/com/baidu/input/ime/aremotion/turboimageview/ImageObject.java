/*
 * A placed picture whose size is the bitmap's size. It draws the bitmap centred on the origin, so
 * MultiTouchObject's move, turn and scale act around the picture's centre. A null bitmap has size
 * 0, and a null or recycled bitmap draws nothing.
 */
package com.baidu.input.ime.aremotion.turboimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A picture (e.g. a material's caption picture) on the AR editing layer. */
public class ImageObject extends MultiTouchObject {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageObject(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    public ImageObject(ImageObject other) {
        super(other);
        // The copy shares the same Bitmap object; only the placement is copied, by the super
        // constructor.
        bitmap = other.bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected float getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    protected float getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        }
    }
}
