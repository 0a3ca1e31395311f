/*
 * Builds a lazily created, process-wide table that maps integer ids 0 to 120 to preference key
 * strings. getInstance creates the single object on first call with double-checked locking and
 * passes false, a tag and the count 121 to the StringTableBase constructor. populate, the override
 * of the base class, fills a SparseArray with every id-to-string pair. When the inherited flag is
 * true, populate ends by logging the serialized table under the inherited tag.
 */
package com.baidu;

import android.util.SparseArray;

public class LogPreferenceKeys extends StringTableBase {
    /**
     * Declared volatile so that a thread seeing a non-null value in the unsynchronized check in
     * getInstance also sees a fully constructed object; without it, double-checked locking could
     * hand out a partly built instance.
     */
    private static volatile LogPreferenceKeys instance = null;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private LogPreferenceKeys() {
        // 121 equals the number of ids that populate puts, 0 through 120.
        super(false, "LogPreferenceKeys", 121);
    }

    /**
     * Returns the one shared instance and creates it on the first call. Two threads making that
     * first call at once may both pass the outer check, but only the one that takes the lock first
     * constructs the object; the other finds instance already set at the inner check.
     */
    public static LogPreferenceKeys getInstance() {
        // Fast path: once instance is set, it is returned without taking the lock.
        if (instance == null) {
            synchronized(LogPreferenceKeys.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the outer check and acquiring the lock.
                if (instance == null) {
                    instance = new LogPreferenceKeys();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the given array with every id-to-key pair. The ids run from 0 to 120 with no gaps, so
     * a lookup of any id in that range finds a string and a lookup of any id outside it finds
     * nothing.
     */
    @Override
    protected void populate(SparseArray<String> array) {
        array.put(0, "search_service_guide");
        array.put(1, "hotpatch_version");
        array.put(2, "hotpatch_id");
        array.put(3, "import_contact_noti_times");
        array.put(4, "import_contact_clock");
        array.put(5, "permission_menu_logo_shown");
        array.put(6, "voice_correct_pop_guide_count");
        array.put(7, "voice_correct_hint_next_index");
        array.put(8, "voice_correct_hint_next_round");
        array.put(9, "voice_correct_guide_hint_alread_show");
        array.put(10, "voice_whisper_used");
        array.put(11, "version_update_hint_show");
        array.put(12, "voice_whisper_bubble_shown");
        array.put(13, "hotpatch_reset");
        array.put(14, "aces_guide_show_internel");
        array.put(15, "control_verinfo_shown");
        array.put(16, "emoji_acs_guide_show");
        array.put(17, "cursor_move_guide_shown");
        array.put(18, "smart_replay_switch_waiting");
        array.put(19, "strong_guidance_switch");
        array.put(20, "hotpatch_timestamp");
        array.put(21, "acs_emoji_guide_timestamp");
        array.put(22, "skin_operating_tokens");
        array.put(23, "operating_activity_timestamp");
        array.put(24, "pref_selected_languages");
        array.put(25, "has_show_voice_guide_hint");
        array.put(26, "voice_last_timestamp");
        array.put(27, "voice_last_success");
        array.put(28, "has_use_voice_in_panel");
        array.put(29, "voice_last_success_in_operating");
        array.put(30, "emoji_search_count");
        array.put(31, "emoji_search_timestamp");
        array.put(32, "lazy_corpus_backup_guide_shown");
        array.put(33, "voice_offline_has_silent_down");
        array.put(34, "logo_ads_timestamp");
        array.put(35, "value_current_language_index");
        array.put(36, "value_current_language_name");
        array.put(37, "value_current_download_language_locale");
        array.put(38, "value_switch_language_dialog_shown");
        array.put(39, "value_switch_language_dialog_title");
        array.put(40, "value_switch_language_dialog_content");
        array.put(41, "value_switch_language_dialog_confirm");
        array.put(42, "value_switch_language_dialog_cancel");
        array.put(43, "value_cand_hint_language_download_shown");
        array.put(44, "aces_guide_show");
        array.put(45, "value_space_hint_language_download_shown");
        array.put(46, "value_earth_hint_language_download_shown");
        array.put(47, "value_intl_current_config_locale");
        array.put(48, "value_rec_land_inputtype_lang");
        array.put(49, "value_rec_port_inputtype_lang");
        array.put(50, "value_rec_land_inputtype_ch");
        array.put(51, "value_rec_port_inputtype_ch");
        array.put(52, "value_cancel_switch_input_type");
        // Same string as id 16, so ids 16 and 53 both resolve to one key.
        array.put(53, "emoji_acs_guide_show");
        array.put(54, "zhuyin_installed");
        array.put(55, "cangjie_installed");
        array.put(56, "value_cang_jie_check");
        array.put(57, "show_smart_reply_guide_dialog");
        array.put(58, "smart_reply_guide_dialog_shown");
        array.put(59, "voice_now_index");
        array.put(60, "voice_input_mode_version");
        array.put(61, "video_guide_anim_played");
        array.put(62, "key_bitmap_recycle_dump_memory");
        array.put(63, "key_bitmap_recycle_trace_memory");
        array.put(64, "beta_oneday");
        array.put(65, "harmony_corpus_is_open");
        array.put(66, "game_corpus_record_tab_type");
        array.put(67, "game_corpus_view_is_open");
        array.put(68, "is_open_sensitive_words_switch");
        array.put(69, "harmony_corpus_update_timestamp");
        array.put(70, "is_update_game_corpus");
        array.put(71, "ocr_translate_lang_selected_info");
        array.put(72, "game_corpuslist_has_request_success");
        array.put(73, "daily_cycle_connect");
        array.put(74, "daily_cycle_connect_random ");
        array.put(75, "update_game_corpus_pkgs");
        array.put(76, "encrypt_cuid");
        array.put(77, "meeting_record_anti_interference");
        array.put(78, "note_usr_nick_name");
        array.put(79, "meeting_time_diff");
        array.put(80, "create_meeting_note");
        array.put(81, "emoji_last_ar_index");
        array.put(82, "emoji_last_ar_page");
        array.put(83, "ar_material_last_update_time");
        // Ids are put out of numeric order here: 86 comes before 84, and 90 to 92 come before 88.
        // SparseArray keeps its keys sorted on every put, so the finished table is the same as it
        // would be with ordered puts.
        array.put(86, "ar_material_has_download");
        array.put(84, "ar_hasplayed_animation");
        array.put(85, "ar_emoji_reset_ver");
        array.put(87, "ar_material_has_update");
        array.put(90, "ar_module_local_time_stamp");
        array.put(91, "ar_module_update_time_stamp");
        array.put(92, "ar_module_local_version");
        array.put(88, "ar_module_has_copied");
        array.put(89, "ar_emoji_count");
        array.put(93, "ar_module_inside_version");
        array.put(94, "aremotion_gesture_hint");
        array.put(95, "aremotion_smooth_progress");
        array.put(96, "aremotion_morph_progress");
        array.put(97, "show_note_multiy_device_guide");
        array.put(98, "as_lite_redhint_clicked");
        array.put(99, "note_usr_nick_auto_set");
        array.put(100, "phone_performance_version");
        array.put(101, "phone_performance_result");
        array.put(102, "ar_face_time_cost");
        array.put(103, "ar_render_time_cost");
        array.put(104, "ar_error_log_switch");
        array.put(105, "ar_emotion_pick_image_hint");
        array.put(106, "sug_mi_statistic");
        array.put(107, "sug_mi_statistic_ratio_app");
        array.put(108, "sug_mi_statistic_ratio_search");
        array.put(109, "acg_default_skin_token");
        array.put(110, "is_first_auto_login");
        array.put(111, "offline_voice_version");
        array.put(112, "ar_save_gallery_noticed");
        array.put(113, "has_arvideo_used");
        array.put(114, "has_ar_voice_permission");
        array.put(115, "acg_mode_overlay_install");
        array.put(116, "aremotion_mute");
        array.put(117, "has_ar_permission");
        array.put(118, "ar_module_update_finished_to_restart");
        array.put(119, "ar_module_update_finished_to_reload");
        array.put(120, "media_codec_wrong_encoders_");
        // The whole table is serialized and logged only when the inherited flag is true, and only
        // after all 121 entries are in.
        if (flag) {
            DebugLog.i(tag, this.serializeTable());
        }
    }
}
