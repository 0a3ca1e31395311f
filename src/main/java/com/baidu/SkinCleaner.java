package com.baidu;

import com.baidu.input.theme.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the downloaded skins' states in step with the server: once the theme list is loaded it
 * reports the installed skins (ThemeReporter), and the answer ({"data":[{"id":"t<token>" or
 * "s<token>","version_code":"..."}]}) marks each skin whose version differs as having an update
 * (status 4). clean drops the answer when the skin screen closes.
 */
public final class SkinCleaner {
    /** Server version by token, from the last answer. */
    private static final Map<String, String> serverVersions = new HashMap<>();

    private SkinCleaner() {
    }

    public static void onThemesLoaded() {
        new ThemeReporter().reportThemes();
    }

    public static void handleResponse(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                return;
            }
            synchronized (serverVersions) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    String id = item == null ? null : item.optString("id", null);
                    if (id == null || id.length() < 2) {
                        continue;
                    }
                    serverVersions.put(id.substring(1), item.optString("version_code", ""));
                }
            }
        } catch (JSONException e) {
            return;
        }
        markUpdates();
    }

    private static void markUpdates() {
        List<ThemeInfo> themes = ThemeManager.getInstance().getThemes();
        if (themes == null) {
            return;
        }
        synchronized (serverVersions) {
            for (ThemeInfo info : themes) {
                if (info == null || info.token == null) {
                    continue;
                }
                String version = serverVersions.get(info.token);
                if (version != null && !version.isEmpty() && !version.equals(info.versionCode)) {
                    info.status = 4;
                }
            }
        }
    }

    public static void clean() {
        synchronized (serverVersions) {
            serverVersions.clear();
        }
    }

    public static void onRelease() {
        clean();
    }
}
