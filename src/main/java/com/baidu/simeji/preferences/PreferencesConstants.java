/*
 * Collects the string keys under which the app's settings are stored, as public static final
 * String fields with no methods or state. Code elsewhere passes these constants to preference
 * accessors such as SimejiMultiProcessPreference, which keeps the user id under
 * KEY_SIMEJI_USER_ID. Only the string value reaches storage, never the field name. Editing a value
 * therefore leaves entries saved under the old string out of reach through that constant. Two
 * fields with equal values address one and the same entry.
 */
package com.baidu.simeji.preferences;

public class PreferencesConstants {
    public static final String KEY_HAD_KEYBOARD_GUIDE_DIALOG_SHOW = "key_had_keyboard_guide_dialog_show";
    public static final String KEY_IS_KEYBOARD_GUIDE_DIALOG_SHOW = "key_is_keyboard_guide_dialog_show";
    public static final String KEY_HAD_KEYBOARD_GUIDE_RED_POINT_SHOW = "key_had_keyboard_guide_red_point_show";
    public static final String KEY_HAD_CONTAINER_GUIDE_DIALOG_SHOW = "key_had_container_guide_dialog_show";
    public static final String KEY_IS_CONTAINER_GUIDE_DIALOG_SHOW = "key_is_container_guide_dialog_show";
    public static final String KEY_INTRODUCTION_SHOW = "key_introduction_show";
    public static final String KEY_RECENTLY_EMOJI = "key_recently_emoji";
    public static final String KEY_RECENTLY_KAOMOJI = "key_recently_kaomoji";
    public static final String KEY_KEYBOARD_EMOJI_FAQ_TIPS = "key_keyboard_emoji_faq_tips";
    public static final String KEY_KEYBOARD_FONT_FAQ_TIPS = "key_keyboard_font_faq_tips";
    public static final String KEY_FIRST_TIME_ENTER_SPOOF = "key_first_time_enter_spoof";
    public static final String KEY_KEYBOARD_SPOOF_LAST_POSITION = "key_keyboard_spoof_last_position";
    public static final String KEY_KEYBOARD_EMOJI_LAST_POSITION = "key_keyboard_emoji_last_position";
    /**
     * The stored string says "art" where the constant's name says "AA". The next constant's value
     * likewise drops "aa" and reads "key_keyboard_kaomoji_last_position". A search of saved data
     * by constant name will not find either entry.
     */
    public static final String KEY_KEYBOARD_AA_LAST_POSITION = "key_keyboard_art_last_position";
    public static final String KEY_KEYBOARD_AA_KAOMOJI_POSITION = "key_keyboard_kaomoji_last_position";
    public static final String KEY_KEYBOARD_GIF_LAST_POSITION = "key_keyboard_gif_last_position";
    public static final String KEY_KEYBOARD_CONTROLLER_LAST_POSITION = "key_keyboard_controller_last_position";
    public static final String KEY_KEYBOARD_CONTROL_AA_RED_POINT = "key_keyboard_control_aa_red_point";
    public static final String KEY_KEYBOARD_INPUT_HEIGHT_PORTRAIT = "key_keyboard_input_height_portrait";
    public static final String KEY_KEYBOARD_INPUT_HEIGHT_LANDSCAPE = "key_keyboard_input_height_landscape";
    public static final String KEY_KEYBOARD_DELETE_TIMESTAMP = "key_keyboard_delete_timestamp";
    public static final String KEY_KEYBOARD_GUIDE_DIALOG_TIME = "key_keyboard_guide_dialog_time";
    public static final String KEY_CONTAINER_GUIDE_DIALOG_TIME = "key_container_guide_dialog_time";
    public static final String KEY_CUSTOM_SKIN_BUTTON_NET_INFO = "key_custom_skin_button_net_info";
    public static final String KEY_CUSTOM_SKIN_EFFECT_NET_INFO = "key_custom_skin_effect_net_info";
    /**
     * The value is the shorter "key_skin_apply", without the "same" that the field name carries.
     */
    public static final String KEY_SKIN_APPLY_SAME = "key_skin_apply";

    public static final String KEY_KEEP_ALIVE_SWITCH = "key_keep_alive_switch";
    public static final String KEY_LAST_PASTA_ALIVE_TIME = "key_last_pasta_alive_time";

    public static final String KEY_SWITCH_TO_DEFAULT_IME_TIME = "key_switch_to_default_ime_time";
    public static final String KEY_SHOW_DEFAULT_IME_POPUP_COUNT = "key_show_default_ime_popup_count";

