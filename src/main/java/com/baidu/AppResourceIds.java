/*
 * Holds int constants, grouped into nested classes by resource kind (drawable, color, string,
 * style, mipmap, layout, view id and styleable), so other code can refer to each value by name
 * instead of repeating the number. Every member is a static final field set from a literal, so
 * nothing is computed at run time and no class holds changing state. Members depend on each other
 * only in the styleable group, where the index constants give positions inside its int arrays. The
 * outer class and every nested class are final.
 */
package com.baidu;

/**
 * Each int field is a constant variable set from a literal, so javac copies its value into every
 * class that reads it. A changed number takes effect in those classes only after they are
 * recompiled as well. Nothing here checks a value against anything, so a wrong number shows up
 * only where it is used.
 */
public final class AppResourceIds {

    /**
     * Names here are in alphabetical order and the values rise in the same order; for example
     * btn_qq_normal is 2131165535 and btn_qq_pressed is 2131165536. The values are not contiguous
     * (2131165537 jumps to 2131165542), so no id can be worked out from its neighbour by adding
     * one.
     */
    public static final class DrawableRes{
        public static final int black_stroke_1dp = 2131165493;
        public static final int btn_more_normal = 2131165529;
        public static final int btn_more_pressed = 2131165530;
        public static final int btn_qq_normal = 2131165535;
        public static final int btn_qq_pressed = 2131165536;
        public static final int btn_qq_share = 2131165537;
        public static final int btn_save_local = 2131165542;
        public static final int btn_save_local_normal = 2131165543;
        public static final int btn_save_local_pressed = 2131165544;
        public static final int btn_share_more = 2131165545;
        public static final int btn_weixin_normal = 2131165549;
        public static final int btn_weixin_pressed = 2131165550;
        public static final int btn_weixin_share = 2131165551;
        public static final int icon = 2131166067;
        public static final int icon_close = 2131166069;
        public static final int icon_permission_contact = 2131166086;
        public static final int icon_permission_location = 2131166087;
        public static final int icon_permission_storage = 2131166088;
        public static final int icon_permission_voice = 2131166089;
        public static final int notification_action_background = 2131166292;
        public static final int notification_bg = 2131166293;
        public static final int notification_bg_low = 2131166294;
        public static final int notification_bg_low_normal = 2131166295;
        public static final int notification_bg_low_pressed = 2131166296;
        public static final int notification_bg_normal = 2131166297;
        public static final int notification_bg_normal_pressed = 2131166298;
        public static final int notification_icon_background = 2131166299;
        public static final int notification_template_icon_bg = 2131166300;
        public static final int notification_template_icon_low_bg = 2131166301;
        public static final int notification_tile_bg = 2131166302;
        public static final int notify_panel_notification_icon_bg = 2131166303;
        public static final int permission_camera_icon = 2131166355;
        public static final int permission_contacts_icon = 2131166356;
        public static final int permission_contacts_new_icon = 2131166357;
        public static final int permission_enabled_left_btn = 2131166358;
        public static final int permission_enabled_right_btn = 2131166359;
        public static final int permission_location_icon = 2131166360;
        public static final int permission_location_new_icon = 2131166361;
        public static final int permission_menu_logo_hint = 2131166362;
        public static final int permission_noti_bar_bkg = 2131166363;
        public static final int permission_reason_btn = 2131166365;
        public static final int permission_reason_btn_bg_normal = 2131166366;
        public static final int permission_reason_btn_bg_pressed = 2131166367;
        public static final int permission_refuse_btn_left_normal = 2131166368;
        public static final int permission_refuse_btn_left_pressed = 2131166369;
        public static final int permission_refuse_btn_right_normal = 2131166370;
        public static final int permission_refuse_btn_right_pressed = 2131166371;
        public static final int permission_sd_new_icon = 2131166372;
        public static final int permission_skin_icon = 2131166373;
        public static final int permission_words_icon = 2131166374;
        public static final int round_bg = 2131166438;
        public static final int search_share_wx_cycle = 2131166562;
        public static final int share_cancel_button = 2131166572;
    }
    /**
     * Unlike DrawableRes, these entries follow neither name order nor value order, so a duplicate
     * value is harder to spot by eye. The eleven values listed are all distinct.
     */
    public static final class ColorRes{
        public static final int white = 2131034580;
        public static final int ripple_material_light = 2131034417;
        public static final int secondary_text_default_material_light = 2131034513;
        public static final int secondary_text_default_material_dark = 2131034512;
        public static final int permission_dialog_blue = 2131034382;
        public static final int primary_text_default_material_dark = 2131034389;
        public static final int notification_action_color_filter = 2131034367;
        public static final int notification_material_background_media_default_color = 2131034369;
        public static final int notification_icon_bg_color = 2131034368;
        public static final int share_view_cancel_pressed_color = 2131034517;
        public static final int share_view_background = 2131034516;
    }
    /**
     * Entries are unordered. Look-alike pairs are separate constants with different values, such
     * as permission_refuse_suffix 2131690655 and ai_permission_refuse_suffix 2131689545, so code
     * that picks one set of strings has to name the matching member explicitly.
     */
    public static final class StringRes{
        public static final int bt_cancel = 2131689683;
        public static final int ai_permission_sd_detail = 2131689546;
        public static final int permission_location_highlight = 2131690647;
        public static final int search_image_save_ok = 2131691380;
        public static final int permission_camera_highlight = 2131690640;
        public static final int wechat_moment = 2131691778;
        public static final int logo_permission_guide_contactciku = 2131690333;
        public static final int permission_to_settings = 2131690663;
        public static final int bt_next = 2131689703;
        public static final int scroll_hint = 2131691358;
        public static final int permission_overlayout = 2131690649;
        public static final int permission_sd_title = 2131690658;
        public static final int app_name = 2131689551;
        public static final int ai_permission_refuse_suffix = 2131689545;
        public static final int space_hint_1 = 2131691550;
        public static final int search_image_save_fail = 2131691379;
        public static final int qq_friend = 2131691170;
        public static final int logo_permission_guide_localciku = 2131690334;
        public static final int permission_reason_sd = 2131690654;
        public static final int permission_reason_location = 2131690652;
        public static final int permission_core_detail = 2131690644;
        public static final int permission_contact_detail = 2131690641;
        public static final int permission_board_noti_location = 2131690639;
        public static final int ai_permission_core_detail = 2131689544;
        public static final int start_download_suffix = 2131691559;
        public static final int write_hint = 2131691791;
        public static final int permission_voice_title = 2131690665;
        public static final int permission_board_goto = 2131690636;
        public static final int ai_permission_title = 2131689548;
        public static final int share_to_title = 2131691461;
        public static final int share_more = 2131691452;
        public static final int permission_start_ime = 2131690660;
        public static final int logo_permission_guide_allciku = 2131690331;
        public static final int logo_permission_guide_button = 2131690332;
        public static final int permission_location_detail = 2131690646;
        public static final int permission_reason_camera = 2131690651;
        public static final int status_bar_notification_info_overflow = 2131691561;
        public static final int wechat = 2131691777;
        public static final int permission_title = 2131690661;
        public static final int permission_title2 = 2131690662;
        public static final int permission_shortcut_setting = 2131690659;
        public static final int permission_contacts = 2131690643;
        public static final int permission_contact_title = 2131690642;
        public static final int permission_phone_contact_highlight = 2131690650;
        public static final int permission_reason_phone_contact = 2131690653;
        public static final int save = 2131691345;
        public static final int permission_sd_detail = 2131690656;
        public static final int permission_voice_detail = 2131690664;
        public static final int permission_refuse_suffix = 2131690655;
        public static final int permission_board_noti_all = 2131690637;
        public static final int share_chooser_title = 2131691450;
        public static final int permission_intro = 2131690645;
        public static final int no_support_platform = 2131690476;
        public static final int start_download_prefix = 2131691558;
        public static final int permission_sd_highlight = 2131690657;
        public static final int permission_board_noti_contact = 2131690638;
        public static final int permission_location_title = 2131690648;
        public static final int ai_permission_start_ime = 2131689547;
    }
    /**
     * The TextAppearance_Compat_Notification entries fill the ten consecutive values 2131755285 to
     * 2131755294 with none missing, although they are listed out of order. The two Widget_Compat
     * entries and menudialog lie apart from that run.
     */
    public static final class StyleRes{
        public static final int Widget_Compat_NotificationActionText = 2131755406;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755287;
        public static final int TextAppearance_Compat_Notification_Time = 2131755291;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755294;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755292;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755289;
        public static final int TextAppearance_Compat_Notification_Title = 2131755293;
        public static final int menudialog = 2131755419;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755288;
        public static final int Widget_Compat_NotificationActionContainer = 2131755405;
        public static final int TextAppearance_Compat_Notification_Media = 2131755290;
        public static final int TextAppearance_Compat_Notification_Info = 2131755286;
        public static final int TextAppearance_Compat_Notification = 2131755285;
    }
    /**
     * These three values lie well below those of every other group, so a constant copied into the
     * wrong nested class would be visibly out of range.
     */
    public static final class MipmapRes{
        public static final int ap = 2130837539;
        public static final int permission_reason1 = 2130837635;
        public static final int permission_refuse = 2130837636;
    }
    /**
     * The reason dialog, the result dialog and the image-text layout each exist in a permission_
     * and an ai_permission_ form with separate values. For example, permission_reason_dialog is
     * 2131427657 and ai_permission_reason_dialog is 2131427396.
     */
    public static final class LayoutRes{
        public static final int ai_permission_image_text_layout = 2131427395;
        public static final int notification_template_custom_big = 2131427647;
        public static final int notification_media_cancel_action = 2131427642;
        public static final int notification_template_part_time = 2131427653;
        public static final int permission_reason_dialog = 2131427657;
        public static final int permission_result_dialog = 2131427658;
        public static final int ai_permission_reason_dialog = 2131427396;
        public static final int permission_image_text_layout = 2131427656;
        public static final int common_share_view = 2131427463;
        public static final int ai_permission_result_dialog = 2131427397;
        public static final int notification_template_big_media_custom = 2131427644;
        public static final int notification_media_action = 2131427641;
        public static final int notification_template_part_chronometer = 2131427652;
        public static final int notification_action = 2131427639;
        public static final int notification_template_big_media_narrow = 2131427645;
        public static final int notification_template_lines_media = 2131427649;
        public static final int notification_template_icon_group = 2131427648;
        public static final int notification_action_tombstone = 2131427640;
        public static final int notification_template_big_media_narrow_custom = 2131427646;
        public static final int notification_template_big_media = 2131427643;
        public static final int notification_template_media_custom = 2131427651;
        public static final int notification_template_media = 2131427650;
    }
    /**
     * Several names repeat members of other nested classes but have different values: icon is
     * 2131296875 here and 2131166067 in DrawableRes, and permission_intro is 2131297307 here and
     * 2131690645 in StringRes. Uses must therefore be qualified with the nested class, and
     * statically importing both groups would make the simple name ambiguous.
     */
    public static final class IdRes{
        public static final int next_btn = 2131297212;
        public static final int end_padder = 2131296740;
        public static final int italic = 2131296929;
        public static final int chronometer = 2131296571;
        public static final int time = 2131297743;
        public static final int p_icons_layout = 2131297295;
        public static final int action_image = 2131296306;
        public static final int normal = 2131297225;
        public static final int iv_close = 2131296945;
        public static final int right_side = 2131297392;
        public static final int permission_btn = 2131297305;
        public static final int icon_group = 2131296881;
        public static final int cancel_action = 2131296525;
        public static final int contact_permission = 2131296599;
        public static final int action_text = 2131296312;
        public static final int permission_content = 2131297306;
        public static final int info = 2131296908;
        public static final int right_icon = 2131297390;
        public static final int ok_btn = 2131297280;
        public static final int notification_main_column = 2131297262;
        public static final int action_divider = 2131296305;
        public static final int end = 2131296739;
        public static final int multi_permission_layout = 2131297195;
        public static final int glide_tag = 2131296828;
        public static final int top = 2131297774;
        public static final int voice_permission = 2131297990;
        public static final int right = 2131297387;
        public static final int forever = 2131296810;
        public static final int left = 2131297048;
        public static final int async = 2131296388;
        public static final int text2 = 2131297724;
        public static final int text = 2131297721;
        public static final int line1 = 2131297054;
        public static final int left_icon = 2131297051;
        public static final int status_bar_latest_event_content = 2131297658;
        public static final int permission_intro = 2131297307;
        public static final int location_permission = 2131297114;
        public static final int notification_background = 2131297261;
        public static final int blocking = 2131296429;
        public static final int line3 = 2131297055;
        public static final int media_actions = 2131297149;
        public static final int action_container = 2131296303;
        public static final int cancel_btn = 2131296526;
        public static final int action0 = 2131296286;
        public static final int icon = 2131296875;
        public static final int notification_main_column_container = 2131297263;
        public static final int actions = 2131296314;
        public static final int text1 = 2131297723;
        public static final int none = 2131297220;
        public static final int title = 2131297751;
        public static final int bottom = 2131296437;
        public static final int share_list = 2131297580;
        public static final int storage_permission = 2131297670;
    }
    /**
     * Each int[] lists the ids for one styleable group, and each Group_attr constant is that
     * entry's position in the array, so the two must be edited together; inserting an id shifts
     * every later index. For example, FontFamily_fontProviderFetchTimeout is 3, which selects
     * 2130903321, the fourth value of FontFamily.
     */
    public static final class StyleableRes{
        /**
         * FakeEditor has two entries, so only 0 and 1 are valid here: cursorColor selects
         * 2130903233 and cursorWidth selects 2130903235.
         */
        public static final int FakeEditor_cursorColor = 0;
        public static final int FakeEditor_cursorWidth = 1;
        /**
         * These indexes follow the order of the FontFamilyFont array: font 0 selects 2130903316,
         * fontStyle 1 selects 2130903324 and fontWeight 2 selects 2130903325.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * The six indexes 0 to 5 match the six values of FontFamily one for one, from 2130903318
         * to 2130903323.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * The seven indexes 0 to 6 cover the seven values of PermImageTextView: image 0 selects
         * 2130903380, and text1 through text2_size (1 to 6) select 2130903711 to 2130903716 in
         * turn.
         */
        public static final int PermImageTextView_image = 0;
        public static final int PermImageTextView_text1 = 1;
        public static final int PermImageTextView_text1_color = 2;
        public static final int PermImageTextView_text1_size = 3;
        public static final int PermImageTextView_text2 = 4;
        public static final int PermImageTextView_text2_color = 5;
        public static final int PermImageTextView_text2_size = 6;
        /**
         * The arrays are not constant expressions, so unlike the int fields they are read from
         * this class at run time rather than copied into callers. The values inside each array
         * rise in order, so an id added in its sorted place shifts the index of every later entry.
         */
        public static final int[] FakeEditor = new int[]{2130903233, 2130903235};
        public static final int[] FontFamily = new int[]{2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323};
        public static final int[] FontFamilyFont = new int[]{2130903316, 2130903324, 2130903325};
        /**
         * The literal wraps onto a second line; its last value, 2130903716, is still index 6,
         * PermImageTextView_text2_size.
         */
        public static final int[] PermImageTextView = new int[]{2130903380, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
                2130903716};
    }
}
