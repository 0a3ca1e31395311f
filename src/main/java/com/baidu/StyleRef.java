package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * A named style of the current skin: the animation bindings of the elements that use it (and
 * their candidate text parameters), the key layout block of a key style and its cells (items,
 * 1-based, with alternate cells), and the style ids of the space key. Only the animation
 * bindings are read here; the rest stays empty until a loader of the skin's key styles fills it.
 * One instance a name, shared by every element that names it.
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
    private final ItemRef[] cells = new ItemRef[1];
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


    /** Scales the bindings' sizes: x horizontally, y vertically (z is the text scale, unused). */
    public void scale(float x, float y, float z) {
        eventBinder.resize(y, x);
    }
}
