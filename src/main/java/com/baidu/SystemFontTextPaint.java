/*
 * TextPaint that uses FontManager's system typeface, set on construction and again after reset,
 * because Paint.reset restores the default typeface.
 */
package com.baidu;

import android.text.TextPaint;

public class SystemFontTextPaint extends TextPaint {
    public SystemFontTextPaint() {
        super();
        applyDefaultTypeface();
    }
    public SystemFontTextPaint(int flags) {
        super(flags);
        applyDefaultTypeface();
    }
    private void applyDefaultTypeface() {
        setTypeface(FontManager.getInstance().getSystemTypeface());
    }
    @Override
    public void reset() {
        super.reset();
        setTypeface(FontManager.getInstance().getSystemTypeface());
    }
}
