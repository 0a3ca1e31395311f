/*
 * Supplies the AR specifics to LogUploadTask. The payload is the raw bytes of the ar_log file,
 * sent through LogEncoder under "ar" and "log".
 */
package com.baidu;

import android.content.Context;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * Uploads the AR feature's log file (private file "ar_log") and deletes it once it is sent.
 */
public class ArLogUploadTask extends LogUploadTask {

    /**
     * Rebuilt from PathManager on each call, so reading and deleting resolve the same private
     * path.
     */
    private File logFile() {
        return new File(PathManager.getInstance().getPrivateFilesPath("ar_log"));
    }

    @Override
    protected TaskChain<ResponseBody> sendPayload(byte[] payload) {
        return LogEncoder.uploadLog("ar", "log", payload);
    }

    @Override
    protected byte[] buildPayload(Context context) {
        File file = logFile();
        // A missing file or a failed read returns null instead of throwing.
        if (!file.exists()) {
            return null;
        }
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onUploadSuccess() {
        logFile().delete();
    }
}
