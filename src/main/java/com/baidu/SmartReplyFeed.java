package com.baidu;

import android.util.Pair;

import java.util.List;

/** Hears of the chat read from the screen: its title and its messages (type, text). */
public interface SmartReplyFeed {
    void onMessages(String title, List<Pair<Integer, String>> msgs);
}
