package com.baidu;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The rich content of an ad (its images), read from the ad's "rsc_*" object; the images are cached
 * under the ad's folder.
 */
public class AdResource {
    protected final AdInfo adInfo;
    protected final ArrayList<String> imageUrls = new ArrayList<String>();

    protected AdResource(AdInfo info, JSONObject json, String... imageKeys) {
        adInfo = info;
        for (String key : imageKeys) {
            String url = json.optString(key, null);
            if (!TextUtils.isEmpty(url)) {
                imageUrls.add(url);
            }
        }
    }

    public ArrayList<String> getResourceUrls() {
        return imageUrls.isEmpty() ? null : new ArrayList<String>(imageUrls);
    }

    public ArrayList<String> getLocalImagePaths() {
        if (imageUrls.isEmpty()) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (String url : imageUrls) {
            paths.add(AdManager.getInstance().getCachePath(adInfo.getAdId(), "rsc", url));
        }
        return paths;
    }
}
