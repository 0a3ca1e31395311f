package com.baidu;

/**
 * The app's storage folders by type ("private_internal_files", "private_internal_cache", ...),
 * taken from the directory manager that ServiceRegistry sets up, and the name of the default
 * preference store.
 */
public final class StorageDirectories {
    /** Name of the main preference store, the default one that the settings screens write. */
    public static final String defaultStorageDir = PreferenceDefaults.getDefaultFileName();

    public static final StorageDirectories directories = new StorageDirectories();

    private StorageDirectories() {
    }

    public Directory getDir(String type) {
        if (ServiceRegistry.directories == null && InputCoreManager.getContext() != null) {
            ServiceRegistry.directories = new DirectoryManager(InputCoreManager.getContext());
        }
        return ServiceRegistry.directories.getDirectory(type);
    }
}
