package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the ads that the server list delivered, by zone, with how often each was shown, and the
 * cache folders of their images and packages.
 */
public class AdManager {
    private static AdManager instance;

    private final SparseArray<List<AdInfo>> adsByZone = new SparseArray<List<AdInfo>>();
    private final SparseIntArray shownCounts = new SparseIntArray();
    private final SparseIntArray disabledZones = new SparseIntArray();

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Drops the manager and every ad it held. */
    public static synchronized void release() {
        instance = null;
    }

    /**
     * Loads the server's ad list: a JSON array of ads, or an object holding it under "ads" or
     * "data". The ads replace the ones held before.
     */
    public synchronized void load(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONArray array;
        try {
            String text = json.trim();
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                JSONObject root = new JSONObject(text);
                array = root.optJSONArray("ads");
                if (array == null) {
                    array = root.optJSONArray("data");
                }
            }
        } catch (JSONException e) {
            return;
        }
        if (array == null) {
            return;
        }
        adsByZone.clear();
        for (int i = 0; i < array.length(); i++) {
            AdInfo info = parse(array.optJSONObject(i));
            if (info == null) {
                continue;
            }
            List<AdInfo> list = adsByZone.get(info.getZoneId());
            if (list == null) {
                list = new ArrayList<AdInfo>();
                adsByZone.put(info.getZoneId(), list);
            }
            list.add(info);
        }
    }

    /** Whether the JSON item of a list is an ad (it carries an ad id). */
    public boolean isAdItem(JSONObject item) {
        return item != null && item.has("ad_id");
    }

    /** Whether the JSON item is a category entry placed as an ad (it carries an ad position). */
    public boolean isCategoryAd(JSONObject item) {
        return item != null && !item.has("ad_id") && item.has("ad_pos");
    }

    /** 2 for an ad item, 1 for any other item of a list. */
    public int getAdType(JSONObject item) {
        return isAdItem(item) ? 2 : 1;
    }

    public AdInfo parse(JSONObject json) {
        if (!isAdItem(json)) {
            return null;
        }
        AdInfo info = new AdInfo(json);
        return info.getAdId() < 0 ? null : info;
    }

    public AdInfo parseAd(JSONObject json) {
        return parse(json);
    }

    public AdInfo parseAdInfo(JSONObject json) {
        return parse(json);
    }

    /** The first ad of the zone that can be shown now, or null. */
    public synchronized AdInfo getAd(byte zone) {
        List<AdInfo> list = adsByZone.get(zone);
        if (list == null) {
            return null;
        }
        Iterator<AdInfo> it = list.iterator();
        while (it.hasNext()) {
            AdInfo info = it.next();
            if (info.isExpired()) {
                it.remove();
                continue;
            }
            if (info.canShow()) {
                return info;
            }
        }
        return null;
    }

    public AdInfo loadAd(byte zone) {
        return getAd(zone);
    }

    public AdInfo findAdInfo(byte zone) {
        return getAd(zone);
    }

    public synchronized boolean isZoneEnabled(int zoneId) {
        return disabledZones.get(zoneId) == 0;
    }

    public synchronized void setZoneEnabled(int zoneId, boolean enabled) {
        disabledZones.put(zoneId, enabled ? 0 : 1);
    }

    public synchronized int getShownCount(int adId) {
        return shownCounts.get(adId);
    }

    public synchronized void addShownCount(int adId) {
        shownCounts.put(adId, shownCounts.get(adId) + 1);
    }

    /** The cache folder of one ad. */
    public String getCacheDirPath(int adId) {
        return PathManager.getInstance().getPrivateCachePath("ad" + File.separator + adId);
    }

    /** The cache file of one resource of an ad, named by kind and by the URL's hash. */
    public String getCachePath(int adId, String kind, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return getCacheDirPath(adId) + File.separator + kind + "_" + Integer.toHexString(url.hashCode());
    }

    /** Where a downloaded package of an ad is kept. */
    public String getPackageCachePath(String name) {
        return PathManager.getInstance().getPrivateCachePath("ad" + File.separator + "apk" + File.separator + name);
    }

    /** An installed or removed package: ads that promote it are no longer shown. */
    public synchronized void onPackageChanged(String packageName) {
        for (int i = 0; i < adsByZone.size(); i++) {
            Iterator<AdInfo> it = adsByZone.valueAt(i).iterator();
            while (it.hasNext()) {
                if (it.next().isInstalled()) {
                    it.remove();
                }
            }
        }
    }

    /** Starts the launcher activity of an installed package; false when it can't be started. */
    public static boolean launchPackage(String packageName) {
        Context context = AppContext.getApplication();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
