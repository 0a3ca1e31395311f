/*
 * Uses the same type checks and thumbnail fallbacks as LocalShareHandler but passes false to
 * AppInit, and covers fewer cases. Video is shared only as a link, and a local video is shared as
 * its thumbnail image. shareFile returns false without calling the listener. The other failures
 * call onShareFailed(1) and return false.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class RemoteShareHandler implements ShareHandler {

    @Override
    public boolean shareText(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 1) {
            return AppInit.shareText(content.getContent(), false, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareImage(Context context, ShareContent content, ShareListener listener) {
        // A non-empty image path is required. The thumbnail bitmap is preferred when it decodes,
        // but the image path is what AppInit receives.
        if (content != null && content.getType() == 2 && !TextUtils.isEmpty(content.getImage())) {
            Bitmap bitmap = null;
            Bitmap thumbBitmap = BitmapFactory.decodeFile(content.getThumb());
            Bitmap imageBitmap = BitmapFactory.decodeFile(content.getImage());
            if (null != thumbBitmap) {
                bitmap = thumbBitmap;
            } else {
                bitmap = imageBitmap;
            }
            return AppInit.shareImage(bitmap, content.getImage(), false, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 3 && !TextUtils.isEmpty(content.getVideoUrl())) {
            // 只支持分享网络视频链接
            if (AppChecker.isHttpUrl(content.getVideoUrl())) {
                Bitmap bitmap = null;
                Bitmap thumbBitmap = BitmapFactory.decodeFile(content.getThumb());
                if (null != thumbBitmap) {
                    bitmap = thumbBitmap;
                } else {
                    bitmap = AppChecker.getDefaultThumb(context);
                }
                return AppInit.shareVideoLink(bitmap, content.getTitle(), content.getDescription(), content.getVideoUrl(), false, listener);
            }
        }
        if (listener != null) {
            listener.onShareFailed(1);
        }
        return false;
    }

    @Override
    public boolean shareWebPage(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 4
                && !TextUtils.isEmpty(content.getTitle()) && !TextUtils.isEmpty(content.getUrl())) {
            Bitmap bitmap = null;
            // If neither the thumbnail nor the image decodes, AppChecker's default thumbnail
            // stands in so the page share still carries a bitmap.
            String imgPath = !TextUtils.isEmpty(content.getThumb()) ? content.getThumb() : content.getImage();
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            if (null != imgBitmap) {
                bitmap = imgBitmap;
            } else {
                bitmap = AppChecker.getDefaultThumb(context);
            }
            return AppInit.shareWebPage(bitmap, content.getTitle(), content.getUrl(), content.getDescription(), false, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareLocalVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 5 && !TextUtils.isEmpty(content.getLocalVideoPath())) {
            // videoPath receives the thumbnail path from AppInit.getVideoThumbPath. That image is
            // decoded and sent through shareImage, so a still image is shared in place of the
            // video.
            String videoPath = AppInit.getVideoThumbPath(content.getLocalVideoPath());
            Bitmap bitmap = BitmapFactory.decodeFile(videoPath);
            return AppInit.shareImage(bitmap, videoPath, false, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareFile(Context context, ShareContent content, ShareListener listener) {
        // Returns false in every case and never calls the listener, so callers get no failure
        // callback for file shares.
        return false;
    }

}
