package com.baidu;

import com.baidu.input.pub.CoreString;

/**
 * The emoji a voice result suggests, for the row in the voice card: a tap commits the emoji and
 * then takes the card away.
 */
public class EmojiCardAdapter {
    private final CoreString[] results;
    private final Runnable onRemove;
    private final boolean separator;
    private final boolean defaultSkin;

    public EmojiCardAdapter(CoreString[] results, Runnable onRemove, boolean separator, boolean defaultSkin) {
        this.results = results == null ? new CoreString[0] : results;
        this.onRemove = onRemove;
        this.separator = separator;
        this.defaultSkin = defaultSkin;
    }

    public int getCount() {
        int n = 0;
        for (CoreString cs : results) {
            if (cs != null && cs.value != null) {
                n++;
            }
        }
        return n;
    }

    /** The text of the i-th suggestion (nulls skipped). */
    public String getText(int i) {
        for (CoreString cs : results) {
            if (cs != null && cs.value != null && i-- == 0) {
                return cs.value;
            }
        }
        return null;
    }

    public boolean hasSeparator() {
        return separator;
    }

    public boolean isDefaultSkin() {
        return defaultSkin;
    }

    public void onItemClick(int i) {
        String text = getText(i);
        if (text != null && InputCoreManager.imeService != null && InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.commitText(text);
        }
        if (onRemove != null) {
            onRemove.run();
        }
    }
}
