/*
 * Holds a current selection and accepts listeners.
 */
package com.baidu;

public interface SelectionSource {
    void addListener(LayoutNameRegistry listener);

    void setCurrentSelection(LanguageConfigHolder selection);

    LanguageConfigHolder getCurrentSelection();
}
