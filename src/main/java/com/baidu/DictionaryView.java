package com.baidu;

/** The dictionary settings screen, driven by its presenter. */
public interface DictionaryView<T> {
    void setPresenter(T presenter);
}
