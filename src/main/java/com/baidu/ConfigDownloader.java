package com.baidu;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fetches the signed-in account's settings backup into the private cache as android.conf and
 * pub.conf (read back by SettingsBackup.readJsonFile), then reports
 * toUI(106, {"true"|"false", task flag}, method): flag 4 when config came back, 1 when the backup
 * holds none; on failure the method is the server's error code. With nobody signed in it fails.
 * The type tells who asks: 0 the backup screen, 2 the scheduled check.
 */
public class ConfigDownloader {
    private final UiCallbackWithFlag callback;
    private final byte type;
    private Cancellable request;
    private volatile boolean canceled;

    public ConfigDownloader(UiCallbackWithFlag callback, byte type) {
        this.callback = callback;
        this.type = type;
    }

    public void requestConfig() {
        AccountManager account = AccountManager.getInstance();
        if (!account.isLogin()) {
            report(false, 0, 0);
            return;
        }
        request = account.fetchWithToken("conf" + type).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    JSONObject json = new JSONObject(result.string());
                    boolean hasAndroid = save(json.optJSONObject("android"), "android.conf");
                    boolean hasPub = save(json.optJSONObject("pub"), "pub.conf");
                    report(true, hasAndroid || hasPub ? 4 : 1, 0);
                } catch (Exception e) {
                    report(false, 0, 0);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                report(false, 0, errorCode);
            }
        });
    }

    private static boolean save(JSONObject conf, String name) throws IOException {
        if (conf == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(
                PathManager.getInstance().getPrivateCachePath(name))) {
            out.write(conf.toString().getBytes("UTF-8"));
        }
        return true;
    }

    private void report(boolean ok, int taskFlag, int method) {
        if (!canceled && callback != null) {
            callback.toUI(106, new String[]{String.valueOf(ok), String.valueOf(taskFlag)}, method);
        }
    }

    /** Drops the result: the callback is not called any more. */
    public void cancel() {
        canceled = true;
    }

    /** Stops the request still under way. */
    public void cancelDownloads() {
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }
}
