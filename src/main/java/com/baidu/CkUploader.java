package com.baidu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Uploads the settings backup files (slot name to bytes, plus the "key" manifest) and reports the
 * outcome to the preference with message 107: "true" on success, "false" otherwise.
 */
public class CkUploader {
    private final UiCallbackWithFlag callback;
    private final Map<String, byte[]> params;
    private Cancellable request;

    public CkUploader(UiCallbackWithFlag callback, Map<String, byte[]> params) {
        this.callback = callback;
        this.params = params;
    }

    public void uploadKeys() {
        List<String> names = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        for (Map.Entry<String, byte[]> entry : params.entrySet()) {
            names.add(entry.getKey());
            data.add(entry.getValue());
        }
        String[] nameArray = names.toArray(new String[0]);
        request = AccountLocator.getInstance()
                .uploadArrays(nameArray, nameArray, data.toArray(new byte[0][]))
                .observeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        boolean ok = false;
                        try {
                            ResponseBody body = (ResponseBody) result;
                            byte[] content = body != null ? body.bytes() : null;
                            // An empty body counts as success, a JSON body must carry error_code 0.
                            ok = content == null || content.length <= 1
                                    || new JSONObject(new String(content, "UTF-8")).optInt("error_code", 0) == 0;
                        } catch (Exception e) {
                            ok = false;
                        }
                        report(ok);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        report(false);
                    }
                });
    }

    private void report(boolean ok) {
        if (callback != null) {
            callback.toUI(107, new String[]{String.valueOf(ok)}, 0);
        }
    }

    public void cancel() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }
}
