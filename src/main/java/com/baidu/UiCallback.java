/*
 * Single-method callback taking a result type and string extras.
 */
package com.baidu;

public interface UiCallback {
    void toUI(int type, String[] extras);
}
