/*
 * Holds fixed integer identifiers, grouped by kind into nested static classes, with no logic of
 * its own. Callers refer to a value through its group, such as CompatResourceIds.Ids.title. Two
 * int arrays in FontFamilyStyleable come with index constants, so a caller reads an entry by
 * subscript instead of a hard-coded position. Every int field has a literal initializer, which
 * makes it a compile-time constant that javac copies into each class that uses it, so changing a
 * value means recompiling those classes too.
 */
package com.baidu;

/**
 * Declares no fields or methods of its own; all members sit in the nested classes below, so adding
 * an identifier means placing it in the group that matches its kind.
 */
public final class CompatResourceIds {

    /**
     * Colour identifiers; because they are compile-time constants they may also serve as case
     * labels in a switch statement.
     */
    public static final class Colors {
        public static final int ripple_material_light = 2131034417;
        public static final int secondary_text_default_material_light = 2131034513;
        public static final int notification_action_color_filter = 2131034367;
        public static final int notification_icon_bg_color = 2131034368;
    }

    /**
     * Dimension identifiers; declaration order does not follow numeric order, so no code should
     * assume neighbouring fields hold consecutive values.
     */
    public static final class Dimens {
        public static final int notification_big_circle_margin = 2131099908;
        public static final int notification_large_icon_width = 2131099911;
        public static final int notification_subtext_size = 2131099918;
        public static final int notification_small_icon_background_padding = 2131099916;
        public static final int notification_small_icon_size_as_large = 2131099917;
        public static final int notification_right_icon_size = 2131099914;
        public static final int notification_top_pad = 2131099919;
        public static final int notification_top_pad_large_text = 2131099920;
        public static final int compat_button_padding_vertical_material = 2131099769;
        public static final int compat_button_padding_horizontal_material = 2131099768;
        public static final int compat_button_inset_vertical_material = 2131099767;
        public static final int compat_button_inset_horizontal_material = 2131099766;
        public static final int compat_control_corner_material = 2131099770;
        public static final int notification_content_margin_start = 2131099909;
        public static final int notification_large_icon_height = 2131099910;
        public static final int notification_main_column_padding_top = 2131099912;
        public static final int notification_media_narrow_margin = 2131099913;
        public static final int notification_right_side_padding_top = 2131099915;
        public static final int notification_action_icon_size = 2131099906;
        public static final int notification_action_text_size = 2131099907;
    }

    /**
     * Drawable identifiers, each a separate constant with no grouping or lookup between them.
     */
    public static final class Drawables {

        public static final int notification_bg = 2131166293;
        public static final int notification_bg_low = 2131166294;
        public static final int notification_icon_background = 2131166299;
        public static final int notification_template_icon_bg = 2131166300;
        public static final int notification_template_icon_low_bg = 2131166301;
        public static final int notification_action_background = 2131166292;
        public static final int notification_bg_low_normal = 2131166295;
        public static final int notification_bg_low_pressed = 2131166296;
        public static final int notification_bg_normal = 2131166297;
        public static final int notification_bg_normal_pressed = 2131166298;
        public static final int notification_tile_bg = 2131166302;
        public static final int notify_panel_notification_icon_bg = 2131166303;
    }

    /**
     * View and option identifiers; the blank lines only separate entries and carry no meaning for
     * the values.
     */
    public static final class Ids {

        public static final int blocking = 2131296429;

        public static final int async = 2131296388;

        public static final int icon_group = 2131296881;

        public static final int italic = 2131296929;

        public static final int forever = 2131296810;

        public static final int normal = 2131297225;

        public static final int icon = 2131296875;
        public static final int notification_background = 2131297261;
        public static final int notification_main_column = 2131297262;
        public static final int notification_main_column_container = 2131297263;
        public static final int right_icon = 2131297390;
        public static final int right_side = 2131297392;
        public static final int action_container = 2131296303;
        public static final int action_image = 2131296306;
        public static final int action_text = 2131296312;
        public static final int actions = 2131296314;
        public static final int action_divider = 2131296305;
        public static final int time = 2131297743;
        public static final int title = 2131297751;
        public static final int info = 2131296908;
        public static final int text2 = 2131297724;
        public static final int text = 2131297721;
        public static final int chronometer = 2131296571;
        public static final int line3 = 2131297055;
        public static final int line1 = 2131297054;
    }

    /**
     * A single integer identifier, kept in its own group so it stays apart from the dimension and
     * identifier groups.
     */
    public static final class Integers {
        public static final int status_bar_notification_info_maxnum = 2131361847;
    }

    /**
     * Layout identifiers, referenced by value just like those in the other groups.
     */
    public static final class Layouts {
        public static final int notification_template_icon_group = 2131427648;
        public static final int notification_template_part_chronometer = 2131427652;
        public static final int notification_template_part_time = 2131427653;
        public static final int notification_action = 2131427639;
        public static final int notification_action_tombstone = 2131427640;
        public static final int notification_template_custom_big = 2131427647;
    }

    /**
     * A single string identifier, held in its own group.
     */
    public static final class Strings {

        public static final int status_bar_notification_info_overflow = 2131691561;
    }

    /**
     * Pairs each int array with named index constants; each index is the array position of the
     * matching entry, so any reorder of the array must be matched by the index fields.
     */
    public static final class FontFamilyStyleable {
        /**
         * Six entries, addressed by indices 0 to 5 below; for example
         * FontFamily[FontFamily_fontProviderQuery] reads position 5, the last value 2130903323.
         * Unlike the int fields, this array is not a compile-time constant and is read at run
         * time.
         */
        public static final int[] FontFamily = new int[]{2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Three entries, addressed by indices 0 to 2; FontFamilyFont[FontFamilyFont_fontWeight]
         * reads position 2, giving 2130903325.
         */
        public static final int[] FontFamilyFont = new int[]{2130903316, 2130903324, 2130903325};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
