package com.baidu;

import com.google.gson.reflect.TypeToken;

/** Captures a generic type for JsonConverter: new TypeCapture<List<X>>() {}.getType(). */
public abstract class TypeCapture<T> extends TypeToken<T> {
    protected TypeCapture() {
        super();
    }
}
