/*
 * Builds the tab list from the repository's items, dropping tab-type entries whose tab is not
 * enabled.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabItemLoader {

    public List<MenuItemBean> loadTabItems() {
        List<MenuItemBean> tabItems = new ArrayList<>();

        List<MenuItemBean> list = TabRepository.getInstance(AppContext.getApplication()).getTabItems();

        if (list != null) {
            Iterator<MenuItemBean> itr = list.iterator();
            while (itr.hasNext()) {
                MenuItemBean dto = itr.next();
                if ("tab".equals(dto.clickType) && !TabPositionResolver.isTabEnabled(dto.tabId)) {
                    // Removal goes through the iterator, so the list returned by the repository is
                    // changed in place before it is copied.
                    itr.remove();
                }
            }
            tabItems.addAll(list);
        }
        return tabItems;
    }
}
