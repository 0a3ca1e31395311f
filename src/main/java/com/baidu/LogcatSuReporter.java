package com.baidu;

import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

/**
 * Keeps the speech results committed by voice input (one line each: type, result type, text) in
 * the "logcat_su" buffer file and uploads them with the other logs. start sends what was kept
 * from earlier runs.
 */
public final class LogcatSuReporter extends BufferedSender {

    public LogcatSuReporter() {
        super(new DiskCache.Builder()
                .setDiskCachePath(PathManager.getInstance().getPrivateFilesPath("logcat_su"))
                .build());
        setUploader(new ByteProcessor() {
            @Override
            public void processAsync(byte[] data, final ResultListener listener) {
                CloudApi.uploadBytes("an3", "logcat_su", data).subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        listener.onFailure();
                    }
                });
            }
        });
    }

    public void start() {
        ThreadPools.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                flush(true, false);
                upload(new ResultListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    /**
     * @param type what kind of input the text came from (1 voice result)
     * @param text the committed text
     * @param resultType how the recognizer produced it
     */
    public void report(int type, String text, int resultType) {
        if (text == null) {
            return;
        }
        String line = type + "\t" + resultType + "\t" + text.replace('\n', ' ') + "\n";
        try {
            synchronized (buffer) {
                buffer.writeBytes(line.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there.
        }
    }
}
