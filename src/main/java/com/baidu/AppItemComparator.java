/*
 * Orders app items so that positive priorities come first in ascending order, followed by zero and
 * negative priorities, also ascending. For example, priorities [0, 15, -2, 7] sort to [7, 15, -2,
 * 0].
 */
package com.baidu;

import java.util.Comparator;

class AppItemComparator implements Comparator {

    final AppListAdapter adapter;

    AppItemComparator(final AppListAdapter listAdapter) {
      adapter = listAdapter;
    }

    public int compareItems(final AppListAdapter.AppItem left, final AppListAdapter.AppItem right) {
        // When both items are non-positive, the smaller value goes first, so -2 sorts before 0.
        if (left.priority <= 0 && right.priority <= 0) {
            if (left.priority > right.priority) {
                return 1;
            } else if (left.priority == right.priority) {
                return 0;
            } else {
                return -1;
            }
        } else if (left.priority <= 0 && right.priority > 0) {
            return 1;
        } else if (left.priority > 0 && right.priority <= 0) {
            return -1;
        }
        // When both items are positive, the order is plain ascending.
        if (left.priority < right.priority) {
            return -1;
        } else if (left.priority == right.priority) {
            return 0;
        }
        return 1;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compareItems((AppListAdapter.AppItem)o1, (AppListAdapter.AppItem)o2);
    }

}
