/*
 * Lazily created singleton holding the menu icon set. init builds the set only once until release
 * clears it. It chooses between a theme-derived icon name and a built-in set by type and style,
 * and sets MenuBarManager flags as a side effect. getBitmap and getDefaultBitmap then read items
 * from the loaded set.
 */
package com.baidu;

import android.graphics.Bitmap;

public class MenuIconCache {

    private Cache iconSet;
    private static volatile MenuIconCache instance;

    public static MenuIconCache getInstance() {
        if (instance == null) {
            synchronized (MenuIconCache.class) {
                if (instance == null) {
                    instance = new MenuIconCache();
                }
            }
        }
        return instance;
    }

    public void init(int type, int style) {
        if (iconSet == null) {
            MenuBarManager.displayState = 0;
            // With a game keyboard active, displayState becomes -1 when the size suffixes for the
            // base scale and the popup unit size differ, and 1 when they match; otherwise it stays
            // 0.
            if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                if (!BaseManager.getSizeSuffix(AppContext.baseScale, true)
                        .equals(BaseManager.getSizeSuffix(ArrowPopupBase.unitSize, true))) {
                    MenuBarManager.displayState = -1;
                } else if (BaseManager.getSizeSuffix(AppContext.baseScale, true)
                        .equals(BaseManager.getSizeSuffix(ArrowPopupBase.unitSize, true))) {
                    MenuBarManager.displayState = 1;
                }
            }
            iconSet = new Cache();
            String transformText;
            if (type == 1) {
                boolean compatible = !ConfigHolder.getLayout().isPlainLayout();
                transformText = CloudStrings.transformText("pop_menu_icons", compatible);
                iconSet.tryLoadIcons(transformText);
                MenuBarManager.enabledM = true;
            } else {
                if (style == 1) {
                    MenuBarManager.enabledM = true;
                    transformText = "pop_menu_icons_acg_def";
                    iconSet.loadIcons(transformText, ArrowPopupBase.unitSize, true);
                } else {
                    // Without type 1 or style 1, no icons are loaded into the new set.
                    MenuBarManager.enabledM = false;
                }
            }
        }
    }


    public void release() {
        if (iconSet != null) {
            iconSet.clean();
            iconSet = null;
        }
    }

    public Bitmap getDefaultBitmap() {
        if (iconSet != null && iconSet.items != null && iconSet.items.length >= 1 && iconSet.items[0] != null) {
            return iconSet.items[0].bitmap;
        }
        return null;
    }
    
    /**
     * Index 0 is excluded here and served only by getDefaultBitmap; valid ids run from 1 to
     * itemCount - 1.
     */
    public Bitmap getBitmap(Integer id) {
        return id > 0 && id < iconSet.itemCount && iconSet.items[id] != null 
                ? iconSet.items[id].bitmap : null;
    }

}
