package com.baidu;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one statistics event (a type and an optional value) to the statistics server as it is
 * made, on a worker thread. The server is the system property "ime.stat.url", by default one on
 * this machine; an unreachable server drops the event.
 */
public class StatLogRequest {

    private static final String DEFAULT_URL = "http://localhost:8080/v5/stat/log";

    private final byte type;
    private final String value;

    public StatLogRequest(byte type) {
        this(type, null);
    }

    public StatLogRequest(byte type, String value) {
        this.type = type;
        this.value = value;
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, "stat-log").start();
    }

    public byte getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    private void send() {
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(System.getProperty("ime.stat.url", DEFAULT_URL));
            url.append("?type=").append(type);
            if (value != null) {
                url.append("&value=").append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
        } catch (IOException ignored) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
