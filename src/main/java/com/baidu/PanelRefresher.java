package com.baidu;

/**
 * Whether the soft keyboard panel is on screen: set when its presenter is started on an editor,
 * cleared when the window is hidden.
 */
public final class PanelRefresher {
    private static boolean panelShown;

    private PanelRefresher() {
    }

    public static void onPanelStarted() {
        panelShown = true;
    }

    public static void onPanelHidden() {
        panelShown = false;
    }

    public static boolean isPanelShown() {
        return panelShown;
    }
}
