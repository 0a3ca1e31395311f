package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A nine-patch of skin art that may sit in a bitmap cache; once it has left the cache and is not
 * drawn any more its bitmap can be recycled.
 */
public class SkinNinePatchDrawable extends NinePatchDrawable {
    private final Bitmap bitmap;
    private boolean cached;

    @SuppressWarnings("deprecation")
    public SkinNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(bitmap, chunk, padding != null ? padding : new Rect(), srcName);
        this.bitmap = bitmap;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isCached() {
        return cached;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
