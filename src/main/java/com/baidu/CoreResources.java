package com.baidu;

import com.baidu.input_heisha.R;

/** The resources of the browser core widgets. */
public final class CoreResources {

    private CoreResources() {
    }

    public static final class CoreDimens {
        public static final int core_listview_item_height = R.dimen.core_listview_item_height;
    }

    /** Row background colours of the list widgets, for day and night themes. */
    public static final class CoreDrawables {
        public static final int core_list_item_bg_light = R.color.core_list_item_bg_light;
        public static final int core_list_item_bg_dark = R.color.core_list_item_bg_dark;
        public static final int core_list_item_bg_light_night = R.color.core_list_item_bg_light_night;
        public static final int core_list_item_bg_dark_night = R.color.core_list_item_bg_dark_night;
    }
}
