/*
 * Result callback taking a type, string extras and integer flag.
 */
package com.baidu;

public interface UiCallbackWithFlag {
    void toUI(int type, String[] extras, int flag);
}
