/*
 * Glide bitmap transformation that draws the source through a clamped BitmapShader into a pooled
 * ARGB_8888 bitmap of the source's own size, as a rounded rectangle inset by margin on each side.
 * The requested outWidth and outHeight are not used. Glide tells instances apart through
 * updateDiskCacheKey, equals and hashCode, all built from radius and margin.
 */
package com.baidu.input.common.imageloader.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a picture (radius in pixels), leaving a transparent margin around it.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.baidu.input.common.imageloader.transform.RoundedCornersTransformation";

    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100x80 source with margin 4 and radius 10 fills the rectangle from 4,4 to
        // 96,76 with 10-pixel corners, leaving the 4-pixel border untouched.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key joins ID, radius, an underscore and margin, so radius 1 with margin 23 and
        // radius 12 with margin 3 give different keys.
        messageDigest.update((ID + radius + "_" + margin).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10;
    }
}
