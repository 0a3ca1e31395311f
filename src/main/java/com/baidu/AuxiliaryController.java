package com.baidu;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility helper on ROMs that read the keyboard aloud: it keeps track of whether touch
 * exploration is on while the service lives.
 */
public final class AuxiliaryController implements AccessibilityManager.TouchExplorationStateChangeListener {
    private AccessibilityManager manager;
    private boolean touchExploration;

    public AuxiliaryController(Context context) {
        manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null) {
            touchExploration = manager.isTouchExplorationEnabled();
            manager.addTouchExplorationStateChangeListener(this);
        }
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        touchExploration = enabled;
    }

    public boolean isTouchExploration() {
        return touchExploration;
    }

    public void destroy() {
        if (manager != null) {
            manager.removeTouchExplorationStateChangeListener(this);
            manager = null;
        }
    }
}
