package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation items the style groups point at (by number, from 1), read from the skin's
 * "item.ini" beside default.css: one "[ITEM]" section an item, its records the tags of a
 * TextSpec, which builds the item. Item 0 is none.
 */
public class ItemPool extends BinaryLoader {
    private static final int ITEM = 0x495445;

    private final String basePath;
    private final List<ActionItem> items = new ArrayList<>();
    private SkinContext context;
    private TextSpec current;
    /** Scale the items' sizes were last brought to, for callers that place them. */
    private float scale = 1f;

    public ItemPool(byte mode, String basePath) {
        setMode(mode);
        this.basePath = basePath;
    }

    /** Reads the items; a skin without the file keeps none. */
    public void load(SkinContext context) {
        this.context = context;
        items.clear();
        byte[] bytes = readFile(mode, basePath + "item.ini", (byte) 0);
        if (bytes != null) {
            parse(bytes, false);
            finishItem();
        }
        this.context = null;
        loaded = true;
    }

    private void finishItem() {
        if (current != null) {
            items.add(current.valid ? current.build() : null);
            current = null;
        }
    }

    @Override
    protected void onBeginElement(int tag) {
        finishItem();
        if (tag == ITEM) {
            current = new TextSpec();
        }
    }

    @Override
    protected void onCommand(int tag, int attr, int extra, int len) {
        if (current != null) {
            current.parseTag(context, attr, buffer, len);
        }
    }

    public ActionItem getItem(int index) {
        return index > 0 && index <= items.size() ? items.get(index - 1) : null;
    }

    public void scaleAll(float factor) {
        scale *= factor;
    }

    public float getScale() {
        return scale;
    }

    public void clean() {
        items.clear();
        current = null;
        scale = 1f;
        loaded = false;
    }
}
