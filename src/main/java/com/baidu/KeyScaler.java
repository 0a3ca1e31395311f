package com.baidu;

/**
 * Keeps the candidate area and the keys of a skin panel at the keyboard size the user chose
 * (AppContext.keyboardScalePercent). Sizes are taken from the skin's own bounds each time, so
 * repeated calls do not add up.
 */
public final class KeyScaler {
    private static float scale = 1f;

    private KeyScaler() {
    }

    public static void refreshScale() {
        scale = AppContext.keyboardScalePercent / 100f;
    }

    /** The candidate node gets the skin's height times the scale, from the same top. */
    public static void adjust(WidgetNode candidate) {
        if (candidate == null || candidate.savedBounds == null) {
            return;
        }
        candidate.bounds.set(candidate.savedBounds);
        candidate.bounds.bottom = candidate.bounds.top + Math.round(candidate.savedBounds.height() * scale);
    }

    /** Each key is drawn scaled about its centre inside its own bounds. */
    public static void updateKey(KeyMapSkin panel, byte type) {
        if (panel == null || panel.keys == null || scale == 1f) {
            return;
        }
        for (CandidateItem key : panel.keys) {
            if (key == null) {
                continue;
            }
            int dw = Math.round(key.bounds.width() * (1f - scale) / 2f);
            int dh = Math.round(key.bounds.height() * (1f - scale) / 2f);
            key.drawBounds.set(key.bounds.left + dw, key.bounds.top + dh,
                    key.bounds.right - dw, key.bounds.bottom - dh);
        }
    }
}
