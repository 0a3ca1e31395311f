package com.baidu;

/**
 * The keymap (input type of the current language) in use and the one used before it, so a switch
 * can go back; also the panel type the keyboard shows. Bound to the service's input state.
 */
public final class KeymapSelector {
    private static InputState state;
    private static InputType current;
    private static InputType secondary;
    private static int panelType;

    private KeymapSelector() {
    }

    public static void bind(InputState inputState) {
        state = inputState;
    }

    /** The keymap in use: the one chosen last, or the one of the state's input type. */
    public static InputType getCurrentKeymap() {
        if (current == null && state != null) {
            current = LocaleResolver.findInputTypeByCode(SubtypeTreeBuilder.buildDefaultLanguage(), state.type);
        }
        return current;
    }

    public static InputType getSecondaryKeymap() {
        return secondary;
    }

    /** Switches to the keymap; the one in use becomes the secondary one. */
    public static void setKeymap(InputType keymap) {
        if (keymap == null || keymap.equals(current)) {
            return;
        }
        secondary = current;
        current = keymap;
        byte code = LocaleResolver.typeToCode(keymap.getType());
        if (state != null && code != 0) {
            state.setType(code);
        }
    }

    public static void applyPanelType(int type) {
        panelType = type;
    }

    public static int getPanelType() {
        return panelType;
    }

    /** Forgets the chosen keymap, so the next lookup follows the input state again. */
    public static void reset() {
        current = null;
    }
}
