/*
 * Fetches a word list from a given URL and turns the response into a String array for a
 * DownloadItem.StateListener. The constructor builds a parser that accepts two JSON layouts, and
 * start() cancels any task already registered under the same id before it runs a new UrlListTask
 * with that parser and listener.
 */
package com.baidu;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsRequest {
    /**
     * The parser maps the raw body to the words, and it returns null when neither layout matches.
     */
    private MapFunction<ResponseBody, String[]> parser;
    private DownloadItem.StateListener callback;
    private int taskId;
    private String mUrl;

    public WordsRequest(String url, int taskId, DownloadItem.StateListener listener) {
        this.taskId = taskId;
        mUrl = url;
        callback = listener;
        // The parser is built once per instance and reused by every start().
        parser = new MapFunction() {
            // Override apply to define how to transform
            @Override
            public Object apply(Object input) throws Exception {
                return parse((ResponseBody) input);
            }

            public String[] parse(ResponseBody data) {
                // Try to extract the string list from the response
                String payload = null;
                JSONArray words = null;
                try {
                    // If reading fails, payload stays null, both JSON attempts below throw and are
                    // caught, and the result is null.
                    payload = data.string();
                } catch (Exception ignored) {
                }
                // Look for key 'data' -> 'wise'
                try {
                    // The first layout is an object, so {"data":{"wise":["a","b"]}} yields
                    // ["a","b"].
                    words = new JSONObject(payload)
                            .getJSONObject("data")
                            .getJSONArray("wise");
                } catch (Exception ignored) {
                }
                if (words == null) {
                    try {
                        // fall back to array index 1
                        JSONArray all = new JSONArray(payload);
                        // The second layout is a top-level array whose second element is the list,
                        // so ["q",["a","b"]] yields ["a","b"]; a shorter array yields null.
                        if (all.length() >= 2) {
                            words = all.getJSONArray(1);
                        }
                    } catch (Exception ex) {
                    }
                }
                String[] out = null;
                if (words != null) {
                    out = new String[words.length()];
                    try {
                        // If getString throws partway through, the loop stops and the remaining
                        // slots stay null.
                        for (int i = 0; i < out.length; i++) {
                            out[i] = words.getString(i);
                        }
                    } catch (JSONException ignored) {
                    }
                }
                return out;
            }
        };
    }

    /**
     * Kicks off the request for words data.
     */
    public void start() {
        // Cancel previous task with same id, if necessary
        if (TaskRegistry.hasTask(taskId)) {
            // The earlier task is cancelled so that its listener does not report alongside the new
            // request under the same id.
            DownloadItem prev = TaskRegistry.getTask(taskId);
            if (prev != null) {
                prev.cancel();
            }
        }
        // Create new request and start it
        UrlListTask listTask = new UrlListTask();
        // The source is bound with the parser, so the listener receives the parsed array rather
        // than the raw body.
        listTask.bindSource(CloudApi.fetchByUrl(mUrl), parser);
        listTask.setStateListener(callback);
        listTask.execute(taskId);
    }
}
