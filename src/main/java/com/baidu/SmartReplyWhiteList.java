/*
 * Maps package names to allowed version ranges for smart reply. reloadWhiteList rebuilds the map
 * from the saved file and falls back to the built-in default when that yields nothing. A params
 * update with a version newer than the one stored in preference slot 290 fetches JSON from the
 * cloud, writes it to the file, stores the version and reloads. Reload and lookup are synchronized
 * on the instance, so a check never sees a half-built map.
 */
package com.baidu;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能回复白名单
 */

public class SmartReplyWhiteList implements MapFunction, ConfigListener {

    /**
     * savedVersion comes from preference slot 290 at construction; paramVersion is the most
     * recently requested version.
     */
    private volatile long savedVersion;
    private volatile long paramVersion;
    /**
     * Null until the first reload, and isAllowed returns false until then.
     */
    private HashMap<String, SmartReplyGate.VersionRange> whiteListMap;
    private final String whitelistPath = PathManager.getInstance().getPrivateFilesPath("smart_reply_whitelist");

    public SmartReplyWhiteList(){
        savedVersion = PrefsHolder.prefs.getLong(290, 0L);
    }


    @Override
    public Object getData() {
        return getWhiteListMap();
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return createChecker((Map<String, ?>) obj);
    }


    private synchronized void reloadWhiteList() {
        if (whiteListMap == null) {
            whiteListMap = new HashMap<>();
        } else {
            whiteListMap.clear();
        }
        File file = new File(whitelistPath);
        if (file.exists() && file.canRead()) {
            parseWhiteList(BaseFileUtils.readFile(file));
        }
        // A missing file, a different sdk_version or no entries all lead to the default.
        if(whiteListMap.isEmpty()){
            parseWhiteList(SMART_REPLY_WHITE_LIST_DEFAULT);
        }
    }

    private void parseWhiteList(String whitelistStr) {
        try {
            JSONObject object = new JSONObject(whitelistStr);
            String sdkVersion = object.optString("sdk_version");
            if (sdkVersion == null || !sdkVersion.equals(SearchAcsController.getSdkVersion()))
                return;

            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        String pkg = item.optString("package_name");
                        JSONArray range = item.optJSONArray("version_range");
                        List<String> versions = new ArrayList<>();
                        // A missing or empty version_range gives no ranges, which allows every
                        // version of that package.
                        for (int j = 0; range != null && j < range.length(); j++) {
                            versions.add(range.optString(j));
                        }
                        SmartReplyGate.VersionRange versionRange = new SmartReplyGate.VersionRange(versions);
                        // The first entry for a package wins; later duplicates are ignored.
                        if (!whiteListMap.containsKey(pkg)) {
                            whiteListMap.put(pkg, versionRange);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // do nothing.
        }
    }

    private synchronized boolean isAllowed(String pkg, String version) {
        if (whiteListMap == null) {
            return false;
        }
        SmartReplyGate.VersionRange versionRange = whiteListMap.get(pkg);
        return versionRange != null && versionRange.isVersionAllowed(version);
    }

    private void updateWhiteList(long value) {
        paramVersion = value;
        // Only a newer version fetches: saved 5 with param 6 fetches, param 5 does nothing.
        if (savedVersion < paramVersion) {
            //获取网络的配置，存入本地
            final String sdkVersion = SearchAcsController.getSdkVersion();
            CloudApi.fetchBanner(sdkVersion)
                    .subscribeOn(ThreadPools.getPoolExecutor())
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            FileOutputStream stream = null;
                            try {
                                String json = response.string();
                                // The raw response is saved unchecked; reload decides whether it
                                // is usable and falls back to the default otherwise.
                                byte[] bytes = json.getBytes("UTF8");
                                stream = BaseFileUtils.openOutputStream(whitelistPath, false);
                                StreamUtils.write(bytes, 0, bytes.length, stream);
                                savedVersion = paramVersion;
                                PrefsHolder.prefs.putLongAt(290, savedVersion).apply();
                                // Reloads right after saving so the new list serves the next
                                // check.
                                reloadWhiteList();
                            } catch (IOException e) {
                                //do nothing
                            } finally {
                                // Runs on success and on failure, so the stream is always closed.
                                StreamUtils.close(stream);
                            }
                        }

                        @Override
                        public void onFailure(int code, String errMsg) {
                        }
                    });
        }
    }

    public RegistryRule createChecker(Map<String,?> data) {
        return new RegistryRule() {
            private boolean matchesParams(Map<String, ?> data) {
                // A null map is rejected.
                if(data == null) return false;
                String pkg = (String) data.get("package");
                String versionName = (String) data.get("wl_version_name");
                return SmartReplyWhiteList.this.isAllowed(pkg, versionName);
            }

            public Object lookupParams(Map<String, ?> map) {
                // Always null, so DataRegistryFacade.invoke on this key yields null.
                return null;
            }

            public boolean matches(Object obj) {
                return matchesParams((Map<String, ?>) obj);
            }

            public Object matchResult(Object obj) {
                return lookupParams((Map<String, ?>) obj);
            }
        };
    }

    @Override
    public void onRefresh(boolean isInit) {
        // Reloads whatever the value of isInit.
        reloadWhiteList();
    }

    @Override
    public void onParamsUpdated(Map<String, ?> params) {
        // A null map or a map without the Long "wl_param_version" changes nothing.
        Long version = params != null ? (Long) params.get("wl_param_version") : null;
        if (version != null) updateWhiteList(version);
    }

    public HashMap<String, SmartReplyGate.VersionRange> getWhiteListMap() {
        return whiteListMap;
    }

    private static final String SMART_REPLY_WHITE_LIST_DEFAULT =
            "{\"data\": [{\"package_name\": \"com.tencent.mobileqq\",\"version_range\": []},{\"package_name\": \"com.tencent.mm\",\"version_range\": []}],\"sdk_version\": \"1.0.7\"}";

}
