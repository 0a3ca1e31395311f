package com.baidu;

/**
 * An entry of the dictionary list, shown as a row of the input type list; apply() puts it into
 * use.
 */
public interface DictionaryItem extends SelectableItem {
    void apply();
}
