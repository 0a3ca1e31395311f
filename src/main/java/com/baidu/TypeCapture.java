package com.baidu;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for JsonConverter: new TypeCapture<List<X>>() {}.getType(). (Gson's own
 * TypeToken accepts only direct subclasses, so the type argument is read here.)
 */
public abstract class TypeCapture<T> {
    private final Type type;

    protected TypeCapture() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
