/*
 * Clips a canvas to a rect, optionally cut down to a base rect first. On SDK 28 and above clipRect
 * only intersects, since that platform rejects REPLACE; below it, REPLACE discards the previous
 * clip.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

public class ClipUtil {

    public static void clipTo(Canvas canvas, Rect baseClip, Rect target) {
        clipToBounds(canvas, baseClip, target.left, target.top, target.right, target.bottom);
    }

    public static void clipToBounds(Canvas canvas, Rect baseBounds, int left, int top, int right, int bottom) {
        if (baseBounds == null) {
            if (SkinManager.getSdkInt() >= 28) {
                canvas.clipRect(left, top, right, bottom);
            } else {
                canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
            }
        } else {
            // The shared static rect is overwritten on every call, so calls must not overlap.
            tempClipRect.set(baseBounds);
            if (!tempClipRect.intersect(left, top, right, bottom)) {
                // Rects with no overlap give an empty clip, which hides everything drawn after.
                tempClipRect.setEmpty();
            }
            if (SkinManager.getSdkInt() >= 28) {
                canvas.clipRect(tempClipRect);
            } else {
                canvas.clipRect(tempClipRect, Region.Op.REPLACE);
            }
        }
    }

    private static Rect tempClipRect = new Rect();
}
