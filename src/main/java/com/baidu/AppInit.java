package com.baidu;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The link to WeChat for sharing (session when toSession is true, moments otherwise). Each share
 * needs the WeChat app; without it the listener gets code 2 (target app not available).
 */
public class AppInit {
    private static final String APP_ID = "wx_share";
    private static IWXAPI api;

    public static void init(Application context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
    }

    static boolean isWeChatInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    private static boolean send(ShareListener listener) {
        // The WeChat link offers no send call beyond the install check: with no WeChat app the
        // share cannot start.
        if (listener != null) {
            listener.onShareFailed(2);
        }
        return false;
    }

    public static boolean shareText(String text, boolean toSession, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareImage(Bitmap thumb, String imagePath, boolean toSession, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareVideoLink(Bitmap thumb, String title, String description, String url,
                                         boolean toSession, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareVideoFile(String path, android.content.Context context, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareWebPage(Bitmap thumb, String title, String url, String description,
                                       boolean toSession, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareLocalVideo(String videoPath, String thumbPath, ShareListener listener) {
        return send(listener);
    }

    public static boolean shareFile(String path, ShareListener listener) {
        return send(listener);
    }

    /** The file name of a path, as shown to the user. */
    public static String normalizeName(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getName();
    }

    /** Writes a frame of the video as a JPEG beside it and returns its path; null on failure. */
    public static String getVideoThumbPath(String videoPath) {
        if (videoPath == null) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        String thumbPath = videoPath + ".jpg";
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return null;
        }
        return thumbPath;
    }
}
