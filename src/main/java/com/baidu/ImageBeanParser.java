package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.searchservice.bean.ImageBean;

import org.json.JSONObject;

/**
 * Reads the picture of a card's data: "url" the thumbnail, "large_url" the full size (else the
 * thumbnail), "share_url" the one to share (else the full size). No thumbnail, no picture.
 */
public class ImageBeanParser {

    public ImageBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String large = json.optString("large_url", url);
        String share = json.optString("share_url", large);
        return new ImageBean(url, large, share);
    }
}
