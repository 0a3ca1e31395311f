/*
 * Forwards menu list reads and item state or move events to the ConfigManager singleton without
 * adding any logic of its own.
 */
package com.baidu;

import java.util.List;

public class MenuDelegate {
    public List<Short> getMenuList() {
        return ConfigManager.getInstance().getMenuList();
    }
    public void onStateChanged(boolean clicked, int position) {
        ConfigManager.getInstance().onStateChanged(clicked, position);
    }

    public void onItemMoved(int oldPosition, int newPosition) {
        ConfigManager.getInstance().onItemMoved(oldPosition, newPosition);
    }
}
