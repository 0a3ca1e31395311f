package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * A named style of the current skin: the animation bindings of the elements that use it (and
 * their candidate text parameters), the key layout block of a key style and its cells (items,
 * 1-based, with alternate cells), and the style ids of the space key. Only the animation
 * bindings are read here, with the background and the cells of a bar style (the candidate bar's
 * toolbar, see addCell). One instance a name, shared by every element that names it.
 */
public class StyleRef {

    /** The key layout block of a key style. */
    public static class Layout {
        public short backgroundStyleId;
        public short normalStyleId;
        public short pressedStyleId;
        public short pressedTextStyleId;
        public short facadeStyleId;
        public short overlayStyleId;
        /** The css colour entry of the key text (normal and pressed colours). */
        public short textStyleId;
        public int baseSize;
        public int[] padding = new int[4];
        public int rightPanelWidth;
        public int cellCount;
        public int altCellCount;
        public byte shadowType;
    }

    public short spaceStyleId;
    public short spacePressedStyleId;
    private final Layout layout = new Layout();
    private ItemRef[] cells = new ItemRef[1];
    /** Each cell's left, width and height in design pixels, scaled into the cell by scale(). */
    private int[][] cellDesign = new int[1][];
    private final ItemRef[] altCells = new ItemRef[1];
    private static final Map<String, StyleRef> styles = new HashMap<>();
    private final String name;
    private final EventBinder eventBinder = new EventBinder();
    private boolean initialized;

    private StyleRef(String name) {
        this.name = name;
    }

    public static synchronized StyleRef lookup(String name) {
        StyleRef style = styles.get(name);
        if (style == null) {
            style = new StyleRef(name);
            styles.put(name, style);
        }
        return style;
    }

    /** Loads the style's animation bindings once. */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        eventBinder.checkMatrixLoaded();
        eventBinder.buildActions();
    }

    public EventBinder getEventBinder() {
        return eventBinder;
    }

    public Layout getLayout() {
        return layout;
    }

    /** Cell index (1-based), or null when the style has no such cell. */
    public ItemRef getCell(int index) {
        return index > 0 && index < cells.length ? cells[index] : null;
    }

    public ItemRef getAltCell(int index) {
        return index > 0 && index < altCells.length ? altCells[index] : null;
    }


    /**
     * A cell read from the skin ("key code,icon,left,width,height", design pixels from the top
     * left of the element) with the word that stands for its icon; a cell of the same icon is
     * replaced, as every keymap names the shared style again.
     */
    public synchronized void addCell(int[] values, String label) {
        int index = cells.length;
        for (int i = 1; i < cells.length; i++) {
            if (cells[i] != null && cells[i].code == values[1]) {
                index = i;
            }
        }
        if (index == cells.length) {
            cells = java.util.Arrays.copyOf(cells, index + 1);
            cellDesign = java.util.Arrays.copyOf(cellDesign, index + 1);
        }
        ItemRef cell = new ItemRef();
        cell.keyCode = values[0];
        cell.code = values[1];
        cell.label = label;
        cell.position = 1;
        cell.offset[0] = values[2];
        cell.size[0] = values[3];
        cell.size[1] = values[4];
        cells[index] = cell;
        cellDesign[index] = new int[]{values[2], values[3], values[4]};
        layout.cellCount = cells.length - 1;
    }

    /** Scales the bindings' and cells' sizes: x horizontally, y vertically (z is the text scale, unused). */
    public void scale(float x, float y, float z) {
        eventBinder.resize(y, x);
        for (int i = 1; i < cells.length; i++) {
            if (cells[i] != null) {
                cells[i].offset[0] = cellDesign[i][0] * x;
                cells[i].size[0] = cellDesign[i][1] * x;
                cells[i].size[1] = cellDesign[i][2] * y;
            }
        }
    }
}
