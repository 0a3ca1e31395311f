package com.baidu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Builds a JsonParser with custom type adapters (on a GsonBuilder).
 */
public class JsonParserBuilder {
    private final GsonBuilder builder = new GsonBuilder();

    public JsonParserBuilder registerTypeAdapter(Type type, Object typeAdapter) {
        builder.registerTypeAdapter(type, typeAdapter);
        return this;
    }

    public JsonParser create() {
        final Gson gson = builder.create();
        return new JsonParser() {
            @Override
            public <T> T fromJson(String json, Class<T> cls) {
                return gson.fromJson(json, cls);
            }

            @Override
            public <T> T fromJson(String json, Type type) {
                return gson.fromJson(json, type);
            }

            @Override
            public <T> T fromJsonType(String json, Type type) {
                return gson.fromJson(json, type);
            }

            @Override
            public <T> T parse(Reader reader, Class<T> cls) {
                return gson.fromJson(reader, cls);
            }
        };
    }
}
