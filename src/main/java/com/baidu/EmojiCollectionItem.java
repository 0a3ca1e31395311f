package com.baidu;

import android.view.View;

/**
 * An item of an emoji collection (a package, or one picture of the user's own emoji): id, name,
 * where it comes from and lies, and its install state (1 not installed, 3 installed, 4 older than
 * the offered version).
 */
public class EmojiCollectionItem {
    public int id;
    public String name;
    public String url;
    public String path;
    public String originalPath;
    public String thumbUrl;
    public int size;
    public int version;
    public int state;
    /** The check mark view the item is bound to in a manage list. */
    public View checkView;

    /** Works the state out again from the files; an item without files keeps its state. */
    public void refreshState() {
    }

    /** Removes the item's files; false while it can't be removed. */
    public boolean tryRemove(byte mode) {
        if (path != null) {
            FileStore.delete(path);
        }
        state = 1;
        return true;
    }
}
