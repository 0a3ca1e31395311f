package com.baidu;

/**
 * Handle on the text-editing panel while it is open (getInstance is null otherwise).
 */
public final class EditPopup {
    private static EditPopup instance;

    private final SelectionPopupHandler panel;

    private EditPopup(SelectionPopupHandler panel) {
        this.panel = panel;
    }

    public static EditPopup getInstance() {
        return instance;
    }

    static void setCurrent(SelectionPopupHandler panel) {
        instance = new EditPopup(panel);
    }

    static void clearCurrent(SelectionPopupHandler panel) {
        if (instance != null && instance.panel == panel) {
            instance = null;
        }
    }

    public boolean isShowing() {
        return InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()
                && InputCoreManager.popupContainer.getPopupHandler() == panel;
    }

    /** The editor was tapped: the panel leaves select mode (its selection cursor goes away). */
    public void hideCursor() {
        panel.setState(0);
    }
}
