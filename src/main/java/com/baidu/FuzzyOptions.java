package com.baidu;

/**
 * The fuzzy pinyin pairs; entry i is stored under preference "MH" + i.
 */
public final class FuzzyOptions {
    public static final String[] items = {
            "z=zh", "c=ch", "s=sh", "n=l", "f=h", "r=l",
            "an=ang", "en=eng", "in=ing", "ian=iang", "uan=uang",
            "k=g", "h=w", "ai=an", "un=ong", "hui=fei"
    };

    private FuzzyOptions() {
    }
}
