package com.baidu;

/**
 * The program's global state under the name some callers use: the fields of
 * {@link InputCoreManager}, plus the emoji data manager and a few panel heights.
 */
public class Global extends InputCoreManager {

    /** The emoji data in use; set by the emoji manager when it is made. */
    public static EmojiManager emojiManager;
    /** Height of the keyboard's input view. */
    public static int inputViewHeight;
    /** Height of a panel shown above the keyboard (search cards and the like). */
    public static int extraPanelHeight;
    /** Height of the candidate row of the key map; 0 when it has none. */
    public static int keymapCandHeight;

    protected Global() {
    }
}
