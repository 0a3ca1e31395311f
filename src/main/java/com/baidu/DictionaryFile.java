package com.baidu;

/** A keyboard layout that a dictionary (input type) can use. */
public class DictionaryFile extends InputLayout {
    public DictionaryFile(int type, String name, ValueSource<String> nameSupplier) {
        super(type, name, nameSupplier);
    }
}
