/*
 * Posts a URL to a fixed web endpoint and hands the short URL from the JSON reply to the caller's
 * listener through a UrlListTask registered under the given id. extractUrls turns the reply into a
 * two-element array of short URL and title, or into an empty array on any failure.
 */
package com.baidu;

import okhttp3.ResponseBody;
import org.json.JSONObject;

public class ShortUrlGenerator {
    private String apiKey;
    private String mUrl;
    private int notifyId;
    private String mTitle;
    private DownloadItem.StateListener listener;

    public ShortUrlGenerator(String apiKey, String url, String title, int deferId, DownloadItem.StateListener listener) {
        this.apiKey = apiKey;
        this.notifyId = deferId;
        this.mUrl = url;
        this.mTitle = title;
        this.listener = listener;
    }

    public void start() {
        // An existing task under the same id is cancelled rather than kept, so the newest request
        // replaces the older one.
        if (TaskRegistry.hasTask(notifyId)) {
            DownloadItem task = TaskRegistry.getTask(notifyId);
            task.cancel();
        }
        UrlListTask urlListTask = new UrlListTask();
        String params = "url=" + ImeEnv.urlEncode(mUrl);
        urlListTask.bindSource(CloudApi.postUrlEncoded("http://dwz.cn", apiKey,
                params.getBytes()), new MapFunction() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return extractUrls((ResponseBody) o);
                    }

                    public String[] extractUrls(ResponseBody t) {
                        try {
                            byte[] data = t.bytes();
                            String jsonString;
                            if(data != null) {
                                jsonString = new String(data, "UTF-8");
                                JSONObject json = new JSONObject(jsonString);
                                // The reply counts only when status is 0 and tinyurl is present; a
                                // read or parse error falls through to the empty array.
                                if (json.has("status") && json.getInt("status") == 0
                                        && json.has("tinyurl")) {
                                    return new String[] {
                                            json.getString("tinyurl"), mTitle
                                    };
                                }
                            }
                        } catch (Exception e) {
                        }
                        return new String[0];
                    }
                });
        urlListTask.setStateListener(listener);
        urlListTask.startTask(notifyId);
    }
}
