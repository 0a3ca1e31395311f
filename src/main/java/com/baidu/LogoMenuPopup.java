/*
 * Shows a translucent white vertical panel in a PopupWindow anchored to the input service's
 * softHelper view. The panel is full screen width and covers from minY to the screen bottom. show
 * does nothing unless that anchor exists and has a window token. update reapplies minY and the
 * screen size to a showing window, and dismiss drops the window so isShowing reports false.
 * fromLogoMenu is only stored and read back and plays no part in placement.
 */
package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The menu that opens from the logo of the floating (game) keyboard, placed no higher than minY
 * so it stays clear of the editor.
 */
public class LogoMenuPopup {
    private final Context context;
    private int minY;
    private boolean fromLogoMenu;
    private PopupWindow window;

    public LogoMenuPopup(Context context, int minY) {
        this.context = context;
        this.minY = minY;
    }

    /**
     * A new minY reaches a window that is already showing only through update.
     */
    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setIsFromLogoMenu(boolean fromLogoMenu) {
        this.fromLogoMenu = fromLogoMenu;
    }

    public boolean isFromLogoMenu() {
        return fromLogoMenu;
    }

    public void show() {
        // The service may not exist yet, and an anchor without a window token cannot host a popup.
        View anchor = InputCoreManager.imeService != null ? InputCoreManager.imeService.softHelper : null;
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xF0FFFFFF);
        // The height is screen height minus minY, so 1920 and 600 give 1320 px, ending at the
        // screen bottom.
        window = new PopupWindow(content, InputCoreManager.screenWidth, InputCoreManager.screenHeight - minY);
        // Without clipping, the window keeps the exact absolute position given.
        window.setClippingEnabled(false);
        window.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, 0, minY);
    }

    public void update() {
        if (isShowing()) {
            window.update(0, minY, InputCoreManager.screenWidth, InputCoreManager.screenHeight - minY);
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }
}
