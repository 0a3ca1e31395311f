/*
 * Draws a keyboard panel from a cached bitmap held in one of two shared frame slots. init picks a
 * slot through selectFrame. Only when a redraw is needed does renderFrame size or clear that
 * slot's bitmap and pass it to the skin's setLayoutBitmap. draw then paints the chosen bitmap at
 * the origin. The slot arrays and the currentFrame cursor are static, shared by all instances and
 * keyed by typeId, and releaseFrames recycles both slots for every instance at once.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

@Deprecated
public class DoubleBufferedDrawer extends AbstractFacadeDrawer {

    private Bitmap bitmap;
    private static Bitmap[] frameBitmaps = new Bitmap[2];
    /**
     * Records which typeId last claimed each slot; releaseFrames resets both entries to 0.
     */
    private static byte[] frameUsed = new byte[2];
    private static byte currentFrame = 0;

    @Override
    public boolean isCacheable() {
        return true;
    }

    protected DoubleBufferedDrawer() {
        super((byte) 0, null);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public void init(KeyMapSkin keyMapSkin) {
        super.init(keyMapSkin);
        if (selectFrame(bitmap)) {
            bitmap = renderFrame(config.isReady());
        }
    }

    @Override
    public void release() {
        bitmap = null;
    }

    // 返回为true，则需重绘
    private boolean selectFrame(Bitmap old) {
        // A slot matches only when it was claimed by this typeId and still holds this drawer's own
        // bitmap; otherwise the current slot is claimed and a redraw is requested.
        byte frame = findFrameIndex(old);
        if (frame < 0) {
            frameUsed[currentFrame] = typeId;
            return true;
        } else {
            currentFrame = frame;
            if (frameBitmaps[currentFrame] != null && !frameBitmaps[currentFrame].isRecycled()) {
                // The matched bitmap is still live, so the cursor moves past it and the next
                // drawer renders into the other slot instead of overwriting this one.
                advanceFrame();
                return false;
            }
            frameUsed[currentFrame] = typeId;
            return true;
        }
    }

    private byte findFrameIndex(Bitmap old) {
        for (byte i = 0; i < 2; i++) {
            if (frameUsed[i] == typeId && old == frameBitmaps[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void advanceFrame() {
        currentFrame++;
        if (currentFrame >= 2) {
            currentFrame = 0;
        }
    }
    // 每种类型一帧
    // 创建一帧，暂时自动扩展
    private Bitmap renderFrame(boolean ready) {
        // The index is taken before advancing, so the following render uses the other slot; with
        // two slots, the slot used two renders ago is reused.
        byte index = currentFrame;
        advanceFrame();
        if (keyMapSkin == null || keyMapSkin.panel == null) {
            return null;
        }
        int oldHeight = 0;
        int oldWidth = 0;
        if (frameBitmaps[index] != null && !frameBitmaps[index].isRecycled()) {
            oldHeight = frameBitmaps[index].getHeight();
            oldWidth = frameBitmaps[index].getWidth();
        }
        // A new bitmap is created only when the panel is taller or wider than the existing one.
        // Otherwise the old one is cleared and reused.
        if (keyMapSkin.panel.bounds.height() > oldHeight
                || keyMapSkin.panel.bounds.width() > oldWidth) {
            frameBitmaps[index] = Bitmap.createBitmap(keyMapSkin.panel.bounds.width(),
                    keyMapSkin.panel.bounds.height(), Bitmap.Config.ARGB_8888);
        } else {
            frameBitmaps[index].eraseColor(Color.TRANSPARENT);
        }
        keyMapSkin.setLayoutBitmap(frameBitmaps[index], ready);
        return frameBitmaps[index];
    }

    @Override
    protected FacadeCallback createState() {
        return null;
    }

    public static void releaseFrames() {
        frameUsed[0] = 0;
        frameUsed[1] = 0;
        if (frameBitmaps[0] != null) {
            frameBitmaps[0].recycle();
            frameBitmaps[0] = null;
        }
        if (frameBitmaps[1] != null) {
            frameBitmaps[1].recycle();
            frameBitmaps[1] = null;
        }
    }
}
