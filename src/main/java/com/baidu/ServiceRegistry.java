/*
 * Creates the app-wide preference registry, memory cache and directory manager and keeps them in
 * public static fields. The fields stay null until init runs, and each call replaces all three.
 */
package com.baidu;

import android.app.Application;

public class ServiceRegistry {
    public static PreferenceRegistry preferences;
    public static MemoryCache memoryCache;
    public static DirectoryManager directories;

    public static void init(Application application) {
        preferences = new PreferenceRegistry(application);
        memoryCache = new MemoryCache();
        directories = new DirectoryManager(application);
    }
}
