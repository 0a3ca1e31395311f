/*
 * Answers a bridge request about one skin. It reads type and token from the request JSON and
 * reports three things through the callback: whether the matching theme is installed, whether it
 * is the current theme, and whether a share record exists for that type and token. Share records
 * are kept as "type,token,timestamp" lines in a private config file. Each call reloads the file,
 * keeps only records from the last 30 days, and writes the kept records back. mType and token are
 * overwritten on every call.
 */
package com.baidu;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.theme.ThemeInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinShareHandler implements BridgeHandler {
    /**
     * 皮肤分享类型
     */
    private int mType;
    private String token;

    /**
     * Maps a (type, token) pair to the share timestamp string, in milliseconds, read from the
     * file.
     */
    private HashMap<Pair<Integer, String>, String> skinShareCache;

    @Override
    public void handle(String data, BridgeCallback callback) {
        JSONObject result = new JSONObject();
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            // These checks throw inside the try, so the catch turns them into a reply with result
            // -1.
            if(TextUtils.isEmpty(token)) {
                throw new IllegalArgumentException("token is empty!");
            }
            if(mType < 0) {
                throw new IllegalArgumentException("type can not be empty!");
            }

            String ext;
            // Type 0 picks one extension and any other non-negative type picks another. The theme
            // is looked up by the token plus that extension.
            if(mType == 0) {
                ext = SkinResources.extArray[1];
            } else {
                ext = SkinResources.extArray[11];
            }
            ThemeInfo info = ThemeManager.getInstance().getThemeByName(token + ext);
            ThemeInfo cur = ThemeManager.getInstance().getCurrentTheme();
            // Installed is true only when the theme exists and its state is 3 or 4.
            boolean install = info != null
                    && (info.state == 4 || info.state == 3);
            boolean in_use = cur != null && cur.token.equals(token);
            boolean share = false;

            // Share is true when a record under 30 days old exists for this exact type and token.
            // The stored timestamp is not checked any further.
            loadShareCache();
            if(skinShareCache != null && !skinShareCache.isEmpty()) {
                String cacheValue = skinShareCache.get(new Pair<Integer, String>(mType, token));
                if(cacheValue != null) {
                    share = true;
                }
            }
            result.put("result", 0);
            result.put("install", install);
            result.put("in_use", in_use);
            result.put("share", share);
            // Writes back only the records that survived the 30-day filter. An empty cache writes
            // nothing.
            saveShareCache();
        } catch (Exception e) {
            try {
                result.put("result", -1);
            } catch (JSONException e1) {}
        } finally {
            // The callback gets a reply on both success and failure. With a null callback the
            // result is dropped.
            if(callback != null) {
                callback.onResult(result.toString());
            }
        }
    }

    private void parseParams(JSONObject params) {
        // A missing type becomes -1 and a missing token becomes the empty string, and handle
        // rejects both.
        this.mType = params.optInt("type", -1);
        this.token = params.optString("token");
    }

    private void loadShareCache() {
        File file = new File(PathManager.getInstance().getPrivateConfigPath("share_skin_data"));
        // Returning here leaves skinShareCache as it is, so it keeps whatever an earlier call on
        // this instance loaded.
        if(!file.exists()) {
            return;
        }
        skinShareCache = new HashMap<>();
        BufferedReader reader = null;
        long now = System.currentTimeMillis();
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while((line= reader.readLine()) != null) {
                String[] params = line.split(",");
                // A token that contains a comma splits into more than three parts, so its line is
                // skipped.
                if(params.length != 3) {
                    continue;
                }
                // The 30-day limit is 2,592,000,000 ms. A record written 31 days ago has pass
                // 2,678,400,000 and is dropped. A future timestamp gives a negative pass and is
                // kept.
                long pass = now - Long.parseLong(params[2]);
                //保留30天分享数据
                if(pass <= 30L * 24 * 3600 * 1000) {
                    skinShareCache.put(new Pair<Integer, String>(Integer.parseInt(params[0])
                            , params[1]), params[2]);
                }
            }
        } catch (Exception e) {
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
    }

    private void saveShareCache() {
        if(skinShareCache == null || skinShareCache.isEmpty()) {
            return;
        }
        File file = new File(PathManager.getInstance().getPrivateConfigPath("share_skin_data"));
        BufferedWriter writer = null;
        try {
            // FileWriter truncates the file, so it ends up holding only the current cache entries.
            writer = new BufferedWriter(new FileWriter(file));
            for(Map.Entry<Pair<Integer, String>, String> entry : skinShareCache.entrySet()) {
                // Writes the same three-field line format that loadShareCache reads.
                writer.write(entry.getKey().first + "," + entry.getKey().second + ","
                        + entry.getValue() + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {}
            }
        }
    }
}
