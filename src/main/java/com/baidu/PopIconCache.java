/*
 * Lazily created singleton holding the popup input icon set. init loads it once until release
 * clears it. Type 1 tries a theme-derived set and falls back to the built-in alternate set when
 * that load fails, while other types load a built-in set chosen by style. getMappedIcon turns a
 * grid position into an icon id and reads it through getBitmap.
 */
package com.baidu;

import android.graphics.Bitmap;

public class PopIconCache {
    private Cache iconSet;
    private static volatile PopIconCache instance;

    public static PopIconCache getInstance() {
        if (instance == null) {
            synchronized (PopIconCache.class) {
                if (instance == null) {
                    instance = new PopIconCache();
                }
            }
        }
        return instance;
    }

    public void init( int type, int style) {
        if (iconSet == null) {
            iconSet = new Cache();
            String transformText;
            if (type == 1) {
                boolean compatible = !ConfigHolder.getLayout().isPlainLayout();
                transformText = CloudStrings.transformText("pop_input_icons", compatible);
                if (!iconSet.tryLoadIcons(transformText)) {
                    iconSet.loadIcons("pop_input_icons_acg_def", ArrowPopupBase.unitSize, true);
                }
            } else {
                transformText = "pop_input_icons";
                if (style == 1) {
                    transformText = "pop_input_icons_acg_def";
                }
                iconSet.loadIcons(transformText, ArrowPopupBase.unitSize, true);
            }
        }
    }

    public Bitmap getBitmap(Integer id) {
        // Id 0 is rejected, so it serves as the no-icon result of getMappedIcon.
        if (iconSet != null && id > 0 && id <= iconSet.itemCount && iconSet.items[id] != null ) {
            return iconSet.items[id].bitmap;
        }
        return null;
    }

    public void release() {
        if (iconSet != null) {
            iconSet.clean();
            iconSet = null;
        }
    }

    public Bitmap getMappedIcon(int position) {
        int id;
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Positions 0 to 4 map to ids 1 to 5, positions 5 to 7 skip to ids 9 to 11, and
                // any other position gives id 0, which returns null.
                id = position + 1;
                break;
            case 5:
                id = 9;
                break;
            case 6:
                id = 10;
                break;
            case 7:
                id = 11;
                break;
            default:
                id = 0;
                break;
        }
        return getBitmap(id);
    }

}
