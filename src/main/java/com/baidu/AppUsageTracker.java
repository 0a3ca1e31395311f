package com.baidu;

import android.util.SparseIntArray;

/**
 * Remembers which chat app the user typed in last (the one-key share target) and the share that
 * waits for the next recording, and counts the uses of the image and sticker features.
 */
public final class AppUsageTracker {
    public static final String PACKAGE_WEIXIN = "com.tencent.mm";
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";

    private static String lastPackage;
    private static int pendingShareType;
    private static int usageCount;
    private static final SparseIntArray trackCounts = new SparseIntArray();
    private static String lastTag;

    private AppUsageTracker() {
    }

    /** Records the package of the editor that input started in. */
    public static synchronized void record(String packageName) {
        lastPackage = packageName;
    }

    /** 1 when the last app was WeChat, 2 when it was QQ, otherwise 0. */
    public static synchronized int getShareTarget() {
        if (PACKAGE_WEIXIN.equals(lastPackage)) {
            return 1;
        }
        if (PACKAGE_QQ.equals(lastPackage)) {
            return 2;
        }
        return 0;
    }

    /** The shown name of the share target, or null when there is none. */
    public static synchronized String getShareTargetName() {
        switch (getShareTarget()) {
            case 1:
                return "微信";
            case 2:
                return "QQ";
            default:
                return null;
        }
    }

    public static synchronized void resetShareTarget() {
        lastPackage = null;
    }

    public static synchronized void setPendingShareType(int type) {
        pendingShareType = type;
    }

    public static synchronized int getPendingShareType() {
        return pendingShareType;
    }

    /** Takes the pending share: it is cleared and handed back. */
    public static synchronized int consumePendingShare() {
        int type = pendingShareType;
        pendingShareType = 0;
        return type;
    }

    public static synchronized void resetPendingShare() {
        pendingShareType = 0;
    }

    /** Counts one use of a feature, with the tag of the source that used it. */
    public static synchronized void track(int type, String tag) {
        trackCounts.put(type, trackCounts.get(type) + 1);
        lastTag = tag;
    }

    /** Counts one direct image send. */
    public static synchronized void recordUsage() {
        usageCount++;
    }

    public static synchronized int getUsageCount() {
        return usageCount;
    }
}
