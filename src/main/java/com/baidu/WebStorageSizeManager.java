package com.baidu;

import android.content.Context;
import android.os.StatFs;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.webkit.sdk.WebStorage;

import java.io.File;

/**
 * Process-wide singleton that splits one storage limit between the application cache and web
 * databases.
 */
public class WebStorageSizeManager {
    private static WebStorageSizeManager instance = null;
    private WebStorageSizeManager.StorageStats storageStats;
    private boolean initialized = false;
    private long appCacheQuota;
    private long storageLimit;
    private Context context;

    public static class StatFsStorageStats implements StorageStats {
        private StatFs statFs;

        public StatFsStorageStats(String apppath) {
            this.statFs = new StatFs(apppath);
        }

        @Override
        public long getAvailableBytes() {
            // Block count and block size are widened to long before multiplying, so large volumes
            // do not overflow int.
            return (long) this.statFs.getAvailableBlocks() * (long) this.statFs.getBlockSize();
        }

        @Override
        public long getTotalBytes() {
            return (long) this.statFs.getBlockCount() * (long) this.statFs.getBlockSize();
        }
    }

    public static class AppCacheDbFile {
        private String directoryPath;

        public AppCacheDbFile(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        public long getDbSize() {
            // File.length() returns 0 when the file does not exist, so a fresh directory counts as
            // an empty cache.
            File dbFile = new File(this.directoryPath + File.separator + "ApplicationCache.db");
            return dbFile.length();
        }
    }

