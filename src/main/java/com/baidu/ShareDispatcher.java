/*
 * Forwards every share call to an IntentShareHandler after setting the content's platform to 5.
 * Because of that value, IntentShareHandler.startShare takes its per-channel branch instead of the
 * system chooser. When the share params report isTextShare false at construction, no delegate is
 * created and every method returns false without notifying the listener.
 */
package com.baidu;

import android.content.Context;

public class ShareDispatcher implements ShareHandler {

    private IntentShareHandler delegate;
    private boolean disabled;

    public ShareDispatcher() {
        // The flag is read once, so later changes to the share params do not affect a dispatcher
        // that already exists.
        this.disabled = !ShareHelper.getShareParams().isTextShare();
        if (!this.disabled) {
            this.delegate = new IntentShareHandler();
        }

    }

    /**
     * 分享文本信息
     *
     * @param context  上下文
     * @param content  分享内容
     * @param listener 分享监听器
     * @return 是否已发起分享
     */
    @Override
    public boolean shareText(Context context, ShareContent content, ShareListener listener) {
        // setPlatform runs before the disabled check, so content must be non-null even when
        // sharing is off, and the caller's object is changed either way.
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareText(context, content, listener) : false;
    }

    /**
     * 分享图片
     *
     * @param context  上下文
     * @param content  分享内容
     * @param listener 分享监听器
     * @return 是否已发起分享
     */
    @Override
    public boolean shareImage(Context context, ShareContent content, ShareListener listener) {
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareImage(context, content, listener) : false;
    }

    /**
     * 分享视频
     */
    @Override
    public boolean shareVideo(Context context, ShareContent content, ShareListener listener) {
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareVideo(context, content, listener) : false;
    }

    /**
     * 分享文章
     */
    @Override
    public boolean shareWebPage(Context context, ShareContent content, ShareListener listener) {
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareWebPage(context, content, listener) : false;
    }

    /**
     * 分享本地视频
     */
    @Override
    public boolean shareLocalVideo(Context context, ShareContent content, ShareListener listener) {
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareLocalVideo(context, content, listener) : false;
    }

    /**
     * 分享本地文件
     */
    @Override
    public boolean shareFile(Context context, ShareContent content, ShareListener listener) {
        content.setPlatform(5);
        return !this.disabled ? this.delegate.shareFile(context, content, listener) : false;
    }
}
