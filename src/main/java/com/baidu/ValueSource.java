package com.baidu;

/**
 * A value worked out when it is asked for (for example a name read from the resources of the
 * current language).
 */
public interface ValueSource<T> {
    T get();
}
