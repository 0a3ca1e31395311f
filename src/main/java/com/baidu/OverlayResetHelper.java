/*
 * Sets every candidate item of the current keyboard panel from index 1 up to state 4, first
 * following a link to its target where one applies. It then records in sResetPending that a reset
 * ran.
 */
package com.baidu;

public class OverlayResetHelper {
    private static byte sResetPending = 0;

    /**
     * Returns without setting the flag when there is no keyboard view, panel or candidate array.
     */
    public static void resetAll() {
        KeyboardPanel panel = (InputCoreManager.imeService.softKeyboardView == null) ?
            null : InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel == null || panel.candidates == null) {
            return;
        }

        for (int k = 1; panel.candidates != null && k < panel.candidates.length; k++) {
            CandidateItem item = resolveFrame(panel, panel.candidates[k]);
            if (item != null) {
                item.setState((byte)4);
            }
        }
        sResetPending = 1;
    }

    /**
     * An item with needsLink and a link index in 1..layoutInfo.startFrame is replaced by the
     * linked item, after linkFrom receives the original. For example, index 3 with startFrame 5
     * returns candidates[3]. An empty linked slot returns null, so nothing is set.
     */
    private static CandidateItem resolveFrame(KeyboardPanel panel, CandidateItem candidateItem) {
        CandidateItem d = candidateItem;
        if (d == null) {
            return null;
        }

        if (d.needsLink) {
            short linkIndex = d.getLinkIndex();
            if (linkIndex > 0 && linkIndex <= panel.layoutInfo.startFrame) {
                CandidateItem dr = panel.candidates[linkIndex];
                if (dr != null) {
                    dr.linkFrom(d);
                }
                return dr;
            }
        }
        return d;
    }
}
