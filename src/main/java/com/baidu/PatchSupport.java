/*
 * Returns 1035 when storage is low and 0 otherwise, for PatchCheckListener.
 */
package com.baidu;

public class PatchSupport {
    public static int checkDeviceCompat() {
        if (StorageUtil.isStorageLow(AppContext.getContext()))
            return 1035;
        return 0;
    }
}
