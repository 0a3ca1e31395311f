/*
 * Maps menu grid positions to function codes and icons using the order held by ConfigManager.
 * Where code 3848 sits in that order drives both the column count and an offset in getItemCode,
 * which inserts two fixed codes at that spot. Icon lookups first make sure MenuBarManager is
 * initialized.
 */
package com.baidu;

import android.graphics.Bitmap;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import java.util.List;

public class LogoMenuHelper {
    public static int getColumnCount() {
        int menuIndex = ConfigManager.getInstance().indexOf((short) 3848);
        // An active game keyboard forces four columns regardless of where code 3848 sits.
        if (GameKeyboardManager.getInstance().isGameKeyboardActive()) {
            return 4;
        }
        if (menuIndex > -1 && menuIndex < 4) {
            return 5;
        }
        return 4;
    }

    public Bitmap getIcon(int id) {
        if (!MenuBarManager.isInitialized()) {
            MenuBarManager.ensureInitialized();
        }
        return PopIconCache.getInstance().getMappedIcon(id);
    }

    public Bitmap getAltIcon(int id) {
        if (!MenuBarManager.isInitialized()) {
            MenuBarManager.ensureInitialized();
        }
        return PopIconCache.getInstance().getBitmap(id);
    }

    public int getCurrentIndex() {
        return ConfigManager.getInstance().indexOf((short) 3848);
    }

    public int getLanguageIndex() {
        return ConfigManager.getInstance().indexOf(MenuFunctionCodes.getCode(MenuFunction.CLICK_INDEX_LANGUAGE));
    }

    public short getItemCode(int position) {
        List<Short> menuOrder = ConfigManager.getInstance().getMenuOrder();
        int menuIndex = getCurrentIndex();
        short code = 0;
        // Within the first four slots the menu entry is shown as two fixed items
        if (menuIndex >= 0 && menuIndex < 4) {
            // Example with code 3848 at index 2: positions 0 and 1 read the order directly,
            // positions 2 and 3 yield 3841 and 3842, and position 4 reads order index 3, one slot
            // back.
            if (position == menuIndex) {
                code = 3841;
            } else if (position == menuIndex + 1) {
                code = 3842;
            } else if (position < menuIndex) {
                code = menuOrder.get(position);
            } else if (position <= menuOrder.size() ) {
                code = menuOrder.get(position - 1);
            }
        } else if (position < menuOrder.size()) {
            code = menuOrder.get(position);
        }
        return code;
    }
}
