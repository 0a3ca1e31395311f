/*
 * Holds a lazily created, shared set of strings read line by line from the emojis/wildEmoji asset
 * and answers exact membership queries.
 */
package com.baidu;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;

public class WildEmojiSet {
    private HashSet<String> wildEmojis = new HashSet<String>();
    private static volatile WildEmojiSet instance = null;

    private WildEmojiSet() {
        loadWildEmojis();
    }

    /**
     * Double-checked locking on the volatile field builds the instance once, reading the asset on
     * the first call.
     */
    public static WildEmojiSet getInstance() {
        if (instance == null) {
            synchronized (WildEmojiSet.class) {
                if (instance == null) {
                    instance = new WildEmojiSet();
                }
            }
        }
        return instance;
    }

    private void loadWildEmojis() {
        byte[] buff = AssetReader.readAsset(AppContext.imeService, "emojis/wildEmoji");
        List<String> lists = BaseFileUtils.readLines(new ByteArrayInputStream(buff));
        // An empty asset leaves the set empty, so isWildEmoji then returns false for every input.
        if (!ArrayUtils.isEmpty(lists))
            wildEmojis.addAll(lists);
    }
    
    public boolean isWildEmoji(String emoji){
        if(wildEmojis.contains(emoji)){
            return true;
        }else{
            return false;
        }
    }

}
