package com.baidu;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The expanded expression (emoji suggestion) panel that opens from the "more" item of the
 * candidate bar. A key press closes it; allowOpen says whether the current touch may open it.
 */
public final class ExpressionPanel {
    public static boolean allowOpen = true;
    public static boolean consumedTouch;
    public static boolean queryRequested;
    public static boolean restoreOnShow;
    /** Where the "more" item was drawn last, the anchor of the panel. */
    public static Rect lastRect;
    /** Text colour of the pressed "more" item on night skins. */
    public static int selectedTextColor = 0xFF4A90E2;

    private static PopupWindow window;

    private ExpressionPanel() {
    }

    /** Opens the panel with the content over the anchor, when allowed. */
    public static void show(View anchor, View content, int width, int height) {
        if (!allowOpen || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        dismiss();
        window = new PopupWindow(content, width, height);
        int x = lastRect != null ? lastRect.left : 0;
        int y = lastRect != null ? lastRect.bottom : 0;
        window.showAtLocation(anchor, 0, x, y);
    }

    public static boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** Closes the panel; restoreOnShow stays as it is. */
    public static void hide() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    /** Closes the panel for good: it is not restored when the keyboard shows again. */
    public static void dismiss() {
        hide();
        restoreOnShow = false;
    }
}
