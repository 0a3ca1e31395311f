package com.baidu;

/**
 * Switches the engine's bundled cells for the handwriting-like input types: cell 19, or the
 * default cells (1 to 18), on and off; resetEngine reloads the engine to take the change.
 */
public class StatLogger {
    private static final int CELL_19 = 19;
    private static final int DEFAULT_CELLS = 18;

    private static void enable(int from, int to, boolean on) {
        if (AppContext.inputCore == null) {
            return;
        }
        synchronized (AppContext.inputCore) {
            for (int id = from; id <= to; id++) {
                AppContext.inputCore.PlCellEnable(id, on);
            }
        }
    }

    public static void enableCell19() {
        enable(CELL_19, CELL_19, true);
    }

    public static void disableCell19() {
        enable(CELL_19, CELL_19, false);
    }

    public static void enableDefaultCells() {
        enable(1, DEFAULT_CELLS, true);
    }

    public static void disableDefaultCells() {
        enable(1, DEFAULT_CELLS, false);
    }

    public static boolean isEnabled() {
        return AppContext.inputCore != null;
    }

    public static void resetEngine() {
        if (AppContext.inputCore != null) {
            synchronized (AppContext.inputCore) {
                AppContext.closeCore();
                AppContext.reinitInputCore(AppContext.getApplication());
            }
        }
    }
}
