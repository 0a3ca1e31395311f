package com.baidu;

/** Locale names of input modes that have no dictionary of their own. */
public class DictionaryConfig {
    public static String[] MODE_NAMES = {"手写", "五笔", "笔画"};
}
