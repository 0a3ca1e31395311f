/*
 * Declares what a menu item exposes: a name, an icon as an object or a bitmap, visibility, enabled
 * and checkable flags, an order and an action to run.
 */
package com.baidu;

import android.graphics.Bitmap;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

public interface MenuEntry {
    String getDisplayName();

    Object getIconObject();

    boolean isCheckable();

    boolean isVisible();

    Bitmap getIconBitmap();

    void execute();

    boolean isEnabled();

    MenuFunction getMenuFunction();

    short getOrder();
}
