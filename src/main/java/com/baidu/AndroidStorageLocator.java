/*
 * Finds storage directories for the app and keeps the results in static fields, so every instance
 * shares them after the first lookup. getRootDirectory takes the primary volume from the volume
 * locator; when there is none it falls back to the app's external files directory, and otherwise
 * it appends the app's "/Android…" path to the volume. getStorageDirectories does the same for
 * each volume and falls back to the data directory when no volume resolves.
 */
package com.baidu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidStorageLocator implements StorageLocator {
  private static File cachedRoot;
  private static List<File> cachedDirs = new ArrayList<>();
  private StorageVolumeLocator locator;

  public AndroidStorageLocator() {
    locator = new StorageVolumeLocator(InputCoreManager.getApplication());
  }

  @Override
  public File getRootDirectory() {
    // A null result is not cached, so the lookup runs again on the next call.
    if (cachedRoot != null) return cachedRoot;

    cachedRoot = locator.getPrimaryStorage();
    if (cachedRoot == null) {
      cachedRoot = InputCoreManager.getApplication().getExternalFilesDir(null);
    } else {
      cachedRoot = resolveAndroidDir(cachedRoot);
    }

    return cachedRoot;
  }

  @Override
  public List<File> getStorageDirectories() {
    // The list returned is the shared static list itself, and it is never empty after the first
    // call because of the fallback below.
    if (cachedDirs.size() != 0) {
      return cachedDirs;
    }

    List<File> files = locator.getStorageVolumes();
    if (files != null && !files.isEmpty()) {
      for (int i = 0; i < files.size(); i++) {
        File file = files.get(i);
        if (file != null) {
          cachedDirs.add(resolveAndroidDir(file));
        }
      }
    }

    if (cachedDirs.size() == 0) {
      cachedDirs.add(InputCoreManager.getDataDir());
    }
    return cachedDirs;
  }

  /**
   * Example: with external files dir /storage/emulated/0/Android/data/pkg/files, the parent path's
   * tail /Android/data/pkg is appended to a root of /mnt/sd, giving /mnt/sd/Android/data/pkg. On
   * an exception the root comes back unchanged.
   */
  private static File resolveAndroidDir(File root) {
    try {
      File dir0 = InputCoreManager.getApplication().getExternalFilesDir(null);
      File androidDir = dir0.getParentFile();
      if (androidDir != null) {
        String tmp = androidDir.getAbsolutePath();
        int index = tmp.indexOf("/Android");
        if (index > 0) {
          String androidPath = tmp.substring(index);
          root = new File(root.getAbsolutePath() + androidPath);
        }
      }
    } catch (Exception ignored) {
      // getExternalFilesDir may return null
    }
    return root;
  }
}
