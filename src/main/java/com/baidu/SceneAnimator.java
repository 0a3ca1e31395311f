/*
 * Plays a 20-frame scene animation, advancing one frame per drawFrame call and holding each frame
 * for at least 70 ms. Frames 0–7 are cut from an eight-column sprite sheet and drawn enlarged
 * around the target rect. Frames 8–19 draw the style's scene bitmap, with its height scaled and
 * its bottom raised by values interpolated from the keyframe tables. After frame 19 the code
 * clears the scene flag and the pending flag and invalidates the keyboard view. reset drops the
 * bitmaps and rearms the run from frame 0.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input_heisha.R;

/**
 * 自定义场景动画
 *
 */
public class SceneAnimator {

    private Bitmap framesBitmap;
    private Bitmap sceneBitmap;
    private int   width;
    private int   height;
    private int   sceneWidth;
    private int   sceneHeight;

    private int drawWidth  = 0;
    private int drawHeight = 0;
    private int left       = 0;
    private int top        = 0;

    /**
     * These are search start positions into the keyframe tables, so each lookup resumes at the
     * current segment; they are cleared when a run starts.
     */
    private int  scaleIndex         = 0;
    private int  alphaIndex         = 0;
    private long lastFrameTime      = 0;
    private int  frame              = 0;
    private boolean started        = false;

    private Rect srcRect;
    private Rect destRect;

    public SceneAnimator() {
        framesBitmap = BitmapFactory.decodeResource(
                AppContext.imeService.getResources(), R.drawable.scene_frames);
        // Frame n of the sheet spans x from n*width to (n+1)*width.
        width = framesBitmap.getWidth() / 8;
        height = framesBitmap.getHeight();
    }

    /**
     * 缩放关键帧及对应的缩放倍数
     */
    private static final float scaleKeys [] = {1.07f, 0.85f, 1.12f, 0.9f, 0.95f, 1.0f};
    /**
     * Frames that fall between two key frames take a value interpolated between their keys.
     */
    private static final int   scaleFrameKeys [] = {10, 11, 13, 14, 15, 19};

    /**
     * 关键帧及对应的底边起始坐标
     */
    private static final int alphaKeys [] = {3, 7, 9, 1, 0};
    private static final int alphaFrameKeys [] = {9, 10, 11, 13, 19};

    /**
     * 通过关键帧和渐变frame的比值来推出应缩放倍数及底边起始坐标
     */
    public void drawFrame(Rect rect, Canvas canvas, ColorEntry colorEntry, Paint				paint,
                          StyleData styleData) {
        //--首次执行时初始化启动标识和时间
        if (!started) {
            scaleIndex = 0;
            alphaIndex = 0;
            frame = 0;
            lastFrameTime = System.currentTimeMillis();
            started = true;
        }

        long t = System.currentTimeMillis();
        // 距上一帧不足70毫秒时回退一帧，随后的自增使其保持不变
        if (frame != 0 && !(t - lastFrameTime > 70f)) {
            frame -- ;
        } else {
            lastFrameTime = t;
        }

        if (framesBitmap == null || framesBitmap.isRecycled()) {
            framesBitmap = BitmapFactory.decodeResource(
                    AppContext.imeService.getResources(), R.drawable.scene_frames);
        }

        if (sceneBitmap == null || sceneBitmap.isRecycled()) {
            // The scene bitmap comes from styleData and is cached, along with its size, until it
            // is recycled or reset drops it.
            sceneBitmap = styleData.sceneBitmap;
            if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
                sceneWidth = sceneBitmap.getWidth();
                sceneHeight = sceneBitmap.getHeight();
            }
        }

