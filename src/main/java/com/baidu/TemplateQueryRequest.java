package com.baidu;

import okhttp3.ResponseBody;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

/**
 * Asks the server for the card templates newer than cacheVersion and hands the answer to the
 * callback as toUI(0, {answer}), or toUI(0, null) when the request fails. Starts at once.
 */
public class TemplateQueryRequest {

    public TemplateQueryRequest(final UiCallback callback, String sdkVersion, long cacheVersion,
                                Map<String, TemplateWrapper> templates) {
        CloudApi.getTemplate((int) cacheVersion).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                String answer;
                try {
                    answer = result.string();
                } catch (Exception e) {
                    answer = null;
                }
                callback.toUI(0, answer == null ? null : new String[]{answer});
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.toUI(0, null);
            }
        });
    }
}
