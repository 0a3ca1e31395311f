/*
 * Keeps a singleton list of app package names for which long voice input is allowed, and answers
 * whether the current app is on it. The constructor reads the last applied cloud version from
 * settings key 282 and calls reload. reload fills the list from a bundled asset when that version
 * is 0, and otherwise from a downloaded file whose "data" field holds Base64-encoded JSON.
 * updateVersion downloads a newer file into the same path, then stores the version and reloads.
 * reload and isWhitelisted both lock the instance, so a lookup never sees the list while it is
 * being rebuilt.
 */
package com.baidu;

import com.baidu.util.Base64Encoder;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长语音输入白名单控制类
 * - 判断用户是否在长语音输入白名单中
 * - 云控长语音输入白名单
 */

public class LongVoiceWhitelist {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LongVoiceWhitelist instance;

    private ArrayList<String> whitelist;
    private final String whitelistPath;
    /**
     * Version of the list currently loaded, persisted under key 282; 0 means the bundled asset is
     * the source.
     */
    private volatile long appliedVersion;
    /**
     * Last version requested; it is copied to appliedVersion only after a download succeeds.
     */
    private volatile long pendingVersion;

    public static LongVoiceWhitelist getInstance() {
        if (instance == null) {
            synchronized (LongVoiceWhitelist.class) {
                if (instance == null) {
                    instance = new LongVoiceWhitelist();
                }
            }
        }
        return instance;
    }

    private LongVoiceWhitelist() {
        whitelistPath = PathManager.getInstance().getPrivateFilesPath("long_voice_whitelist");
        // Must be read before reload, because it decides which source reload parses.
        appliedVersion = PrefsHolder.cloudSettings.getLong(282, 0L);
        reload();
    }

    /**
     * 重新加载白名单
     */
    private synchronized void reload() {
        // The list object is reused and cleared, so entries from an earlier source do not pile up.
        if (whitelist == null) {
            whitelist = new ArrayList<>();
        } else {
            whitelist.clear();
        }
        if (appliedVersion == 0) {
            parseLocalWhitelist(AssetReader.readAsset(
                    InputCoreManager.getAppContext(),
                    "long_voice_local_white_list"));
        } else {
            parseEncodedWhitelist(BaseFileUtils.readBytes(whitelistPath));
        }
    }

    /**
     * 解析云控的白名单列表
     */
    private void parseEncodedWhitelist(byte[] src) {
        // A missing or unreadable file leaves the list empty.
        if (src != null) {
            try {
                JSONObject json = new JSONObject(new String(src));
                String encoded = json.optString("data");
                // The Base64 text in "data" decodes to a JSON array string; a null decode result
                // leaves the list empty, and a JSONException keeps whatever entries were added
                // before it.
                String data = Base64Encoder.B64Decode(encoded, "UTF-8");
                if (data != null) {
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        whitelist.add(array.optString(i));
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 解析本地默认内置的白名单
     */
    private void parseLocalWhitelist(byte[] src) {
        try {
            // Unlike the downloaded file, the asset's "data" field is a plain JSON array string;
            // an absent field gives "", which the JSONArray constructor rejects, so the list stays
            // empty.
            JSONObject json = new JSONObject(new String(src));
            String data = json.optString("data");
            if (data != null) {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    whitelist.add(array.optString(i));
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 更新白名单
     */
    public void updateVersion(long version) {
        // Example: with appliedVersion 5, a call with 7 starts a download, while 5 or lower only
        // records pendingVersion.
        pendingVersion = version;
        if (appliedVersion < pendingVersion) {
            // The response body is streamed on the pool executor into whitelistPath, overwriting
            // the file reload reads.
            CloudApi.getWordList().observeOn(ThreadPools.getPoolExecutor())
                    .flatMap(new MapFunction() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            return download((ResponseBody) o);
                        }

                        public TaskChain<Boolean> download(ResponseBody body) {
                            return StreamDownloader.downloadAsync(body, whitelistPath);
                        }
                    })
                    .subscribe(new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            applyDownloaded((Boolean) o);
                        }

                        public void applyDownloaded(Boolean result) {
                            // A false result leaves appliedVersion unchanged, so a later call with
                            // the same version downloads again.
                            if (result) {
                                // pendingVersion is read when the download finishes, so a call
                                // made meanwhile decides the stored value.
                                appliedVersion = pendingVersion;
                                // Persisted before reload so that a new instance also loads the
                                // downloaded file instead of the asset.
                                PrefsHolder.cloudSettings.putLongAt(282, appliedVersion).apply();
                                reload();
                            }
                        }

                        @Override
                        public void onFailure(int error, String reason) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * 是否在白名单中
     */
    public synchronized boolean isWhitelisted() {
        // A busy layout or an enabled theme delegate yields false without consulting the list.
        if (InputCoreManager.isLayoutBusy()) {
            return false;
        }
        if (InputCoreManager.themeDelegate != null && InputCoreManager.themeDelegate.isEnabled()) {
            return false;
        }
        String name = InputCoreManager.getCurrentPackageName();
        if (name != null && whitelist != null) {
            // Exact, case-sensitive comparison against the current package name.
            return whitelist.contains(name);
        }
        return false;
    }
}
