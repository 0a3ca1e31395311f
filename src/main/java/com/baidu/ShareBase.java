/*
 * Base class for sharing content to platforms chosen by a numeric type: 1 weixin, 2 weixincircle,
 * 3 qq, 4 qzone, 5 weibo, 6 system. prepareCacheDir empties the private share cache and stamps
 * startTime; buildFilePath and buildCachePath then put that stamp into file names, so
 * prepareCacheDir must be called first for names to be unique to the current share. The platform
 * methods decide from the ShareInfo fields whether to send rich content, a web link, an image or
 * plain text through a ShareHelper manager. notifyShareStart and notifyShareResult forward
 * progress to the optional listener.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.layout.share.ShareInfo;

import java.io.File;

public class ShareBase {
    /**
     * May be null when the private external cache is not available; prepareCacheDir then fails and
     * no share files can be placed.
     */
    protected File cacheDir = PathManager.getInstance().getPrivateExternalCacheFile("share_cache");
    /**
     * Reset to false by prepareCacheDir at the start of every share.
     */
    protected boolean sharing;
    protected ShareController.ShareCallback shareListener;
    /**
     * Millisecond stamp appended to cached file names; it stays 0 until prepareCacheDir runs.
     */
    protected long startTime;

    /**
     * Deletes whatever the previous share left, recreates the directory, and returns true only if
     * it then exists as a directory.
     */
    protected boolean prepareCacheDir() {
        startTime = System.currentTimeMillis();
        sharing = false;
        boolean ret = false;

        if (cacheDir == null) {
            return ret;
        }

        BaseFileUtils.clearDir(cacheDir);
        BaseFileUtils.makeDirs(cacheDir);

        if (cacheDir.exists() && cacheDir.isDirectory()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Unknown types map to a null platform name, which makes the result an empty string.
     */
    protected String buildFilePath(String fileName, byte type) {
        return buildCachePath(fileName, getPlatformName(type));
    }

    protected String buildCachePath(String fileName, String platform) {
        if (fileName == null || platform == null) {
            return "";
        }

        // With cacheDir "/c/share_cache", fileName "theme", platform "qq" and startTime 1000 this
        // yields "/c/share_cache/theme_qq1000" followed by the extension stored at index 20 of
        // SkinResources.extArray.
        return cacheDir + File.separator + fileName + "_" + platform + startTime + SkinResources.extArray[20];
    }

    protected void notifyShareStart() {
        if (shareListener != null) {
            shareListener.onShareStart();
        }
    }

    /**
     * The listener receives a single-element array holding "success" or "fail".
     */
    protected void notifyShareResult(boolean result) {
        if (shareListener != null) {
            if (result) {
                shareListener.onShareComplete(new String[]{"success"});
            } else {
                shareListener.onShareComplete(new String[]{"fail"});
            }
        }
    }

    /**
     * With an image, the info's content is sent as type 2 to platform 3; otherwise plain text is
     * sent, using the title when it is non-empty and the description if not.
     */
    protected void shareToQq(Context context, ShareInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getImage())) {
            ShareContent shareContent = info.getContent()
                    .setPlatform(3)
                    .setType(2);
            ShareHelper.createShareManager(context).shareContent(shareContent, null);
        } else {
            String text = "";
            if (!TextUtils.isEmpty(info.getTitle())) {
                text = info.getTitle();
            } else {
                text = info.getDescription();
            }
            ShareHelper.createShareManager(context).shareText(3, text, null);
        }
    }

    /**
     * Same choice as shareToQq, sent to platform 4.
     */
    protected void shareToQzone(Context context, ShareInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getImage())) {
            ShareContent shareContent = info.getContent()
                    .setPlatform(4)
                    .setType(2);
            ShareHelper.createShareManager(context).shareContent(shareContent, null);
        } else {
            String text = "";
            if (!TextUtils.isEmpty(info.getTitle())) {
                text = info.getTitle();
            } else {
                text = info.getDescription();
            }
            ShareHelper.createShareManager(context).shareText(4, text, null);
        }
    }

    /**
     * Same choice as shareToQq, sent to platform 5.
     */
    protected void shareToWeibo(Context context, ShareInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getImage())) {
            ShareContent shareContent = info.getContent()
                    .setPlatform(5)
                    .setType(2);
            ShareHelper.createShareManager(context).shareContent(shareContent, null);
        } else {
            String text = "";
            if (!TextUtils.isEmpty(info.getTitle())) {
                text = info.getTitle();
            } else {
                text = info.getDescription();
            }
            ShareHelper.createShareManager(context).shareText(5, text, null);
        }
    }

    /**
     * Uses the input method service as the context; if it is null nothing is shared.
     */
    protected void shareToWeixin(ShareInfo info) {
        shareToWeixinWithContext(info, AppContext.imeService);
    }

    protected void shareToWeixinWithContext(ShareInfo info, Context context) {
        if (info == null || context == null) {
            return;
        }
        // A web link needs a title, a description and at least one of the video or page urls. The
        // video url wins over the page url, and the thumb wins over the image.
        if (!TextUtils.isEmpty(info.getTitle())
                && !TextUtils.isEmpty(info.getDescription())
                && (!TextUtils.isEmpty(info.getUrl())
                || !TextUtils.isEmpty(info.getVideoUrl()))) {
            String thumb = "";
            if (!TextUtils.isEmpty(info.getThumb())) {
                thumb = info.getThumb();
            } else {
                thumb = info.getImage();
            }
            String url = "";
            if (!TextUtils.isEmpty(info.getVideoUrl())) {
                url = info.getVideoUrl();
            } else {
                url = info.getUrl();
            }
            ShareHelper.createShareManager(context).shareWebLink(1, info.getTitle(), info.getDescription(),
                    thumb, url, null);
        } else if (!TextUtils.isEmpty(info.getThumb())
                || !TextUtils.isEmpty(info.getImage())) {
            String thumb = "";
            if (!TextUtils.isEmpty(info.getThumb())) {
                thumb = info.getThumb();
            } else {
                thumb = info.getImage();
            }
            ShareHelper.createShareManager(context).shareImage(1, thumb, null);
        }
    }

    protected void shareToWeixinCircle(ShareInfo info) {
        shareToWeixinCircleWithContext(info, AppContext.imeService);
    }

    /**
     * With an image, the content goes through share() rather than shareContent(); otherwise only
     * the description is sent as text, the title being ignored, and if both are empty nothing is
     * sent.
     */
    protected void shareToWeixinCircleWithContext(ShareInfo info, Context context) {
        if (info == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.getImage())) {
            ShareContent shareContent = info.getContent()
                    .setPlatform(2)
                    .setType(2);
            ShareHelper.createShareManager(context).share(shareContent);
        } else if (!TextUtils.isEmpty(info.getDescription())) {
            ShareHelper.createShareManager(context).shareText(2, info.getDescription(), null);
        }
    }

    /**
     * Returns null for any type outside 1 to 6.
     */
    protected String getPlatformName(byte type) {
        String platformName = null;
        switch (type) {
            case 1:
                platformName = "weixin";
                break;

            case 2:
                platformName = "weixincircle";
                break;

            case 3:
                platformName = "qq";
                break;

            case 4:
                platformName = "qzone";
                break;

            case 5:
                platformName = "weibo";
                break;

            case 6:
                platformName = "system";
                break;

            default:
                break;
        }

        return platformName;
    }

}
