/*
 * Resolves the colours for the lazy-corpus popup and category views once per instance. Each field
 * starts from a resource colour or a fixed ARGB default, then takes a ColorPicker value unless
 * isDarkTheme is true and night mode is off. The constructor also builds a LightingColorFilter
 * from the final category text colour. A static helper scales a drawable resource and applies an
 * optional filter.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.math.BigDecimal;

public class LazyCorpusColors {
    private int cateBgColor;
    private int cateTextColor;
    private int cateTextPressedColor;
    private int catePressBgColor;
    /**
     * Fixed defaults, kept unless the ColorPicker branch in the constructor replaces them.
     */
    private int dimTextColor = -4406839;
    private int dividerColor = -3618100;
    private LightingColorFilter lightingFilter;
    private int popupBgColor;
    private int pressBgAlt = -2499876;
    private int pressBgSolid = -2499360;
    private int selectedColor = -1644309;
    private int unselectedColor = -13750221;

    public int getPressBgAlt() {
        return pressBgAlt;
    }

    public int getPressBgSolid() {
        return pressBgSolid;
    }

    public LightingColorFilter getLightingFilter() {
        return lightingFilter;
    }

    public static boolean isDarkTheme() {
        // This theme test is read again by getSelectedOrPressBg on every call, so that method can
        // change its answer after construction while the stored fields stay as they were set.
        return SkinManager.getInstance().isBuiltInSkin();
    }

    public LazyCorpusColors() {
        popupBgColor = InputCoreManager.getColor(R.color.lazy_corpus_popup_bg);
        cateTextColor = InputCoreManager.getColor(R.color.lazy_corpus_cate_text_color);
        cateTextPressedColor = InputCoreManager.getColor(R.color.lazy_corpus_cate_text_pressed);
        catePressBgColor = InputCoreManager.getColor(R.color.lazy_corpus_cate_press_bg);
        cateBgColor = InputCoreManager.getColor(R.color.lazy_corpus_cate_bg);
        // The ColorPicker branch runs for any skin that is not built in, and for every skin while
        // night mode is on.
        if (!isDarkTheme() || ImeSettings.nightMode) {
            popupBgColor = ColorPicker.getFloatColor();
            // Masking with 0xCCFFFFFF keeps the RGB bits and ANDs the alpha byte with 0xCC, so an
            // opaque colour ends with alpha 0xCC (204 of 255, about 80 percent).
            unselectedColor = ColorPicker.getUnSelectedColor() & 0xCCFFFFFF;
            dimTextColor = unselectedColor;
            cateTextColor = ColorPicker.getUnSelectedColor() & 0xCCFFFFFF;
            cateTextPressedColor = cateTextColor;
            selectedColor = ColorPicker.getSelectedColor();
            cateBgColor = ColorPicker.getFloatColor();
            // 0x32FFFFFF caps alpha at 0x32, about 20 percent for an opaque source, giving a faint
            // press background that both press fields then share.
            catePressBgColor = ColorPicker.getUnSelectedColor() & 0x32FFFFFF;
            pressBgSolid = catePressBgColor;
            pressBgAlt = pressBgSolid;
            dividerColor = unselectedColor;
        }
        // A multiply of 0 plus an added text colour turns every pixel into that RGB while keeping
        // the pixel's own alpha; LightingColorFilter ignores the alpha of its arguments, so the
        // mask does not change the result.
        lightingFilter = new LightingColorFilter(0, 0xCCFFFFFF & getCateTextColor());
    }

    public int getPopupBgColor() {
        return popupBgColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public int getDimTextColor() {
        return dimTextColor;
    }

    public int getSelectedOrPressBg() {
        // Rechecks the theme on each call instead of using the decision made in the constructor.
        if (isDarkTheme()) {
            return selectedColor;
        } else {
            return catePressBgColor;
        }
    }

    public int getCateTextColor() {
        return cateTextColor;
    }

    public int getCateTextPressedColor() {
        return cateTextPressedColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getCateBgColor() {
        return cateBgColor;
    }

    public int getCatePressBgColor() {
        return catePressBgColor;
    }

    public static BitmapDrawable createScaledDrawable(int resId, float targetWidthDp,
            float targetHeightDp, ColorFilter colorFilter) {
        Resources resources = InputCoreManager.getAppContext().getResources();
        Bitmap originBitmap = BitmapFactory.decodeResource(resources, resId);
        Matrix matrix = new Matrix();
        // Each scale is the target divided by the decoded pixel size, truncated to one decimal
        // place: a target of 48 over a width of 100 gives 0.48, cut to 0.4, so the result is 40
        // pixels wide rather than 48.
        float scaleX = targetWidthDp / originBitmap.getWidth();
        float scaleY = targetHeightDp / originBitmap.getHeight();
        matrix.postScale(new BigDecimal(scaleX).setScale(1, BigDecimal.ROUND_DOWN).floatValue(), new BigDecimal(
                scaleY).setScale(1, BigDecimal.ROUND_DOWN).floatValue());
        Bitmap resizedBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(),
                originBitmap.getHeight(), matrix, true);
        BitmapDrawable drawable = new BitmapDrawable(InputCoreManager.getAppContext().getResources(),
                resizedBitmap);
        // A null filter leaves the drawable unfiltered.
        if (colorFilter != null) {
            drawable.setColorFilter(colorFilter);
        }
        return drawable;
    }
}
