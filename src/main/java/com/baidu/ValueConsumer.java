package com.baidu;

/** Takes a value. */
public interface ValueConsumer<T> {
    void accept(T value);
}
