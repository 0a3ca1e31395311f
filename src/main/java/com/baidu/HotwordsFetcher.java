/*
 * Requests the recent hotword list and, on a pool thread, saves the raw body as hotwords.json in
 * private files, but only when HotwordLoader.parseHotwords finds at least one word in it. Request
 * failures and read errors are dropped without any report.
 */
package com.baidu;

import okhttp3.ResponseBody;

public final class HotwordsFetcher {
    public void fetchHotwords() {
        CloudApi.getRecentList()
                .observeOn(ThreadPools.getPoolExecutor())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        parseResponse((ResponseBody) result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // ignore
                    }

                    void parseResponse(ResponseBody body) {
                        try {
                            byte[] content = body != null ? body.bytes() : null;
                            saveHotwords(content);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
    }

    /**
     * A null body, or one yielding no words, leaves any existing hotwords.json untouched.
     */
    protected final void saveHotwords(byte[] content) throws Exception {
        if (content == null) {
            return;
        }
        String[] words = HotwordLoader.parseHotwords(new String(content));
        if (words == null || words.length <= 0) {
            return;
        }
        String path = PathManager.getInstance().getPrivateFilesPath("hotwords.json");
        FileUtils.writeFile(path, content);
    }
}