    public static final String KEY_MESSAGE_KEYBOARD_POPUP = "key_message_keyboard_popup";
    public static final String KEY_MESSAGE_KEYBOARD_SHOW_COUNT = "key_message_keyboard_show_count";
    public static final String KEY_GUIDE_RECOMMENDED_SKIN_INFO = "key_guide_recommended_skin_info";
    public static final String KEY_GUIDE_FIRST_TIME = "key_guide_first_time";
    public static final String KEY_GUIDE_QUESTION_DIALOG_SHOW_COUNT = "key_guide_question_dialog_show_count";
    public static final String KEY_GUIDE_QUESTION_DIALOG_SHOW_TIME = "key_guide_question_dialog_show_time";
    public static final String KEY_FIRST_PICK_KEYBOARD = "key_first_pick_keyboard";

    public static final String KEY_KEYBOARD_STICKER_NEW_SUGGEST = "key_keyboard_sticker_new_suggest";
    public static final String KEY_STICKER_TAB_GUIDE_RED_POINT = "key_sticker_tab_guide_red_point";
    public static final String KEY_STICKER_TAB_GUIDE_GIF = "key_sticker_tab_guide_gif";
    public static final String KEY_COPY_GUIDE_SHOW = "key_copy_guide_show";

    public static final String KEY_SERVER_INPUT_EGGS = "key_server_input_eggs";
    public static final String KEY_INPUT_TRACKER = "key_input_tracker";
    public static final String KEY_UU_UPLOAD = "key_uu_upload";
    /**
     * This value starts with "opt_" instead of the "key_" used by the keys around it. It differs
     * from KEY_SERVER_INPUT_EGGS's value, so the two constants name separate entries.
     */
    public static final String KEY_INPUT_EGGS = "opt_input_eggs";
    public static final String KEY_KEYBOARD_THEME_ADD_DOWNLOAD_FIRST_INSTALL = "key_keyboard_theme_add_download_first_install";
    public static final String KEY_KEYBOARD_THEME_ADD_DOWNLOAD_MODIFY_SHOW_COUNT = "key_keyboard_theme_add_download_modify_show_count";
    public static final String KEY_KEYBOARD_THEME_ZIPTHEME = "key_keyboard_theme_ziptheme";
    /**
     * SimejiMultiProcessPreference.getUserId reads and writes this key in the
     * "simeji_multi_preference" store, holding an 8-4-4-4-12 uppercase hex id. If the value
     * changed, getUserId would miss the saved id. It would then fall back to the external-storage
     * copy or create a fresh id.
     */
    public static final String KEY_SIMEJI_USER_ID = "key_simeji_user_id";
    public static final String KEY_GAID = "key_gaid";

    public static final String KEY_SKIN_UPDATE_LIST = "key_skin_update_list";
    public static final String KEY_SKIN_UPDATE_TIME = "key_skin_update_time";
    public static final String KEY_SKIN_UPDATE_LIST_TIMES = "key_skin_update_list_times";
    public static final String KEY_SKIN_UPDATE_LIST_TIMES_TODAY = "key_skin_update_list_times_today";
    public static final String KEY_SKIN_UPDATE_LIST_SHOW_TIME = "key_skin_update_list_show_time";

    public static final String KEY_APP_HAS_CUSTOM_SKIN = "key_app_has_custom_skin";
    public static final String KEY_USE_NEW_SYSTEM_EMOJI_LOGIC = "key_use_new_system_emoji_logic";
    /**
     * This maps to "key_prev_version_code_new". KEY_PREV_VERSION_CODE_HELP further down holds the
     * plain "key_prev_version_code". The two are separate entries, so choose between them by
     * value, not by name.
     */
    public static final String KEY_PREV_VERSION_CODE = "key_prev_version_code_new";

    /**
     * This value and the next one end in an underscore rather than a word, as
     * KEY_FILE_LAST_MODIFY_ does. Keep the trailing underscore when matching stored entries.
     */
    public static final String KEY_LANGUAGE_KEYBOARD_TIPS = "key_language_keyboard_tips_";
    public static final String KEY_LANGUAGE_KEYBOARD_USAGE = "key_language_keyboard_usage_";
    public static final String KEY_FASTBLUR_RENDERSCRIPT = "key_fastblur_renderscript";

