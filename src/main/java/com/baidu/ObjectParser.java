package com.baidu;

/** Turns raw data (here a JSON string) into the parsed value. */
public interface ObjectParser {
    Object parseObject(Object obj);
}