        //、、插值计算渐变倍数和进度
        if (framesBitmap != null && !framesBitmap.isRecycled()) {
            // step is progress through the whole 20-frame run, not through the current keyframe
            // segment; frame 12 gives 0.6.
            float step = (float) ((float) frame * 1d / 20d);
            if (frame >= 20) {
                return;
            }
            if (srcRect == null) {
                srcRect = new Rect();
            }
            if (destRect == null) {
                destRect = new Rect();
            }

            if (this.frame < 8) {
                // The sprite is drawn larger than rect, centred horizontally, with two thirds of
                // the extra height above rect. A 430x380 rect gives a 600x440 frame offset by -85
                // and -40. Subtraction binds before the shift.
                drawWidth = rect.width() * 60 / 43;
                drawHeight = rect.height() * 44 / 38;
                left = rect.left + (rect.width() - drawWidth >> 1);
                top = rect.top + (rect.height() - drawHeight) * 2 / 3;

                srcRect.set(width * frame, 0, width * (frame + 1), height);

                destRect.set(left, top, left + drawWidth, top + drawHeight);
                canvas.drawBitmap(framesBitmap, srcRect, destRect, paint);
            } else {
                drawWidth = rect.width();
                drawHeight = rect.height();
                left = rect.left + (rect.width() - drawWidth >> 1);
                top = rect.top;

                //、前个关键帧索引与最近的一下个关键帧
                int tmpIndex = scaleIndex;
                while (tmpIndex < 6) {
                    if (frame <= scaleFrameKeys[tmpIndex]) {
                        break;
                    }
                    tmpIndex ++ ;
                }

                float scale;
                //、直接取对应帧的值
                if (frame == scaleFrameKeys[tmpIndex]) {
                    scale = scaleKeys[tmpIndex];
                } else {
                    float topBound = 1.0f;
                    float bottomBound = 1.0f;
                    // Before the first key the scale runs from 1.0 toward 1.07. At frame 12 the
                    // search stops at index 2 (frame 13), giving bounds 0.85 and 1.12 and setting
                    // scaleIndex to 1, so scale = 0.85 + 0.27 * 0.6 = 1.012.
                    if (tmpIndex <= 0) {
                        bottomBound = scaleKeys[0];
                    } else if (tmpIndex >= 6) {
                        topBound = scaleKeys[5];
                    } else {
                        topBound = scaleKeys[tmpIndex - 1];
                        bottomBound = scaleKeys[tmpIndex];
                        scaleIndex = tmpIndex - 1;
                    }
                    //、则缩放倍数 = 关键帧差 * 帧数比值
                    scale = topBound + (bottomBound - topBound) * step;
                }

                //、插值计算y坐标值
                tmpIndex = alphaIndex;
                while (tmpIndex < 5) {
                    if (frame <= alphaFrameKeys[tmpIndex]) {
                        break;
                    }
                    tmpIndex ++ ;
                }

                int floorY;
                // 直接取对应帧的值
                if (frame == alphaFrameKeys[tmpIndex]) {
                    floorY = alphaKeys[tmpIndex];
                } else {
                    float topBound = 0.0f;
                    float bottomBound = 0.0f;
                    // At frame 12 the search stops at index 3, giving bounds 9 and 1 and setting
                    // alphaIndex to 2, so floorY = (int)(9 - 8 * 0.6) = 4. Before the first key
                    // the value rises from 0 toward 3.
                    if (tmpIndex <= 0) {
                        topBound = alphaKeys[0];
                        bottomBound = 0;
                    } else if (tmpIndex >= 5) {
                        bottomBound = alphaKeys[4];
                    } else {
                        bottomBound = alphaKeys[tmpIndex - 1];
                        topBound = alphaKeys[tmpIndex];
                        alphaIndex = tmpIndex - 1;
                    }
                    floorY = (int) (bottomBound + (topBound - bottomBound) * step);
                }

                srcRect.set(0, 0, sceneWidth, sceneHeight);
                // The scene keeps rect's width, and its bottom sits floorY pixels above rect's
                // bottom, so scale stretches it upward only.
                int bottom = top + rect.height() - floorY;
                destRect.set(left, (int) (bottom - drawHeight * scale), left + drawWidth, bottom);
                if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
                    canvas.drawBitmap(sceneBitmap, srcRect, destRect, paint);
                }
            }

            frame++;
            if (frame >= 20) {
                VisibilityFlag.sceneShowing = false;
                BearheadManager.getInstance().bearheadPending = false;
                AppContext.imeService.softKeyboardView.invalidate();
            }
        }
    }

    public void reset() {
        // Clearing started makes the next drawFrame restart at frame 0. The sheet is recycled
        // because this class decodes it, while the scene bitmap from styleData is only dropped.
        started = false;
        if (framesBitmap != null && !framesBitmap.isRecycled()) {
            framesBitmap.recycle();
            framesBitmap = null;
        }
        if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
            sceneBitmap = null;
        }

    }
}
