/*
 * Supplies fixed guide content for the game keyboard. The title, summary and highlight words come
 * from string resources. The size is 300 by 300 in density-independent units, which the presenter
 * scales to pixels.
 */
package com.baidu;

import com.baidu.input_heisha.R;

public class GameGuideContent implements GuideContentProvider {
    /**
     * This is evaluated once when the class loads, so a later skin change does not affect it. It
     * uses the theme color when a black skin is available, otherwise a fixed color.
     */
    private static final int defaultHighlightColor = ThemeColors.isBlackSkinAvailable() ? ThemeColors.themeColor : -12088065;

    @Override
    public String getTitle() {
        return AppContext.getApplication().getResources().getString(R.string.gamekeyboard_guide_title);
    }

    @Override
    public String getSummary() {
        return AppContext.getApplication().getResources().getString(R.string.gamekeyboard_guide_summary);
    }

    @Override
    public int getHighlightColor() {
        return defaultHighlightColor;
    }

    @Override
    public String[] getHighlightWords() {
        return AppContext.getApplication().getResources().getStringArray(R.array.gamekeyboard_guide_highlight);
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public int getWidth() {
        return 300;
    }
}
