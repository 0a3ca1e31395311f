/*
 * Keeps a rotating list of voice-correction hint strings, starting from a bundled resource array
 * and replacing it with a cached or freshly fetched JSON list. The constructor sets the bundled
 * defaults synchronously, then a background task may overwrite them from the cached file.
 * requestHints fetches a new list over the network, swaps it in and saves the raw JSON to that
 * same file for later launches. nextHints hands out consecutive slices and keeps a cursor in
 * settings, so each call continues where the previous one stopped.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.core.async.AsyncTask;
import com.baidu.input_heisha.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

public class CorrectHintManager {
    /**
     * Shared by the calling thread, the load task and the network callback; after construction it
     * holds the resource array until a parsed non-empty list replaces it.
     */
    private String[] hints;

     public CorrectHintManager() {
        loadHints();
    }

    private void loadHints() {
        // The defaults are set first so nextHints has data even when no cached file exists or the
        // file fails to parse.
        hints = InputCoreManager.getAppContext().getResources().getStringArray(R.array.voice_correct_hint);
        String filePath = PathManager.getInstance().getPrivateFilesPath("voice_correct_hint");
        File hintFile = new File(filePath);
        if (hintFile.exists()) {
            // The file is read off the calling thread, so callers see the bundled hints until the
            // task finishes.
            new LoadHintsTask().execute(new String[]{filePath});
        }
    }

    public void requestHints() {
        CloudApi.getVersionInfo().subscribe(new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((ResponseBody) result);
            }

            public void handleResponse(ResponseBody body) {
                try {
                    String content = body.string();
                    String[] newHints = parseHints(content);
                    if (newHints != null) {
                        hints = newHints;
                        // The raw response text, not the parsed array, is saved so the load task
                        // can parse the file with the same routine.
                        new SaveHintsTask().execute(new String[]{content});
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int error, String reason) {

            }
        });
    }

    public String[] nextHints(int count) {
        PreferenceStore preferences = PrefsHolder.settings;
        // The cursor lives in settings, so the rotation survives restarts; the stored value is
        // advanced before slicing, but the slice uses the old value.
        int index = preferences.getInt(8, 0);
        // Example: with 5 hints, a stored cursor of 3 and a count of 2, the call returns hints 3
        // and 4 and stores 0.
        preferences.putIntAt(8, (index + count) % hints.length).apply();

        // When the count reaches the list size, the whole array is returned instead of a slice,
        // although the cursor still moves.
        if (count < hints.length) {
            String[] result = new String[count];
            for (int i = 0; i < count; i++) {
                result[i] = hints[(index + i) % hints.length];
            }

            return result;
        }

        return getHints();
    }

    public String[] getHints() {
        return hints;
    }

    /**
     * Returns null for empty text, malformed JSON, a null bean or a missing or empty list, so in
     * all these cases callers keep the current hints.
     */
    private String[] parseHints(String content) {
        if (!TextUtils.isEmpty(content)) {
            Gson parser = new Gson();
            try {
                HintListBean data = parser.fromJson(content, HintListBean.class);
                if (data != null) {
                    List<String> list = data.getHints();
                    if (list != null && list.size() != 0) {
                        return list.toArray(new String[list.size()]);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    class LoadHintsTask extends AsyncTask {

        private LoadHintsTask() {}

        @Override
        public Object doInBackground(Object[] params) {
            return readHints((String[]) params);
        }

        protected Void readHints(String... params) {
            try {
                // The file is decoded as UTF-8 and parsed with the same routine used for network
                // responses.
                String content = new String(java.nio.file.Files.readAllBytes(new File(params[0]).toPath()), "UTF-8");
                String[] h = parseHints(content);
                if (h != null) {
                    hints = h;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    class SaveHintsTask extends AsyncTask {

        private SaveHintsTask() {}

        @Override
        public Object doInBackground(Object[] params) {
            return writeHints((String[]) params);
        }

        protected Void writeHints(String... params) {
            String filePath = PathManager.getInstance().getPrivateFilesPath("voice_correct_hint");
            try {
                byte[] b = params[0].getBytes();
                // Overwrites the cache file with the latest response text.
                StreamUtils.write(b, 0, b.length, new FileOutputStream(filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
