package com.baidu.input.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input_heisha.R;

/**
 * Double-pinyin scheme of the 9-key keyboard: the chosen scheme's file becomes system file 2,
 * which the custom scheme editor (sp_custom_edit) then shows; choice 0 removes it.
 */
public final class SpNumberPref extends SPPref {

    public SpNumberPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initRes() {
        title = R.string.sp_number_title;
        prefKey = "sp_number_type";
        choiceArrayRes = R.array.ARRAY_SP10DIY_TYPES;
        valuesArrayRes = R.array.ARRAY_SP10DIY_FILES;
        key = 2;
    }
}
