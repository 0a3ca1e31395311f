package com.baidu;

import android.text.TextUtils;

/** An emoji or word reply the cloud offered; a tap puts it into the editor. */
public class WordReply extends PlainTextReplyItem {

    private WordReply(String word) {
        super(word, "emoji");
    }

    /** Null for an empty word. */
    public static WordReply fromWord(String word) {
        return TextUtils.isEmpty(word) ? null : new WordReply(word);
    }
}
