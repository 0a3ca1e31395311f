/*
 * Resolves a menu function's item, icon and title. getMenuIcon tries the icon cache by the
 * function's icon id, then the logo cache by its ordinal, and finally falls back to the icon
 * cache's default bitmap. A null function therefore goes straight to the default bitmap.
 */
package com.baidu;

import android.graphics.Bitmap;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

public class MenuFunctionHelper {
    /**
     * 根据数据创建菜单项
     */
    public static FunctionMenuItem createMenuItem(MenuFunction function) {
        String title = getMenuTitle(function);
        return new FunctionMenuItem(function, MenuFunctionCodes.getCode(function), title);
    }

    public static Bitmap getMenuIcon(MenuFunction function) {
        if (!MenuBarManager.isInitialized()) {
            MenuBarManager.ensureInitialized();
        }
        Bitmap bitmap = null;
        if (function != null) {
            int iconId = function.getIconId();
            bitmap = MenuIconCache.getInstance().getBitmap(iconId);
        }
        if (bitmap == null && function != null) {
            bitmap = MenuLogoCache.getInstance().getBitmap(function.ordinal());
        }
        if (bitmap == null) {
            bitmap = MenuIconCache.getInstance().getDefaultBitmap();
        }
        return bitmap;
    }

    public static String getMenuTitle(MenuFunction function) {
        // Both smart-reply states share one title taken from SmartReplySettings instead of a
        // resource id.
        if (function == MenuFunction.CLICK_INDEX_SMART_REPLY_OFF || function == MenuFunction.CLICK_INDEX_SMART_REPLY_ON) {
            return SmartReplySettings.getInstance().getTitle(AppContext.imeService);
        }
        int id = 0;
        if (function != null) {
            id = function.getTitleResId();
        }
        // A null function or a title id of 0 yields a null title.
        if (id != 0) {
            return getResString(id);
        }
        return null;
    }

    public static String getResString(int resId) {
        return AppContext.imeService.getResources().getString(resId);
    }
}
