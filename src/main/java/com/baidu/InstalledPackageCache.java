/*
 * Caches the names of installed packages and answers whether any of a given list is installed,
 * reloading the set from PackageManager at most once per 24 hours. Every method locks on the
 * instance, and a query reloads before checking the list; names added or removed between reloads
 * are lost at the next reload, which clears the set and rebuilds it from the installed packages.
 */
package com.baidu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledPackageCache {
    private static volatile InstalledPackageCache instance;

    private volatile Set<String> packageNames = new HashSet<>();
    /**
     * Starts at 0, so the first query always reloads.
     */
    private long mTimestamp = 0;

    private InstalledPackageCache() {
    }

    public static InstalledPackageCache getInstance() {
        if (instance == null) {
            synchronized (InstalledPackageCache.class) {
                if (instance == null) {
                    instance =  new InstalledPackageCache();
                }
            }
        }
        return instance;
    }


    public synchronized void addPackages(String... packageNames) {
        Collections.addAll(this.packageNames, packageNames);
    }

    public void removePackages(String... packageNames) {
        synchronized(this) {
            for (String packageName : packageNames) {
                this.packageNames.remove(packageName);
            }
        }
    }

    /**
     * An empty list returns false.
     */
    public boolean containsAnyPackage(List<String> packageNames) {
        synchronized(this) {
            refreshInstalledPackages();
            for (String packageName : packageNames) {
                if (this.packageNames.contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshInstalledPackages() {
        synchronized(this) {
            long now = System.currentTimeMillis();
            // 24*60*60*1000 = 86,400,000 ms, an int product that fits.
            if (now - mTimestamp > 24 * 60 * 60 * 1000) {
                PackageManager packageManager = AppContext.getApplication().getPackageManager();
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

                packageNames.clear();
                for (PackageInfo packageInfo : packageInfos) {
                    packageNames.add(packageInfo.packageName);
                }

                mTimestamp = now;
            }
        }
    }
}
