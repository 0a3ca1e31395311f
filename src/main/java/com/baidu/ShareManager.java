/*
 * Entry point for sending a share to a platform. The convenience methods each build a ShareContent
 * with a fixed type and funnel into shareContent, which reports the start, rejects null content
 * and unavailable target apps with failure codes, picks a handler by platform and then calls the
 * handler method matching the content type. The boolean result is the handler's answer, and
 * onShareSuccess fires only when it is true.
 */
package com.baidu;

import android.content.Context;

public class ShareManager {

    private Context mContext;

    /**
     * Package-private, so callers obtain instances through ShareHelper.createShareManager; the
     * context is used for the install check and passed to every handler call.
     */
    ShareManager(Context context) {
        mContext = context;
    }


    //------------------------------------便捷分享接口-------------------------------------------------------
    public boolean shareText(int platform, String text, ShareListener listener) {
        return shareContent(new ShareContent().setPlatform(platform).setType(1).setContent(text), listener);
    }

    public boolean shareImage(int platform, String img, ShareListener listener) {
        return shareContent(new ShareContent().setPlatform(platform).setType(2).setImage(img), listener);
    }

    public boolean shareVideo(int platform, String video, ShareListener listener) {
        return shareContent(new ShareContent().setPlatform(platform).setType(3).setVideoUrl(video), listener);
    }

    public boolean shareWebLink(int platform, String title, String description, String thumb, String url, ShareListener listener) {
        return shareContent(new ShareContent().setPlatform(platform).setType(4).setTitle(title).setDescription(description).setThumb(thumb).setUrl(url), listener);

    }

    /**
     * Type 5 routes to the handler's shareLocalVideo, which receives the path stored here as the
     * local video path.
     */
    public boolean shareFile(int platform, String path, ShareListener listener) {
        return shareContent(new ShareContent().setPlatform(platform).setType(5).setLocalVideoPath(path), listener);
    }

    //---------------------------------以ShareContent为基础的接口---------------------------------------------------------------

    public boolean share(ShareContent shareContent) {
        // Without a listener the returned boolean is the only report of the outcome.
        return shareContent(shareContent, null);
    }

    public boolean shareContent(ShareContent shareContent, ShareListener listener) {
        // Start is reported before any check, so a listener hears onShareStart even when the share
        // then fails.
        if (listener != null) {
            listener.onShareStart();
        }

        boolean shareResult = false;

        if (shareContent == null) {
            // 1: 分享内容为空
            if (listener != null)
                listener.onShareFailed(1);

            return false;
        }

        // The handler is chosen by platform, not by content type; the type only picks which of its
        // methods runs.
        ShareHandler handler = createShareHandler(shareContent.getPlatform());
        if (!AppChecker.isAppInstalled(mContext, shareContent.getPlatform())) {
            // 2: 目标应用不可用
            if (listener != null)
                listener.onShareFailed(2);

            return false;
        }


        // A type outside 1 to 6 matches no case, leaving shareResult false with no failure
        // callback.
        switch (shareContent.getType()) {
            case 1:
                trimTextLength(shareContent);
                shareResult = handler.shareText(mContext, shareContent ,listener);
                break;
            case 2:
                shareResult = handler.shareImage(mContext, shareContent, listener);
                break;
            case 3:
                shareResult = handler.shareVideo(mContext, shareContent, listener);
                break;
            case 4:
                shareResult = handler.shareWebPage(mContext, shareContent, listener);
                break;
            case 5:
                shareResult = handler.shareLocalVideo(mContext, shareContent, listener);
                break;
            case 6:
                shareResult = handler.shareFile(mContext, shareContent, listener);
                break;
        }

        if (listener == null) return shareResult;

        // A false result triggers no onShareFailed here; the handler itself was given the listener
        // for any failure report.
        if (shareResult) {
            listener.onShareSuccess();
        }
        return shareResult;
    }


    /**
     * The parameter is the platform code: 3 yields QqHandler, while 0, 7 or any other unlisted
     * value falls back to IntentShareHandler, the same as 6.
     */
    private ShareHandler createShareHandler(int type) {
        switch (type) {
            case 1:
                return new LocalShareHandler();
            case 2:
                return new RemoteShareHandler();
            case 3:
                return new QqHandler();
            case 4:
                return new QzoneHandler();
            case 5:
                return new ShareDispatcher();
            case 6:
                return new IntentShareHandler();
        }
        return new IntentShareHandler();
    }


    // 按平台限制文本长度
    private void trimTextLength(ShareContent kit) {
        // Limits by platform: 5 allows 2000 characters, 3 allows 10000, 1 and 2 allow 999; other
        // platforms are not shortened.
        if (kit.getPlatform() == 5) {
            truncateText(kit, 2000);
        } else if (kit.getPlatform() == 3) {
            truncateText(kit, 10000);
        } else if (kit.getPlatform() == 1) {
            truncateText(kit, 999);
        } else if (kit.getPlatform() == 2) {
            truncateText(kit, 999);
        }
    }

    private void truncateText(ShareContent kit, int length) {
        // Content must be non-null for type 1, since its length is read unconditionally; text at
        // or under the limit is left unchanged.
        if (kit.getContent().length() > length) {
            kit.setContent(kit.getContent().substring(0, length - 1));
        }
    }
}
