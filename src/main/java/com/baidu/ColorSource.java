package com.baidu;

import java.util.List;

/**
 * A reference, by number, into the loaded skin style sheet (KeyMapSkin.cssLoader): a style group
 * (a ColorEntry, with its animation items by event) or a style image (StyleData, whose number
 * holds the rule set in the high 16 bits and the style in the low 16). It is resolved each time
 * it is used, so it follows a reloaded skin. Number 0 refers to nothing.
 */
public class ColorSource {
    private final SkinContext context;
    private final int id;

    public ColorSource(SkinContext context, int id) {
        this.context = context;
        this.id = id;
    }

    public SkinContext getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    /** 0 for a reference to nothing, 1 otherwise. */
    public int getType() {
        return id == 0 ? 0 : 1;
    }

    private static StyleSheet sheet() {
        return KeyMapSkin.cssLoader;
    }

    /** The style group referred to, or null. */
    public ColorEntry getColorEntry() {
        StyleSheet sheet = sheet();
        return sheet == null || id == 0 ? null : sheet.getGroup(id);
    }

    public ColorEntry getEntry() {
        return getColorEntry();
    }

    public ColorEntry resolve() {
        return getColorEntry();
    }

    public ColorEntry resolveStyle() {
        return getColorEntry();
    }

    /** The group's animation item for the event, or null. */
    public ActionItem getItem(EventKey key) {
        StyleSheet sheet = sheet();
        return sheet == null || id == 0 ? null : sheet.getEntry(id, key);
    }

    public ActionItem resolve(EventKey key) {
        return getItem(key);
    }

    /** Adds the events the group has items for. */
    public void collectStates(List<EventKey> list) {
        StyleSheet sheet = sheet();
        if (sheet != null && id != 0) {
            sheet.collectEvents(list, id);
        }
    }

    /** The style image referred to, or null. */
    public StyleData getStyleData() {
        StyleSheet sheet = sheet();
        return sheet == null ? null : sheet.getStyleAt(id);
    }

    public StyleData getStyle() {
        return getStyleData();
    }

    /** The style image, holding its bitmap. */
    public StyleData getBitmapHolder() {
        return getStyleData();
    }

    public StyleData resolveData() {
        return getStyleData();
    }
}
