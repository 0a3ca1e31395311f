package com.baidu;

/** An input type as the dictionary settings see it: one installable dictionary per locale. */
public class DictionarySubtype extends InputType {
    public DictionarySubtype(int type, String locale, ValueSource<String> nameSupplier) {
        super(type, locale, nameSupplier);
    }
}
