package com.baidu.input.ime.cloudinput;

/**
 * A cloud search hint for the typed text: the hint line, the keyword it searches, the search tab
 * to open and how often a day it may show.
 */
public class CloudOutputSearch {
    public String hint;
    public String keyword;
    public int jump_tab;
    public int show_count;
}
