package com.baidu.input.pub;

/** One phrase of the engine: its input code, its text and its group. */
public class PhraseInfo {
    public String code;
    public String word;
    public int group_id;
}
