package com.baidu;

import com.baidu.input_heisha.R;

/** Popup type 3: a bubble above the keyboard telling that input is now in English. */
public class EnglishPopup extends HintBubblePopup {

    public EnglishPopup(ImePopupContainer container) {
        super(container, R.string.english_popup_hint);
    }
}
