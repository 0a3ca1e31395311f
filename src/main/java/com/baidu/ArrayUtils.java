/*
 * Answers whether an array, collection or map has no elements, counting null as empty. The
 * other-named methods each just delegate to one of the three isEmpty overloads, so they give the
 * same answer.
 */
package com.baidu;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks of arrays, collections and maps.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmptyArray(T[] array) {
        return isEmpty(array);
    }

    /**
     * Takes a collection despite its name, unlike the array overload below.
     */
    public static boolean isArrayEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return isEmpty(array);
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return isEmpty(map);
    }
}
