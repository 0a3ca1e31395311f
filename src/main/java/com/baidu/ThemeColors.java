/*
 * Holds colour constants read once from app resources and static helpers that pick UI resources
 * depending on whether the black skin is active. isBlackSkin first asks isBlackSkinAvailable,
 * which always returns true, and then compares the current theme file name with a string resource.
 * getThemedResource branches on that result and maps codes 101–114 to either a resource ID or a
 * ready colour int, depending on the code. getLayoutResource maps indices 1–52 to resource IDs
 * without checking the skin. isNightMode caches the system UiModeManager in a static field on
 * first use, and the singleton instance only exposes isImageSkin, which reads KeyMapSkin's static
 * style state.
 */
package com.baidu;

import android.app.UiModeManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input_heisha.R;

public class ThemeColors {
    /**
     * Fetched lazily by isNightMode and kept for later calls; being static, it is shared by every
     * caller.
     */
    private static UiModeManager uiModeManager;
    /**
     * These finals are resolved through AppContext when the class is initialised, so AppContext
     * must already be able to read resources before any member of ThemeColors is first touched.
     */
    public static final int themeColor = AppContext.getColor(R.color.heisha_theme_color);
    public static final int darkThemeColor = AppContext.getColor(R.color.heisha_dark_theme_color);
    public static final int darkThemeBlackColor = AppContext.getColor(R.color.heisha_dark_theme_black_color);
    public static final int darkThemePressColor = AppContext.getColor(R.color.heisha_dark_theme_press_color);
    public static final int darkThemeBgColor = AppContext.getColor(R.color.heisha_dark_theme_bg_color);
    /** The themed build's accent, used for links and dialog buttons drawn in the skin's colour. */
    public static final int keyColor = themeColor;

    /**
     * Created eagerly at class load, so getInstance always hands back this one object.
     */
    private static final ThemeColors INSTANCE = new ThemeColors();

    public static ThemeColors getInstance() {
        return INSTANCE;
    }

    /** The keyboard background is a picture of a custom style, not a plain colour. */
    public boolean isImageSkin() {
        // Copied to a local so the null check and the bitmap read see the same style object, even
        // if KeyMapSkin.defaultStyle is replaced between them.
        StyleSet style = KeyMapSkin.defaultStyle;
        // All four conditions must hold; a zero layer level, a missing style, background mode 10
        // or a missing bitmap each give false.
        return KeyMapSkin.layerLevel > 0 && style != null && style.backgroundMode != 10
                && style.backgroundBitmap != null;
    }

    /** The app's own themed resources (getLayoutResource) apply in this themed build. */
    public static boolean isThemeApplied() {
        // Because isBlackSkinAvailable returns true unconditionally, this always returns true.
        return isBlackSkinAvailable();
    }

    /** A custom skin draws the cursor in the colour picked for the selection. */
    public static boolean shouldUseSelectedColor() {
        // Delegates to the SkinManager singleton, so the answer follows the skin state at the
        // moment of the call and is not cached.
        return SkinManager.getInstance().isCustomSkin();
    }

