/*
 * Handles the same six share types as IntentShareHandler, but hands the content to AppInit instead
 * of building intents, passing true wherever RemoteShareHandler passes false. Each method checks
 * the type code and the fields it needs, returns AppInit's result when they are present, and
 * otherwise calls onShareFailed(1) and returns false.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class LocalShareHandler implements ShareHandler {

    /**
     * 只分享文本信息
     */
    @Override
    public boolean shareText(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 1) {
            return AppInit.shareText(content.getContent(), true, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 只分享一张图片
     */
    @Override
    public boolean shareImage(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 2 && !TextUtils.isEmpty(content.getImage())) {
            Bitmap bitmap = null;
            // The thumbnail bitmap is preferred when it decodes, otherwise the full image's bitmap
            // is used; the image path itself is passed on either way. decodeFile gives null for a
            // missing or undecodable file, so bitmap can be null if both fail.
            Bitmap thumbBitmap = BitmapFactory.decodeFile(content.getThumb());
            Bitmap imageBitmap = BitmapFactory.decodeFile(content.getImage());
            if (null != thumbBitmap) {
                bitmap = thumbBitmap;
            } else {
                bitmap = imageBitmap;
            }
            return AppInit.shareImage(bitmap, content.getImage(), true, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null
                && content.getType() == 3
                && !TextUtils.isEmpty(content.getVideoUrl())) {
            String videoUrl = content.getVideoUrl();
            // URLs that AppChecker.isHttpUrl accepts are shared as a link with a thumbnail.
            // Anything else is treated as a local file path and passed to AppInit.shareVideoFile.
            if (AppChecker.isHttpUrl(videoUrl)) {
                //分享链接
                Bitmap bitmap = null;
                Bitmap thumbBitmap = BitmapFactory.decodeFile(content.getThumb());
                if (null != thumbBitmap) {
                    bitmap = thumbBitmap;
                } else {
                    // When the content's thumbnail does not decode, AppChecker's default thumbnail
                    // is used.
                    bitmap = AppChecker.getDefaultThumb(context);
                }
                return AppInit.shareVideoLink(bitmap, content.getTitle(), content.getDescription(), videoUrl, true, listener);
            } else {
                //分享本地视频
                return AppInit.shareVideoFile(videoUrl, context, listener);
            }
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    @Override
    public boolean shareWebPage(Context context, ShareContent content, ShareListener listener) {
        if (isLinkContent(content)) {
            Bitmap bitmap = null;
            // The thumbnail path is preferred, and the full image path is used only when it is
            // empty. If the chosen file does not decode, AppChecker's default thumbnail is used.
            String imgPath = !TextUtils.isEmpty(content.getThumb()) ? content.getThumb() : content.getImage();
            Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath);
            if (null != imgBitmap) {
                bitmap = imgBitmap;
            } else {
                bitmap = AppChecker.getDefaultThumb(context);
            }
            return AppInit.shareWebPage(bitmap, content.getTitle(), content.getUrl(), content.getDescription(), true, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享本地视频
     */
    @Override
    public boolean shareLocalVideo(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 5 && !TextUtils.isEmpty(content.getLocalVideoPath())) {
            String videoPath = content.getLocalVideoPath();
            // The video path is passed on together with a thumbnail path derived from it by
            // AppInit.
            String path = AppInit.getVideoThumbPath(videoPath);
            return AppInit.shareLocalVideo(videoPath, path, listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    /**
     * 分享本地文件
     */
    @Override
    public boolean shareFile(Context context, ShareContent content, ShareListener listener) {
        if (content != null && content.getType() == 6) {
            // The file path is not checked here, so an empty or null path is left to
            // AppInit.shareFile.
            return AppInit.shareFile(content.getFilePath(), listener);
        } else {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
    }

    private boolean isLinkContent(ShareContent content) {
        // Web page shares need a non-empty title and URL; the description and images are optional.
        return content != null && content.getType() == 4
                && !TextUtils.isEmpty(content.getTitle()) && !TextUtils.isEmpty(content.getUrl());
    }
}
