/*
 * Lists the logo-menu functions, each with a title string and icon colouring, and ties toggle
 * halves together through two maps filled once in the static block. COUNTERPARTS maps each half to
 * the other and PRIMARIES maps both halves to the first; the static lookups read only these maps,
 * so a function absent from them counts as no toggle.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import com.baidu.input_heisha.R;

import java.util.EnumMap;

/**
 * The functions of the toolbar's logo menu. A function's menu code is ordinal + 3865 unless
 * MenuFunctionCodes fixes it, so new functions go before CLICK_INDEX_OTHER only with care. Toggles
 * come as pairs: the primary (e.g. FLOAT_MODE) and its counterpart shown while the state is on
 * (NOT_FLOAT_MODE); only one of a pair stands in the menu.
 */
public enum MenuFunction {
    /**
     * Order matters: getIconId returns the ordinal, so THEME uses icon 0, EMOJI icon 1, and
     * inserting a constant shifts the icon of every one after it. Every second half of a pair
     * below is HIGHLIGHT and every first half NORMAL.
     */
    CLICK_INDEX_THEME(R.string.menu_fn_theme, MenuIconColorType.NORMAL),
    CLICK_INDEX_EMOJI(R.string.menu_fn_emoji, MenuIconColorType.NORMAL),
    CLICK_INDEX_IM(R.string.menu_fn_im, MenuIconColorType.NORMAL),
    CLICK_INDEX_CK(R.string.menu_fn_ck, MenuIconColorType.NORMAL),
    CLICK_INDEX_SETTING(R.string.menu_fn_setting, MenuIconColorType.NORMAL),
    CLICK_INDEX_NIGHTMODE(R.string.menu_fn_nightmode, MenuIconColorType.NORMAL),
    CLICK_INDEX_DAYMODE(R.string.menu_fn_daymode, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_ADJUSTHEIGHT(R.string.menu_fn_adjustheight, MenuIconColorType.NORMAL),
    CLICK_INDEX_SIMPLIFIED(R.string.menu_fn_simplified, MenuIconColorType.NORMAL),
    CLICK_INDEX_TRADITIONAL(R.string.menu_fn_traditional, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_SOUND(R.string.menu_fn_sound, MenuIconColorType.NORMAL),
    CLICK_INDEX_VIBRATE(R.string.menu_fn_vibrate, MenuIconColorType.NORMAL),
    CLICK_INDEX_KEYWRITE(R.string.menu_fn_keywrite, MenuIconColorType.NORMAL),
    CLICK_INDEX_NO_KEYWRITE(R.string.menu_fn_no_keywrite, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_TOOL(R.string.menu_fn_tool, MenuIconColorType.NORMAL),
    CLICK_INDEX_TOOL_MANAGER(R.string.menu_fn_tool_manager, MenuIconColorType.NORMAL),
    CLICK_INDEX_PADMODE(R.string.menu_fn_padmode, MenuIconColorType.NORMAL),
    CLICK_INDEX_NON_PADMOD(R.string.menu_fn_non_padmod, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_EDITOR(R.string.menu_fn_editor, MenuIconColorType.NORMAL),
    CLICK_INDEX_SEARCH(R.string.menu_fn_search, MenuIconColorType.NORMAL),
    CLICK_INDEX_CARD_SEARCH(R.string.menu_fn_card_search, MenuIconColorType.NORMAL),
    CLICK_INDEX_VOICE(R.string.menu_fn_voice, MenuIconColorType.NORMAL),
    CLICK_INDEX_EMOJI_INVER_OPEN(R.string.menu_fn_emoji_inver_open, MenuIconColorType.NORMAL),
    CLICK_INDEX_EMOJI_INVER_CLOSE(R.string.menu_fn_emoji_inver_close, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_SUG(R.string.menu_fn_sug, MenuIconColorType.NORMAL),
    CLICK_INDEX_HANDWRITE_MODE(R.string.menu_fn_handwrite_mode, MenuIconColorType.NORMAL),
    CLICK_INDEX_FLOAT_MODE(R.string.menu_fn_float_mode, MenuIconColorType.NORMAL),
    CLICK_INDEX_NOT_FLOAT_MODE(R.string.menu_fn_not_float_mode, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_SINGLE(R.string.menu_fn_single, MenuIconColorType.NORMAL),
    CLICK_INDEX_DOUBLE(R.string.menu_fn_double, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_FONTSIZE(R.string.menu_fn_fontsize, MenuIconColorType.NORMAL),
    CLICK_INDEX_FEEDBACK(R.string.menu_fn_feedback, MenuIconColorType.NORMAL),
    CLICK_INDEX_SYN(R.string.menu_fn_syn, MenuIconColorType.NORMAL),
    CLICK_INDEX_INPUT_MANAGER(R.string.menu_fn_input_manager, MenuIconColorType.NORMAL),
    CLICK_INDEX_INPUT_MANAGER_2(R.string.menu_fn_input_manager_2, MenuIconColorType.NORMAL),
    CLICK_INDEX_CLOSE_LOGOMENU(R.string.menu_fn_close_logomenu, MenuIconColorType.NORMAL),
    CLICK_INDEX_HIDE_SOFTVIEW(R.string.menu_fn_hide_softview, MenuIconColorType.NORMAL),
    CLICK_INDEX_GAME_KEYBOARD_OPEN(R.string.menu_fn_game_keyboard_open, MenuIconColorType.NORMAL),
    CLICK_INDEX_GAME_KEYBOARD_CLOSE(R.string.menu_fn_game_keyboard_close, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_HARMONY_CORPUS_OPEN(R.string.menu_fn_harmony_corpus_open, MenuIconColorType.NORMAL),
    CLICK_INDEX_HARMONY_CORPUS_CLOSE(R.string.menu_fn_harmony_corpus_close, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN(R.string.menu_fn_game_keyboard_corpus_open, MenuIconColorType.NORMAL),
    CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE(R.string.menu_fn_game_keyboard_corpus_close, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_GAMEFLOATKEYBOARD_FLOATTINYVOICE_SWITCH(R.string.menu_fn_gamefloatkeyboard_floattinyvoice_switch, MenuIconColorType.NORMAL),
    CLICK_INDEX_LAZY(R.string.menu_fn_lazy, MenuIconColorType.NORMAL),
    CLICK_INDEX_MEETING(R.string.menu_fn_meeting, MenuIconColorType.NORMAL),
    CLICK_INDEX_SMART_REPLY_ON(R.string.menu_fn_smart_reply_on, MenuIconColorType.NORMAL),
    CLICK_INDEX_SMART_REPLY_OFF(R.string.menu_fn_smart_reply_off, MenuIconColorType.HIGHLIGHT),
    CLICK_INDEX_SKY_WRITING(R.string.menu_fn_sky_writing, MenuIconColorType.NORMAL),
    CLICK_INDEX_LOGOMENU_DIY(R.string.menu_fn_logomenu_diy, MenuIconColorType.NORMAL),
    CLICK_INDEX_LANGUAGE(R.string.menu_fn_language, MenuIconColorType.NORMAL),
    CLICK_INDEX_OCR(R.string.menu_fn_ocr, MenuIconColorType.NORMAL),
    CLICK_INDEX_TRANSLATE(R.string.menu_fn_translate, MenuIconColorType.NORMAL),
    CLICK_INDEX_DEVELOPER_MODE(R.string.menu_fn_developer_mode, MenuIconColorType.NORMAL),
    /**
     * The only constant with NULL colouring.
     */
    CLICK_INDEX_OTHER(R.string.menu_fn_other, MenuIconColorType.NULL);

    /**
     * Declared before the static block so the maps exist when pair() fills them; static
     * initialisers run in text order, so moving these below the block would make it throw a
     * NullPointerException.
     */
    private static final EnumMap<MenuFunction, MenuFunction> COUNTERPARTS =
            new EnumMap<MenuFunction, MenuFunction>(MenuFunction.class);
    /**
     * Both halves of a pair map to the first half; functions outside any pair have no entry.
     */
    private static final EnumMap<MenuFunction, MenuFunction> PRIMARIES =
            new EnumMap<MenuFunction, MenuFunction>(MenuFunction.class);

    static {
        // Eleven pairs; a function named in two calls would have its entries overwritten by the
        // later call.
        pair(CLICK_INDEX_NIGHTMODE, CLICK_INDEX_DAYMODE);
        pair(CLICK_INDEX_SIMPLIFIED, CLICK_INDEX_TRADITIONAL);
        pair(CLICK_INDEX_KEYWRITE, CLICK_INDEX_NO_KEYWRITE);
        pair(CLICK_INDEX_PADMODE, CLICK_INDEX_NON_PADMOD);
        pair(CLICK_INDEX_EMOJI_INVER_OPEN, CLICK_INDEX_EMOJI_INVER_CLOSE);
        pair(CLICK_INDEX_FLOAT_MODE, CLICK_INDEX_NOT_FLOAT_MODE);
        pair(CLICK_INDEX_SINGLE, CLICK_INDEX_DOUBLE);
        pair(CLICK_INDEX_GAME_KEYBOARD_OPEN, CLICK_INDEX_GAME_KEYBOARD_CLOSE);
        pair(CLICK_INDEX_HARMONY_CORPUS_OPEN, CLICK_INDEX_HARMONY_CORPUS_CLOSE);
        pair(CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN, CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE);
        pair(CLICK_INDEX_SMART_REPLY_ON, CLICK_INDEX_SMART_REPLY_OFF);
    }

    /**
     * Writes both directions so lookups work from either half, e.g. DAYMODE gives NIGHTMODE and
     * NIGHTMODE gives DAYMODE.
     */
    private static void pair(MenuFunction primary, MenuFunction secondary) {
        COUNTERPARTS.put(primary, secondary);
        COUNTERPARTS.put(secondary, primary);
        // Mapping the primary to itself lets getPrimary answer from the map for either half.
        PRIMARIES.put(primary, primary);
        PRIMARIES.put(secondary, primary);
    }

    private final int titleResId;
    private final MenuIconColorType colorType;

    MenuFunction(int titleResId, MenuIconColorType colorType) {
        this.titleResId = titleResId;
        this.colorType = colorType;
    }

    /** Number of the function's icon ("id.png" in a skin's logo folder). */
    public int getIconId() {
        return ordinal();
    }

    public int getTitleResId() {
        return titleResId;
    }

    /** HIGHLIGHT for the "on" half of a toggle, NULL for package items, else NORMAL. */
    public MenuIconColorType getColorType() {
        return colorType;
    }

    public static boolean hasCounterpart(MenuFunction function) {
        // Null gives false instead of reaching the map.
        return function != null && COUNTERPARTS.containsKey(function);
    }

    /** The other half of the toggle, or null. */
    public static MenuFunction getCounterpart(MenuFunction function) {
        return function == null ? null : COUNTERPARTS.get(function);
    }

    /**
     * Same lookup as getCounterpart.
     */
    public static MenuFunction getPairedFunction(MenuFunction function) {
        return getCounterpart(function);
    }

    /** The first half of the toggle; the function itself when it is none. */
    public static MenuFunction getPrimary(MenuFunction function) {
        // Null stays null; DAYMODE gives NIGHTMODE, NIGHTMODE gives itself, and THEME, having no
        // entry, gives itself.
        MenuFunction primary = function == null ? null : PRIMARIES.get(function);
        return primary == null ? function : primary;
    }

    /** Whether running the function changes which functions the menu shows (a toggle). */
    public static boolean isConfigurable(MenuFunction function) {
        // True exactly for the 22 paired functions: FLOAT_MODE yes, THEME no.
        return hasCounterpart(function);
    }
}
