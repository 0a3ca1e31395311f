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
    private KeyboardPanel panel;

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

    /** Whether accessibility with touch exploration is on. */
    public boolean isEnabled() {
        return manager != null && manager.isEnabled() && touchExploration;
    }

    /** Speaks the message through accessibility. */
    public void announce(String message) {
        if (manager == null || !manager.isEnabled() || message == null) {
            return;
        }
        android.view.accessibility.AccessibilityEvent event = android.view.accessibility.AccessibilityEvent.obtain(
                android.view.accessibility.AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(message);
        manager.sendAccessibilityEvent(event);
    }

    /** The keyboard panel whose keys are read out. */
    public void attach(KeyboardPanel panel) {
        this.panel = panel;
    }

    public void destroy() {
        if (manager != null) {
            manager.removeTouchExplorationStateChangeListener(this);
            manager = null;
        }
    }
}
