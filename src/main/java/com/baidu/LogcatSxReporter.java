package com.baidu;

import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Keeps the error lines of this process's system log (logcat) in the "logcat_sx" buffer file and
 * uploads them. start reads what is there now; uploadNow sends the buffer and tells the result
 * listener how it went.
 */
public final class LogcatSxReporter extends BufferedSender {
    private ResultListener resultListener;

    public LogcatSxReporter() {
        super(new DiskCache.Builder()
                .setDiskCachePath(PathManager.getInstance().getPrivateFilesPath("logcat_sx"))
                .build());
        setUploader(new ByteProcessor() {
            @Override
            public void processAsync(byte[] data, final ResultListener listener) {
                CloudApi.uploadBytes("an3", "logcat_sx", data).subscribe(new Callback<ResponseBody>() {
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
                byte[] lines = readErrorLog();
                if (lines.length > 0) {
                    synchronized (buffer) {
                        buffer.writeBytes(lines);
                    }
                    flush(true, true);
                }
            }
        });
    }

    private static byte[] readErrorLog() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "200",
                    "--pid=" + android.os.Process.myPid(), "*:E"});
            try (InputStream in = process.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    out.write(chunk, 0, n);
                }
            }
        } catch (Exception e) {
            // No logcat here (or not allowed): nothing to keep.
        }
        return out.toByteArray();
    }

    /**
     * @param force also sends a buffer that has not filled up yet.
     */
    public void uploadNow(boolean force) {
        flush(true, force);
        upload(new ResultListener() {
            @Override
            public void onSuccess() {
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (resultListener != null) {
                    resultListener.onFailure();
                }
            }
        });
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }
}
