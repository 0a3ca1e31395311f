package com.baidu;

import okhttp3.ResponseBody;

import android.content.Context;

/**
 * Sends the event log file ("ads_log", written by EventLog) to the server and deletes it once the
 * server took it. The type tells why it runs: 0 the scheduled check, 1 a Wi-Fi connection.
 */
public class SystemInfoUploadTask {
    private final byte type;

    public SystemInfoUploadTask(byte type) {
        this.type = type;
    }

    public void upload(Context context, ResultListener listener) {
        execute(context, listener);
    }

    public void execute(Context context, final ResultListener listener) {
        byte[] payload = EventLog.getInstance().readBytes();
        if (payload == null || payload.length == 0) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        CloudApi.uploadBytes("an3", "ads_log_" + type, payload).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                EventLog.getInstance().deleteFile();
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
