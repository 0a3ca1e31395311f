/*
 * Receives a background task's code and its integer result or count.
 */
package com.baidu;

public interface UiCallback2 {
    public void toUI(int code, int extInfo);
}