    public static final String KEY_SHOW_NUMBER_ROW_DIALOG = "key_show_number_row_dialog";
    /**
     * The stored string is "key_number_row_enabled" and has no "show" in it, unlike the field
     * name.
     */
    public static final String KEY_SHOW_NUMBER_ROW_ENABLED = "key_number_row_enabled";
    public static final String KEY_UU_PRIORITY = "key_uu_priority";
    public static final String KEY_LOG_ACT_DURATION = "key_log_act_duration";
    public static final String KEY_LOG_UU_DURATION = "key_log_uu_duration";

    public static final String KEY_SKIN_INFORMATION = "key_skin_information";
    public static final String KEY_SHOW_EMOJI_POPUP_WINDOW = "key_show_emoji_popup_window";
    public static final String KEY_SHOW_IOS_EMOJI_DIALOG = "key_show_ios_emoji_dialog";
    public static final String KEY_IGNORE_NOTIFICATION = "key_ignore_notification";

    public static final String KEY_SYSTEM_EMOJI_INIT = "key_system_emoji_init";
    /**
     * The stored string carries an extra "random" that the constant's name lacks.
     */
    public static final String KEY_SHOW_SESSION_LOG_DIALOG = "key_random_show_session_log_dialog";
    /**
     * This holds the same string as KEY_HAS_SHOW_SESSION_LOG_DIALOG_AND_CLICK_OKORCANCEL further
     * down. Both constants therefore address one entry, and a write through either one is seen
     * through the other.
     */
    public static final String KEY_HAS_CHECKED_SESSION_LOG_DIALOG_AND_CLICK_OKORCANCEL = "key_has_show_session_log_dialog";
    public static final String KEY_SHOW_SESSION_LOG_VAL = "key_show_session_log_value";

    public static final String KEY_CANDIDATEMUSHROOM_FONT = "key_candidatemushroom_font";

    //for hiding keyboard
    public static final String KEY_HIDE_KEYBOARD = "key_hide_keyboard";
    public static final String KEY_START_INPUT_VIEW = "key_start_input_view";
    public static final String KEY_START_INPUT_VIEW_INTERNAL = "key_start_input_view_internal";
    public static final String KEY_MULTI_SETTING_UPDADE = "key_multi_settings_update";

    /**
     * There is no "key_" prefix on this value, so it will not turn up in a search for that prefix.
     */
    public static final String KEY_IS_KEYBOARD_ACTIVATED = "is_keyboard_activated";

    public static final String KEY_CURRENT_SUBTYPE = "key_current_subtype";
    public static final String KEY_LANG_APK = "key_lang_apk";
    public static final String KEY_DICT_LIST = "key_dict_list";
    public static final String KEY_DICT_DOWNLOAD_COUNT = "key_dict_download_count";

    public static final String KEY_HAS_REPORT_INSTALL_INFO = "key_has_report_install_info";
    public static final String KEY_DEFAULT_IME_POPUP_RATE = "key_default_ime_popup_rate";
    public static final String KEY_DICTIONARY_DATA_PRESET = "key_dictionary_data_preset";

    /**
     * This shares the string "key_jump_to_google_play" with KEY_JUMP_TO_GOOGLE_PLAY further down,
     * so both fields refer to one stored entry.
     */
    public static final String JUMP_TO_GOOGLE_PLAY = "key_jump_to_google_play";

    public static final String KEY_GUIDE_KEYBOARD_RANKING_EMOJI = "key_guide_keyboard_ranking_emoji";
    public static final String KEY_FIRST_USE_PIANO = "key_first_use_piano";
    public static final String KEY_USE_WHOLE_AND_DELETE_PREDICT = "key_use_whole_and_delete_predict";

    //Ranking Emoji new
    public static final String KEY_RANKING_EMOJI_LIST_NEW = "key_ranking_emoji_list_new";
    /**
     * This entry is separate from KEY_RANKING_EMOJI_LIST_NEW just above. The two values differ
     * only by the "_new" suffix.
     */
    public static final String KEY_RANKING_EMOJI_LIST = "key_ranking_emoji_list";
    public static final String KEY_RANKING_TAG = "key_ranking_tag";
    public static final String KEY_EMOJI_RANGKING_GUIDE_STATE = "key_emoji_ranking_guide_state";
    public static final String KEY_EMOJI_MENU_DIALOG_STATE = "key_emoji_menu_dialog_state";
    public static final String KEY_APK_SUPPORT_VERSION_LIST = "key_apk_support_version_list";
    public static final String KEY_STICKER_APK_SUPPORT_VERSION_LIST = "key_sticker_apk_support_version_list";
    public static final String KEY_EMOJI_APK_LIST = "key_emoji_apk_list";
    public static final String KEY_GALLERY_APK_CLICK_LIST = "key_gallery_apk_click_list";
    public static final String KEY_GALLERY_NEW_APPLY_THEME_ID = "key_gallery_new_apply_theme_id";
    public static final String KEY_GALLERY_BANNER_LIST = "key_gallery_banner_list";

