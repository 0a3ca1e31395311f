package com.baidu;

import android.content.Context;

/**
 * Accessibility helper of the history popup (type 9): its entries are plain text, so an entry
 * without its own description is described by its text.
 */
public class PopupHelperAlt extends AccessibilityHelper {

    public PopupHelperAlt(Context context, AccessibilityTextProvider textProvider) {
        super(context, textProvider);
    }

    @Override
    public String getDescription(int type) {
        String description = super.getDescription(type);
        return description != null ? description : getText(type);
    }
}
