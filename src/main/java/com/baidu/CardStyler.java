package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colours and backgrounds of the search cards and panels: tinted icons, nine-patch backgrounds,
 * and a card style (background and text colour) applied to a view tree.
 */
public final class CardStyler {
    /** The look of a card or header: background colour and text colour (0 leaves it). */
    public static class Style {
        public final int backgroundColor;
        public final int textColor;

        public Style(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }
    }

    private CardStyler() {
    }

    /** Sets the view's background (null clears it). */
    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    /** The drawable tinted in one colour. */
    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The drawable in normal colour, and in the pressed colour while pressed. */
    public static Drawable tintDrawable(Context context, int resId, int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, getTintedDrawable(context, resId, pressedColor));
        states.addState(new int[0], getTintedDrawable(context, resId, normalColor));
        return states;
    }

    /**
     * The resource as a nine-patch drawable: a compiled .9.png as it is; a plain image is
     * stretched in its middle third.
     */
    public static NinePatchDrawable getNinePatch(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        if (drawable instanceof NinePatchDrawable) {
            return (NinePatchDrawable) drawable;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] chunk = Cache.createChunk(w / 3, w - w / 3, h / 3, h - h / 3, w, h);
        return new NinePatchDrawable(res, new NinePatch(bitmap, chunk, null));
    }

    /** Applies the style to the view: its background, and the colour of every text in it. */
    public static void apply(View view, Style style) {
        if (view == null || style == null) {
            return;
        }
        if (style.backgroundColor != 0) {
            view.setBackgroundColor(style.backgroundColor);
        }
        if (style.textColor != 0) {
            tintTexts(view, style.textColor);
        }
    }

    private static void tintTexts(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintTexts(group.getChildAt(i), color);
            }
        }
    }
}