    public static final String KEY_CLICK_UNLIKE = "key_click_unlike";

    /**
     * The value has no "key_" prefix and ends in an underscore, so it cannot collide with the
     * "key_"-prefixed entries.
     */
    public static final String KEY_FILE_LAST_MODIFY_ = "last_modify_";
    public static final String KEY_OLD_EMOJIDIC_MD5 = "key_old_emojidic_md5";
    public static final String KEY_OLD_SYSDIC_MD5 = "key_old_sysdic_md5";
    public static final String KEY_EMOJI_ADDED = "key_emoji_added";
    public static final String KEY_EMOJI_DOWNLOAD_APK = "key_emoji_download_apk";

    public static final String KEY_INSTALL_TIME = "key_install_time";
    public static final String KEY_APPSFLYER_FIRST_INSTALL = "key_appsflyer_first_install";
    public static final String KEY_APPSFLYER_FIRST_OPEN_ATTRIBUTION = "key_appsflyer_first_open_attribution";
    public static final String KEY_FACEBOOK_DEEP_LINK = "key_facebook_deep_link";
    public static final String KEY_FACEBOOK_DEEP_LINK_TIME = "key_facebook_deep_link_time";
    public static final String KEY_FIRST_TIME_ENTER_SIMEJI = "key_first_time_enter_simeji";
    public static final String KEY_FIRST_TIME_ENTER_SIMEJI_TIMESTAMP = "key_first_time_enter_simeji_timestamp";
    public static final String KEY_FUNNY_IMOJI_ADD_SUCC = "key_funny_imoji_add_succ";
    public static final String KEY_FUNNY_IMOJI_ADD_SUCC_TIMESTAMP = "key_funny_imoji_add_succ_timestamp";

    public static final String KEY_INSTALL_VERSION_CODE = "key_install_version_code";
    public static final String KEY_UPDATE_TIME = "key_update_time";

    /**
     * The stored words run in a different order from the field name:
     * "key_already_copy_from_assets2data".
     */
    public static final String KEY_DICTIONARY_DATA_COPY_ALREADY = "key_already_copy_from_assets2data";

    /**
     * Like a few others here, this value lacks the "key_" prefix that most keys in this class
     * share.
     */
    public static final String KEY_GALLERY_NEW_THEME_ID_LIST_CLICKED = "gallery_new_theme_id_list_clicked";
    public static final String KEY_GALLERY_APK_LIST_FIRST_ID = "key_gallery_apk_list_first_id";
    /**
     * This holds "key_prev_version_code", the string that KEY_PREV_VERSION_CODE's name would
     * suggest. KEY_PREV_VERSION_CODE itself stores "key_prev_version_code_new".
     */
    public static final String KEY_PREV_VERSION_CODE_HELP = "key_prev_version_code";
    public static final String KEY_PREV_VERSION_NAME = "key_prev_version_name";
    public static final String KEY_EMOJI_RANKING_UPDATED = "key_emoji_ranking_updated";

    public static final String KEY_RANKING_MARK_COUNT = "key_ranking_mark_count";
    public static final String KEY_CACHE_EMOJI_RANKING_DATA = "key_cache_emoji_ranking_data";
    /**
     * This is the same string as JUMP_TO_GOOGLE_PLAY above, so reads and writes through either
     * constant hit one entry.
     */
    public static final String KEY_JUMP_TO_GOOGLE_PLAY = "key_jump_to_google_play";

    public static final String KEY_GUIDING_SHOW_NOT_CURRENT = "key_guiding_show_not_current";
    public static final String KEY_GUIDING_SHOW_NOT_ENABLE = "key_guiding_show_not_enable";

    public static final String KEY_IS_OPEN_FROM_LAUNCHER = "key_is_open_from_launcher";

    public static final String KEY_PREPARE_SYSTEM_EMOJI = "key_prepare_system_emoji";

