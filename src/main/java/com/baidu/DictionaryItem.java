package com.baidu;

/** An entry of the dictionary list; apply() puts it into use. */
public interface DictionaryItem {
    void apply();
}
