package com.baidu;

/**
 * Keeps the keyboard extension in use; none until one is set.
 */
public class ExtensionManager {
    private static final ExtensionManager instance = new ExtensionManager();
    private ExtensionInfo current;

    public static ExtensionManager getInstance() {
        return instance;
    }

    public ExtensionInfo getCurrent() {
        return current;
    }
}
