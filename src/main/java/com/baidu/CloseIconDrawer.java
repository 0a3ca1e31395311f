/*
 * Draws the candidate bar's close icon, tinted with one colour in the normal state and another in
 * the pressed state. updateColors sets those colours. draw decodes the icon once, keeps only its
 * alpha mask, and caches one LightingColorFilter per state, rebuilding a filter only when its
 * colour changes.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.DrawUtils;

public class CloseIconDrawer {
    private int normalColor;
    private int pressedColor;

    private Bitmap closeIcon;
    private int lastNormalColor;
    private int lastPressedColor;
    private LightingColorFilter normalFilter;
    private LightingColorFilter pressedFilter;

    public void updateColors(CandidateBar bar) {
        if (bar == null) return;
        normalColor = ColorPicker.getUnSelectedColor();
        pressedColor = bar.highlightColor;
    }

    public void draw(Canvas canvas, Paint paint, Rect bounds, ColorEntry entry, boolean isPressed) {
        if (closeIcon == null) {
            closeIcon = BitmapFactory.decodeResource(AppContext.imeService.getResources(), R.drawable.icon_close_cand_normal);
            if(closeIcon!=null) {
                // Keeping only the alpha lets the filter below paint every visible pixel in a
                // single colour.
                closeIcon = closeIcon.extractAlpha();
            }
        }

        LightingColorFilter colorFilter;
        if (!isPressed) {
            if (lastNormalColor != normalColor) {
                lastNormalColor = normalColor;
                // A multiply of 0 with the colour as the add term replaces each pixel's colour
                // with exactly that colour.
                normalFilter = new LightingColorFilter(0, lastNormalColor);
            }
            colorFilter = normalFilter;
        } else {
            if (lastPressedColor != pressedColor) {
                lastPressedColor = pressedColor;
                pressedFilter = new LightingColorFilter(0, lastPressedColor);
            }
            colorFilter = pressedFilter;
        }

        if (isPressed && entry != null) {
            // The pressed background is drawn first so the icon ends up on top of it.
            entry.drawEntry(canvas, paint, bounds, FacadeState.PRESSED, (byte) 0);
        }

        // The Paint's existing filter is saved here and restored at the end, so the Paint leaves
        // this method as it came in.
        ColorFilter origin = paint.getColorFilter();
        int padding = (int) (AppContext.getFontSize() * 1.0F);
        paint.setColorFilter(colorFilter);
        if (AppContext.baseScale == AppContext.getFontSize()) {
            bounds.inset(padding, padding);
            DrawUtils.drawImgCenterInBounds(canvas, bounds, closeIcon, paint);
        } else {
            int cx = bounds.centerX();
            int cy = bounds.centerY();
            // The icon is scaled by font size over base scale. A 40 by 40 icon at font size 1.5
            // and base scale 1.0 becomes 60 by 60 around the centre, then the inset of (int) 1.5 =
            // 1 trims it to 58 by 58.
            int iconWidth = (int) (((float) closeIcon.getWidth()) * AppContext.getFontSize() / AppContext.baseScale);
            int iconHeight = (int) (((float) closeIcon.getHeight()) * AppContext.getFontSize() / AppContext.baseScale);
            // These writes change the caller's Rect, so it no longer holds the original bounds
            // after draw returns.
            bounds.left = cx - (iconWidth >> 1);
            bounds.top = cy - (iconHeight >> 1);
            bounds.right = bounds.left + iconWidth;
            bounds.bottom = bounds.top + iconHeight;
            bounds.inset(padding, padding);
            canvas.drawBitmap(closeIcon, null, bounds, paint);
        }
        paint.setColorFilter(origin);

    }
}
