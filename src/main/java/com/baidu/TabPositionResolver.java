/*
 * Maps a tab name to a Position and back. Width is the top-level page (0 skin, 1 emoji, 2
 * vocabulary, 3 a fourth page) and height is the index within that page's sub-tab list. The string
 * arrays come from app resources and are cached in static fields on first use by either direction.
 * isTabEnabled builds on the mapping with stored preferences: the page-level switch must be on
 * before a sub-tab's own switch is read.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * 专用于将Tab名称映射到空间位置
 */
public class TabPositionResolver {
    /**
     * Each array is loaded on first use by either lookup method and then kept for the life of the
     * process.
     */
    private static String[] skinTabs; // 皮肤
    private static String[] emojiTabs; // 表情
    private static String[] vocabularyTabs; // 词库
    private static String[] appTabs;

    public static Position parseTabPosition(String tabName) {
        // (-1, -1) means "not found". Width stays -1 for a name that matches no page; height stays
        // -1 for a page name with no exact sub-tab match.
        Position position = new Position(-1, -1);
        if (appTabs == null) {
            appTabs = InputCoreManager.getApplication().getResources().getStringArray(R.array.app_tab_list);
        }
        if (appTabs == null || tabName == null) {
            return position;
        }
        // Pages are matched by prefix, in the order 2, 1, 0, 3. A name that starts with both
        // appTabs[2] and appTabs[0] therefore gets width 2.
        if (tabName.startsWith(appTabs[2])) {
            position.width = 2;
            if (vocabularyTabs == null) {
                vocabularyTabs = InputCoreManager.getApplication().
                        getResources().getStringArray(R.array.vocabulary_tab_list);
            }
            // Height is the index of the first exact match in the sub-tab list.
            for (int i = 0; vocabularyTabs != null && i < vocabularyTabs.length; i++) {
                if (tabName.equals(vocabularyTabs[i])) {
                    position.height = i;
                    break;
                }
            }
        } else if (tabName.startsWith(appTabs[1])) {
            position.width = 1;
            if (emojiTabs == null) {
                emojiTabs = InputCoreManager.getApplication().
                        getResources().getStringArray(R.array.emoji_tab_list);
            }
            for (int i = 0; emojiTabs != null && i < emojiTabs.length; i++) {
                if (tabName.equals(emojiTabs[i])) {
                    position.height = i;
                    break;
                }
            }
        } else if (tabName.startsWith(appTabs[0])) {
            position.width = 0;
            if (skinTabs == null) {
                skinTabs = InputCoreManager.getApplication().
                        getResources().getStringArray(R.array.skin_tab_list);
            }
            for (int i = 0; skinTabs != null && i < skinTabs.length; i++) {
                if (tabName.equals(skinTabs[i])) {
                    position.height = i;
                    break;
                }
            }
        } else if (tabName.startsWith(appTabs[3])) {
            // The fourth page has no sub-tab list, so its height stays -1.
            position.width = 3;
        }
        return position;
    }

    public static String getTabName(Position position) {
        String tabname = null;
        // A null position gives a null name.
        if (position == null) {
            return tabname;
        }
        int width = position.width;
        int height = position.height;
        if (appTabs == null) {
            appTabs = InputCoreManager.getApplication().getResources().getStringArray(R.array.app_tab_list);
        }
        switch (width) {
            case 0:// SkinTab
                if (skinTabs == null) {
                    skinTabs = InputCoreManager.getApplication().
                            getResources().getStringArray(R.array.skin_tab_list);
                }
                // Height -1 returns the page's own name; a height at or past the list length
                // returns null.
                if (height == -1)
                    tabname = appTabs[width];
                else if (height < skinTabs.length)
                    tabname = skinTabs[height];
                break;
            case 1:// Emoji
                if (emojiTabs == null) {
                    emojiTabs = InputCoreManager.getApplication().
                            getResources().getStringArray(R.array.emoji_tab_list);
                }
                if (height == -1)
                    tabname = appTabs[width];
                else if (height < emojiTabs.length)
                    tabname = emojiTabs[height];
                break;
            case 2:// Vocabulary
                if (vocabularyTabs == null) {
                    vocabularyTabs = InputCoreManager.getApplication().
                            getResources().getStringArray(R.array.vocabulary_tab_list);
                }
                if (height == -1)
                    tabname = appTabs[width];
                else if (height < vocabularyTabs.length)
                    tabname = vocabularyTabs[height];
                break;
            case 3:
                // Width is always 3 here, so this check only guards a page array shorter than four
                // entries.
                if (width < appTabs.length)
                    tabname = appTabs[width];
                break;
            // Any other width, including -1 from a failed parse, returns null.
            default:
                break;
        }
        return tabname;
    }

    public static boolean isTabEnabled(String tabName) {
        boolean enable = false;
        Position position = parseTabPosition(tabName);
        // parseTabPosition never returns null, so only the width range matters; a name that
        // matches no page is reported disabled.
        if (position == null || position.width < 0 || position.width >= 4) {
            return enable;
        }
        PreferenceStore prefs = PrefsHolder.prefs;
        // Without a loaded preference store, every tab reads as disabled.
        if (prefs == null) {
            return enable;
        }
        switch (position.width) {
            case 0:// SkinTab
                // The page switch is stored under the text of getKey(230) with the page number
                // appended, defaulting to TabPageManager.pageEnabled. For example, emoji reads
                // getKey(230) followed by "1".
                enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                        230) + position.width,
                        TabPageManager.pageEnabled[0]);
                // The sub-tab switch (key 232 for skin) is read only when the page is on and the
                // height is 0 to 3. Otherwise the page value stands, so a bare page name (height
                // -1) reports the page switch.
                if (enable && position.height >= 0 && position.height < 4) {
                    enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                            232) + position.height,
                            SkinTabAction.enabledTabs[position.height]);
                }
                break;
            case 1:// Emoji
                enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                        230) + position.width,
                        TabPageManager.pageEnabled[1]);
                // Emoji has sub-tab switches only for heights 0 and 1, under key 234; any other
                // height keeps the page switch value.
                if (enable && position.height >= 0 && position.height < 2) {
                    enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                            234) + position.height,
                            EmojiTabDefaults.enabledTabs[position.height]);
                }
                break;
            case 2:// Vocabulary
                enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                        230) + position.width,
                        TabPageManager.pageEnabled[2]);
                // Vocabulary sub-tabs use key 233 for heights 0 to 3.
                if (enable && position.height >= 0 && position.height < 4) {
                    enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                            233) + position.height,
                            VocabularyTabDefaults.enabledTabs[position.height]);
                }
                break;
            case 3:
                // The fourth page has only its page-level switch.
                enable = prefs.getBoolean(PreferenceKeys.getInstance().getKey(
                        230) + position.width,
                        TabPageManager.pageEnabled[3]);
                break;
            default:
                break;
        }
        return enable;
    }
}
