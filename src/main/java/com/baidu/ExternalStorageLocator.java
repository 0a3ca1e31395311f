/*
 * Uses the same static caching as the Android-dir locator but returns raw volume roots: the
 * primary volume, or else the external storage directory. The volume list is copied as given,
 * without moving entries onto an Android subpath and without skipping null entries.
 */
package com.baidu;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageLocator implements StorageLocator {
  private static File cachedRoot;
  private static List<File> cachedDirs = new ArrayList<>();
  private StorageVolumeLocator locator;

  public ExternalStorageLocator() {
    locator = new StorageVolumeLocator(InputCoreManager.getApplication());
  }

  @SuppressWarnings("deprecation")
  @Override
  public File getRootDirectory() {
    if (cachedRoot != null) return cachedRoot;

    cachedRoot = locator.getPrimaryStorage();
    if (cachedRoot == null) {
      cachedRoot = Environment.getExternalStorageDirectory();
    }
    return cachedRoot;
  }

  @Override
  public List<File> getStorageDirectories() {
    if (cachedDirs.size() != 0) {
      return cachedDirs;
    }

    List<File> files = locator.getStorageVolumes();
    if (files != null && !files.isEmpty()) {
      cachedDirs.addAll(files);
    }

    // The fallback keeps the list non-empty, so later calls return the cache instead of querying
    // the volumes again.
    if (cachedDirs.size() == 0) {
      cachedDirs.add(Environment.getExternalStorageDirectory());
    }
    return cachedDirs;
  }
}
