package com.baidu;

public class PanelHelper {
    /**
     * The popup is dismissed even when imeService is null. The panel is hidden only for a nonzero
     * panel id when every link in the chain exists.
     */
    public void hidePanels() {
        if (AppContext.popupContainer != null && AppContext.popupContainer.isShowing()) {
            AppContext.popupContainer.dismiss();
        }
        if (AppContext.imeService == null) {
            return;
        }
        if (!(AppContext.imeService.imeState == null || AppContext.imeService.imeState.getPanelId() == 0 || AppContext.imeService.softKeyboardView == null || AppContext.imeService.softKeyboardView.panelController == null)) {
            AppContext.imeService.softKeyboardView.panelController.hidePanel();
        }
        if (AppContext.imeService.imeController != null) {
            AppContext.imeService.imeController.resetCandidatePopup();
        }
    }

    public void showPanels() {
        if (AppContext.imeService == null) {
            return;
        }
        // Needs softKeyboardView to be non-null whenever a nonzero panel id is set.
        if (!(AppContext.imeService.imeState == null || AppContext.imeService.imeState.getPanelId() == 0 || AppContext.imeService.softKeyboardView.panelController == null)) {
            AppContext.imeService.softKeyboardView.panelController.showPanel(AppContext.imeService.imeState.getPanelId(), true);
        }
        if (AppContext.imeService.imeController != null) {
            AppContext.imeService.imeController.layoutCandidatePopup();
        }
    }
}
