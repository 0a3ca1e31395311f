package com.baidu;

import com.baidu.input.layout.share.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a share description from JSON: "platform", "title", "description", "url", "image" (or
 * "gif") for the picture, "thumb", "video" (address) and "video_path" (local file). Missing keys
 * stay unset.
 */
public class ShareInfoParser {

    public ShareInfo parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ShareInfo info = new ShareInfo();
        if (o.has("platform")) {
            info.setPlatform(o.optString("platform"));
        }
        if (o.has("title")) {
            info.setTitle(o.optString("title"));
        }
        if (o.has("description")) {
            info.setDescription(o.optString("description"));
        }
        if (o.has("url")) {
            info.setUrl(o.optString("url"));
        }
        if (o.has("image")) {
            info.setImagePath(o.optString("image"));
        } else if (o.has("gif")) {
            info.setGifPath(o.optString("gif"));
        }
        if (o.has("thumb")) {
            info.setThumb(o.optString("thumb"));
        }
        if (o.has("video")) {
            info.setVideoPath(o.optString("video"));
        }
        if (o.has("video_path")) {
            info.setSharedVideoPath(o.optString("video_path"));
        }
        return info;
    }
}
