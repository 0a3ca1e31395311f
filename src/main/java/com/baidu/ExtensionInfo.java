package com.baidu;

/**
 * A keyboard extension the user has turned on.
 */
public class ExtensionInfo {
    public boolean disabled;
}
