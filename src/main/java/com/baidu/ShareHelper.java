/*
 * Shares skins, videos, files and images, building a fresh ShareManager for each request. init
 * stores a ShareParams in a static field and runs AppInit setup; getShareParams returns null until
 * then. shareAsync picks what to share from a ShareInfo by priority (remote video, local video,
 * then image) on a new thread and reports through ShareCallback. shareDirect follows the same
 * order synchronously, ending with image or thumb, and returns no share result. getShareViews
 * builds the icon row whose view ids index the two parallel share-bar arrays.
 */
package com.baidu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Process-wide: every caller reads the same value, and each init call replaces it.
     */
    private static ShareParams sShareParams;

    public static void init(ShareParams shareParams, Application context) {
        sShareParams = shareParams;
        AppInit.init(context);
    }

    public static ShareParams getShareParams() {
        return sShareParams;
    }

    public static ShareManager createShareManager(Context context) {
        // Each call builds a new manager, so nothing is cached between shares.
        return new ShareManager(context);
    }

    /** Share platforms of the skin share bar, in view-id order (id 0 is WeChat, 1 moments, ...). */
    private static final int[] SHARE_BAR_PLATFORMS = {1, 2, 5, 3, 4};
    /**
     * Parallel to SHARE_BAR_PLATFORMS: index i holds the icon for the platform at index i, so both
     * arrays must keep the same length and order.
     */
    private static final int[] SHARE_BAR_ICONS = {R.drawable.search_share_wx, R.drawable.search_share_wx_cycle,
            R.drawable.search_share_more, R.drawable.search_share_qq, R.drawable.search_share_more};

    /**
     * Shares a skin's name and page to the platform (6: the system share sheet); the listener
     * hears the start and then "success" or "fail".
     */
    public void share(Context context, ShareController.ShareCallback listener, ThemeInfo theme, byte platform) {
        // The listener runs on the caller's thread: onShareStart, then the blocking share, then
        // onShareComplete.
        if (listener != null) {
            listener.onShareStart();
        }
        // A null theme short-circuits to false without creating a manager, so the listener still
        // hears "fail". The skin name fills two arguments and theme.url a third.
        boolean ok = theme != null && createShareManager(context).shareWebLink(platform,
                theme.getThemeName(), theme.getThemeName(), null, theme.url, null);
        if (listener != null) {
            listener.onShareComplete(new String[]{ok ? "success" : "fail"});
        }
    }

    /** A downloaded (installed) store skin with a token can be shared. */
    public static boolean isShareable(ThemeInfo theme) {
        // Rejects a null theme, an empty token, any state other than 3 or 4, and custom or default
        // skins.
        return theme != null && !TextUtils.isEmpty(theme.token) && (theme.state == 3 || theme.state == 4)
                && !theme.isCustomSkin() && !theme.isDefaultSkin();
    }

    /** One icon view per installed share target; the view's id is its place in the share bar. */
    public static List<View> getShareViews(Context context) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < SHARE_BAR_PLATFORMS.length; i++) {
            // Uninstalled targets are skipped, but the id stays the array index. With index 1
            // missing, the views carry ids 0, 2, 3, 4, so callers must map ids back through
            // SHARE_BAR_PLATFORMS, not through list position.
            if (AppChecker.isAppInstalled(context, SHARE_BAR_PLATFORMS[i])) {
                ImageView view = new ImageView(context);
                view.setId(i);
                view.setImageResource(SHARE_BAR_ICONS[i]);
                views.add(view);
            }
        }
        return views;
    }

    public interface ShareCallback {
        void onResult(boolean success, String message);
    }

    public static void shareAsync(final Context context, final ShareInfo shareInfo, final ShareCallback callback) {
        // Both the work and the callback run on a new background thread, so callers must switch
        // threads themselves before touching UI.
        new Thread(new Runnable() {
            public void run() {
                if (context != null && shareInfo != null) {
                    // Only the first non-empty field is shared: a video URL wins over a local
                    // video path, which wins over an image.
                    if (!TextUtils.isEmpty(shareInfo.getVideoUrl())) {
                        boolean ret = ShareHelper.createShareManager(context)
                                .shareVideo(1, shareInfo.getVideoUrl(), null);
                        if (callback != null) {
                            callback.onResult(ret, null);
                        }
                    } else if (!TextUtils.isEmpty(shareInfo.getLocalVideoPath())) {
                        String path = shareInfo.getLocalVideoPath();
                        // The result of AppInit.normalizeName on the path becomes the callback
                        // message only on this branch; the others pass null.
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
                        // A null context or info, or an info with nothing to share, reports false.
                        callback.onResult(false, null);
                    }
                } else if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        }).start();
    }

    public static void shareTextAsync(final ShareInfo shareInfo, final ShareCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // Prefers the image over the thumb. With neither set, or with a null info, the
                // thread ends without invoking the callback.
                if (shareInfo != null && (!TextUtils.isEmpty(shareInfo.getThumb())
                        || !TextUtils.isEmpty(shareInfo.getImage()))) {
                    String imagePath;
                    if (!TextUtils.isEmpty(shareInfo.getImage())) {
                        imagePath = shareInfo.getImage();
                    } else {
                        imagePath = shareInfo.getThumb();
                    }
                    // Uses the static InputCoreManager.imeService as the context instead of a
                    // passed-in one.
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
     * The true result means only that context and info were non-null, not that a share ran or
     * succeeded; an info with every field empty still returns true.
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
