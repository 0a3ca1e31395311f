/*
 * Static null checks: an equality test that treats two nulls as equal, and checks that throw
 * IllegalArgumentException or IllegalStateException naming the null value.
 */
package com.baidu;

/**
 * Argument and value checks used by the preference stores.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