    // Quota is rounded up to a whole number of megabytes; below 1 MB no quota is granted.
    static long computeQuota(long storageSpace, long freeSpace) {
        // Example: 8192 MB total gives exponent 3 and divisor 16, so a 512 MB bound. With 2048 MB
        // free, the other bound is 1024 MB, so the quota is 512 MB. A zero or negative input, or
        // free space larger than total, yields 0.
        if (storageSpace > 0L && freeSpace > 0L && freeSpace <= storageSpace) {
            int exponent = (int) Math.floor(Math.log10((double) (storageSpace / 1024L / 1024L)));
            // 2 << exponent equals 2^(exponent+1), so each tenfold increase in total size halves
            // the share again.
            int divisor = 2 << exponent;
            long limit = (long) Math.min(Math.floor(storageSpace / divisor), Math.floor(freeSpace / 2L));
            if (limit < 1048576L) {
                return 0L;
            } else {
                long remainder = limit % 1048576L == 0L ? 0L : 1L;
                return (limit / 1048576L + remainder) * 1048576L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Created on first call and never replaced afterwards.
     */
    public static WebStorageSizeManager getInstance() {
        if (null == instance) {
            instance = new WebStorageSizeManager();
        }

        return instance;
    }

    private long computeStorageLimit() {
        // If StatFs could not be built in init, both values are 0 and the limit computes as 0.
        long availableBytes = storageStats != null ? storageStats.getAvailableBytes() : 0L;
        long totalBytes = storageStats != null ? storageStats.getTotalBytes() : 0L;
        return computeQuota(totalBytes, availableBytes);
    }

    public void updateAppCacheQuota(long spaceNeeded, long currentQuota, WebStorage.QuotaUpdater quotaUpdater) {
        long remainingQuota = this.storageLimit - currentQuota;
        long currentAppCacheQuota = this.appCacheQuota;
        // Grants the requested space plus 512 KB of headroom. Example: limit 512 MB, current 100
        // MB and app cache 128 MB leave 284 MB, so a 1 MB request raises appCacheQuota to 129.5
        // MB.
        long limit = spaceNeeded + 524288L;
        if (remainingQuota - currentAppCacheQuota < limit) {
            if (currentQuota > 0L) {
                this.onLowSpace();
            }
            // A refused request grants 0, and appCacheQuota stays unchanged.
            quotaUpdater.updateQuota(0L);
        } else {
            this.appCacheQuota += limit;
            quotaUpdater.updateQuota(this.appCacheQuota);
        }
    }

    public void updateDatabaseQuota(String databaseName, String databaseWriteName, long currentQuota, long spaceNeeded, long usedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Databases get whatever the limit leaves after their usage and the app cache share.
        long availableSpace = this.storageLimit - usedQuota - this.appCacheQuota;
        if (availableSpace <= 0L) {
            if (usedQuota > 0L) {
                this.onLowSpace();
            }
            quotaUpdater.updateQuota(currentQuota);
        } else {
            // A first request is either granted in full or refused with 0. Later requests grow the
            // quota by at most 1 MB, whatever spaceNeeded is.
            if (currentQuota == 0L) {
                if (availableSpace < spaceNeeded) {
                    spaceNeeded = 0L;
                }
            } else {
                spaceNeeded = currentQuota + Math.min(1048576L, availableSpace);
            }
            quotaUpdater.updateQuota(spaceNeeded);
        }
    }

    public void init() {
        // Setup runs only once. Any exception leaves initialized false, so a later call retries.
        if (!this.initialized) {
            if (BdSailor.getInstance().getAppContext() == null) {
                throw new RuntimeException("BdSailor::init aContext must not be null.");
            } else {
                context = BdSailor.getInstance().getAppContext();
                Context socketContext = context.getApplicationContext();
                File dir = null;
                if (BdZeusUtil.isWebkitLoaded()) {
                    dir = socketContext.getDir("appcache_zeus", 0);
                    if (dir == null) {
                        dir = socketContext.getDir("appcache_zeus", 0);
                    }
                } else {
                    dir = socketContext.getDir("appcache_sys", 0);
                    if (dir == null) {
                        dir = socketContext.getDir("appcache_zeus", 0);
                    }
                }

                if (dir == null) {
                    throw new RuntimeException("BdWebStorageSizeManager::init getDir must not be null.");
                } else {
                    String apppath = dir.getPath();
                    try {
                        // A failure here is only logged. storageStats stays null and the limit
                        // becomes 0.
                        storageStats = new StatFsStorageStats(apppath);
                    } catch (Exception e) {
                        BdLog.logException(e);
                    }

                    storageLimit = computeStorageLimit();
                    WebStorageSizeManager.AppCacheDbFile dbFile = new WebStorageSizeManager.AppCacheDbFile(apppath);
                    long quarterOfLimit = storageLimit / 4L;
                    long dbSize = dbFile.getDbSize();
                    // Starting at the existing database size keeps the quota from falling below
                    // what the cache already occupies.
                    appCacheQuota = Math.max(quarterOfLimit, dbSize);
                    initialized = true;
                }
            }
        }
    }

    private void onLowSpace() {
    }

    public long getAppCacheMaxSize() {
        // Recomputes only while no quota is known. It needs the context set by init, otherwise it
        // throws, and it returns 512 KB when the result is still 0.
        if (this.appCacheQuota == 0L) {
            if (this.context == null) {
                throw new RuntimeException("BdSailor:getAppCacheMaxSize mContext must not be null.");
            }

            Context socketContext = context.getApplicationContext();
            File dir = null;
            if (BdZeusUtil.isWebkitLoaded()) {
                dir = socketContext.getDir("appcache_zeus", 0);
                if (dir == null) {
                    dir = socketContext.getDir("appcache_zeus", 0);
                }
            } else {
                dir = socketContext.getDir("appcache_sys", 0);
                if (dir == null) {
                    dir = socketContext.getDir("appcache_zeus", 0);
                }
            }

            if (dir == null) {
                throw new RuntimeException("BdWebStorageSizeManager::getAppCacheMaxSize getDir must not be null.");
            }

            String apppath = dir.getPath();
            this.storageLimit = this.computeStorageLimit();
            WebStorageSizeManager.AppCacheDbFile dbFile = new WebStorageSizeManager.AppCacheDbFile(apppath);
            long quarterOfLimit = this.storageLimit / 4L;
            long dbSize = dbFile.getDbSize();
            this.appCacheQuota = Math.max(quarterOfLimit, dbSize);
            return this.appCacheQuota == 0L ? 524288L : this.appCacheQuota;
        } else {
            return this.appCacheQuota;
        }
    }

    public interface StorageStats {
        long getAvailableBytes();

        long getTotalBytes();
    }
}