    /**
     * This is the same string as KEY_HAS_CHECKED_SESSION_LOG_DIALOG_AND_CLICK_OKORCANCEL above, so
     * both fields read and write the same stored value.
     */
    public static final String KEY_HAS_SHOW_SESSION_LOG_DIALOG_AND_CLICK_OKORCANCEL = "key_has_show_session_log_dialog";

    public static final String KEY_AA_DATA_MD5 = "key_aa_data_md5";
    public static final String KEY_AA_DATA_REQUEST_TIME = "key_aa_data_request_time";

    public static final String KEY_UPDATE_KEYBOARD_DIALOG = "key_update_keyboard_dialog";
    public static final String KEY_UPDATE_KEYBOARD_SHOW = "key_update_keyboard_show";

    /**
     * The value has no "showed" suffix and is a prefix of the next constant's value. The two are
     * still distinct keys, because stored keys match only as whole strings.
     */
    public static final String KEY_GUIDE_KEYBOARD_LANGUAGE_SWITCH_SHOWED = "key_guide_keyboard_language_switch";
    public static final String KEY_GUIDE_KEYBOARD_LANGUAGE_SWITCH_PREPARE = "key_guide_keyboard_language_switch_prepare";
    public static final String KEY_GUIDE_KEYBOARD_CURSOR_SHOWED = "key_guide_keyboard_cursor_showed";

    //NEW Emoji RANKING
    public static final String KEY_RANKING_CUSTOM_UPLOAD_FAILED = "key_ranking_custom_upload_failed";
    public static final String KEY_RANKING_EMOJI_ADD_TIPS_SHOW_COUNT = "key_ranking_emoji_add_tips_show_count";
    public static final String KEY_RANKING_EMOJI_DELETE_TIPS_SHOW_COUNT = "key_ranking_emoji_delete_tips_show_count";
    public static final String KEY_RANKING_EMOJI_ADD_GIF_SHOW = "key_ranking_emoji_add_gif_show";
    public static final String KEY_RANKING_EMOJI_NEW_GUIDE_SHOW = "key_ranking_emoji_new_guide_show";
    public static final String KEY_SETTING_EMOJI_STYLE = "key_setting_emoji_style";
    public static final String KEY_EMOJI_ROW_LINE = "key_emoji_row_line";
    public static final String KEY_START_MARK_DIALOG_TIME = "key_start_mark_dialog_time";

    //StatusBar Notification
    public static final String KEY_SHOW_ACTIVE_NOTIFICATION = "key_show_active_notification";
    public static final String KEY_SHOW_NOTIFICATION = "key_show_notification";

    public static final String KEY_SHOW_UPDATE_INFORMATION_DIALOG = "key_show_update_information_dialog";
    public static final String KEY_MYBOX_CORNER_LIST = "key_mybox_corner_list";
    public static final String KEY_SKIN_ANIMATION_COUNT = "key_skin_animation_count";

    //Sticker keyboard
    public static final String KEY_STICKER_KEYBOARD_LIST = "key_sticker_keyboard_list";
    public static final String KEY_STICKER_MYBOX_CORNER_LIST = "key_sticker_mybox_corner_list";
    public static final String KEY_STICKER_MYBOX_SORT_LIST = "key_sticker_mybox_sort_list";
    public static final String KEY_STICKER_APK_CLICK_LIST = "key_sticker_apk_click_list";
    public static final String KEY_STICKER_DOWNLOAD = "key_sticker_download";
    public static final String KEY_STICKER_DOWNLOAD_PKG = "key_sticker_download_pkg";
    public static final String KEY_STICKER_UNINSTALL_LIST = "key_sticker_uninstall_list";
    public static final String KEY_STICKER_ZIP_DATA = "key_sticker_zip_data";

    //Whatsapp
    public static final String KEY_WHATSAPP_MULTI_SKIN_REGEX = "key_whatsapp_multi_skin_regex";
    public static final String KEY_TIME_UPDATE_WHATSAPP_SCENE_RESOURCES = "key_time_update_whatsapp_scene_resources";
    public static final String KEY_SHARE_GIF_TO_WHATSAPP_COUNT = "key_share_gif_to_whatsapp_count";

    /**
     * This is a separate entry from KEY_CACHE_EMOJI_RANKING_DATA, declared earlier. Clearing one
     * leaves the other in place.
     */
    public static final String KEY_CACHE_EMOJI_RANKING_DATA_TIME = "key_cache_emoji_ranking_data_time";
    public static final String KEY_SHOW_MEMES = "key_show_memes";
}
