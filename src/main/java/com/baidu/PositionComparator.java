package com.baidu;

import com.baidu.browser.sailor.feature.webViewpager.ViewPager;

import java.util.Comparator;

public final class PositionComparator implements Comparator {

    /**
     * @param lhs the first item
     * @param rhs the second item
     * @return a negative integer, zero, or a positive integer as lhs is less than, equal
     * to, or greater than rhs.
     */
    public int comparePositions(ViewPager.ItemInfo lhs, ViewPager.ItemInfo rhs) {
        // The sign orders by position. This holds only while the difference fits in an int.
        return lhs.position - rhs.position;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Arguments that are not ItemInfo throw ClassCastException.
        return comparePositions((ViewPager.ItemInfo) lhs, (ViewPager.ItemInfo) rhs);
    }
}
