package com.baidu.input.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input_heisha.R;

/**
 * Double-pinyin scheme of the 26-key keyboard: the chosen scheme's file becomes the letter scheme
 * file (system file 1), which the scheme editor (sp_edit) then shows.
 */
public final class SpLetterPref extends SPPref {

    public SpLetterPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initRes() {
        title = R.string.sp_letter_title;
        prefKey = "sp_letter_type";
        choiceArrayRes = R.array.ARRAY_SPDIY_TYPES;
        valuesArrayRes = R.array.ARRAY_SPDIY_FILES;
        key = 1;
    }
}
