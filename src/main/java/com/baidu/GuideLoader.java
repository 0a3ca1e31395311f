package com.baidu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the first-run guide, install and shortcut information from the server (the system
 * property "ime.server.url", by default one on this machine) on the calling thread, and hands the
 * answer to the callback: toUI(1, {body}) on success, toUI(0, null) when the server gives nothing.
 */
public final class GuideLoader {

    private static final String DEFAULT_URL = "http://localhost:8080";

    private GuideLoader() {
    }

    public static void loadGuide(UiCallback callback) {
        load("/v5/guide/info", callback);
    }

    public static void loadInstall(UiCallback callback) {
        load("/v5/guide/install", callback);
    }

    public static void loadShortcut(UiCallback callback) {
        load("/v5/guide/shortcut", callback);
    }

    private static void load(String path, UiCallback callback) {
        String body = fetch(System.getProperty("ime.server.url", DEFAULT_URL) + path);
        if (callback != null) {
            if (body == null) {
                callback.toUI(0, null);
            } else {
                callback.toUI(1, new String[]{body});
            }
        }
    }

    private static String fetch(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
