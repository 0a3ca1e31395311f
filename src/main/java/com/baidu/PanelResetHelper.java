package com.baidu;

/**
 * Closes the popup panel over the keyboard when the keyboard window is hidden.
 */
public final class PanelResetHelper {
    private static final PanelResetHelper INSTANCE = new PanelResetHelper();

    private PanelResetHelper() {
    }

    public static PanelResetHelper getInstance() {
        return INSTANCE;
    }

    public void reset() {
        if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
            InputCoreManager.popupContainer.dismiss();
        }
    }
}
