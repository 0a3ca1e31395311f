/*
 * Maps numeric preference indexes to the string keys that values are stored under, in a sparse
 * table of size 333. getInstance creates the single table on first use with double-checked
 * locking; getKeys, getPreferences and baG return that same instance. keyOf and fc both forward to
 * getKey. populate holds the fixed index-to-key entries, and setProvider stores the provider it is
 * given.
 */
package com.baidu.input.pub;

import android.util.SparseArray;

import com.baidu.PreferenceKeyAdapter;
import com.baidu.PreferenceProvider;
import com.baidu.StringTableBase;

/**
 * Fixed table that maps the code's numeric preference indexes to the key strings of the main
 * (default) preferences, which the settings screens write too. A lazily created singleton, like
 * LogPreferenceKeys for the log store.
 */
public class PreferenceKeys extends StringTableBase implements PreferenceKeyAdapter {
    /**
     * volatile so the unlocked read in getInstance sees a fully constructed table from any thread.
     */
    private static volatile PreferenceKeys instance = null;

    /** Resources-backed provider handed over at start-up (ImeApplicationLike.initStorage). */
    private PreferenceProvider provider;

    /**
     * Private, so getInstance is the only way to create the table.
     */
    private PreferenceKeys() {
        // Indexes 0 through 332; an index the table does not fill gives null.
        super(false, "PreferenceKeys", 333);
    }

    public static PreferenceKeys getInstance() {
        // The first check skips the lock on every call once the table exists.
        if (instance == null) {
            synchronized (PreferenceKeys.class) {
                // The second check, under the lock, stops two threads that both saw null from each
                // building a table.
                if (instance == null) {
                    instance = new PreferenceKeys();
                }
            }
        }
        return instance;
    }

    /** The same table, under the other names some callers use. */
    public static PreferenceKeys getKeys() {
        return getInstance();
    }

    public static PreferenceKeys getPreferences() {
        return getInstance();
    }

    public static PreferenceKeys baG() {
        return getInstance();
    }

    /**
     * keyOf and fc return exactly what getKey returns, so both give the same result for any index,
     * filled or not.
     */
    public String keyOf(int index) {
        return getKey(index);
    }

    public String fc(int index) {
        return getKey(index);
    }

    /**
     * Replaces any provider set earlier.
     */
    public void setProvider(PreferenceProvider provider) {
        this.provider = provider;
    }

