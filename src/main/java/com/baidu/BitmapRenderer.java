/*
 * Draws emoji frame bitmaps into a caller-given rectangle, scaled, centered and optionally grayed.
 * Frames come from a shared LRU cache keyed by frame index plus screen density. On a miss, a frame
 * is decoded from the PNG stream the data source supplies and then resized for the density.
 * setDataSource must precede reset or any draw, since a cache miss reads from it. reset fixes the
 * frame count and takes the drawing size from frame 1, so every frame is drawn at that size rather
 * than its own.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class BitmapRenderer {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BitmapRenderer ins;
    private EmojiDataSource dataSource;
    private Context mContext;
    private int frameCount;
    private Rect drawRect;
    private int imageWidth;
    private int imageHeight;

    public static BitmapRenderer getInstance() {
        if (ins == null) {
            synchronized (BitmapRenderer.class) {
                if (ins == null) {
                    ins = new BitmapRenderer(InputCoreManager.getAppContext());
                }
            }
        }
        return ins;
    }

    private BitmapRenderer(Context context) {
        mContext = context;
        drawRect = new Rect();
    }

    public void draw(int frameIndex, Canvas canvas, Paint paint, Rect rect) {
        drawScaled(frameIndex, canvas, paint, rect, 1);
    }

    public void drawScaled(int frameIndex, Canvas canvas, Paint paint, Rect rect, float viewRate) {
        // In night mode the frame is drawn through the gray filter.
        drawFiltered(frameIndex, canvas, paint, rect, viewRate, ImeSettings.nightMode);
    }

    public void drawPlain(int frameIndex, Canvas canvas, Paint paint, Rect rect, float viewRate) {
        drawFiltered(frameIndex, canvas, paint, rect, viewRate, false);
    }

    private void drawFiltered(int frameIndex, Canvas canvas, Paint paint, Rect rect, float viewRate, boolean filtered) {
        if (mContext == null || drawRect == null) {
            return;
        }

        //获取Bitmap
        Bitmap bitmap = getFrame(frameIndex);
        if (bitmap == null) {
            // 如果没有图片就不画了
            return;
        }

        //拉伸
        int bw = (int) (imageWidth * viewRate);
        int bh = (int) (imageHeight * viewRate);
        // Only the height is clamped, keeping the aspect ratio: a 100x80 image at viewRate 1.5
        // gives 150x120, and a 90-high rect turns that into 112x90; the width is not checked
        // against the rect.
        if (bh > rect.height()) {
            bw = (int) (((float) rect.height() / bh) * bw);
            bh = rect.height();
        }
        // Halving the leftover space centers the image, so a bitmap wider than the rect starts
        // left of rect.left.
        int x = rect.left + ((rect.width() - bw) >> 1);
        int y = rect.top + ((rect.height() - bh) >> 1);
        drawRect.set(x, y, x + bw, y + bh);

        //粗糙的变灰处理
        if (filtered) {
            // One shared gray filter is created lazily and reused by every filtered draw.
            if (KeyMapSkin.grayFilter == null) {
                KeyMapSkin.grayFilter = new ColorMatrixColorFilter(ColorMatrices.grayMatrix);
            }
            paint.setColorFilter(KeyMapSkin.grayFilter);
        }
        //最终的绘制
        canvas.drawBitmap(bitmap, null, drawRect, paint);
        // Clears the filter so the caller's paint is not left gray for later draws.
        if (filtered) {
            paint.setColorFilter(null);
        }
    }

    //重置图片数量，重新读取图片尺寸
    public final void reset(int frameCount) {
        this.frameCount = frameCount;
        // Frame 1 supplies the size for all frames; if it is missing, both sizes become 0 and
        // draws fill an empty rect.
        Bitmap bitmap = getFrame(1);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        } else {
            imageWidth = 0;
            imageHeight = 0;
        }
    }

    //获取图片
    public final Bitmap getFrame(int frameIndex) {
        int size = frameCount;
        // Accepts indexes 0 through frameCount inclusive, and the index equal to frameCount passes
        // regardless of the other checks: with frameCount 5, indexes 0 to 5 go on and 6 or -1
        // return null.
        if ((mContext == null || frameIndex < 0 || frameIndex >= size) && frameIndex != size) {
            return null;
        }

        BitmapLruCache cache = BitmapLruCache.getInstance();
        if (cache == null) {
            return null;
        }

        // The key joins index and density as text, so index 3 at density 2.0 becomes "32.0".
        String key = String.valueOf(frameIndex) + InputCoreManager.getDensity();
        Bitmap bitmap = cache.get(key); //得到bitmap
        if (bitmap == null) {
            bitmap = decodeFrame(frameIndex, InputCoreManager.getDensity());   //bitmap 图片 索引 dpi
            if (bitmap != null) {
                // Failed decodes are not cached, so the next request tries decoding again.
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void setDataSource(EmojiDataSource source) {
        dataSource = source;
    }

    //根据输入的 图片的偏移 和dpi 构建bmp
    private final Bitmap decodeFrame(int frameIndex, float dpi) {
        Bitmap bitmap = null;
        int size = frameCount;
        Context context = mContext;
        // Written as !(dpi > 0) so that NaN is rejected along with zero and negatives.
        if (context == null || frameIndex < 0 || frameIndex > size || !(dpi > 0)) {
            return null;
        }
        InputStream in = null;
        try {
            in = dataSource.openPngStream(frameIndex);
            // A missing stream resets the emoji index data before giving up.
            if (in == null) {
                //如果异常 清空索引，
                EmojiIndexManager.getInstance().resetData();
                return null;
            }

            Bitmap decodedBmp = BitmapFactory.decodeStream(in);
            if (decodedBmp != null) {
                bitmap = scaleBitmap(decodedBmp, dpi);
            }
        } finally {
            // The stream is closed on every path, including the early return for a null stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }

    //图片缩放
    private Bitmap scaleBitmap(Bitmap bitmap, float dpi) {
        if (bitmap == null) {
            return null;
        }
        // Frames are resized by 1/scale: at dpi 2 the scale is 1.0, inside the 0.88 to 1.05 band,
        // so the bitmap is kept. At dpi 1.5 the scale is 1.333 and a 100-pixel width becomes 75.
        // At dpi 3 the scale is 0.667, so it is recomputed as 2.25/3 = 0.75 and 100 becomes 133.
        float scale = 2 / dpi; // 默认缩小两倍
        if (!(scale > 0.88F && scale < 1.05F)) { // 比例不高于0.88时改为缩小2.25倍
            if (scale <= 0.88F) {
                scale = 2.25f / dpi;
            }
            int newWidth = (int) (bitmap.getWidth() / scale);
            // Skips the copy when rounding leaves the width unchanged.
            if (bitmap.getWidth() == newWidth) {
                return bitmap;
            }
            Matrix matrix = new Matrix(); // 缩放图片动作
            float scaleWidht = 1 / scale;
            matrix.postScale(scaleWidht, scaleWidht);
            // The last argument enables filtering for a smoother resize.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);// 创建新的图片
        }
        return bitmap;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
