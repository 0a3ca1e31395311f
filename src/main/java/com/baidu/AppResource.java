/*
 * Reads an app ad's detail fields from its JSON once, in the constructor, into final fields that
 * only getters expose. The icon key and both screenshot keys are also passed up to AdResource,
 * together with the ad info and the JSON.
 */
package com.baidu;

import org.json.JSONObject;

/**
 * The detail page content of an app ad ("rsc_details"): name, icon, two screenshots, description,
 * version and size.
 */
public class AppResource extends AdResource {
    private final String displayName;
    private final String icon;
    private final String thumb1;
    private final String thumb2;
    private final String description;
    private final String version;
    private final String size;

    AppResource(AdInfo info, JSONObject json) {
        super(info, json, "icon", "thumb1", "thumb2");
        // optString gives an empty string rather than null for a missing key, so each getter
        // returns a non-null String even when the server leaves a field out.
        displayName = json.optString("name");
        icon = json.optString("icon");
        thumb1 = json.optString("thumb1");
        thumb2 = json.optString("thumb2");
        description = json.optString("desc");
        version = json.optString("version");
        size = json.optString("size");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumb1() {
        return thumb1;
    }

    public String getThumb2() {
        return thumb2;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }
}