    /**
     * Each index maps to one key, the name the value is stored under; renaming an entry loses the
     * values written under the old name. Key 184 is the 12-character prefix of the cell pack keys
     * (SettingsPreferenceController.getKeyId matches it as a part of a key and takes the pack id
     * after the first 12 characters), so no other key contains it. Keys 230 and 232 to
     * 235 are prefixes that get a number appended.
     */
    @Override
    protected void populate(SparseArray<String> array) {
        // Keys must be distinct; two indexes with one string would read and write the same stored
        // value.
        array.put(0, "pref_account");
        array.put(1, "pref_general");
        array.put(2, "pref_virtual_keyboard");
        array.put(3, "pref_hard_keyboard");
        array.put(4, "pref_dictionary");
        array.put(5, "pref_advanced");
        array.put(6, "pref_cloud");
        array.put(7, "pref_advanced_more");
        array.put(8, "pref_help");
        array.put(9, "pref_about");
        array.put(10, "word_frequency");
        array.put(11, "stroke_filter");
        array.put(12, "word_association");
        array.put(13, "emoji_candidate");
        array.put(14, "emoticon_candidate");
        // Index 15 is skipped between 14 and 16, so it has no key.
        array.put(16, "fuzzy_pinyin");
        // 17 to 36: the fuzzy pinyin pairs, read while key 16 is on.
        array.put(17, "fuzzy_pair_0");
        // The pair number is the index minus 17: index 17 gives fuzzy_pair_0 and 36 gives
        // fuzzy_pair_19, so there are twenty pairs.
        array.put(18, "fuzzy_pair_1");
        array.put(19, "fuzzy_pair_2");
        array.put(20, "fuzzy_pair_3");
        array.put(21, "fuzzy_pair_4");
        array.put(22, "fuzzy_pair_5");
        array.put(23, "fuzzy_pair_6");
        array.put(24, "fuzzy_pair_7");
        array.put(25, "fuzzy_pair_8");
        array.put(26, "fuzzy_pair_9");
        array.put(27, "fuzzy_pair_10");
        array.put(28, "fuzzy_pair_11");
        array.put(29, "fuzzy_pair_12");
        array.put(30, "fuzzy_pair_13");
        array.put(31, "fuzzy_pair_14");
        array.put(32, "fuzzy_pair_15");
        array.put(33, "fuzzy_pair_16");
        array.put(34, "fuzzy_pair_17");
        array.put(35, "fuzzy_pair_18");
        array.put(36, "fuzzy_pair_19");
        array.put(37, "traditional_chinese");
        array.put(38, "auto_correct");
        array.put(39, "key_bubble");
        array.put(40, "mixed_english");
        // option_41 here and core_option_41 at 243 are different strings, so they store separate
        // values.
        array.put(41, "option_41");
        array.put(42, "wubi_pinyin");
        array.put(43, "cloud_input");
        array.put(44, "font_size");
        array.put(45, "neon_level");
        array.put(46, "neon_style");
        array.put(47, "fuzzy_level");
        array.put(48, "handwriting_color");
        array.put(49, "key_press_mode");
        array.put(50, "tablet_layout_portrait");
        array.put(51, "tablet_layout_landscape");
        // Index 52 is skipped, and 61 after 60.
        array.put(53, "fullscreen_input");
        array.put(54, "input_language");
        array.put(55, "space_auto_insert");
        array.put(56, "add_space");
        array.put(57, "toolbar_pinned");
        array.put(58, "corner_style");
        array.put(59, "option_59");
        array.put(60, "gesture_input");
        array.put(62, "virtual_option_62");
        array.put(63, "keyboard_visible");
        array.put(64, "candidate_size");
        array.put(65, "show_popup_tip");
        array.put(66, "drag_line");
        array.put(67, "show_shadow");
        array.put(68, "soft_input");
        array.put(69, "candidate_font_size");
        array.put(70, "vibrate_level");
        array.put(71, "key_sound_volume");
        array.put(72, "space_to_association");
        array.put(73, "skin_enabled");
        array.put(74, "tips_enabled");
        array.put(75, "black_skin_default");
        array.put(76, "key_section_76");
        array.put(77, "skin_name");
        array.put(78, "key_height");
        array.put(79, "wide_keys");
        array.put(80, "dictionary_update");
        array.put(81, "config_screen");
        array.put(82, "option_82");
        array.put(83, "ciku_auto_import");
        array.put(84, "option_84");
        array.put(85, "local_ciku");
        array.put(86, "option_86");
        array.put(87, "max_candidates");
        // The numbered res_ keys do not follow the index: res_import_0 is 88, res_install_0 is 94
        // and res_export_0 is 132, so look them up here rather than computing them.
        array.put(88, "res_import_0");
        array.put(89, "float_settings");
        array.put(90, "game_board");
        array.put(91, "shuangpin");
        array.put(92, "sp_edit");
        array.put(93, "sp_custom_edit");
        array.put(94, "res_install_0");
        array.put(95, "res_export_1");
        array.put(96, "res_import_1");
        array.put(97, "padding_mode");
        array.put(98, "phrase_settings");
        array.put(99, "res_install_1");
        array.put(100, "res_export_2");
        array.put(101, "res_import_2");
        array.put(102, "res_install_2");
        array.put(103, "res_export_3");
        array.put(104, "res_import_3");
        array.put(105, "user_word_manage");
        array.put(106, "remember_cursor");
        array.put(107, "option_107");
        array.put(108, "smart_correct");
        array.put(109, "swipe_delete");
        array.put(110, "backup_restore");
        array.put(111, "share_to_friend");
        // config_changed_112 and config_changed_190 at 190 are separate keys with separate values.
        array.put(112, "config_changed_112");
        array.put(113, "user_experience_plan");
        array.put(114, "user_agreement");
        array.put(115, "privacy_policy");
        array.put(116, "version_info");
        array.put(117, "notify_operation");
        array.put(118, "notify_update");
        array.put(119, "notify_recommend");
        array.put(120, "notify_all");
        array.put(121, "sound_enabled");
        array.put(122, "my_phrase");
        array.put(123, "res_install_3");
        array.put(124, "res_export_4");
        array.put(125, "sound_level");
        array.put(126, "float_switch");
        array.put(127, "slide_back");
        array.put(128, "slide_front");
        array.put(129, "slide_enabled");
        array.put(130, "meeting_notes");
        array.put(131, "local_ciku_export");
        array.put(132, "res_export_0");
        array.put(133, "local_ciku_clear");
        array.put(134, "layout_mode");
        // Index 135 is skipped.
        array.put(136, "zhuyin_plugin_state");
        array.put(137, "cangjie_plugin_state");
        array.put(138, "skin_path");
        array.put(139, "skin_apply_time");
        array.put(140, "acg_font_path");
        array.put(141, "skin_type");
        array.put(142, "candidate_enabled");
        array.put(143, "report_skins");
        array.put(144, "ciku_update_pending");
        array.put(145, "acg_skin_path");
        array.put(146, "acg_skin_apply_time");
        // Indexes 147 to 149 are skipped.
        array.put(150, "fuzzy_config");
        array.put(151, "emoji_input");
        array.put(152, "touch_effect");
        array.put(153, "vibrate_mode");
        array.put(154, "vibrate_strength");
        array.put(155, "tablet_layout");
        array.put(156, "keyhand_mode");
        array.put(157, "dict_import_state_0");
        array.put(158, "dict_import_state_1");
        array.put(159, "phrase_group_states");
        array.put(160, "clip_last_copy_time");
        // Indexes 161 and 162 are skipped.
        array.put(163, "click_sound");
        array.put(164, "auto_correct_english");
        array.put(165, "handwriting_enabled");
        array.put(166, "slide_hint");
        array.put(167, "slide_threshold");
        array.put(168, "slide_mode");
        // Indexes 169 and 170 are skipped; 171 to 180 hold the update_ keys.
        array.put(171, "update_force");
        array.put(172, "update_remind_days");
        array.put(173, "update_first_notice");
        array.put(174, "update_expire_time");
        array.put(175, "update_notice_version");
        array.put(176, "update_notice_version_code");
        array.put(177, "update_special_version");
        array.put(178, "update_dismissed_version");
        array.put(179, "update_package_size");
        array.put(180, "update_type");
        array.put(181, "cand_style");
        array.put(182, "keyboard_theme");
        array.put(183, "flag_change");
        // cell_dict_id is exactly 12 characters; a string of another length would shift the fixed
        // offset used to read pack ids after this prefix.
        array.put(184, "cell_dict_id");
        array.put(185, "tablet_category");
        array.put(186, "key_scale");
        array.put(187, "user_mode");
        array.put(188, "skip_finish");
        array.put(189, "skin_store");
        array.put(190, "config_changed_190");
        array.put(191, "emoji_store");
        array.put(192, "floating_enabled");
        array.put(193, "sound_scheme");
        array.put(194, "key_tone_volume");
        array.put(195, "slide_threshold2");
        array.put(196, "slide_level");
        array.put(197, "slide_show_tip");
        // Indexes 198 and 199 are skipped.
        array.put(200, "float_keyboard");
        array.put(201, "option_201");
        array.put(202, "color_202");
        array.put(203, "sound_switch");
        array.put(204, "skin_display_name");
        array.put(205, "scene_version");
        // Indexes 206 to 208 are skipped, and so is 211 after 210.
        array.put(209, "option_209");
        array.put(210, "key_max_level");
        array.put(212, "clip_last_source");
        array.put(213, "clip_last_paste_time");
        array.put(214, "clip_last_preview");
        array.put(215, "recent_time");
        array.put(216, "hide_when_typing");
        array.put(217, "theme_type");
        array.put(218, "user_mode_state");
        array.put(219, "acg_font");
        array.put(220, "font_token");
        array.put(221, "font_name");
        array.put(222, "font_offsets");
        array.put(223, "predict_enabled");
        array.put(224, "two_step_confirm_shown");
        // Index 225 is skipped before 226, and 227 and 228 after it.
        array.put(226, "swipe_config");
        array.put(229, "training_level");
        // A prefix: with the number 3 appended it becomes noti_tab_shown_3. Key 231, between the
        // prefixes, is used as it stands.
        array.put(230, "noti_tab_shown_");
        array.put(231, "tab_page");
        array.put(232, "noti_tab_clicked_");
        array.put(233, "noti_tab_new_");
        array.put(234, "noti_tab_seen_");
        array.put(235, "noti_tab_red_point_");
        array.put(236, "tab_oem_ver");
        array.put(237, "skin_bear_oem_ver");
        array.put(238, "icon_oem_ver");
        array.put(239, "menu_oem_ver");
        // Indexes 240 and 241 are skipped.
        array.put(242, "cloud_forecast");
        array.put(243, "core_option_41");
        array.put(244, "notice_template_version");
        array.put(245, "remote_template_version");
        array.put(246, "plugin_version");
        array.put(247, "acs_strategy");
        array.put(248, "guide_time");
        array.put(249, "location_prompt_time");
        array.put(250, "contact_prompt_time");
        array.put(251, "contact_permission_asked");
        array.put(252, "location_prompt_disabled");
        array.put(253, "contact_prompt_disabled");
        array.put(254, "permissions_requested");
        array.put(255, "touch_area_record");
        array.put(256, "touch_area_enabled");
        array.put(257, "search_whitelist_version");
        array.put(258, "search_input_hint");
        array.put(259, "voice_entry_version");
        array.put(260, "voice_scene_version");
        array.put(261, "voice_address_version");
        array.put(262, "voice_punct_version");
        array.put(263, "cloud_input_link");
        array.put(264, "option_264");
        // Index 265 is skipped.
        array.put(266, "update_permission");
        array.put(267, "whitelist_enabled");
        array.put(268, "menu_item_ids");
        array.put(269, "bear_list_1");
        array.put(270, "bear_list_2");
        array.put(271, "bear_list_3");
        array.put(272, "bear_grey_titles");
        array.put(273, "bear_white_titles");
        array.put(274, "bear_red_titles");
        array.put(275, "operating_skin_type");
        array.put(276, "operating_skin_id");
        array.put(277, "operating_skin_token");
        array.put(278, "operating_card_type");
        array.put(279, "tiny_voice_guide_shown");
        array.put(280, "asr_voice_enabled");
        array.put(281, "voice_guide_shown");
        array.put(282, "long_voice_version");
        array.put(283, "voice_available");
        array.put(284, "server_config_version");
        array.put(285, "server_template_version");
        // Index 286 is skipped.
        array.put(287, "voice_last_used");
        array.put(288, "smart_reply");
        array.put(289, "voice_language_changed");
        array.put(290, "smart_reply_whitelist_version");
        array.put(291, "air_pack_version");
        array.put(292, "strong_guidance_version");
        array.put(293, "smart_reply_strategy_time");
        array.put(294, "option_294");
        array.put(295, "smart_reply_enabled");
        array.put(296, "swipe_style");
        array.put(297, "padding_size");
        // Indexes 298, 299, 301 and 302 are skipped.
        array.put(300, "video_search_switch");
        array.put(303, "game_keyboard");
        array.put(304, "color_304");
        array.put(305, "color_305");
        array.put(306, "option_306");
        array.put(307, "option_307");
        array.put(308, "game_corpus_time");
        array.put(309, "game_board_corpus");
        array.put(310, "editor_active");
        array.put(311, "tiny_float_open");
        array.put(312, "ar_emoji_input");
        // Indexes 313 to 327 are skipped.
        array.put(328, "server_update_time");
        array.put(329, "keyboard_display_mode");
        array.put(330, "account_login");
        array.put(331, "account_manage");
        // 332 is the highest index, one below the size of 333 passed to the constructor; a key
        // past it needs a larger size there.
        array.put(332, "ar_material_prompt");
    }
}
