/*
 * Callback told when the active type byte changes.
 */
package com.baidu;

public interface TypeListener {
    void onTypeSwitched(byte type);
}
