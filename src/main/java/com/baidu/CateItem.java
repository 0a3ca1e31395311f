package com.baidu;

import java.util.ArrayList;

/** A lazy-corpus category: its id, name, whether it is hidden, and its phrases. */
public class CateItem {
    /** One phrase of a category. */
    public static class CorpusEntry {
        public String text;

        public CorpusEntry() {
        }

        public CorpusEntry(String text) {
            this.text = text;
        }
    }

    public int id;
    public String mName;
    public boolean hidden;
    public ArrayList<CorpusEntry> items;

    public CateItem() {
    }
}
