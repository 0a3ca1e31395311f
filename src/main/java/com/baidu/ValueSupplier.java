package com.baidu;

/**
 * A value worked out each time it is asked for (the server base URL, extra query parameters);
 * the same thing as ValueSource, under the name the network code uses.
 */
public interface ValueSupplier<T> extends ValueSource<T> {
}
