package com.baidu;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    private static ShareParams sShareParams;

    /**
     * Stores the params globally and calls AppInit.init. A later call replaces the earlier params.
     * getShareParams returns null before init.
     */
    public static void init(ShareParams shareParams, Application context) {
        sShareParams = shareParams;
        AppInit.init(context);
    }

    public static ShareParams getShareParams() {
        return sShareParams;
    }

    public static ShareManager createShareManager(Context context) {
        return new ShareManager(context);
    }

    /** Share platforms of the skin share bar, in view-id order (id 0 is WeChat, 1 moments, ...). */
    private static final int[] SHARE_BAR_PLATFORMS = {1, 2, 5, 3, 4};
    private static final int[] SHARE_BAR_ICONS = {R.drawable.search_share_wx, R.drawable.search_share_wx_cycle,
            R.drawable.search_share_more, R.drawable.search_share_qq, R.drawable.search_share_more};

    /**
     * Shares a skin's name and page to the platform (6: the system share sheet); the listener
     * hears the start and then "success" or "fail".
     */
    public void share(Context context, ShareController.ShareCallback listener, ThemeInfo theme, byte platform) {
        if (listener != null) {
            listener.onShareStart();
        }
        boolean ok = theme != null && createShareManager(context).shareWebLink(platform,
                theme.getThemeName(), theme.getThemeName(), null, theme.url, null);
        if (listener != null) {
            listener.onShareComplete(new String[]{ok ? "success" : "fail"});
        }
    }

    /** A downloaded (installed) store skin with a token can be shared. */
    public static boolean isShareable(ThemeInfo theme) {
        return theme != null && !TextUtils.isEmpty(theme.token) && (theme.state == 3 || theme.state == 4)
                && !theme.isCustomSkin() && !theme.isDefaultSkin();
    }

    /** One icon view per installed share target; the view's id is its place in the share bar. */
    public static List<View> getShareViews(Context context) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < SHARE_BAR_PLATFORMS.length; i++) {
            if (AppChecker.isAppInstalled(context, SHARE_BAR_PLATFORMS[i])) {
                ImageView view = new ImageView(context);
                view.setId(i);
                view.setImageResource(SHARE_BAR_ICONS[i]);
                views.add(view);
            }
        }
        return views;
    }
}
