/*
 * Delivers a theme package to destPath, either by copying it from app assets on a background
 * thread or by downloading theme.url. Download mode also asks the cloud for a touch-area file for
 * the same token. The mode is fixed at construction by checkWrapperNeeded. Results reach
 * uiListener through toUI codes: 40 for progress percent, 10 for the download result, 73 for the
 * touch-area download, and uiMessageType for the copy result. The download result (code 10) waits
 * on mLatch until every queued touch-area request has counted down, so it is reported after the
 * touch-area step finishes.
 */
package com.baidu;

import okhttp3.ResponseBody;
import android.os.Looper;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class ThemeUpdateTask implements UiCallback {
    /**
     * Tokens read from the app resources only when the black skin is available, otherwise empty;
     * checkWrapperNeeded uses them to pick copy mode.
     */
    private static final String[] tokenList;

    /**
     * Set by cancel in copy mode; the copy loop checks it after each chunk, and it turns the copy
     * result into "false".
     */
    private boolean cancelled;
    private ThemeInfo theme;
    private String destPath;
    private boolean progressEnabled;
    private UiCallback uiListener;
    /**
     * Created in fetchUpdates only when a touch-area request is queued; while it is null, toUI(10)
     * forwards without waiting.
     */
    private CountDownLatch mLatch;

    private boolean bypassWrapper;//为true时从服务器下载，否则从assets拷贝

    static {
        if (ThemeColors.isBlackSkinAvailable()) {
            tokenList = ImeEnv.getApplication().getResources().getStringArray(R.array
                    .tokenlist);
        } else {
            tokenList = new String[0];
        }
    }

    public boolean isBypassWrapper() {
        return bypassWrapper;
    }

    /**
     * Returns false (copy from assets) only when WRAPPER_SWITCH is on, the token is in tokenList
     * and the status is not 4. Every other case returns true, which means download; e.g. switch
     * on, token listed, status 2 gives copy mode.
     */
    public static boolean checkWrapperNeeded(ThemeInfo theme) {
        boolean disabled;
        if (!ImeEnv.getApplication().getResources().getBoolean(R.bool.WRAPPER_SWITCH)) {
            disabled = false;
        } else {
            disabled = false;
            for (String token : tokenList) {
                if (token.equals(theme.token) && theme.status != 4) {
                    disabled = true;
                    break;
                }
            }
        }
        return !disabled;
    }

    /**
     * The mode is decided here from the theme's current status; uiMessageType is the code used to
     * report a copy-mode result.
     */
    public ThemeUpdateTask(UiCallback uiListener, ThemeInfo themeInfo, String destPath, byte uiMessageType) {
        this.uiListener = uiListener;
        this.theme = themeInfo;
        this.destPath = destPath;
        bypassWrapper = checkWrapperNeeded(themeInfo);
        this.uiMessageType = uiMessageType;
    }

    /**
     * Only download mode reads this; copy mode reports progress whenever uiListener is set.
     */
    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    private boolean autoNotify;

    public void setAutoNotify(boolean autoNotify) {
        this.autoNotify = autoNotify;
    }

    /**
     * In copy mode the copy runs on its own thread. If it fails and AppContext.stateByteG is nonzero,
     * it falls back to the download. Setting bypassWrapper afterwards makes later cancel() calls
     * take the download branch.
     */
    public void connect() {
        if (!bypassWrapper) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        copyAssetToFile();
                        // A copy stopped early by cancel still reports, with "false" and the
                        // partial file's path.
                        ThemeUpdateTask.this.uiListener.toUI(uiMessageType, new String[]{cancelled ? "false" : "true",
                                ThemeUpdateTask.this.destPath});
                    } catch (IOException e) {
                        if (AppContext.stateByteG != 0) {
                            // The fallback download runs on this copy thread and reports through
                            // code 10, not uiMessageType.
                            fetchUpdates();
                            bypassWrapper = true;
                        } else {
                            ThemeUpdateTask.this.uiListener.toUI(uiMessageType, new String[]{"false",
                                    ThemeUpdateTask.this.destPath});
                        }
                    }
                }
            }).start();
            return;
        }
        // In download mode fetchUpdates runs on the caller's thread; the transfer itself completes
        // through callbacks.
        fetchUpdates();
    }

    /**
     * 从assets拷贝主题文件到目标路径
     *
     * @throws IOException
     */
    private void copyAssetToFile() throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        int readCount;
        int size, progress;

        File destFile = new File(destPath);
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        } else if (destFile.exists() && destFile.isDirectory() == true) {
            throw new IOException("Destination '" + destFile + "' exists but is directory");
        } else {
            try {
                byte[] buffer = new byte[1024];
                inputStream = ImeEnv.getApplication().getAssets().open(getAssetPath());
                outputStream = new FileOutputStream(destFile);

                // The total comes from available() before reading; e.g. 2048 of 4096 bytes gives
                // 50, and values above 100 are capped.
                size = inputStream.available();
                progress = 0;

                // The loop ends at end of stream or once cancelled is seen after a chunk has been
                // written.
                do {
                    readCount = inputStream.read(buffer);
                    if (readCount <= 0) {
                        break;
                    }

                    outputStream.write(buffer, 0, readCount);

                    progress += readCount;
                    if (uiListener != null) {
                        uiListener.toUI(40, new
                                String[]{
                                Integer.toString(progress * 100 / size > 100 ? 100 : progress *
                                        100 / size)});
                    }
                } while (!cancelled);
            } finally {
                StreamUtils.closeQuietly(outputStream);
                StreamUtils.closeQuietly(inputStream);
            }
        }
    }

    private Cancellable downloadTask;
    private String hotAreaPath;
    private long hotAreaVersion;
    private byte uiMessageType;

    private void fetchUpdates() {
        // The touch-area request is queued and the latch created before the theme download starts,
        // so a download callback cannot reach toUI(10) before the latch exists.
        loadPendingRequest();
        final int count = pendingRequests == null ? 0 : pendingRequests.size();
        if (count > 0) {
            mLatch = new CountDownLatch(count);
        }
        if (pendingRequests != null) {
            for (TaskChain<ResponseBody> pendingRequest : pendingRequests) {
                if (pendingRequest == null) continue;

                // Responses are handled on the pool. A success goes to parseResponse; a failure
                // counts down only when its message is non-null.
                pendingRequest.observeOn(ThreadPools.getPoolExecutor())
                        .subscribe(new Callback<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody responseBody) {
                                handleResponse(responseBody);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                countDownWith(msg);
                            }

                            public void handleResponse(ResponseBody responseBody) {
                                byte[] buff = null;
                                try {
                                    // A failed body read leaves buff null, which parseResponse
                                    // treats as no data and counts down.
                                    buff = responseBody.bytes();
                                } catch (IOException ignored) {
                                }
                                parseResponse(buff);
                            }
                        });
            }
        }

        DownloadRequest.DownloadRequestBuilder builder = new DownloadRequest
                .DownloadRequestBuilder()
                .setResumable(true)
                .setUrl(theme.url)
                .setTargetFile(new File(destPath));

        if (progressEnabled) {
            builder.setProgressListener(new ProgressListener() {
                @Override
                public void onProgress(long currBytes, long total, boolean done) {
                    // Progress is ignored until downloadTask is assigned and after it has been
                    // disposed.
                    if (downloadTask == null || downloadTask.isDisposed()) return;

                    // E.g. 300 of 1200 bytes gives 25.
                    long progress = (long) (currBytes * 1.d / total * 100);
                    if (uiListener != null)
                        uiListener.toUI(40, new String[]{Long
                                .toString(progress)});
                }
            });
        }
        downloadTask = builder
                .build()
                .start(new Callback<DownloadRequest.DownloadResult>() {
                    @Override
                    public void onSuccess(DownloadRequest.DownloadResult downloadResult) {
                        // toUI(10) may block in mLatch.await(), so a result delivered on the main
                        // thread is moved to the pool as well.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            ThreadPools.getPoolExecutor()
                                    .submit(() -> handleResult(downloadResult));
                        } else {
                            handleResult(downloadResult);
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        // Same hand-off as onSuccess, since toUI(10) can block; a failure payload
                        // carries the error code instead of the path.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            ThreadPools.getPoolExecutor()
                                    .submit(() -> notifyFailure(code));
                        } else {
                            toUI(10, new String[]{"false", String.valueOf(code)});
                        }
                    }

                    private void notifyFailure(int code) {
                        toUI(10, new String[]{"false", String.valueOf(code)});
                    }

                    public void handleResult(DownloadRequest.DownloadResult downloadResult) {
                        toUI(10, new String[]{downloadResult.isSuccess() ? "true" : "false", destPath});
                    }
                });
    }

    /**
     * The do/while(false) lets each break jump to the single countDownWith at the end. When a
     * touch_area_url is present, errMsg stays null, so nothing is counted here; the count comes
     * later through code 73 instead.
     */
    private void parseResponse(byte[] sResponse) {
        String errMsg = null;
        JSONObject curResp = null;

        do {
            if (sResponse == null || sResponse.length <= 0) {
                errMsg = "no response data from server!";
                break;
            }

            try {
                String respStr = new String(sResponse, 0, sResponse.length, "UTF-8");
                curResp = new JSONObject(respStr);
            } catch (Exception e) {
                errMsg = "parse Json error!";
                break;
            }

            // The null fallback makes a missing key give null, selecting the no-update branch.
            String url = curResp.optString("touch_area_url", null);

            if (url != null) {
                // Kept so the touch-area result can carry it as the TokenInfo timestamp.
                hotAreaVersion = curResp.optLong("hot_area_version");
                // 先删除下载缓冲文件
                BaseFileUtils.delete(new File(hotAreaPath));

                //发往下载队列进行热区文件下载
                DownloadRequest.DownloadRequestBuilder builder =
                        new DownloadRequest
                                .DownloadRequestBuilder()
                                .setUrl(url)
                                .setResumable(true)
                                .setTargetFile(new File(hotAreaPath));

                builder.build().start(new Callback<DownloadRequest.DownloadResult>() {
                    @Override
                    public void onSuccess(DownloadRequest.DownloadResult downloadResult) {
                        handleResult(downloadResult);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        toUI(73, new String[]{"false",
                                ThemeUpdateTask.this.hotAreaPath});
                    }

                    public void handleResult(DownloadRequest.DownloadResult downloadResult) {
                        if (downloadResult.isSuccess()) {
                            toUI(73, new String[]{"true",
                                    ThemeUpdateTask.this.hotAreaPath});
                        } else {
                            toUI(73, new String[]{"false",
                                    ThemeUpdateTask.this.hotAreaPath});
                        }
                    }
                });
            } else {
                if (curResp.has("wont_update")) {
                    // E.g. wont_update 1 sets noMore, so update checks for this token are turned
                    // off; 0 turns them back on.
                    boolean noMore = curResp.optInt("wont_update") > 0 ? true : false;

                    TouchAreaCorrector.getInstance().setCheckUpdate(theme.token, !noMore);
                    errMsg = "request success but no server will maintain newer " +
                            "version, dont update!";
                    break;
                }
                errMsg = "request success but no update!";
            }
        } while (false);
        countDownWith(errMsg);
    }

    private List<TaskChain<ResponseBody>> pendingRequests;

    /**
     * Without a temp touch-area path for the token, nothing is queued, so the count stays 0 and no
     * latch is created. The query is always sent with hot-area version 0.
     */
    private void loadPendingRequest() {
        hotAreaPath = TouchAreaCorrector.getInstance().getTmpTouchAreaPath(theme.token);
        if (hotAreaPath == null) return;

        hotAreaVersion = 0;
        TaskChain<ResponseBody> request = CloudApi.queryByTime(theme.token, DeviceInfo
                .parseVersionCode((byte) 4), DeviceInfo
                .getScreenDiagonal(), hotAreaVersion);
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
        }
        pendingRequests.add(request);
    }

    /**
     * The bare token is used with no extension appended.
     */
    private String getAssetPath() {
        return "theme/" + this.theme.token;
    }

    /**
     * In copy mode doCancel only sets the flag, and false clears it again. In download mode only doCancel ==
     * true disposes the download.
     */
    public void cancel(boolean doCancel) {
        if (!bypassWrapper) {
            cancelled = doCancel;
        } else {
            if (downloadTask != null && doCancel) {
                downloadTask.dispose();
            }
            // The queued requests are cleared whenever bypassWrapper is true, even when doCancel
            // is false.
            if (pendingRequests != null) {
                pendingRequests.clear();
            }
        }
    }

    /**
     * A null message means "do not count yet". parseResponse passes null when a touch-area
     * download has started, and that download counts down later through code 73. Callers run only
     * after a request was queued, so mLatch exists.
     */
    private void countDownWith(String msg) {
        if (msg != null) {
            mLatch.countDown();
        }
    }

    /**
     * Moves the downloaded temp file into the skin's touch-area path. A failed move is ignored,
     * and the temp file is deleted either way. Exactly one count-down happens per call, whether or
     * not a file was given.
     */
    private void handleDownloadResult(DeviceInfo.TokenInfo file) {
        if (file != null && file.cachePath != null) {
            String path = TouchAreaCorrector.getInstance().getSkinTouchAreaPath(file.token);
            try {
                BaseFileUtils.moveFile(file.cachePath, path);
            } catch (IOException ignored) {
            } finally {
                BaseFileUtils.delete(new File(file.cachePath));
            }
        }

        mLatch.countDown();
    }

    @Override
    public void toUI(int what, String[] payload) {
        // Receives this task's own callbacks before forwarding them to uiListener.
        switch (what) {
            case 10: {
                try {
                    if (mLatch != null) {
                        // Blocks until all touch-area work has counted down; an interrupt ends the
                        // wait and the result is forwarded anyway.
                        mLatch.await();
                    }
                } catch (InterruptedException ignored) {
                }

                if (uiListener != null) {
                    uiListener.toUI(what, payload);
                }
                break;
            }

            case 73: {
                // A malformed payload still counts down, so a waiting code 10 is not left blocked.
                if (payload == null || payload.length < 2) {
                    countDownWith("TouchAreaUpdateRequest error: downloadReq started but " +
                            "unexpected error!");
                    break;
                }

                if (String.valueOf(false).equals(payload[0])) {
                    countDownWith("TouchAreaUpdateRequest error: downloadReq started but " +
                            "error during download!");
                } else {
                    // A successful touch-area download is moved into place and counted; the case
                    // then falls through to default.
                    DeviceInfo.TokenInfo req = new DeviceInfo.TokenInfo();
                    req.token = theme.token;
                    req.cachePath = payload[1];
                    req.timestamp = hotAreaVersion;
                    handleDownloadResult(req);
                }
                // 继续转发给uiListener
            }

            default: {
                if (uiListener != null) {
                    uiListener.toUI(what, payload);
                }
            }
        }

    }
}
