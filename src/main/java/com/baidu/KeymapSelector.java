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

    /** The keymap in use: the one of the state's input type (the one chosen last while it is). */
    public static InputType getCurrentKeymap() {
        if (state != null && (current == null || !LocaleResolver.matchesTypeCode(state.type, current.getType()))) {
            // The state holds a type code (33 pinyin, 17 English...), not the type's index.
            Language language = SubtypeTreeBuilder.buildDefaultLanguage();
            if (language != null && language.getInputTypes() != null) {
                for (InputType type : language.getInputTypes()) {
                    if (type != null && LocaleResolver.matchesTypeCode(state.type, type.getType())) {
                        current = type;
                        break;
                    }
                }
            }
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
