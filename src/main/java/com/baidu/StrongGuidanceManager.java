/*
 * Keeps a list of app ids read from a cached config file and reports whether any of them is
 * installed. The file and its version, stored under prefs key 292, change together. When
 * updateVersion gets a version newer than the local one, it downloads the feed, overwrites the
 * file, saves the version and reloads the list. reload and the download handler lock on the
 * instance. matchesAppIds copies the list under that lock.
 */
package com.baidu;

import com.baidu.util.Base64Encoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrongGuidanceManager {
    private List<String> appIds;
    /**
     * Private file holding the raw downloaded feed.
     */
    private final String configKey = PathManager.getInstance().getPrivateFilesPath("strong_guidance");
    private volatile long latestVersion;
    /**
     * 0 means no feed has been saved, so reload leaves the list empty without reading the file.
     */
    private volatile long localVersion = PrefsHolder.prefs.getLong(292, 0l);
    private static volatile StrongGuidanceManager instance;

    public static StrongGuidanceManager getInstance() {
        if (null == instance) {
            synchronized (StrongGuidanceManager.class) {
                if (null == instance) {
                    instance = new StrongGuidanceManager();
                }
            }
        }
        return instance;
    }

    private StrongGuidanceManager() {
        reload();
    }

    private synchronized void reload() {
        if (null == appIds) {
            appIds = new ArrayList<>();
        } else {
            appIds.clear();
        }
        if (0l == localVersion) {
            return;
        }
        byte[] data = BaseFileUtils.readBytes(configKey);
        // The file is expected to be an object whose "data" field is Base64-encoded JSON. Example:
        // data decoding to [{"app_ids":["a","b"]},{"app_ids":["c"]}] yields [a, b, c].
        parseAppIds(data);
    }

    private void parseAppIds(byte[] data) {
        // A parse error stops parsing but keeps the ids added before it. Packs without "app_ids"
        // add nothing.
        try {
            JSONObject node = new JSONObject(new String(data));
            String datas = Base64Encoder.B64Decode(node.optString("data"), "UTF-8");
            if (null != datas) {
                JSONArray packs = new JSONArray(datas);
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject packNode = packs.optJSONObject(i);
                    JSONArray apps = packNode.optJSONArray("app_ids");
                    for (int j = 0; null != apps && j < apps.length(); j++) {
                        appIds.add(apps.optString(j));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public boolean matchesAppIds() {
        List<String> ids;
        synchronized (this) {
            // Copying under the lock lets containsAnyPackage run without holding it, while a
            // concurrent reload clears and refills the list.
            ids = new ArrayList<>(appIds);
        }
        return InstalledPackageCache.getInstance().containsAnyPackage(ids);
    }

    /**
     * Each call with a newer version starts its own download, and the recheck in handleResponse
     * drops stale ones. Example: local 3, calls with 5 then 4. If 5 finishes first, the 4 reply is
     * discarded. If 4 finishes first, it is written and then replaced by 5.
     */
    public void updateVersion(long version) {
        latestVersion = version;
        if (localVersion < latestVersion) {
            // The response is handled on the pool executor, so the file write stays off the main
            // thread.
            CloudApi.getFeed()
                    .observeOn(ThreadPools.getPoolExecutor())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody body) {
                            handleResponse(body);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {

                        }

                        public void handleResponse(ResponseBody body) {
                            synchronized (StrongGuidanceManager.this) {
                                if (version <= localVersion) {
                                    body.close();
                                    return;
                                }
                                FileOutputStream outputStream = BaseFileUtils.openOutput(configKey, false);
                                try {
                                    byte[] aims;
                                    aims = body.string().getBytes("UTF-8");
                                    StreamUtils.write(aims, 0, aims.length, outputStream);
                                    // The version and the pref change only after the write
                                    // succeeds. An IOException keeps the old version, so a later
                                    // updateVersion asks again. reload then rereads the new file
                                    // while still holding the lock.
                                    localVersion = version;
                                    PrefsHolder.prefs.putLong(292, localVersion).apply();
                                    reload();
                                } catch (IOException ignore) {
                                } finally {
                                    StreamUtils.close(outputStream);
                                }
                            }
                        }
                    });
        }
    }
}
