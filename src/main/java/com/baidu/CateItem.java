package com.baidu;

import java.util.ArrayList;

/** A lazy-corpus category: its id, name, whether it is hidden, and its phrases. */
public class CateItem {
    /** One phrase of a category. */
    public static class CorpusEntry {
        public String text;

        public CorpusEntry() {
        }
    }

    public int id;
    public String mName;
    public int version;
    /** The lowest app version code the category needs. */
    public String mImeCode;
    /** The app the category belongs to ("" when any). */
    public String app;
    public boolean hidden;
    /** 0 nothing new, 1 updated, 2 new (marked on its tab until opened). */
    public int flag;
    public ArrayList<CorpusEntry> items;

    public CateItem() {
    }
}
