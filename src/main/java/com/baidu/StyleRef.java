package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * A named style of the current skin and the animation bindings of the elements that use it. One
 * instance a name, shared by every element that names it.
 */
public class StyleRef {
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

    public String getName() {
        return name;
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

    /** Scales the bindings' sizes: x horizontally, y vertically (z is the text scale, unused). */
    public void scale(float x, float y, float z) {
        eventBinder.resize(y, x);
    }
}
