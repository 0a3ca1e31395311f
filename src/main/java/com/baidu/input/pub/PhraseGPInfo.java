package com.baidu.input.pub;

/** A phrase group of the engine: name, summary, whether it is on, and its list index. */
public class PhraseGPInfo {
    public int group_id;
    public String word;
    public String summary;
    public boolean is_open;
    public int index;
}
