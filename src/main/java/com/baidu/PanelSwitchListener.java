/*
 * Callback that receives both the panel being left and the panel being switched to.
 */
package com.baidu;

public interface PanelSwitchListener {
    void onPanelSwitched(SwitchablePanel fromPanel, SwitchablePanel toPanel);
}
