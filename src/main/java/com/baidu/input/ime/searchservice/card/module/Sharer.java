/*
 * Opens the share list popup in the keyboard's popup container for share requests. Each entry
 * point turns its input into a ShareInfo and hands it to show, which first closes any popup this
 * object opened and then installs a new one. The release listener is stored, so every popup made
 * later gets it as well. closeShareView dismisses the container only while this object has a popup
 * open.
 */
package com.baidu.input.ime.searchservice.card.module;

import android.content.Context;

import com.baidu.AppContext;
import com.baidu.ShareController;
import com.baidu.ShareInfoParser;
import com.baidu.ShareListPopup;
import com.baidu.input.layout.share.ShareInfo;

import org.json.JSONException;

/**
 * Shares through the keyboard's share list popup; QQ and WeChat shares preselect that platform
 * (the share list reports when the app is not installed).
 */
public class Sharer implements ShareController {
    private final Context context;
    private ShareListPopup popup;
    private ShareListPopup.OnPointReleaseListener releaseListener;

    public Sharer(Context context) {
        this.context = context;
    }

    /**
     * Applied at once to an open popup, and kept for popups created later.
     */
    public void setOnPointReleaseListener(ShareListPopup.OnPointReleaseListener l) {
        releaseListener = l;
        if (popup != null) {
            popup.setOnPointReleaseListener(l);
        }
    }

    /**
     * Does nothing without info or a popup container; otherwise it replaces the current popup, so
     * at most one popup from this object is up at a time.
     */
    private void show(ShareInfo info) {
        if (info == null || AppContext.popupContainer == null) {
            return;
        }
        closeShareView();
        popup = new ShareListPopup(AppContext.popupContainer, info, false);
        if (releaseListener != null) {
            popup.setOnPointReleaseListener(releaseListener);
        }
        AppContext.popupContainer.setPopupHandler(popup);
    }

    public void shareToQQ(ShareInfo info) {
        if (info != null) {
            info.setPlatform("qq");
        }
        show(info);
    }

    public void shareToWX(ShareInfo info) {
        if (info != null) {
            info.setPlatform("wechat");
        }
        show(info);
    }

    @Override
    public void closeShareView() {
        // The container is dismissed only when this object has opened a popup; the reference is
        // cleared in either case.
        if (popup != null && AppContext.popupContainer != null) {
            AppContext.popupContainer.dismiss();
        }
        popup = null;
    }

    @Override
    public void shareVideo(String shareInfoJson) {
        try {
            show(new ShareInfoParser().parse(shareInfoJson));
        } catch (JSONException e) {
            // A malformed share_info shares nothing.
        }
    }

    @Override
    public void shareInImage(Object payload) {
        if (payload == null) {
            return;
        }
        try {
            // The payload's string form must be Base64 text of a JSON object, and flag 0 is
            // Base64.DEFAULT. Bad Base64 throws IllegalArgumentException, which is caught below.
            org.json.JSONObject json = new org.json.JSONObject(new String(android.util.Base64.decode(payload.toString(), 0)));
            ShareInfo info = new ShareInfo();
            // A gif key wins over image; with neither key, optString sets an empty image path.
            if (json.has("gif")) {
                info.setGifPath(json.getString("gif"));
            } else {
                info.setImagePath(json.optString("image"));
            }
            show(info);
        } catch (JSONException | IllegalArgumentException e) {
            // Not a share payload: nothing to share.
        }
    }
}