    public static boolean isNightMode() {
        // Looking up a system service by class needs API 23, so older devices always report false
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (uiModeManager == null) {
                uiModeManager = AppContext.getApplication().getSystemService(UiModeManager.class);
            }
            if (uiModeManager != null) {
                // Value 2 is UiModeManager.MODE_NIGHT_YES; the "no" and "auto" modes both give
                // false, so an automatic night setting is not treated as night.
                return uiModeManager.getNightMode() == 2;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isBlackSkin() {
        // With availability hard-wired to true, this early exit is never taken and the result
        // rests on the name match alone.
        if (!isBlackSkinAvailable()) {
            return false;
        }
        // Read from resources on every call rather than cached, so each isBlackSkin call and each
        // getThemedResource call does this lookup.
        String darkSkinName = AppContext.getApplication().getResources().getString(R.string.BLACK_SKIN);
        // An empty resource string gives false before any comparison; otherwise only an exact
        // match with the current theme file name gives true, and a null theme name gives false
        // through equals.
        if (TextUtils.isEmpty(darkSkinName) || !darkSkinName.equals(ThemeManager.getCurrentThemeFileName())) {
            return false;
        }
        return true;
    }

    /**
     * Maps a 1-based index to a fixed resource ID regardless of the active skin. Most entries are
     * drawables, but indices 6 and 14 return colour resource IDs, so callers must load each result
     * with the matching resource type.
     */
    public static final int getLayoutResource(int layoutId) {
        // Out-of-range input throws instead of returning a value; for example 0 or 53 raises
        // IllegalArgumentException, while 52 returns the last drawable.
        if (layoutId > 52 || layoutId < 1) {
            throw new IllegalArgumentException("The layout ID parameter is set incorrectly. Only integer numbers of 1-52 are supported");
        }

        switch (layoutId) {
            case 1:
                return R
                        .drawable.heisha_download_circle;
            case 2:
                return  R
                        .drawable.heisha_voice_setting_radio_style;
            case 3:
                return  R
                        .drawable.heisha_noti_checkbox_style;
            case 4:
                return  R
                        .drawable.heisha_keytouch_feedback_radiobutton;
            case 5:
                return  R
                        .drawable.heisha_recommend_emoji_arrow;
            case 6:
                return  R
                        .color.heisha_language_list_item_name_selector;
            case 7:
                return  R
                        .drawable.heisha_minieditadjust;
            case 8:
                return  R
                        .drawable.heisha_float_mode_move_button_pressed;
            case 9:
                return  R
                        .drawable.heisha_float_mode_edit_button_pressed;
            case 10:
                return  R
                        .drawable.heisha_close_float_hint_arrow;
            case 11:
                return  R
                        .drawable.heisha_offline_voice_update_btn;
            case 12:
                return  R
                        .drawable.heisha_smart_open_hint_bg;
            case 13:
                return  R
                        .drawable.heisha_button_height_adjust_normal;
            case 14:
                return  R
                        .color.heisha_sym_collection_btncolor_selector;
            case 15:
                return  R
                        .drawable.heisha_game_keyboard_guide_btn_open;
            case 16:
                return  R
                        .drawable.heisha_language_switch_dialog_cancel_btn;
            case 17:
                return  R
                        .drawable.heisha_language_switch_dialog_switch_btn;
            case 18:
                return  R
                        .drawable.heisha_emoji_hint_selected;
            case 19:
                return  R
                        .drawable.heisha_voice_setting_checkbox_style;
            case 20:
                return  R
                        .drawable.heisha_btn_close_hint;
            case 21:
                return  R
                        .drawable.heisha_permission_menu_logo_hint;
            case 22:
                return  R
                        .drawable.heisha_usermode_guide_skin_sel_ok;
            case 23:
                return  R
                        .drawable.heisha_icon_contacts_card_normal;
            case 24:
                return  R
                        .drawable.heisha_voice_card_checkbox;
            case 25:
                return  R
                        .drawable.heisha_minieditslide;
            case 26:
                return  R
                        .drawable.heisha_mini_slide_scan;
            case 27:
                return  R
                        .drawable.heisha_float_mode_edit_arrow;
            case 28:
                return  R
                        .drawable.heisha_ophint_arrow1;
            case 29:
                return  R
                        .drawable.heisha_bg_voice_dialog_bottom;
            case 30:
                return  R
                        .drawable.heisha_permission_open_bg;
            case 31:
                return  R
                        .drawable.heisha_search_service_list_selector;
            case 32:
                return  R
                        .drawable.heisha_keytouch_feedback_seekbar_thumb;
            case 33:
                return  R
                        .drawable.heisha_keytouch_feedback_seekbar_progress;
            case 34:
                return  R
                        .drawable.heisha_voice_entrance_bg;
            case 35:
                return  R
                        .drawable.heisha_theme_mark_background_download;
            case 36:
                return  R
                        .drawable.heisha_bg_bottom_trans_pop_ok;
            case 37:
                return  R
                        .drawable.heisha_user_mode_guide_recommend_confirm_btn_bg;
            case 38:
                return  R
                        .drawable.heisha_user_mode_guide_recommend_check_skin_bg;
            case 39:
                return  R
                        .drawable.heisha_user_mode_guide_recomend_skin_item_checkbox;
            case 40:
                return  R
                        .drawable.heisha_aremotion_acs_send;
            case 41:
                return  R
                        .drawable.heisha_front_quickinput_baidu;
            case 42:
                return  R
                        .drawable.heisha_front_quickinput_share;
            case 43:
                return  R
                        .drawable.heisha_front_quickinput_copy;
            case 44:
                return  R
                        .drawable.heisha_front_list_finish;
            case 45:
                return  R
                        .drawable.heisha_emotion_bottom_line;
            case 46:
                return  R
                        .drawable.heisha_front_clip_radiocolor_selector;
            case 47:
                return  R
                        .drawable.heisha_checkbox_little_circle;
            case 48:
                return  R
                        .drawable.heisha_checkbox_big_circle;
            case 49:
                return  R
                        .drawable.heisha_checkbox_bg_circle;
            case 50:
                return  R
                        .drawable.heisha_checkbox_line;
            case 51:
                return  R
                        .drawable.heisha_front_setting_checkbox_style;
            case 52:
                return  R
                        .drawable.heisha_front_setting_button_selector;

            default:
                return -1;
        }

    }

    /**
     * Codes 101, 102, 104, 105 and 109 give drawable resource IDs and 103 gives a colour resource
     * ID, while 106–108 and 110–114 give colour ints ready to apply. A caller must know for each
     * code whether to resolve the result as a resource or use it directly as a colour. Unknown
     * codes give -1 in both branches.
     */
    public static int getThemedResource(int resId) {
        // Evaluated on every call, so switching the theme file takes effect on the next lookup
        // without any cache to clear.
        if (isBlackSkin()) {
            switch (resId) {
                case 101:
                    return R.drawable.dark_bg_voice_dialog_title;
                case 102:
                    return R.drawable.dark_bg_voice_dialog_body;
                case 103:
                    return R.color.heisha_dark_theme_press_color;
                case 104:
                    return R.drawable.dark_layout_input_type_select_item_bg;
                case 105:
                    return R.drawable.img_whisper_normal_black;
                case 106:
                    // Codes 106 and 107 both map to the same dark accent colour here, while the
                    // light branch gives them different values.
                    return darkThemeColor;
                case 107:
                    return darkThemeColor;
                case 108:
                    return Color.WHITE;
                case 109:
                    return R.drawable.dark_search_service_list_background_selector;
                case 110:
                    return Color.WHITE;
                case 111:
                    return Color.WHITE;
                case 112:
                    // Resolved through AppContext on each call, so the colour comes from the
                    // current resources rather than a stored constant.
                    return AppContext.getColor(R.color.voice_setting_hint_color);
                case 113:
                    return Color.DKGRAY;
                case 114:
                    return Color.LTGRAY;
                default:
                    return -1;
            }
        } else {
            switch (resId) {
                case 101:
                    return R.drawable.bg_voice_dialog_title;
                case 102:
                    return R.drawable.bg_voice_dialog_body;
                case 103:
                    return R.color.input_type_select_title_item_background;
                case 104:
                    return R.drawable.layout_input_type_select_item_bg;
                case 105:
                    return R.drawable.img_whisper_normal;
                case 106:
                    // Opaque ARGB literal (alpha 0xff) returned directly as a colour; it is the
                    // light counterpart of darkThemeColor for code 106.
                    return 0xfff5f7fa;
                case 107:
                    return Color.WHITE;
                case 108:
                    return AppContext.getColor(R.color.ocr_result_text_color);
                case 109:
                    return R.drawable.search_service_list_background_selector;
                case 110:
                    return Color.BLACK;
                case 111:
                    // Another opaque ARGB literal; code 111 yields this in the light branch and
                    // white in the dark branch.
                    return 0xff404040;
                case 112:
                    return AppContext.getColor(R.color.voice_setting_title_color);
                case 113:
                    return AppContext.getColor(R.color.voice_setting_disable_color);
                case 114:
                    return AppContext.getColor(R.color.arpreview_share_text);
                default:
                    return -1;
            }
        }
    }

    /**
     * Hard-wired to true, so isThemeApplied always returns true and isBlackSkin depends only on
     * the theme-name match.
     */
    public static boolean isBlackSkinAvailable() {
        return true;
    }
}
