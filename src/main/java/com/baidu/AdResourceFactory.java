package com.baidu;

import org.json.JSONObject;

/**
 * Builds an ad's rich content: type 1 the app detail page, type 2 the notification images.
 */
public class AdResourceFactory {
    public static AdResource createResource(AdInfo info, int type, JSONObject json) {
        if (json == null) {
            return null;
        }
        switch (type) {
            case 1:
                return new AppResource(info, json);
            case 2:
                return new AdResource(info, json, "icon", "image");
            default:
                return null;
        }
    }
}
