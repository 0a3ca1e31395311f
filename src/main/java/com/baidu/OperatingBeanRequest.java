package com.baidu;

import com.baidu.input.ime.event.OperatingBean;

import android.content.Context;

import com.baidu.input.ImeApplicationLike;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the operating (promotion) items in the background as soon as it is made. On success
 * the items go to OperatingBeanStore, the raw response to onData, and the callback hears what 92
 * with the response text; a failure is silent.
 */
public class OperatingBeanRequest {
    private final Context context;
    private final UiCallback callback;

    public OperatingBeanRequest(Context context, UiCallback callback) {
        this.context = context;
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, "operating-request").start();
    }

    /** Receives the raw response; subclasses may use it. */
    protected void onData(byte[] response) throws Exception {
    }

    @SuppressWarnings("unchecked")
    private void fetch() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ImeApplicationLike.getBaseUrl().get() + "v5/operating/list");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                }
            }
            byte[] bytes = out.toByteArray();
            String text = new String(bytes, "UTF-8");
            List<OperatingBean> beans = new OperatingParser().parse(text);
            OperatingBeanStore.getInstance().setBeans(beans);
            onData(bytes);
            if (callback != null) {
                callback.toUI(92, new String[]{text});
            }
        } catch (Exception e) {
            // The server could not be reached or sent no usable data.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
