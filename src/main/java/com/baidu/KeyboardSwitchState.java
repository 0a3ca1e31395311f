package com.baidu;

/**
 * The keyboard switching state: the two input types the "switch" key toggles between (slot 1
 * primary, slot 2 secondary) and the selected one, how the "next layout" key acts (keyMode: 0
 * nothing, 1 a chooser popup, other values switch at once), and the state of that popup.
 */
public final class KeyboardSwitchState {

    /** How the next-layout key acts: 0 nothing, 1 shows the chooser popup, else switches directly. */
    public static byte keyMode = 1;
    /** The highlighted entry of the chooser popup. */
    public static int keyIndex;
    /** State of the chooser popup; 3 once it was dismissed. */
    public static int popupState;

    private static InputType primary;
    private static InputType secondary;
    private static InputType committedPrimary;
    private static InputType committedSecondary;
    private static int selectedSlot = 1;
    private static int style;
    private static int popupType;
    private static int popupMode = 1;
    private static int menuIndex;
    private static int pendingIndex = -1;
    private static byte keyboardType;

    private KeyboardSwitchState() {
    }

    public static InputType getPrimary() {
        return primary;
    }

    public static InputType getSecondary() {
        return secondary;
    }

    /** Makes the input type the primary one; the former primary moves to the secondary slot. */
    public static void putPrimary(InputType type) {
        if (type == null || type.equals(primary)) {
            return;
        }
        if (primary != null) {
            secondary = primary;
        }
        primary = type;
        selectedSlot = 1;
    }

    /** Whether the slot (1 or 2) holds an input type. */
    public static boolean isSet(int slot) {
        return slot == 1 ? primary != null : slot == 2 && secondary != null;
    }

    public static void select(int slot) {
        if (slot == 1 || slot == 2) {
            selectedSlot = slot;
        }
    }

    public static int getSelected() {
        return selectedSlot;
    }

    public static InputType getSelectedType() {
        return selectedSlot == 2 ? secondary : primary;
    }

    public static void setStyle(int value) {
        style = value;
    }

    public static int getStyle() {
        return style;
    }

    /** Keeps the slots as they are now; {@link #refreshKeyboardConfig()} goes back to them. */
    public static void commit() {
        committedPrimary = primary;
        committedSecondary = secondary;
    }

    /** Drops uncommitted slot changes and the chooser's transient state. */
    public static void refreshKeyboardConfig() {
        primary = committedPrimary;
        secondary = committedSecondary;
        keyIndex = 0;
        pendingIndex = -1;
    }

    /** The keyboard of the type is showing. */
    public static void apply(byte type) {
        keyboardType = type;
    }

    public static byte getKeyboardType() {
        return keyboardType;
    }

    /** Which chooser the popup shows: 1 layouts, 2 input types. */
    public static void setPopupType(int type) {
        popupType = type;
    }

    public static int getPopupType() {
        return popupType;
    }

    public static void setPopupMode(int mode) {
        popupMode = mode;
    }

    /** Whether the popup is in the mode. */
    public static boolean isEnabledFor(int mode) {
        return popupMode == mode;
    }

    public static void setMenuIndex(int index) {
        menuIndex = index;
    }

    public static int getMenuIndex() {
        return menuIndex;
    }

    /** The entry waiting to be applied; -1 for none. */
    public static void setPendingIndex(int index) {
        pendingIndex = index;
    }

    public static int getPendingIndex() {
        return pendingIndex;
    }
}
