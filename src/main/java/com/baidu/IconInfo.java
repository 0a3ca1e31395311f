package com.baidu;

import java.io.File;

/**
 * The background block of a skin map: the style sheet of the keyboard's icons (in the folder the
 * block names, next to the map file) and the hint layout of the language bar: which items of that
 * sheet show the primary and secondary hints, the characters, the "more keys" mark and the icon,
 * and per touched key the primary and secondary hint items.
 * Fields: 1 sheet folder, 2 primary hint, 3 secondary hint, 4 characters, 5 more keys, 6 icon,
 * 7 primary hints per key, 8 secondary hints per key (2-byte items).
 */
public class IconInfo extends BaseElement {

    /** Which items of the icon sheet the hint bar draws. */
    public static final class HintSet {
        public int primaryHintIndex;
        public int secondaryHintIndex;
        public int charsIndex;
        public int moreKeysIndex;
        public int iconIndex;
        public int[] primaryIndices;
        public int[] secondaryIndices;
        private ItemRef[] items = new ItemRef[0];

        /** The item of the index; null for index 0 or one the sheet lacks. */
        public ItemRef getItem(int index) {
            return index > 0 && index < items.length ? items[index] : null;
        }

        public void setItems(ItemRef[] items) {
            this.items = items == null ? new ItemRef[0] : items;
        }
    }

    public StyleSheet iconSheet;
    public HintSet renderContext;
    private String sheetFolder = "";
    private final HintSet hints = new HintSet();

    @Override
    public void readField(int id, byte[] data, int len) {
        switch (id) {
            case 1:
                sheetFolder = new String(data, 0, len);
                break;
            case 2:
                hints.primaryHintIndex = bytesToInt(data, len);
                break;
            case 3:
                hints.secondaryHintIndex = bytesToInt(data, len);
                break;
            case 4:
                hints.charsIndex = bytesToInt(data, len);
                break;
            case 5:
                hints.moreKeysIndex = bytesToInt(data, len);
                break;
            case 6:
                hints.iconIndex = bytesToInt(data, len);
                break;
            case 7:
                hints.primaryIndices = bytesToInts(data, len, len / 2);
                break;
            case 8:
                hints.secondaryIndices = bytesToInts(data, len, len / 2);
                break;
            default:
                break;
        }
    }

    /** Loads the icon sheet from the folder beside the map file; the hints apply once it loaded. */
    public void load(byte srcLocation, String mapFilePath, SkinContext context) {
        String dir = "";
        if (mapFilePath != null) {
            int slash = mapFilePath.lastIndexOf(File.separatorChar);
            dir = slash >= 0 ? mapFilePath.substring(0, slash + 1) : "";
        }
        if (sheetFolder.length() > 0) {
            dir = dir + sheetFolder + File.separator;
        }
        StyleSheet sheet = new StyleSheet(srcLocation, dir);
        if (sheet.loadSheet(context)) {
            iconSheet = sheet;
            renderContext = hints;
        } else {
            iconSheet = null;
            renderContext = null;
        }
    }
}
