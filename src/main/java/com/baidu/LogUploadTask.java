package com.baidu;

import android.content.Context;

import okhttp3.ResponseBody;

/**
 * One upload of collected logs: the subclass builds the payload and sends it; the listener hears
 * onSuccess after the subclass's onUploadSuccess, or onFailure. An empty payload counts as sent.
 * Unless disabled, the payload is encrypted with the app cipher first; without the cipher the
 * upload fails.
 */
public abstract class LogUploadTask {

    private boolean encrypt = true;

    protected abstract TaskChain<ResponseBody> sendPayload(byte[] payload);

    protected abstract byte[] buildPayload(Context context);

    protected abstract void onUploadSuccess();

    protected void disableEncryption() {
        encrypt = false;
    }

    public void upload(Context context, final ResultListener resultListener) {
        byte[] payload = buildPayload(context);
        if (payload == null || payload.length == 0) {
            resultListener.onSuccess();
            return;
        }
        if (encrypt) {
            payload = AppContext.cipher == null ? null : AppContext.cipher.AESEncrypt(payload);
            if (payload == null) {
                resultListener.onFailure();
                return;
            }
        }
        sendPayload(payload).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                onUploadSuccess();
                resultListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                resultListener.onFailure();
            }
        });
    }
}
