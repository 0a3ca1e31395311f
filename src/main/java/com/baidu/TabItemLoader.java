/*
 * Collects tab items from TabRepository, removing through the fetched list's iterator any item of
 * click type "tab" whose tab id is not enabled. A null list yields an empty result.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabItemLoader {

    public List<MenuItem3> loadTabItems() {
        List<MenuItem3> tabItems = new ArrayList<>();

        List<MenuItem3> list = TabRepository.getInstance(AppContext.getApplication()).getTabItems();

        if (list != null) {
            Iterator<MenuItem3> itr = list.iterator();
            while (itr.hasNext()) {
                MenuItem3 dto = itr.next();
                if ("tab".equals(dto.clickType) && !TabPositionResolver.isTabEnabled(dto.tabId)) {
                    itr.remove();
                }
            }
            tabItems.addAll(list);
        }
        return tabItems;
    }
}
