package com.baidu;

import android.content.Context;

import com.baidu.EmojiPkgFactory.EmojiPkg;
import com.baidu.EmojiPkgFactory.VersionedEmojiPkg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of recommended emoji or symbol packages the server sent: a JSON array (or an
 * object holding it under "list") of {"id", "name", "url", "thumb"}; symbol packages also carry
 * "key" and "ver". Entries without a positive id are skipped. The result is in packages (empty
 * when the text cannot be read).
 */
public class RecommendParser {
    public EmojiPkg[] packages = new EmojiPkg[0];

    public void parseEmoji(Context context, String text, int max, int offset) {
        parse(text, max, offset, false);
    }

    public void parseSymbol(Context context, String text, int max, int offset) {
        parse(text, max, offset, true);
    }

    private void parse(String text, int max, int offset, boolean symbol) {
        List<EmojiPkg> result = new ArrayList<>();
        try {
            JSONArray array = readArray(text);
            for (int i = Math.max(0, offset); array != null && i < array.length() && result.size() < max; i++) {
                JSONObject item = array.optJSONObject(i);
                int id = item == null ? 0 : item.optInt("id");
                if (id <= 0) {
                    continue;
                }
                EmojiPkg pkg;
                if (symbol) {
                    VersionedEmojiPkg versioned = EmojiPkgFactory.newVersionedPkg(id);
                    versioned.sourceKey = item.optString("key");
                    versioned.version = item.optInt("ver");
                    pkg = versioned;
                } else {
                    pkg = EmojiPkgFactory.newEmojiPkg(id);
                }
                pkg.uid = String.valueOf(id);
                pkg.name = item.optString("name");
                pkg.displayName = pkg.name;
                pkg.url = item.optString("url");
                pkg.thumbUrl = item.optString("thumb");
                result.add(pkg);
            }
        } catch (JSONException e) {
            result.clear();
        }
        packages = result.toArray(new EmojiPkg[0]);
    }

    private static JSONArray readArray(String text) throws JSONException {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        return new JSONObject(trimmed).optJSONArray("list");
    }
}
