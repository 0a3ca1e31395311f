/*
 * Sends the two version numbers as one text body of the form "cellver=5&sysver=2" and tells the
 * optional listener only whether the call succeeded; the response body is not read.
 */
package com.baidu;

import okhttp3.ResponseBody;

/**
 * Reports the versions of the user's cell dictionaries and of the system cells to the server.
 */
public class CkFileUploader {
    private final ResultListener listener;
    private final int cellVersion;
    private final int systemVersion;

    public CkFileUploader(ResultListener listener, int cellVersion, int systemVersion) {
        this.listener = listener;
        this.cellVersion = cellVersion;
        this.systemVersion = systemVersion;
    }

    /**
     * Each call makes a new request, and no handle is kept to cancel it.
     */
    public void upload() {
        CloudApi.postText("cellver=" + cellVersion + "&sysver=" + systemVersion)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        // The listener is optional; with none the result is dropped.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }
}
