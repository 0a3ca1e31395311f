/*
 * Holds per-package reply strategies parsed from a cached JSON file and looks one up by package
 * name and version. The singleton parses the file at construction. refresh downloads a new file
 * only when the given update time is newer than the saved one; it then overwrites the cache,
 * stores the time under preference key 293 and reloads. reload (and with it parsing) and
 * findStrategy are synchronized on the instance, so a lookup never sees the map half rebuilt. A
 * file whose sdk_version differs from the current SDK version leaves the map empty.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyStrategyStore {

    private final String strategyPath;

    /**
     * Maps each package name to its entries in file order; findStrategy depends on that order.
     */
    private HashMap<String, List<StrategyEntry>> strategies;

    /**
     * volatile because refresh reads and writes these from a pool thread.
     */
    private volatile long savedTime;
    private volatile long pendingTime;

    private volatile static SmartReplyStrategyStore instance;

    public static SmartReplyStrategyStore getInstance() {
        if (instance == null) {
            synchronized (SmartReplyStrategyStore.class) {
                if (instance == null) {
                    instance = new SmartReplyStrategyStore();
                }
            }
        }
        return instance;
    }

    private SmartReplyStrategyStore() {
        PathManager pathManager = PathManager.getInstance();
        strategyPath = pathManager.getPrivateFilesPath("smart_reply_strategy");
        savedTime = PrefsHolder.mainPrefs.getLong(293, 0L);
        reload();
    }

    /**
     * The existing map is cleared and refilled. A missing or unreadable file leaves it empty.
     */
    private synchronized void reload() {
        if (strategies == null) {
            strategies = new HashMap<>();
        } else {
            strategies.clear();
        }
        final File file = new File(strategyPath);
        if (file.exists() && file.canRead()) {
            String jsonStr = BaseFileUtils.readText(file);
            parseStrategies(jsonStr);
        }
    }

    private void parseStrategies(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String sdkVersion = json.optString("sdk_version");
            // A missing key gives an empty string from optString, which fails the comparison, so
            // every earlier entry stays cleared.
            if (sdkVersion == null || !sdkVersion.equals(SearchAcsController.getSdkVersion())) {
                // sdk version is NOT compatible
                return;
            }
            JSONArray array = json.optJSONArray("data");
            JSONObject object;
            String packageName;
            String version;
            JSONObject strategy;
            List<StrategyEntry> strategyList;
            if (array != null) {
                // Elements that are not objects are skipped. A JSONException stops parsing but
                // keeps the entries already added.
                for (int i = 0; i < array.length(); i++) {
                    object = array.optJSONObject(i);
                    if (object != null) {
                        packageName = object.optString("package_name");
                        version = object.optString("version");
                        strategy = object.optJSONObject("strategy");
                        VersionMatcher matcher = new VersionMatcher(version);
                        StrategyConfig config = new StrategyConfig(strategy);
                        StrategyEntry entry = new StrategyEntry(matcher, config);
                        // Repeated package names append to one list instead of replacing it.
                        if (!strategies.containsKey(packageName)) {
                            strategyList = new ArrayList<>();
                            strategyList.add(entry);
                            strategies.put(packageName, strategyList);
                        } else {
                            strategies.get(packageName).add(entry);
                        }
                    }
                }
            }
        } catch (JSONException ignore) {
            // Do nothing
        }
    }

    /**
     * Returns the config of the first entry, in file order, whose version equals the given one.
     * For example, with entries "1.0" and "2.0", asking for "2.0" returns the second entry's
     * config. Returns null for an unknown package or when nothing matches.
     */
    public synchronized StrategyConfig findStrategy(String packageName, String version) {
        List<StrategyEntry> list = strategies.get(packageName);
        if (list == null) {
            return null;
        }
        for (StrategyEntry entry : list) {
            if (entry.matcher.matches(version)) {
                return entry.config;
            }
        }
        return null;
    }

    public void refresh(long updateTime) {
        pendingTime = updateTime;
        // For example, with savedTime 100, refresh(100) does nothing and refresh(120) fetches.
        if (savedTime < pendingTime) {
            CloudApi.fetchSkin(SearchAcsController.getSdkVersion())
                    .subscribeOn(ThreadPools.getPoolExecutor())
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // Do nothing
                        }

                        void handleResponse(ResponseBody response) {
                            FileOutputStream fos = null;
                            try {
                                String json = response.string();
                                byte[] bytes = json.getBytes("UTF8");
                                // The cache file is overwritten, not appended to.
                                fos = BaseFileUtils.openOutputStream(strategyPath, false);
                                StreamUtils.write(bytes, 0, bytes.length, fos);
                                // The time is committed only after the write succeeds, so after an
                                // IOException a later refresh with a newer time fetches again.
                                // pendingTime is read at callback time, so a refresh call made in
                                // between changes which value is saved.
                                savedTime = pendingTime;
                                PrefsHolder.mainPrefs.putLongAt(293, savedTime).apply();
                                reload();
                            } catch (IOException ignore) {
                            } finally {
                                StreamUtils.close(fos);
                            }
                        }
                    });
        }
    }

    static class StrategyEntry {
        private VersionMatcher matcher;
        private StrategyConfig config;
        private StrategyEntry(VersionMatcher matcher, StrategyConfig config) {
            this.matcher = matcher;
            this.config = config;
        }
    }

    static class VersionMatcher {
        private String mVersion;
        private VersionMatcher (String version) {
            mVersion = version;
        }
        /**
         * The result is exactly versionEquals: a plain string equality check.
         */
        public boolean matches(String version) {
            boolean flag = true;
            flag &= versionEquals(version);
            return flag;
        }

        private boolean versionEquals(String version) {
            if (TextUtils.isEmpty(mVersion)) {
                // an empty version matches nothing
                return false;
            }
            return mVersion.equals(version);
        }
    }

    /**
     * idList stays null when the strategy object is missing or its id_list is absent or empty, so
     * callers of getIdList must handle null.
     */
    public static class StrategyConfig {
        private List<String> idList;

        private StrategyConfig(JSONObject object) {
            if (object == null) {
                return;
            }
            final JSONArray list = object.optJSONArray("id_list");
            if (list != null && list.length() > 0) {
                idList = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    idList.add(list.optString(i));
                }
            }
        }

        /**
         * Returns the stored list itself, so changes made by a caller affect this config.
         */
        public List<String> getIdList() {
            return idList;
        }
    }

}
