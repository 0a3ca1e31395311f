package com.baidu.input.pub;

/** What the engine tells of an id-map cell entry: its text data. */
public class IdmapCellInfo {
    public String data;
}
