package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.layout.share.ShareInfo;

public class ShareHelper2 {

    public interface ShareCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Runs on a new thread, and the callback is invoked on that thread. The video URL takes
     * precedence, then the local video, then the image. Only the local video path passes a
     * message, the normalized name. Null arguments or nothing to share report false.
     */
    public static void shareAsync(final Context context, final ShareInfo shareInfo, final ShareCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                if (context != null && shareInfo != null) {
                    if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
                        boolean ret = ShareHelper.createShareManager(context)
                                .shareVideo(1, shareInfo.getVideoUrl(), null);
                        if (callback != null) {
                            callback.onResult(ret, null);
                        }
                    } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
                        String path = shareInfo.getLocalVideoPath();
                        String name = AppInit.normalizeName(path);
                        boolean ret = ShareHelper.createShareManager(context)
                                .shareFile(1, path, null);
                        if (callback != null) {
                            callback.onResult(ret, name);
                        }
                    } else if (!TextUtils.isEmpty(shareInfo.getImage())) {
                        ShareContent content = shareInfo.toShareContent()
                                .setPlatform(1).setType(2);
                        boolean ret = ShareHelper.createShareManager(context)
                                .shareContent(content, null);
                        if (callback != null) {
                            callback.onResult(ret, null);
                        }
                    } else if (callback != null) {
                        callback.onResult(false, null);
                    }
                } else if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        }).start();
    }

    /**
     * Prefers the image over the thumb and shares through the IME service context. When neither is
     * set, the callback is never invoked.
     */
    public static void shareTextAsync(final ShareInfo shareInfo, final ShareCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                if (shareInfo != null && (!TextUtils.isEmpty(shareInfo.getThumb())
                        || !TextUtils.isEmpty(shareInfo.getImage()))) {
                    String imagePath;
                    if (!TextUtils.isEmpty(shareInfo.getImage())) {
                        imagePath = shareInfo.getImage();
                    } else {
                        imagePath = shareInfo.getThumb();
                    }
                    boolean ret = ShareHelper.createShareManager(
                            InputCoreManager.imeService).shareImage(2, imagePath, null);
                    if (callback != null) {
                        callback.onResult(ret, null);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread with platform 3. Returns true for any non-null arguments, even
     * when nothing was shared, because share results are ignored.
     */
    public static boolean shareDirect(Context context, ShareInfo shareInfo) {
        if (context != null && shareInfo != null) {
            if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
                ShareHelper.createShareManager(context)
                        .shareVideo(3, shareInfo.getVideoUrl(), null);
            } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
                ShareHelper.createShareManager(context)
                        .shareFile(3, shareInfo.getLocalVideoPath(), null);
            } else if (!TextUtils.isEmpty(shareInfo.getImage())
                    || !TextUtils.isEmpty(shareInfo.getThumb())) {
                String path;
                // The isEmpty check matches the one above, so an empty image string falls back to
                // the thumb.
                if (!TextUtils.isEmpty(shareInfo.getImage())) {
                    path = shareInfo.getImage();
                } else {
                    path = shareInfo.getThumb();
                }
                ShareHelper.createShareManager(context)
                        .shareImage(3, path, null);
            }
            return true;
        }
        return false;
    }
}
