/*
 * Uploads the device key and the ConfigBackup backup configuration as the "ukey" and "key" parts
 * of one PUT request. Success or failure is reported to a UiCallback with type 0x79.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import okhttp3.ResponseBody;

public class KeyRequester {
    private Cancellable request;
    private UiCallback callback;
    private final ConfigBackup storage;

    public KeyRequester(UiCallback ui) {
        callback = ui;
        storage = new ConfigBackup();
    }

    public void cancelRequest() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    /**
     * The data list pairs with the names by position. An exception while reading the body is
     * swallowed, so then no report is made.
     */
    public void uploadKeys() {
        request = AccountLocator.getInstance()
                .uploadArraysPut(
                        new String[]{"ukey", "key"},
                        new String[]{"ukey", "key"},
                        buildKeyParams().toArray(new byte[0][])
                )
                .observeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((ResponseBody) result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (callback != null) {
                            // Only code 0x193 (403) is passed on as a second extra; any other
                            // failure reports null extras.
                            if (code == 0x193) {
                                String[] extras = new String[]{"false", String.valueOf(code)};
                                callback.toUI(0x79, extras);
                            } else {
                                callback.toUI(0x79, null);
                            }
                        }
                    }

                    public void parseResponse(ResponseBody body) {
                        try {
                            byte[] content = body != null ? body.bytes() : null;
                            handleResponse(content);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
    }

    protected List<byte[]> buildKeyParams() {
        List<byte[]> params = new ArrayList<byte[]>();
        try {
            String uid = AccountLocator.getInstance().getDeviceKey();
            params.add(uid.getBytes());
        } catch (Exception e) {
            // ignore
        }
        // Without a backup configuration only the device key is sent.
        String backupConfig = storage.buildBackupConfig();
        if (backupConfig == null) {
            return params;
        }
        try {
            params.add(backupConfig.getBytes());
        } catch (Exception e) {
            // ignore
        }
        return params;
    }

    /**
     * A body of zero or one byte counts as success. A longer body must parse as JSON with
     * error_code 0 or 0x3a; a missing error_code defaults to 0. Example: {"error_code":58} reports
     * "true", while {"error_code":1} or unparsable text reports "false".
     */
    protected void handleResponse(byte[] result) throws Exception {
        boolean ok = true;
        if (result != null && result.length > 1) {
            ok = false;
            try {
                String json = new String(result, 0, result.length, "UTF-8");
                JSONObject root = new JSONObject(json);
                int code = root.optInt("error_code", 0);
                ok = (code == 0x3a || code == 0);
            } catch (Exception e) {
                // ignore
            }
        }
        String[] extras = new String[]{String.valueOf(ok)};
        if (callback != null) {
            callback.toUI(0x79, extras);
        }
    }
}
