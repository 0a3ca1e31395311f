package com.baidu;

import com.baidu.input_heisha.R;

/**
 * The attribute sets (styleables) of the meeting views.
 */
public class Ads {
    public static final class Styleables {
        public static final int[] StateChangeBtn = R.styleable.StateChangeBtn;
        public static final int[] NavigationView = R.styleable.MeetingNavigationView;
    }
}
