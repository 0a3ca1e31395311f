package com.baidu;

/**
 * This interface has a single method, so a lambda can implement it.
 */
public interface Predicate<T> {
    boolean test(T t);
}
