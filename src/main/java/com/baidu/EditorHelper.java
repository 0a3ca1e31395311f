/*
 * Moves the caret of the controller's composing buffer one step left or right for an edit panel,
 * and picks a highlight color from dark-mode and theme state. Both caret moves use the same order:
 * test the bound, move, resetCursor, show the panel, then log a three-byte event whose last byte
 * is the new caret position.
 */
package com.baidu;

import com.baidu.util.GraphicsLibrary;

public class EditorHelper {
    /**
     * Captured once when the helper is built, so a controller assigned to the service later is not
     * seen here.
     */
    private InputController controller = AppContext.imeService.imeController;

    public final void resetCursor() {
        // Key code 4 and the refresh are sent only while the second IME state is active; otherwise
        // nothing happens.
        if (this.controller.imeState2.isActive()) {
            this.controller.handleKey(4);
            this.controller.update();
        }
    }

    public final int getThemeColor(int firstColor, int secondColor) {
        // The dark setting wins over any theme lookup, and night mode passes the same fixed value
        // through the night-mode conversion.
        if (ConfigHolder.getSettings2().isDark()) {
            if (ImeSettings.nightMode) {
                return GraphicsLibrary.changeToNightMode(-1017993);
            }
            return -1017993;
        }
        ThemeHelper themeHelper = ThemeHelper.getInstance(AppContext.getApplication());
        // A match for either color id at level 2 leads to a level-3 check. A match there too picks
        // between a night and a day value, a level-2-only match gives a third value, and no match
        // gives the last.
        if (themeHelper.getColor(firstColor, 2) == -15790321 || themeHelper.getColor(secondColor, 2) == -15790321) {
            if (themeHelper.getColor(firstColor, 3) == -15790321 || themeHelper.getColor(secondColor, 3) == -15790321) {
                if (ImeSettings.nightMode) {
                    return -7829368;
                }
                return -16777216;
            }
            return -14893475;
        }
        return -1214601;
    }

    public boolean undo(SwitchablePanel panel) {
        ComposingBuffer buffer = this.controller.getComposingBuffer();
        // With an empty span stack the left bound is position 0, otherwise the current candidate
        // index; a false result leaves the buffer and the panel untouched.
        boolean canUndo = buffer.isCaretAfter(buffer.isSpanStackEmpty() ? 0 : buffer.getCaretCandidateIndex());
        if (canUndo) {
            buffer.moveCaretLeft();
            resetCursor();
            panel.show();
            // The caret position is cast to byte, so positions above 127 wrap to negative values
            // in the log.
            PluginRegistry.get(ImeLogEvent.class).writeByte((byte) 18, (byte) 12, (byte) buffer.getCaretPos());
        }
        return canUndo;
    }

    public boolean redo(SwitchablePanel panel) {
        ComposingBuffer composingStringHelp = this.controller.getComposingBuffer();
        String composingText = composingStringHelp.getComposingText(true);
        // The right bound is the non-space count of the full composing text, mapped to a caret
        // position; redo is allowed only while the caret is before it.
        boolean canRedo = composingStringHelp.isCaretBefore(composingStringHelp.toPosition(composingStringHelp.countNonSpace(composingText, composingText.length())));
        if (canRedo) {
            composingStringHelp.moveCaretRight();
            resetCursor();
            panel.show();
            PluginRegistry.get(ImeLogEvent.class).writeByte((byte) 18, (byte) 13, (byte) composingStringHelp.getCaretPos());
        }
        return canRedo;
    }
}
