package com.baidu;

/** A value handed on in encoded text form (a Base64 share payload); toString gives that text. */
public class EncodedResult<T> {

    private final T value;

    public EncodedResult(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
