/*
 * Uploads the kv.tmp and usrinfo.tmp caches that the input core validates, together with the
 * device key and a key index, and reports to a UiCallback as type 0x76. The constructor reads the
 * caches and deletes the temp files, so an instance uploads them at most once. When the decrypted
 * reply says files changed, a KeyFileSyncer starts with this class as its callback, and its report
 * is relayed through toUI, again as type 0x76.
 */
package com.baidu;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.ResponseBody;

public class SyncSession implements UiCallback {
    private UiCallback callback;
    private ConfigBackup storage;
    private KeyFileSyncer keyLoader;
    /**
     * Maps part names to bytes: "0" and "1" hold file contents and "key" holds the JSON index. It
     * is null when nothing valid was found or after collectFiles has used it.
     */
    private HashMap<String, byte[]> cachedFiles;

    public SyncSession(UiCallback ui) {
        callback = ui;
        storage = new ConfigBackup();
        cachedFiles = loadCache();
    }

    public void uploadFiles() {
        List<String> names = new ArrayList<String>();
        List<String> exts = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        collectFiles(names, exts, data);
        // Having nothing to send counts as success and is reported at once; the same happens on a
        // second call on the same instance.
        if (names.size() <= 0) {
            if (callback != null) {
                callback.toUI(0x76, new String[]{String.valueOf(true)});
            }
            return;
        }
        AccountLocator.getInstance().uploadArrays(
                        names.toArray(new String[0]),
                        exts.toArray(new String[0]),
                        data.toArray(new byte[0][]))
                .observeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object body) {
                        parseResponse((ResponseBody) body);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callback != null) {
                            callback.toUI(0x76, null);
                        }
                    }

                    public void parseResponse(ResponseBody body) {
                        try {
                            byte[] content = body != null ? body.bytes() : null;
                            handleUploadResponse(content);
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.toUI(0x76, null);
                            }
                        }
                    }
                });
    }

    /**
     * Adds "ukey" first, then each cached entry with the "ck" extension; HashMap order is
     * unspecified, so the numbered parts and "key" follow in no fixed order. Clearing cachedFiles
     * afterwards means the files go out only once.
     */
    protected final void collectFiles(List<String> names, List<String> exts, List<byte[]> data) {
        if (cachedFiles == null) {
            return;
        }
        if (cachedFiles.size() <= 0) {
            return;
        }
        names.add("ukey");
        exts.add("ukey");
        data.add(AccountLocator.getInstance().getDeviceKey().getBytes());
        for (Map.Entry<String, byte[]> entry : cachedFiles.entrySet()) {
            String key = entry.getKey();
            byte[] value = entry.getValue();
            try {
                names.add(key);
                exts.add("ck");
                data.add(value);
            } catch (Exception e) {
                return;
            }
        }
        cachedFiles = null;
    }

    /**
     * The reply is decrypted before parsing, and any error_code field means failure whatever its
     * value. JSON errors propagate to the caller, which reports them as a failure status.
     */
    protected void handleUploadResponse(byte[] result) throws Exception {
        String[] extras = new String[1];
        if (result != null && result.length > 0) {
            AccountLocator locator = AccountLocator.getInstance();
            String json = locator.decrypt(result);
            JSONObject root = new JSONObject(json);
            if (root.has("error_code")) {
                extras[0] = String.valueOf(false);
            } else if (storage.hasChangedFiles(root)) {
                // This class becomes the syncer's callback, so both its type 0 and type 0x6d
                // reports land in toUI below.
                keyLoader = new KeyFileSyncer(this, storage);
                keyLoader.fetchKey();
                return;
            } else {
                extras[0] = String.valueOf(true);
            }
        } else {
            extras[0] = String.valueOf(false);
        }
        if (callback != null) {
            callback.toUI(0x76, extras);
        }
    }

    public void cancelUploads() {
        if (keyLoader != null) {
            keyLoader.cancelDownloads();
        }
    }

    @Override
    public void toUI(int type, String[] extras) {
        String[] result = new String[1];
        if (extras == null || extras.length < 1 || !String.valueOf(true).equals(extras[0])) {
            result[0] = String.valueOf(false);
        } else {
            result[0] = String.valueOf(true);
        }
        if (callback != null) {
            callback.toUI(0x76, result);
        }
    }

    /**
     * A cache is kept only if the input core calls it valid, it has at least 8 bytes, and
     * ConfigBackup.decodeKey returns a key. Entries are numbered from "0", so usrinfo gets "1"
     * after a kept kv file and "0" without one. The "key" entry maps each number to its path and
     * decoded key, as in {"0":{"name":...,"key":...}}. Once either validity check passes, both
     * temp files are deleted in the finally block. Returns null when nothing qualifies or when
     * JSON or encoding fails.
     */
    private final HashMap<String, byte[]> loadCache() {
        String kvPath = PathManager.getInstance().getPrivateCachePath("kv.tmp");
        boolean kvValid = InputCoreManager.inputCore.isKvValid(kvPath);
        String usrPath = PathManager.getInstance().getPrivateCachePath("usrinfo.tmp");
        boolean usrValid = InputCoreManager.inputCore.isUsrinfoValid(usrPath);
        if (!kvValid && !usrValid) {
            return null;
        }
        HashMap<String, byte[]> result = new HashMap<String, byte[]>();
        JSONObject keys = new JSONObject();
        boolean keysOk = false;
        try {
            byte[] kvData = kvValid ? FileUtils.readFile(kvPath, false) : null;
            int index = 0;
            if (kvData != null && kvData.length >= 8) {
                byte[] key = ConfigBackup.decodeKey(kvData);
                if (key != null) {
                    result.put(String.valueOf(index), kvData);
                    JSONObject entry = new JSONObject();
                    entry.put("name", ServerFileInfo.ServerFileType.getVkwordPath());
                    entry.put("key", new String(key, "UTF-8"));
                    keys.put(String.valueOf(index), entry);
                    index++;
                    keysOk = true;
                }
            }
            byte[] usrData = usrValid ? FileUtils.readFile(usrPath, false) : null;
            if (usrData != null && usrData.length >= 8) {
                byte[] key = ConfigBackup.decodeKey(usrData);
                if (key != null) {
                    result.put(String.valueOf(index), usrData);
                    JSONObject entry = new JSONObject();
                    entry.put("name", ServerFileInfo.ServerFileType.getUsrinfoStatPath());
                    entry.put("key", new String(key, "UTF-8"));
                    keys.put(String.valueOf(index), entry);
                    keysOk = true;
                }
            }
            if (result.size() > 0 && keysOk) {
                result.put("key", keys.toString().getBytes("UTF-8"));
                return result;
            }
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } finally {
            FileUtils.delete(usrPath);
            FileUtils.delete(kvPath);
        }
        return null;
    }
}
