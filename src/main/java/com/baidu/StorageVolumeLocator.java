/*
 * Finds the root directories of the device's storage volumes through StorageManager. From API 24
 * it uses the public getStorageVolumes(); before that it calls getPrimaryVolume and getVolumeList
 * by reflection. In both cases each volume's getPathFile is called by reflection. Any exception is
 * swallowed, and the method then returns null.
 */
package com.baidu;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumeLocator {
    private final Context mContext;

    public StorageVolumeLocator(Context context) {
        mContext = context;
    }

    public File getPrimaryStorage() {
        File path = null;
        try {
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume primaryVolume;
            if (Build.VERSION.SDK_INT >= 24) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                primaryVolume = null;
                // The first non-null volume marked primary wins; if there is none, the result is
                // null.
                for (StorageVolume volume : volumes) {
                    if (volume != null && volume.isPrimary()) {
                        primaryVolume = volume;
                        break;
                    }
                }
            } else {
                primaryVolume = (StorageVolume) sm.getClass().getMethod("getPrimaryVolume").invoke(sm);
            }
            if (primaryVolume != null) {
                // A reflection failure here leaves path null.
                path = (File) primaryVolume.getClass().getMethod("getPathFile").invoke(primaryVolume);
            }
        } catch (Exception ignore) {

        }
        return path;
    }

    public List<File> getStorageVolumes() {
        // Stays null, not an empty list, when there are no volumes or any step throws.
        List<File> paths = null;
        try {
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            if (Build.VERSION.SDK_INT >= 24) {
                List<StorageVolume> volumes = sm.getStorageVolumes();
                if (volumes.size() > 0) {
                    // getPathFile is looked up once on the first volume's class and reused for
                    // every volume.
                    Method fGetPathFile = volumes.get(0).getClass().getMethod("getPathFile");
                    paths = new ArrayList<>();
                    for (int i = 0; i < volumes.size(); ++i) {
                        File path = (File) fGetPathFile.invoke(volumes.get(i));
                        // Volumes whose path is null are left out.
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                }
            } else {
                // Before API 24, the volume list comes back from reflection as a plain array.
                Object[] volumes = (Object[]) sm.getClass().getMethod("getVolumeList").invoke(sm);
                if (volumes.length > 0) {
                    Method fGetPathFile = volumes[0].getClass().getMethod("getPathFile");
                    paths = new ArrayList<>();
                    for (int i = 0; i < volumes.length; ++i) {
                        File path = (File) fGetPathFile.invoke(volumes[i]);
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                }
            }
        } catch (Exception ignore) {

        }
        return paths;
    }
}
