/*
 * View that draws a bitmap snapshot at its top-left corner and paints any area below the bitmap
 * white. setSnapshot recycles the previous bitmap before storing the new one. releaseSnapshot
 * drops the reference and recycles the bitmap only when asked, so a caller that still needs the
 * bitmap passes false.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.browser.core.util.BdLog;

public class SnapshotView extends View {
    
    private Bitmap snapshot;
    // for clearing Canvas
    private Paint paint = new Paint();
    private Rect clipRect;
    
    public SnapshotView(Context context) {
        super(context);
        // The same white fill paint draws both the bitmap and the area below it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        clipRect = new Rect();
        // Renders the view into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    
    private boolean isBitmapUsable(Bitmap aBitmap) {
        return aBitmap != null && !aBitmap.isRecycled();
    }
    
    /**
     * When false, the bitmap is left unrecycled for any other holder, and only this view's
     * reference is cleared.
     */
    public void releaseSnapshot(boolean aIsRececle) {
        try {
            if (snapshot != null) {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " release mReadyBitmap aIsRececle = " + aIsRececle);
                if (aIsRececle) {
                    snapshot.recycle();
                }
                snapshot = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean hasSnapshot() {
        return snapshot != null;
    }
    
    public void setSnapshot(Bitmap aSnapshot) {
        try {
            if (snapshot != null) {
                BdLog.d(WebViewPagerFeature.LOG_TAG, " release mReadyBitmap on updateBitmap");
                // The old bitmap is recycled, so no other code may keep drawing it after a
                // replacement.
                snapshot.recycle();
                snapshot = null;
            }
            synchronized (this) {
                snapshot = aSnapshot;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public Bitmap getSnapshot() {
        return snapshot;
    }
    
    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        aCanvas.save();
        // A bitmap recycled elsewhere is skipped rather than drawn.
        if (snapshot != null && isBitmapUsable(snapshot)) {
            aCanvas.drawBitmap(snapshot , 0, 0, paint);
        }
        aCanvas.restore();
        // clear Snapshot View Background
        if (snapshot != null && aCanvas.getHeight() > snapshot.getHeight()) {
            clipRect.set(0, snapshot.getHeight(), aCanvas.getWidth(), aCanvas.getHeight());
            aCanvas.drawRect(clipRect, paint);
        }
    }
    
}
