package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.event.OperatingBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The operating (campaign) words: saying one of them in voice input shows its card instead of the
 * text. Words come with their beans from the operating config.
 */
public class OperatingWordManager {
    private static final OperatingWordManager INSTANCE = new OperatingWordManager();
    private final Map<String, OperatingBean> beans = new HashMap<>();

    public static OperatingWordManager getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String word, OperatingBean bean) {
        if (!TextUtils.isEmpty(word) && bean != null) {
            beans.put(normalize(word), bean);
        }
    }

    public synchronized void clear() {
        beans.clear();
    }

    /** The bean of the word the text is (ending punctuation and blanks ignored), or null. */
    public synchronized OperatingBean findBean(String text) {
        if (TextUtils.isEmpty(text) || beans.isEmpty()) {
            return null;
        }
        return beans.get(normalize(text));
    }

    private static String normalize(String text) {
        return text.replaceAll("[\\s，。？！,.?!]+$", "").trim();
    }
}
