package com.baidu;

/**
 * Whether an input suggestion (a card suggested from the text being typed) is on screen over the
 * candidate bar.
 */
public final class InputInputSuggestionHelper {
    private static final InputInputSuggestionHelper INSTANCE = new InputInputSuggestionHelper();

    private boolean showing;

    private InputInputSuggestionHelper() {
    }

    public static InputInputSuggestionHelper getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
