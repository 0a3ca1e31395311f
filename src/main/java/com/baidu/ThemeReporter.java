/*
 * Collects the id and version code of each theme in state 3 or 4 and posts them as one JSON array
 * to CloudApi.getResourceInfo, run on the shared thread pool. Built with true, it checks only the
 * current theme instead of every installed one. The response body text is handed to
 * SkinCleaner.handleResponse; request failures and read errors are ignored.
 */
package com.baidu;

import okhttp3.ResponseBody;
import com.baidu.input.theme.ThemeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报已下载皮肤的id及版本信息
 */
public class ThemeReporter {
    /**
     * Fixed at construction; the no-argument constructor passes false.
     */
    private boolean currentOnly; // 仅检查当前使用的皮肤

    public ThemeReporter() {
        this(false);
    }

    public ThemeReporter(boolean current) {
        currentOnly = current;
    }

    /**
     * 发起请求
     */
    public void reportThemes() {
        List<ThemeInfo> installed = null;
        if (currentOnly) {
            installed = new ArrayList<>();
            ThemeInfo current = ThemeManager.getInstance().getCurrentTheme();
            // current may be null; the loop below skips null entries.
            installed.add(current);
        } else {
            installed = ThemeManager.getInstance().getThemes();
        }
        int count = installed == null ? 0 : installed.size();

        JSONArray idArray = new JSONArray();
        try {
            for (int offset = 0; offset < count; ++offset) {
                ThemeInfo info = installed.get(offset);
                if (info == null
                        || (info.state != 3
                                && info.state != 4)) {
                    continue;
                }
                boolean acgSkin = (info.type == 4);
                JSONObject idObj = new JSONObject();
                // The id is the token prefixed with "s" for type 4 and "t" otherwise, so type 4
                // with token abc gives "sabc".
                idObj.put("id", (acgSkin ? "s" : "t") + info.token);
                idObj.put("version_code", info.versionCode);
                idArray.put(idObj);
            }
        } catch (JSONException oops) {
        }

        // A JSONException ends the loop but keeps entries already added; a request goes out only
        // when at least one entry exists.
        if (idArray.length() > 0) {
            CloudApi.getResourceInfo(idArray.toString()).executeOn(ThreadPools.getPoolExecutor())
                    .subscribe(new Callback<ResponseBody>() {

                        @Override
                        public void onSuccess(ResponseBody result) {
                            readBody(result);
                        }

                        public void readBody(ResponseBody result) {
                            try {
                                String response = result.string();
                                SkinCleaner.handleResponse(response);
                            } catch (IOException e) {
                            }
                        }
                        @Override
                        public void onFailure(int status, String msg) {
                        }
                    });
        }
    }
}
