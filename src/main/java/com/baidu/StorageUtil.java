package com.baidu;

import android.content.Context;
import android.os.StatFs;

/** Free space of the app's internal storage (the data partition). */
public final class StorageUtil {

    /** Below this many free bytes the storage counts as low (50 MB). */
    private static final long LOW_BYTES = 50L * 1024 * 1024;

    private StorageUtil() {
    }

    public static long getAvailableBytes(Context context) {
        try {
            StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableSpace(Context context) {
        return getAvailableBytes(context);
    }

    public static boolean isStorageLow(Context context) {
        return getAvailableBytes(context) < LOW_BYTES;
    }
}
