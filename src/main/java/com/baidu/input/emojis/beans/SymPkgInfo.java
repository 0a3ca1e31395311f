package com.baidu.input.emojis.beans;

import java.util.List;

/** A symbol (emoticon) package: uid, name, category, version, minimum app code and its items. */
public class SymPkgInfo {
    public String mUID;
    public String mName;
    public String mCate;
    public String mVesion;
    public String mImeCode;
    /** Cell ids of the package's installed keyword and id-map cells, -1 when none. */
    public int mCellID = -1;
    public int mIdmpId = -1;
    public List<Item> mList;

    /** One symbol: its text and id. */
    public static class Item {
        public String text;
        public int id;
    }
}
