/*
 * Callbacks for AR tab selection: the home tab, the collection tab or a category.
 */
package com.baidu;

public interface OnTabSwitchListener {
    void onHomeTabSelected();
    void onCollectTabSelected();
    void onCategorySelected(int index);
}
