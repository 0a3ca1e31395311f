package com.baidu.input.ime.searchservice.bean;

import com.baidu.SsListItem;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recommended hot words of the search service, built from the server's list items. Each item's
 * content is a JSON object {"id": n, "words": [...]} (switch n: a keyword list, 2 pictures, 3 emoji)
 * and/or {"id": n, "categories": [{"prefix", "prefixFull", "editorId", "icon"}, ...]}.
 */
public class CommendatoryHotWordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<Integer, String[]> switches = new HashMap<Integer, String[]>();
    private final HashMap<Integer, VerticalCategoryBean[]> categories = new HashMap<Integer, VerticalCategoryBean[]>();

    public static CommendatoryHotWordBean fromItems(List<SsListItem> items) {
        CommendatoryHotWordBean bean = new CommendatoryHotWordBean();
        Gson gson = new Gson();
        for (SsListItem item : items) {
            if (item == null || item.content == null) {
                continue;
            }
            try {
                JSONObject json = new JSONObject(item.content);
                int id = json.optInt("id");
                JSONArray words = json.optJSONArray("words");
                if (words != null) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < words.length(); i++) {
                        list.add(words.optString(i));
                    }
                    bean.switches.put(id, list.toArray(new String[list.size()]));
                }
                JSONArray cats = json.optJSONArray("categories");
                if (cats != null) {
                    bean.categories.put(id, gson.fromJson(cats.toString(), VerticalCategoryBean[].class));
                }
            } catch (Exception e) {
                // An item that is not such JSON adds nothing.
            }
        }
        return bean;
    }

    /** The keyword list of switch id, null when the server sent none. */
    public String[] getSwitch(int id) {
        return switches.get(id);
    }

    public Collection<VerticalCategoryBean[]> categoryValues() {
        return categories.values();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommendatoryHotWordBean)) {
            return false;
        }
        CommendatoryHotWordBean other = (CommendatoryHotWordBean) o;
        return sameWords(switches, other.switches) && categories.keySet().equals(other.categories.keySet());
    }

    private static boolean sameWords(Map<Integer, String[]> a, Map<Integer, String[]> b) {
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Integer key : a.keySet()) {
            if (!Arrays.equals(a.get(key), b.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return switches.keySet().hashCode() * 31 + categories.keySet().hashCode();
    }
}
