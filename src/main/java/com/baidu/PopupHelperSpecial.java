package com.baidu;

import android.content.Context;

/**
 * Accessibility helper of the menu panel popup (type 1): its items are icons with labels, so an
 * item without its own text is read by its label.
 */
public class PopupHelperSpecial extends AccessibilityHelper {

    public PopupHelperSpecial(Context context, AccessibilityTextProvider textProvider) {
        super(context, textProvider);
    }

    @Override
    public String getText(int type) {
        String text = super.getText(type);
        return text != null ? text : getLabel(type);
    }
}
