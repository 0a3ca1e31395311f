package com.baidu;

/**
 * Paths of the app's private data folder: getPath(name) is the folder (or file) name under it.
 */
public class StoragePathManager {
    private static final StoragePathManager INSTANCE = new StoragePathManager();

    public static StoragePathManager getInstance() {
        return INSTANCE;
    }

    public String getPath(String name) {
        return PathManager.getInstance().getPrivateConfigPath(name);
    }
}
