package com.baidu;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/**
 * Hands touch exploration (spoken feedback) over to the keyboard's panels: each panel type
 * registers its view, and the one shown takes the hover events. Enabled only while the system's
 * touch exploration is on.
 */
public class ThemeDelegate {
    private final Context context;
    private final SparseArray<View> panels = new SparseArray<>();
    private int visiblePanel = -1;

    public ThemeDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        AccessibilityManager manager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public void register(int panelType, View view) {
        panels.put(panelType, view);
    }

    public void attach(int panelType, View view) {
        panels.put(panelType, view);
        visiblePanel = panelType;
    }

    public void setVisible(int panelType) {
        visiblePanel = panelType;
    }
}
