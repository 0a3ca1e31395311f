/*
 * Maps an integer index to a string key, which gives stores index-based access.
 */
package com.baidu;

public interface PreferenceKeyAdapter {
    String getKey(int index);
}
