package com.baidu;

/**
 * Told that an AR material's trigger fired: which item's audio to play, how (loop, repeat) and the
 * trigger type (1 replay, 2 play, 3 stop).
 */
public interface ItemSelectCallback {
    void onItemSelected(String itemId, int audioId, boolean repeat, int triggerType);
}
