package com.baidu;

import com.baidu.input_heisha.R;

/** Attribute sets of the app's own views, in the index order their readers use. */
public class StyleableResources {
    public static class Styleables {
        /** 0 collapse drawable, 1 expanded, 2 icon position, 3 icon visibility, 4 expand drawable, 5 collapsed lines. */
        public static final int[] ExpandableTextView = {
                R.attr.etv_a_collapseDrawable, R.attr.etv_b_expanded, R.attr.etv_c_iconPosition,
                R.attr.etv_d_iconVisibility, R.attr.etv_e_expandDrawable, R.attr.etv_f_maxCollapsedLines,
        };
    }
}
