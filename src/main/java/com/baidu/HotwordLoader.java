package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.R;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotwordLoader {

    /**
     * Returns an array of hotwords.
     * If the hotword file can't be read or parsed,
     * the default hotword array included in the application will be returned.
     *
     * @param cxt the context
     * @return an array of hotwords included in hotwords.json
     */
    public static final String[] loadHotwords(Context cxt) {
        String data = readHotwordsFile();
        String[] hotwords = parseHotwords(data);
        // Falls back to the bundled array whenever parsing yields null, whether the file is
        // missing or its content is bad.
        if(hotwords == null)
            hotwords = cxt.getResources().getStringArray(R.array.hotwords);
        return hotwords;
    }

    /**
     * Parse hotwords.json
     * @param data the json content to parse
     * @return an array of hotwords included in hotwords.json, or null if failed to parse the data string
     */
    public static final String[] parseHotwords(String data) {
        String result[] = null;
        if(data != null)
            try {
                JSONObject json = new JSONObject(data);
                // getJSONArray throws when "words" is missing, and getString throws for an entry
                // without "word". Either way the whole list is discarded and null is returned,
                // never a partial list.
                JSONArray hotwords = json.getJSONArray("words");
                if(hotwords != null) {
                    int length = hotwords.length();
                    String[] words = new String[length];
                    for(int i = 0; i < length; i++) {
                        JSONObject word = hotwords.optJSONObject(i);
                        words[i] = word.getString("word");
                    }
                    result = words;
                }
            } catch(JSONException ignored) { }
        return result;
    }

    /**
     * Reads the file `hotwords.json` from the private files path
     * @return the content of `hotwords.json`, or null if failed
     */
    private static final String readHotwordsFile() {
        FileInputStream fis = null;
        String data = null;
        try {
            data = PathManager.getInstance().getPrivateFilesPath("hotwords.json");
            fis = new FileInputStream(data);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            data = new String(buffer);
        } catch(Exception e) {
            data = null;
        } finally {
            try {
                if(fis != null)
                    fis.close();
            } catch(Exception ignored) {
            }
        }
        return data;
    }
}
