/*
 * Pickable entry that wraps an item, reports its type and selection, and applies itself.
 */
package com.baidu;

public interface SelectableItem {
    Object getItem();

    void apply();

    int getType();

    boolean isSelected();
}
