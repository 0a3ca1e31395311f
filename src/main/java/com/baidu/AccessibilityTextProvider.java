package com.baidu;

/**
 * Gives the spoken texts of the keyboard's parts while accessibility is on, and keeps the popup
 * panels that take part in it, by panel type.
 */
public interface AccessibilityTextProvider {
    boolean isEnabled();

    String getText(int type);

    String getDescription(int type);

    String getHint(int type);

    String getLabel(int type);

    String getStringByKey(String defaultStr);

    String getFormattedText(int type, String contentDescription);

    void register(int type, ArrowPopupBase panel, AccessibilityHelper helper);

    void unregister(int type);
}
