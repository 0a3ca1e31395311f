/*
 * Null-tolerant emptiness checks, where a zero-size collection or array also counts as empty;
 * isListEmpty and isArrayEmpty only forward to the matching isEmpty overload.
 */
package com.baidu;

import java.util.Collection;

/**
 * Emptiness checks for lists and arrays (null counts as empty).
 */
public final class ListUtils {

    /**
     * A private constructor leaves the class with static use only.
     */
    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isListEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isArrayEmpty(Object[] array) {
        return isEmpty(array);
    }
}
