/*
 * Holds an optional top-to-bottom gradient, sized to the keyboard width and candidate bar height,
 * and draws it into whatever rect the caller gives.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

/**
 * 渐变色背景
*
 */

public class GradientBackground {
    private GradientDrawable gradientDrawable;

    /**
     * Builds the drawable only while no unlocked skin is active and the IME state is available,
     * and only once, so later calls keep the first colour until reset. The top colour keeps the
     * RGB bits and ANDs alpha with 0x19, so an opaque colour fades from alpha 0x19 at the top to
     * fully opaque at the bottom.
     */
    public void init(boolean needTranslatedBg) {
        if (!ThemeState.isSkinUnlocked() && AppContext.imeService.imeState.isAvailable(false)) {
            int floatColorLazy = ColorPicker.getFloatColorLazy();
            if (needTranslatedBg && ImeSettings.nightMode) {
                floatColorLazy = GraphicsLibrary.changeToNightMode(floatColorLazy);
            }
            if (gradientDrawable == null) {
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x19ffffff & floatColorLazy, floatColorLazy});
                gradientDrawable.setSize(AppContext.keyboardRight - AppContext.keyboardLeft, AppContext.candBarHeight);
            }
        }
    }

    public void draw(Canvas canvas, Rect rect) {
        drawBounds(canvas, rect.left, rect.top, rect.right, rect.bottom);
    }

    public void drawBounds(Canvas canvas, int left, int top, int right, int bottom) {
        // Drawing does nothing until init has created the drawable.
        if (gradientDrawable != null) {
            gradientDrawable.setBounds(left, top, right, bottom);
            gradientDrawable.draw(canvas);
        }
    }

    public void reset() {
        gradientDrawable = null;
    }
}
