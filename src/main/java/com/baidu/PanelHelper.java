/*
 * Hides or shows again the shared popup container, the keyboard's current panel and the candidate
 * popup of the running input service. Each link is checked for null before use. hidePanels
 * dismisses the container even when there is no service. Both methods skip the panel when the
 * state's key code is 0.
 */
package com.baidu;

public class PanelHelper {
    public void hidePanels() {
        if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
            AppContext.popupContainer.dismiss();
        }
        if (AppContext.imeService == null) {
            return;
        }
        // A key code of 0 means no panel is hidden. showPanels reads the same key code to choose
        // which panel to show.
        if (!(AppContext.imeService.imeState == null || AppContext.imeService.imeState.getKeyCode(false) == 0 || AppContext.imeService.softKeyboardView == null || AppContext.imeService.softKeyboardView.currentPanel == null)) {
            AppContext.imeService.softKeyboardView.currentPanel.onHide();
        }
        if (AppContext.imeService.imeController != null) {
            AppContext.imeService.imeController.resetCandidatePopup();
        }
    }

    public void showPanels() {
        if (AppContext.imeService == null) {
            return;
        }
        if (!(AppContext.imeService.imeState == null || AppContext.imeService.imeState.getKeyCode(false) == 0 || AppContext.imeService.softKeyboardView == null)) {
            AppContext.imeService.softKeyboardView.showPanel(AppContext.imeService.imeState.getKeyCode(false), true);
        }
        if (AppContext.imeService.imeController != null) {
            AppContext.imeService.imeController.layoutCandidatePopup();
        }
    }
}
