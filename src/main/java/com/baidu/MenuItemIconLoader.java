/*
 * Attaches a decoded icon and a code to a menu item, and returns null when the item cannot be
 * shown. Empty placeholder items only receive the code.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.util.BitmapUtils;

import java.util.ArrayList;

public class MenuItemIconLoader {

    public static MenuItemBean buildItemWithIcon(MenuItemBean data, short code) {
        if (data instanceof EmptyMenuItem) {
            data.setCode(code);
            return data;
        }

        ArrayList<String> skinTokens = data.getSkinTokens();
        String theme = ThemeManager.getCurrentThemeFileName();
        // A null token list means the item applies to every theme; otherwise the current theme
        // file name must be among the tokens.
        if (skinTokens == null || skinTokens.contains(theme)) {
            String filePath = data.getLabel();
            Bitmap bitmap = null;
            if (filePath != null) {
                bitmap = BitmapFactory.decodeFile(filePath);
                if (ImeSettings.nightMode) {
                    Bitmap nightBitmap =  BitmapUtils.getNightBitmap(bitmap);
                    // The original is recycled only when a distinct night bitmap was produced, so
                    // a bitmap that comes back unchanged is kept.
                    if (nightBitmap != null && nightBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = nightBitmap;
                    }
                }
                if (bitmap != null) {
                    data.setIcon(new BitmapDrawable(AppContext.imeService.getResources(), bitmap));
                    data.setCode(code);
                    return data;
                }
            }
        }
        return null;

    }




}
