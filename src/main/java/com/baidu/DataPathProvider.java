package com.baidu;

import java.io.File;
import java.util.List;

/**
 * Gives the storage roots the app keeps its shared data under. From Android 10 (target SDK 29)
 * an app may only write its own Android/data folder on each volume, so those are used then.
 */
public class DataPathProvider {
    private static DataPathProvider instance;
    private final StorageLocator locator;

    private DataPathProvider() {
        if (AppContext.targetSdkVersion >= 29) {
            locator = new AndroidStorageLocator();
        } else {
            locator = new ExternalStorageLocator();
        }
    }

    public static synchronized DataPathProvider getInstance() {
        if (instance == null) {
            instance = new DataPathProvider();
        }
        return instance;
    }

    public File getDataDir() {
        return locator.getRootDirectory();
    }

    public List<File> getDataFiles() {
        return locator.getStorageDirectories();
    }
}
