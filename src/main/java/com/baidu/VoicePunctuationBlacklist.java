/*
 * Keeps a list of editor package names in which voice punctuation is turned off, read from a
 * downloaded file in private storage. The constructor reads the applied list version from
 * preference slot 262 and reads the file only when that version is nonzero. onVersionChanged
 * downloads a fresh file when a newer version is announced and, on success, stores the version and
 * reloads the list. isAllowed checks the current editor package against the list while holding the
 * same lock that loadBlacklist holds during a reload.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.text.TextUtils;

import com.baidu.util.Base64Encoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePunctuationBlacklist {
    /**
     * Lazily created with double-checked locking; volatile makes the constructed instance visible
     * to other threads before they skip the lock.
     */
    private static volatile VoicePunctuationBlacklist instance;
    private final String blacklistKey;
    private List<String> blacklist;
    /**
     * Last version announced through onVersionChanged; the download callback copies it into
     * appliedVersion only once the file is written.
     */
    private volatile long pendingVersion;
    /**
     * Version of the file on disk; 0 means nothing has been downloaded yet.
     */
    private volatile long appliedVersion;

    public static VoicePunctuationBlacklist getInstance() {
        if(instance == null) {
            synchronized (VoicePunctuationBlacklist.class) {
                if(instance == null) {
                    instance = new VoicePunctuationBlacklist();
                }
            }
        }
        return instance;
    }

    private VoicePunctuationBlacklist() {
        // The same path is the download target and the file loadBlacklist reads.
        blacklistKey = PathManager.getInstance().getPrivateFilesPath("voice_punctuation_blacklist");
        appliedVersion = PrefsHolder.prefs.getLong(262, 0L);
        loadBlacklist();
    }

    private synchronized void loadBlacklist() {
        // With no applied version the file is not read and blacklist stays null, which isAllowed
        // treats as allowing every editor.
        if(appliedVersion!=0L) {
            if(blacklist==null) {
                blacklist = new ArrayList<>();
            } else {
                blacklist.clear();
            }
            byte[] data = BaseFileUtils.readFileBytes(blacklistKey);
            parseBlacklist(data);
        }
    }

    /**
     * Expects a JSON object whose "data" field holds base64 text of a JSON array of package names.
     * Any exception sets blacklist to null, dropping entries already added, so every editor is
     * allowed until a later reload succeeds.
     */
    private void parseBlacklist(byte[] bytes) {
        try {
            String result = new JSONObject(new String(bytes)).optString("data");
            String jsonText = Base64Encoder.B64Decode(result, "UTF-8");
            if (jsonText != null) {
                JSONArray jsonArray = new JSONArray(jsonText);
                for(int i = 0; i < jsonArray.length(); i++) {
                    blacklist.add(jsonArray.optString(i));
                }
            }
        } catch (Exception ignored) {
            blacklist = null;
        }
    }

    /**
     * Returns false only when the editor package exactly equals an entry; an empty or null
     * package, or a null list, returns true.
     */
    public boolean isAllowed() {
        synchronized(this) {
            if (TextUtils.isEmpty(InputCoreManager.getEditorPackage()) || blacklist == null) {
                return true;
            }
            for (int i = 0; i < blacklist.size(); i++) {
                if (InputCoreManager.getEditorPackage().equals(blacklist.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Downloads only when the announced version is above the applied one; an equal or lower
     * version is ignored. A failed download changes nothing, so announcing the same version again
     * retries it.
     */
    public void onVersionChanged(long version) {
        this.pendingVersion = version;
        if(appliedVersion < pendingVersion) {
            CloudApi.getFreshList().observeOn(ThreadPools.getPoolExecutor())
                    .flatMap(new MapFunction() {
                        @Override
                        public Object apply(Object data) throws Exception {
                            return download((ResponseBody) data);
                        }
                        public TaskChain<Boolean> download(ResponseBody responseBody) {
                            return StreamDownloader.downloadAsync(responseBody, blacklistKey);
                        }
                    })
                    .subscribe(new Callback() {
                        @Override
                        public void onFailure(int errorCode, String msg) {

                        }

                        @Override
                        public void onSuccess(Object data) {
                            handleResult((Boolean) data);
                        }

                        public void handleResult(Boolean data) {
                            if(data) {
                                // Reads pendingVersion when the download finishes, so a newer
                                // version announced during the download is the one recorded.
                                appliedVersion = pendingVersion;
                                PrefsHolder.prefs.putLongAt(262, appliedVersion).apply();
                                loadBlacklist();
                            }
                        }
                    });
        }
    }
}
