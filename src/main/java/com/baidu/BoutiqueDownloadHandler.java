/*
 * Turns a JSON bridge request into a BoutiqueDownload parcelable and opens main tab 3 with it in a
 * bundle. handle first calls parseParams, which fills every instance field, and then passes those
 * fields to the BoutiqueDownload constructor. Any exception, including malformed JSON, is
 * swallowed. The callback, when present, receives null whether or not the tab opened.
 */
package com.baidu;

import android.os.Bundle;

import com.baidu.input.layout.store.boutique.BoutiqueDownload;

import org.json.JSONObject;

public class BoutiqueDownloadHandler implements BridgeHandler {
    private String mId;
    private boolean storeRecommend;
    private String mDescription;
    private String mDownloadUrl;
    private String mPackageName;
    private String versionName;
    private String timestamp;
    private String storeIconUrl;
    private String displayName;
    private String thumbLeftUrl;
    private String thumbRightUrl;
    private int mSize;

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            // The fields are read only after parseParams, so an absent key arrives here as "" for
            // strings and 0 or false for the others, never as an exception.
            BoutiqueDownload downloads = new BoutiqueDownload(mId,mPackageName,displayName,
                    null, storeIconUrl,thumbLeftUrl, thumbRightUrl, storeRecommend,
                    mDescription, versionName, mDownloadUrl,mSize,timestamp);
            Bundle bundle = new Bundle();
            bundle.putParcelable("boutique_info", downloads);
            // The parcelable is stored under the key "boutique_info". Tab 3 and -1 are fixed
            // arguments, and the application context is used, not an Activity.
            ActivityLauncher.openMainTab(InputCoreManager.getAppContext(), 3, -1, bundle);
        } catch (Exception e) {
        } finally {
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Every field is assigned on each call, so values from an earlier request never carry over.
     * Missing keys fall back to the opt defaults: "" for strings, 0 for size and false for
     * is_store_recommend.
     */
    private void parseParams(JSONObject params) {
        this.mId = params.optString("id");
        this.timestamp = params.optString("timestamp");
        this.storeRecommend = params.optBoolean("is_store_recommend");
        this.versionName = params.optString("version_name");
        this.mDescription = params.optString("description");
        this.mDownloadUrl = params.optString("download_url");
        this.mPackageName = params.optString("package_name");
        this.displayName = params.optString("display_name");
        this.storeIconUrl = params.optString("store_icon_url");
        this.thumbLeftUrl = params.optString("thumb_left_url");
        this.thumbRightUrl = params.optString("thumb_right_url");
        this.mSize = params.optInt("size");
    }
}
