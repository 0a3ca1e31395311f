package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the drawn surfaces ("facades") of the key board: one per animation type that animations
 * invalidate, the current candidate facade drawn inside the keyboard, and the default and
 * expression facades that key states refresh against.
 */
public final class FacadeController {

    /** A drawn surface; it draws its view and collects the area that needs redrawing. */
    public static final class Facade {
        private View view;
        private final Rect dirty = new Rect();

        public void attach(View view) {
            this.view = view;
        }

        public void draw(Canvas canvas) {
            if (view != null) {
                view.draw(canvas);
            }
            dirty.setEmpty();
        }

        public void invalidate(Rect bounds) {
            if (bounds == null) {
                return;
            }
            dirty.union(bounds);
            if (view != null && !paused) {
                view.invalidate(bounds);
            }
        }
    }

    private static final Map<Byte, Facade> byType = new HashMap<>();
    private static Facade current;
    private static Facade defaultFacade;
    private static Facade expressionFacade;
    private static boolean loaded;
    private static boolean paused;

    private FacadeController() {
    }

    public static synchronized Facade forType(byte type) {
        Facade facade = byType.get(type);
        if (facade == null) {
            facade = new Facade();
            byType.put(type, facade);
        }
        return facade;
    }

    public static Facade getCurrent() {
        return current;
    }

    public static Facade getDefaultFacade() {
        return defaultFacade;
    }

    public static Facade getExpressionFacade() {
        return expressionFacade;
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }
}
