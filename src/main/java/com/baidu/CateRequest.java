/*
 * Fetches a category count list from the cloud and turns its JSON reply into a two-element result
 * for a UiCallback, tagged with the code given at construction. startRequest subscribes to
 * CloudApi.getCountList. Success bodies go through onData to parseResult, and any failure or
 * exception ends in a null result under the same code. The static gramCateVersion is read once
 * from the input core when the class loads, and other requests send it as a query value.
 */
package com.baidu;

import okhttp3.ResponseBody;
import org.json.JSONObject;

public final class CateRequest {
    public static int gramCateVersion;

    static {
        // Starts at 4 and is then overwritten by the core's value, read while holding the lock on
        // the shared core object.
        gramCateVersion = 4;
        synchronized (InputCoreManager.inputCore) {
            gramCateVersion = InputCoreManager.inputCore.PlGetGramCateVersion();
        }
    }

    private UiCallback callback;

    private int mCode;

    private int cateId;
    private int subCateId;

    private Cancellable task;

    public CateRequest(UiCallback callback, byte code, int typeId, int subCateId) {
        this.callback = callback;
        // The byte code is widened to int and sent back unchanged with every result.
        this.mCode = code;
        this.cateId = typeId;
        this.subCateId = subCateId;
    }

    public void startRequest() {
        // The subscription handle is kept in task; this class never reads it.
        task = CloudApi.getCountList(cateId, subCateId)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        onData(body);
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        if (callback != null) {
                            callback.toUI(mCode, null);
                        }
                    }

                    public void onData(ResponseBody responseBody) {
                        try {
                            // A null body reaches parseResult as null, and new String(null) throws
                            // there, so it ends as a null result in the catch below.
                            if (responseBody == null) {
                                parseResult(null);
                            } else {
                                parseResult(responseBody.bytes());
                            }
                        } catch (Exception exception) {
                            if (callback != null) {
                                callback.toUI(mCode, null);
                            }
                        }
                    }
                });
    }

    /**
     * A status above zero gives {"T", null}; zero or below gives {"F", msg}. For example,
     * {"status":"0","msg":"busy"} yields {"F","busy"}. A non-numeric status, or a missing msg on
     * failure, throws to onData, which reports null.
     */
    protected final void parseResult(byte[] response) throws Exception {
        if (callback != null) {
            JSONObject json = new JSONObject(new String(response));

            String[] result = new String[2];
            if (Integer.parseInt(json.getString("status")) > 0) {
                result[0] = "T";
            } else {
                result[0] = "F";
                result[1] = json.getString("msg");
            }

            callback.toUI(mCode, result);
        }
    }
}
